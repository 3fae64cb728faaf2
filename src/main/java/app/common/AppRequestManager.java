/*
 * Makes Glide hand out this app's builder and options types. The as override builds an
 * AppRequestBuilder for every resource class, and asBitmap and asDrawable go through it in Glide,
 * so their casts hold. setRequestOptions makes sure the stored default options are
 * AppRequestOptions, wrapping plain ones. load and loadUri both start from asDrawable, so they
 * produce Drawable requests.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Adds the default listener and returns this so calls can be chained.
     */
    @Override
    public RequestManager addDefaultRequestListener(RequestListener requestListener) {
        // The super call's result is discarded and this manager is returned, so the chain
        // continues on the AppRequestManager.
        super.addDefaultRequestListener(requestListener);
        return this;
    }

    @Override
    public void setRequestOptions(RequestOptions options) {
        // AppRequestOptions are stored as given; any other options are applied onto a fresh
        // AppRequestOptions so the stored defaults keep that type.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().withOptions(options));
        }
    }

    /**
     * Every builder is an AppRequestBuilder, which is what lets the casts in asBitmap, asDrawable and load
     * succeed.
     */
    @Override
    public RequestBuilder as(Class resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public RequestBuilder asBitmap() {
        return (AppRequestBuilder) super.asBitmap();
    }

    @Override
    public RequestBuilder asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }

    @Override
    public RequestBuilder load(Object model) {
        // Goes through asDrawable and then the builder's load(Object) override, so both casts rely
        // on as creating AppRequestBuilder instances.
        return (AppRequestBuilder) ((AppRequestBuilder) asDrawable()).load(model);
    }

    /**
     * Same path as load but through the Uri overload, with the result typed as a Drawable builder.
     */
    public AppRequestBuilder<Drawable> loadUri(Uri uri) {
        return (AppRequestBuilder<Drawable>) asDrawable().load(uri);
    }
}
