/*
 * Draws a one-page PDF report. The constructor starts a single 595x842-point page (A4 at 72 points
 * per inch) and stretches a screenshot over it. It writes the project name and image count, then,
 * when an assessment is given, an accuracy line, wrapped explanatory text and a scaled legend
 * view, and finally a footer label. The document, page and target file are exposed as public
 * fields; nothing is written to the file here.
 */
package app.storage2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;

import com.gardelio.R;

import java.io.File;

import checks.Preconditions2;

public final class ReportPdfPage {

    public final PdfDocument document = new PdfDocument();

    /**
     * All four paints draw opaque white and differ only in text size (25, 25, 15, 8) and
     * alignment.
     */
    public final Paint rightPaint = new Paint();
    public final Paint titlePaint = new Paint();
    public final Paint infoPaint = new Paint();
    public final Paint smallPaint = new Paint();
    public final PdfDocument.Page page;
    public final File file;

    /**
     * assessment may be null, in which case the accuracy block is skipped; f is stored without a
     * check.
     */
    public ReportPdfPage(String name, int imageCount, String assessment, Bitmap screen, File f, Context context, LayoutInflater li) {
        Preconditions2.checkNotNullParameter(name,"name");
        Preconditions2.checkNotNullParameter(screen,"screen");
        Preconditions2.checkNotNullParameter(context,"context");
        Preconditions2.checkNotNullParameter(li,"layoutInflater");
        file = f;

        rightPaint.setARGB(255,255,255,255);
        rightPaint.setTextSize(25);
        rightPaint.setTextAlign(Paint.Align.RIGHT);
        titlePaint.setARGB(255,255,255,255);
        titlePaint.setTextSize(25);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        infoPaint.setARGB(255,255,255,255);
        infoPaint.setTextSize(15);
        infoPaint.setTextAlign(Paint.Align.LEFT);
        smallPaint.setARGB(255,255,255,255);
        smallPaint.setTextSize(8);
        smallPaint.setTextAlign(Paint.Align.LEFT);

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
        PdfDocument.Page p = document.startPage(pageInfo);
        Preconditions2.checkNotNullExpressionValue(p,"doc.startPage(inf)");
        page = p;

        // A null source rect takes the whole bitmap and scales it to the full page regardless of
        // aspect ratio, so everything drawn afterwards sits on top of it.
        page.getCanvas().drawBitmap(screen,null, new Rect(0,0,page.getCanvas().getWidth(),page.getCanvas().getHeight()), null);

        // Baselines at y 40, 70 and 90 stack the title and info lines from a left margin of 20.
        page.getCanvas().drawText(name,20,40,titlePaint);
        String imgstr = context.getString(R.string.project_details_images_number)+" : "+imageCount;
        page.getCanvas().drawText(imgstr,20,70,infoPaint);
        if(assessment!=null) {
            String assStr = context.getString(R.string.save_report_optimal_accuracy)+" : "+assessment;
            page.getCanvas().drawText(assStr,20,90,infoPaint);
            String inf = context.getString(R.string.save_report_accuracy_info);
            Preconditions2.checkNotNullExpressionValue(inf,"context.getString(R.stri…ave_report_accuracy_info)");
            // StaticLayout needs a TextPaint, so smallPaint's alignment, size and colour are
            // copied; the shifts extract the red, green and blue bytes from the packed ARGB
            // colour.
            TextPaint tp = new TextPaint();
            tp.setTextAlign(smallPaint.getTextAlign());
            tp.setTextSize(smallPaint.getTextSize());
            tp.setARGB(smallPaint.getAlpha(),
                    (smallPaint.getColor() >> 16) & 0xFF,
                    (smallPaint.getColor() >> 8) & 0xFF,
                    (smallPaint.getColor() >> 0) & 0xFF);
            // Wraps the info text at a width of 200 points.
            StaticLayout sl = StaticLayout.Builder.obtain(inf,0,inf.length(),tp,200).build();
            Preconditions2.checkNotNullExpressionValue(sl,"obtain(str, 0, str.length, tp, 200).build()");
            // save and restore bracket each transform so later drawing keeps plain page
            // coordinates.
            page.getCanvas().save();
            page.getCanvas().translate(20,100);
            sl.draw(page.getCanvas());
            page.getCanvas().restore();


            View inflate = li.inflate(R.layout.report_accuracy_legend, null);
            page.getCanvas().save();
            page.getCanvas().translate(20,140);
            // The view is laid out at 20x20 and scaled by 0.25, so on the page it covers 5x5
            // points starting at (20,140).
            page.getCanvas().scale(0.25f,0.25f);
            inflate.measure(20,20);
            inflate.layout(0,0,20,20);
            inflate.draw(page.getCanvas());
            page.getCanvas().restore();
        }
        // Right-aligned, so the text ends 20 points in from the right and bottom edges, at
        // (575,822) on this page.
        page.getCanvas().drawText("FieldScan",page.getCanvas().getWidth() -20,page.getCanvas().getHeight() -20,rightPaint);
    }
}
