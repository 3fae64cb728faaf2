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

public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Appends to A and returns this so calls can be chained.
     */
    @Override
    public RequestManager addDefaultRequestListener(a3.f_2 requestListener) {
        A.add(requestListener);
        return this;
    }

    /**
     * Any options that are not AppRequestOptions are wrapped in a new AppRequestOptions, so the
     * stored options always have that type.
     */
    @Override
    public void t(a3.g options) {
        if (options instanceof AppRequestOptions) {
            super.t(options);
        } else {
            super.t(new AppRequestOptions().withOptions(options));
        }
    }

    /**
     * Every builder is an AppRequestBuilder, which is what lets the casts in n, o and load
     * succeed.
     */
    @Override
    public RequestBuilder as(Class resourceClass) {
        return new AppRequestBuilder<>(s, this, resourceClass, t);
    }

    @Override
    public RequestBuilder n() {
        // Bitmap builder with RequestManager.C applied.
        return (AppRequestBuilder) as(Bitmap.class).D_2(RequestManager.C);
    }

    @Override
    public RequestBuilder o() {
        return (AppRequestBuilder) super.o();
    }

    @Override
    public RequestBuilder load(Object model) {
        return (AppRequestBuilder) ((AppRequestBuilder) o()).L(model);
    }

    public AppRequestBuilder<Drawable> loadUri(Uri uri) {
        return (AppRequestBuilder<Drawable>) o().load(uri);
    }
}
