/*
 * Glide request options whose overrides call the matching RequestOptions method and cast the
 * result back to AppRequestOptions. AppRequestManager.setRequestOptions builds one of these with
 * withOptions to wrap options of any other class. As with the builder, the casts hold only while
 * each super call returns this instance or a clone of it.
 */
package app.common;

import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

// Request options whose chained calls keep this type.
public final class AppRequestOptions extends RequestOptions {
    @Override
    public RequestOptions useAnimationPool(boolean flag) {
        return (AppRequestOptions) super.useAnimationPool(flag);
    }

    /**
     * Copies the options set on the given instance onto this one through Glide's apply and returns
     * the result typed as AppRequestOptions; it is the typed entry point AppRequestManager uses.
     */
    public AppRequestOptions withOptions(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public RequestOptions apply(BaseRequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    /**
     * After this, later option calls in Glide work on clones instead of this instance; those
     * clones keep the runtime class, so the casts in the other overrides still succeed.
     */
    @Override
    public RequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    /**
     * Object-level cloning keeps the runtime class, so this cast holds.
     */
    @Override
    public RequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public RequestOptions decode(Class type) {
        return (AppRequestOptions) super.decode(type);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    /**
     * Marks the options locked and returns this same instance.
     */
    @Override
    public RequestOptions lock() {
        return super.lock();
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    /**
     * Width and height reach Glide unchanged; nothing here checks their range.
     */
    @Override
    public RequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public RequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public RequestOptions set(Option option, Object value) {
        // Each option and value go to Glide's set unchanged.
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public RequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public RequestOptions theme(Resources.Theme theme) {
        return (AppRequestOptions) super.theme(theme);
    }
}
