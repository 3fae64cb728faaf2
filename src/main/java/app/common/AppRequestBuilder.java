/*
 * Extends Glide's request builder so that chained option and load calls come back as
 * AppRequestBuilder: each override calls the matching RequestBuilder or BaseRequestOptions method
 * and casts its result. AppRequestManager.as creates these builders, so the builders handed out by
 * its asBitmap, asDrawable and load are of this class. The casts hold only while each super call
 * returns this builder or a clone of it. Most overrides keep the wider declared return type, so
 * callers that want the narrow type cast it or use the with-prefixed wrappers.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.util.Objects;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder {
    /**
     * Passes every argument straight to Glide; AppRequestManager.as is the place that builds these
     * with its own glide and context.
     */
    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public BaseRequestOptions useAnimationPool(boolean flag) {
        return (AppRequestBuilder) super.useAnimationPool(flag);
    }

    @Override
    public RequestBuilder listener(RequestListener listener) {
        return (AppRequestBuilder) super.listener(listener);
    }

    @Override
    public RequestBuilder apply(BaseRequestOptions options) {
        return (AppRequestBuilder) super.apply(options);
    }

    @Override
    public RequestBuilder load(Uri uri) {
        // AppRequestManager.loadUri reaches this overload through asDrawable, and its cast to
        // AppRequestBuilder depends on this one.
        return (AppRequestBuilder) super.load(uri);
    }

    @Override
    public RequestBuilder load(Object model) {
        // AppRequestManager.load calls this overload for any model type.
        return (AppRequestBuilder) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Typed wrapper around diskCacheStrategy, so chains keep this builder type.
     */
    public AppRequestBuilder<TranscodeType> withDiskCacheStrategy(DiskCacheStrategy strategy) {
        // Calls super directly, so it skips the diskCacheStrategy override below; both end in the
        // same Glide method.
        return (AppRequestBuilder) super.diskCacheStrategy(strategy);
    }

    /**
     * Typed wrapper around skipMemoryCache, so chains keep this builder type.
     */
    public AppRequestBuilder<TranscodeType> withSkipMemoryCache(boolean skip) {
        return (AppRequestBuilder) super.skipMemoryCache(skip);
    }

    @Override
    public BaseRequestOptions decode(Class type) {
        return (AppRequestBuilder) super.decode(type);
    }

    @Override
    public BaseRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder) super.diskCacheStrategy(strategy);
    }

    @Override
    public BaseRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder) super.downsample(strategy);
    }

    @Override
    public BaseRequestOptions format(DecodeFormat format) {
        // A null format throws NullPointerException with this message before either option key is
        // stored.
        Objects.requireNonNull(format, "Argument must not be null");
        // The same format is stored under two option keys, Downsampler.DECODE_FORMAT first, then GifOptions.DECODE_FORMAT.
        return (AppRequestBuilder) set(Downsampler.DECODE_FORMAT, format).set(GifOptions.DECODE_FORMAT, format);
    }

    /**
     * Marks the builder locked and returns this same instance.
     */
    @Override
    public BaseRequestOptions lock() {
        return super.lock();
    }

    @Override
    public BaseRequestOptions optionalCenterCrop() {
        return (AppRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public BaseRequestOptions optionalCenterInside() {
        return (AppRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public BaseRequestOptions optionalFitCenter() {
        return (AppRequestBuilder) super.optionalFitCenter();
    }

    /**
     * Width and height reach Glide unchanged; nothing here checks their range.
     */
    @Override
    public BaseRequestOptions override(int width, int height) {
        return (AppRequestBuilder) super.override(width, height);
    }

    @Override
    public BaseRequestOptions placeholder(int resourceId) {
        return (AppRequestBuilder) super.placeholder(resourceId);
    }

    @Override
    public BaseRequestOptions priority(Priority priority) {
        return (AppRequestBuilder) super.priority(priority);
    }

    /**
     * Unqualified set calls, such as the two in format, dispatch to this override, so each stored
     * option comes back through this cast.
     */
    @Override
    public BaseRequestOptions set(Option option, Object value) {
        return (AppRequestBuilder) super.set(option, value);
    }

    @Override
    public BaseRequestOptions signature(Key key) {
        return (AppRequestBuilder) super.signature(key);
    }

    @Override
    public BaseRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestBuilder) super.skipMemoryCache(skip);
    }

    @Override
    public BaseRequestOptions theme(Resources.Theme theme) {
        return (AppRequestBuilder) super.theme(theme);
    }
}
