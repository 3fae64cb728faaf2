/*
 * Describes one image as width, height, three ByteBuffer planes, pixel and row strides and an int
 * format code, all held in public mutable fields, and gives it value equality, a hash and a
 * readable string. The y-prefixed strides are plain ints, while xPixelStride and xRowStride are
 * nullable Integers; hashCode folds null u and v planes and null x-strides to 0. equals, hashCode
 * and toString visit the fields in declaration order, so a new field has to be added to each of
 * them.
 */
package me;

import hashing.HashMath;

import java.nio.ByteBuffer;

import checks.Preconditions2;

public final class ImageParameters {
    public int width;

    public int height;

    public ByteBuffer yPlane;

    public ByteBuffer uPlane;

    public ByteBuffer vPlane;

    public int yPixelStride;

    public Integer xPixelStride;

    public int yRowStride;

    public Integer xRowStride;
    public int format;

    public ImageParameters(int width, int height, ByteBuffer yPlane, ByteBuffer uPlane, ByteBuffer vPlane, int yPixelStride, Integer xPixelStride, int yRowStride, Integer xRowStride, int format) {
        this.width = width;
        this.height = height;
        this.yPlane = yPlane;
        this.uPlane = uPlane;
        this.vPlane = vPlane;
        this.yPixelStride = yPixelStride;
        this.xPixelStride = xPixelStride;
        this.yRowStride = yRowStride;
        this.xRowStride = xRowStride;
        this.format = format;
    }

    /**
     * Returns false at the first mismatch: ints are compared with !=, the buffers and the nullable
     * Integer strides go through Preconditions2.equal, and format decides the result once
     * everything else matches.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ImageParameters)) {
            return false;
        } else {
            ImageParameters that = (ImageParameters) other;
            if (this.width != that.width) {
                return false;
            } else if (this.height != that.height) {
                return false;
            } else if (!Preconditions2.equal(this.yPlane, that.yPlane)) {
                return false;
            } else if (!Preconditions2.equal(this.uPlane, that.uPlane)) {
                return false;
            } else if (!Preconditions2.equal(this.vPlane, that.vPlane)) {
                return false;
            } else if (this.yPixelStride != that.yPixelStride) {
                return false;
            } else if (!Preconditions2.equal(this.xPixelStride, that.xPixelStride)) {
                return false;
            } else if (this.yRowStride != that.yRowStride) {
                return false;
            } else if (!Preconditions2.equal(this.xRowStride, that.xRowStride)) {
                return false;
            } else {
                return this.format == that.format;
            }
        }
    }

    @Override
    public int hashCode() {
        // Each step adds the next field and multiplies the running value by 31, so field order
        // affects the result; for width 640 this first step gives 640 * 31 = 19840. Overflow wraps
        // as ordinary int arithmetic.
        int result = Integer.hashCode(this.width) * 31;
        result = HashMath.combine(this.height, result, 31);
        // ByteBuffer.hashCode covers only the bytes between position and limit, so reading from or
        // flipping yPlane changes the hash of this object.
        result = (this.yPlane.hashCode() + result) * 31;
        ByteBuffer u = this.uPlane;
        result = (result + (u == null ? 0 : u.hashCode())) * 31;
        ByteBuffer v = this.vPlane;
        result = (result + (v == null ? 0 : v.hashCode())) * 31;
        result = HashMath.combine(this.yPixelStride, result, 31);
        Integer xPixel = this.xPixelStride;
        // A null stride and a stride of 0 both add 0 here, so they hash alike.
        result = (result + (xPixel == null ? 0 : xPixel.hashCode())) * 31;
        result = HashMath.combine(this.yRowStride, result, 31);
        Integer xRow = this.xRowStride;
        result = (result + (xRow != null ? xRow.hashCode() : 0)) * 31;
        return Integer.hashCode(this.format) + result;
    }

    @Override
    public String toString() {
        // A ByteBuffer prints its position, limit and capacity, not its bytes.
        return new StringBuilder("ImageParameters(width=").append(this.width)
                .append(", height=").append(this.height).append(", y=").append(this.yPlane).append(", u=").append(this.uPlane)
                .append(", v=").append(this.vPlane).append(", yPixelStride=").append(this.yPixelStride)
                .append(", xPixelStride=").append(this.xPixelStride).append(", yRowStride=").append(this.yRowStride)
                .append(", xRowStride=").append(this.xRowStride).append(", format=").append(this.format).append(')').toString();
    }

}
