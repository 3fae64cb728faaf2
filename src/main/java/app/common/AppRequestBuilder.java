package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.Objects;

/**
 * Glide RequestBuilder subclass whose overrides keep chained calls typed as AppRequestBuilder.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder {
    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public a3.a_2 B(boolean flag) {
        return (AppRequestBuilder) super.B(flag);
    }

    @Override
    public RequestBuilder C(a3.f_2 listener) {
        return (AppRequestBuilder) super.C(listener);
    }

    @Override
    public RequestBuilder D_2(a3.a_2 options) {
        return (AppRequestBuilder) super.D_2(options);
    }

    @Override
    public RequestBuilder load(Uri uri) {
        return (AppRequestBuilder) super.load(uri);
    }

    /**
     * Calls L directly instead of super.K.
     */
    @Override
    public RequestBuilder K(Object model) {
        return (AppRequestBuilder) L(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Typed wrapper around f, so chains keep this builder type.
     */
    public AppRequestBuilder<TranscodeType> withDownsample(l2.k_2 strategy) {
        return (AppRequestBuilder) super.f(strategy);
    }

    /**
     * Typed wrapper around x, so chains keep this builder type.
     */
    public AppRequestBuilder<TranscodeType> withSkipMemoryCache(boolean skip) {
        return (AppRequestBuilder) super.x(skip);
    }

    /**
     * Routed to D_2 rather than super.a.
     */
    @Override
    public a3.a_2 a(a3.a_2 options) {
        return (AppRequestBuilder) super.D_2(options);
    }

    /**
     * Returns a copy from clone(), not this instance.
     */
    @Override
    public a3.a_2 d_5() {
        return clone();
    }

    @Override
    public a3.a_2 e(Class type) {
        return (AppRequestBuilder) super.e(type);
    }

    @Override
    public a3.a_2 f(l2.k_2 strategy) {
        return (AppRequestBuilder) super.f(strategy);
    }

    @Override
    public a3.a_2 g(s2.l_2 strategy) {
        return (AppRequestBuilder) super.g(strategy);
    }

    /**
     * A null format throws NullPointerException before any option is set.
     */
    @Override
    public a3.a_2 h(j2.b_2 format) {
        Objects.requireNonNull(format, "Argument must not be null");
        // The same format is stored under two option keys, s2.m_2.f first, then w2.h_2.a.
        return (AppRequestBuilder) v(s2.m_2.f, format).v(w2.h_2.a, format);
    }

    /**
     * Does not call super; it only sets L and returns this same instance.
     */
    @Override
    public a3.a_2 j() {
        L = true;
        return this;
    }

    @Override
    public a3.a_2 k() {
        return (AppRequestBuilder) super.k();
    }

    @Override
    public a3.a_2 l() {
        return (AppRequestBuilder) super.l();
    }

    @Override
    public a3.a_2 m() {
        return (AppRequestBuilder) super.m();
    }

    @Override
    public a3.a_2 o(int width, int height) {
        return (AppRequestBuilder) super.o(width, height);
    }

    @Override
    public a3.a_2 p(int resourceId) {
        return (AppRequestBuilder) super.p(resourceId);
    }

    @Override
    public a3.a_2 r(Priority priority) {
        return (AppRequestBuilder) super.r(priority);
    }

    @Override
    public a3.a_2 v(j2.g option, Object value) {
        return (AppRequestBuilder) super.v(option, value);
    }

    @Override
    public a3.a_2 w(j2.f_2 key) {
        return (AppRequestBuilder) super.w(key);
    }

    @Override
    public a3.a_2 x(boolean skip) {
        return (AppRequestBuilder) super.x(skip);
    }

    @Override
    public a3.a_2 y(Resources.Theme theme) {
        return (AppRequestBuilder) super.y(theme);
    }
}
