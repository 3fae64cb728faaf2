package app.common;

import android.content.res.Resources;

import com.bumptech.glide.Priority;

// Request options whose chained calls keep this type.
public final class AppRequestOptions extends a3.g {
    /**
     * Each override calls the same super method and casts the result, which throws
     * ClassCastException if super returns another type.
     */
    @Override
    public a3.a_2 B(boolean flag) {
        return (AppRequestOptions) super.B(flag);
    }

    /**
     * Same call as a(options), but typed as AppRequestOptions so callers need no cast.
     */
    public AppRequestOptions withOptions(a3.a_2<?> options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public a3.a_2 a(a3.a_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public a3.a_2 b() {
        return (AppRequestOptions) super.b();
    }

    /**
     * Goes through d_5 rather than Object.clone, so the result carries the same cast.
     */
    @Override
    public Object clone() {
        return (AppRequestOptions) super.d_5();
    }

    @Override
    public a3.a_2 d_5() {
        return (AppRequestOptions) super.d_5();
    }

    @Override
    public a3.a_2 e(Class type) {
        return (AppRequestOptions) super.e(type);
    }

    @Override
    public a3.a_2 f(l2.k_2 strategy) {
        return (AppRequestOptions) super.f(strategy);
    }

    @Override
    public a3.a_2 g(s2.l_2 strategy) {
        return (AppRequestOptions) super.g(strategy);
    }

    /**
     * Unlike the other overrides, this does not call super; it only sets L and returns this same
     * instance.
     */
    @Override
    public a3.a_2 j() {
        L = true;
        return this;
    }

    @Override
    public a3.a_2 k() {
        return (AppRequestOptions) super.k();
    }

    @Override
    public a3.a_2 l() {
        return (AppRequestOptions) super.l();
    }

    @Override
    public a3.a_2 m() {
        return (AppRequestOptions) super.m();
    }

    @Override
    public a3.a_2 o(int width, int height) {
        return (AppRequestOptions) super.o(width, height);
    }

    @Override
    public a3.a_2 p(int resourceId) {
        return (AppRequestOptions) super.p(resourceId);
    }

    @Override
    public a3.a_2 r(Priority priority) {
        return (AppRequestOptions) super.r(priority);
    }

    @Override
    public a3.a_2 v(j2.g option, Object value) {
        return (AppRequestOptions) super.v(option, value);
    }

    @Override
    public a3.a_2 w(j2.f_2 key) {
        return (AppRequestOptions) super.w(key);
    }

    @Override
    public a3.a_2 x(boolean skip) {
        return (AppRequestOptions) super.x(skip);
    }

    @Override
    public a3.a_2 y(Resources.Theme theme) {
        return (AppRequestOptions) super.y(theme);
    }
}
