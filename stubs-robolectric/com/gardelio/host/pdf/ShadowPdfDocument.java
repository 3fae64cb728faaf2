// The PDF stand-in: a Robolectric shadow of the android.graphics.pdf.PdfDocument members the app calls.
// PdfDocument draws through native code that Robolectric lacks; here each page is drawn on a bitmap and written as a PDF image.
package com.gardelio.host.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Registered in src/test/resources/robolectric.properties. One point of the page is one pixel. */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Bitmaps of finished pages in the order they were finished; writeTo emits one PDF page per
     * entry in this order, and close empties it.
     */
    private final List<Bitmap> pages = new ArrayList<>();
    /**
     * Bitmap of the page begun by startPage and not yet finished; null between pages, which is
     * what check and close test for.
     */
    private Bitmap current;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        check();
        // One point is one pixel, so a page of 612 by 792 points gets a 612 by 792 bitmap.
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // The Page constructor is not public, so it is called by reflection; the page's canvas
        // draws straight into current.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(current)),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // The checks are made here rather than through check, because a page must be open (current
        // non-null) to be finished.
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
        if (current == null) {
            throw new IllegalStateException("invalid page");
        }
        pages.add(current);
        current = null;
    }

    /** A PDF 1.4 file: per page, the page's bitmap as a deflated RGB image that fills the page. */
    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        check();
        // Entry i holds the bytes of PDF object number i + 1.
        List<byte[]> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        // Slots 1 and 2 are held so the page objects start at number 3; the page tree can only be
        // written after the loop has collected the kids.
        objects.add(null); // 1: catalog
        objects.add(null); // 2: page tree, once the kids are known
        for (Bitmap page : pages) {
            int w = page.getWidth();
            int h = page.getHeight();
            // Each page takes three objects: the page at first, its contents at first + 1 and its
            // image at first + 2, so the first page uses 3, 4 and 5 and the second uses 6, 7 and
            // 8.
            int first = objects.size() + 1;
            kids.append(first).append(" 0 R ");
            objects.add(text("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
                    + (first + 2) + " 0 R >> >> /Contents " + (first + 1) + " 0 R >>"));
            // The matrix scales the image's unit square to w by h, so the image covers the whole
            // media box.
            objects.add(stream("", ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII)));
            objects.add(stream("/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ", rgb(page)));
        }
        objects.set(0, text("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.set(1, text("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>"));

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        // The count includes object 0, the head of the free list, which every cross-reference
        // table starts with.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            // The offset is taken before the object header is written, so it points at "N 0 obj";
            // each entry is exactly 20 bytes as the format demands.
            xref.append(String.format("%010d 00000 n \n", file.size()));
            file.write(((i + 1) + " 0 obj\n").getBytes(StandardCharsets.US_ASCII));
            file.write(objects.get(i));
            file.write("\nendobj\n".getBytes(StandardCharsets.US_ASCII));
        }
        // startxref must give the byte offset of the xref keyword, which is the file's size at
        // this point.
        int start = file.size();
        file.write((xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n")
                .getBytes(StandardCharsets.US_ASCII));
        // The whole file is built in memory because the offsets must be known first; only then is
        // it copied to out.
        file.writeTo(out);
    }

    @Implementation
    protected void close() {
        if (current != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        closed = true;
        pages.clear();
    }

    private void check() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
        if (current != null) {
            throw new IllegalStateException("Current page not finished!");
        }
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] stream(String dictionary, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For the image, /Length counts the deflated bytes, since data is already compressed.
        out.write(text("<< " + dictionary + "/Length " + data.length + " >>\nstream\n"));
        out.write(data);
        out.write(text("\nendstream"));
        return out.toByteArray();
    }

    /** The pixels top row first, as PDF images run, three bytes each, deflated. */
    private static byte[] rgb(Bitmap page) throws IOException {
        int w = page.getWidth();
        int h = page.getHeight();
        int[] pixels = new int[w * h];
        page.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is dropped; each shift brings a channel to the low byte, which the cast keeps.
            rgb[3 * i] = (byte) (pixels[i] >> 16);
            rgb[3 * i + 1] = (byte) (pixels[i] >> 8);
            rgb[3 * i + 2] = (byte) pixels[i];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the deflater flushes its final block into bytes before toByteArray reads them.
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(rgb);
        }
        return bytes.toByteArray();
    }
}
