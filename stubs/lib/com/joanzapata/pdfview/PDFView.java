// Stand-in for the PDF view library's PDFView (not the real library). Rendering PDF pages is a
// renderer's work, so this plain view opens the file, counts its pages, calls the listeners and
// draws a placeholder page ("Page i of n") on the mask colour; a swipe moves to the next or the
// previous page. Pages are counted from their /Type /Page objects, in the file and in its
// compressed streams.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Unlike the library's PDFView, which renders each page's content and lets the user pinch to zoom,
 * this stub keeps only a page count and a page index, draws a placeholder page and changes page
 * only by a swipe of at least 48 dp.
 */
public class PDFView extends View {

    private static final String TAG = "PDFView";
    private static final Pattern STREAM = Pattern.compile("(?<!end)stream\r?\n");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;
    private int maskColor = Color.WHITE;
    private boolean swipeVertical;
    private boolean enableSwipe = true;
    private OnPageChangeListener onPageChangeListener;
    private float downX, downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;
        private int defaultPage;
        private boolean swipeVertical;
        private boolean enableSwipe = true;
        private int maskColor = Color.WHITE;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            this.swipeVertical = swipeVertical;
            return this;
        }

        /** The minimap of the real view has no counterpart in this placeholder. */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator mask(int color, int alpha) {
            this.maskColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
            return this;
        }

        /**
         * Opens and counts the file on the calling thread (callers load from a background task),
         * then shows it and calls the listeners on the main thread.
         */
        public void load() {
            final int count;
            try {
                count = countPages(Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                Log.e(TAG, "cannot open " + file, e);
                return;
            }
            Runnable show = new Runnable() {
                @Override
                public void run() {
                    PDFView.this.pageCount = count;
                    PDFView.this.currentPage = Math.max(0, Math.min(defaultPage, count - 1));
                    PDFView.this.swipeVertical = swipeVertical;
                    PDFView.this.enableSwipe = enableSwipe;
                    PDFView.this.maskColor = maskColor;
                    PDFView.this.onPageChangeListener = onPageChangeListener;
                    invalidate();
                    if (onLoadCompleteListener != null) {
                        onLoadCompleteListener.loadComplete(count);
                    }
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageChanged(currentPage, count);
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                show.run();
            } else {
                new Handler(Looper.getMainLooper()).post(show);
            }
        }
    }

    static int countPages(byte[] pdf) {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        StringBuilder all = new StringBuilder(text);
        Matcher stream = STREAM.matcher(text);
        while (stream.find()) {
            int end = text.indexOf("endstream", stream.end());
            if (end < 0) {
                break;
            }
            Inflater inflater = new Inflater();
            inflater.setInput(pdf, stream.end(), end - stream.end());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                while (!inflater.finished() && !inflater.needsInput()) {
                    out.write(buffer, 0, inflater.inflate(buffer));
                }
                all.append(out.toString("ISO-8859-1"));
            } catch (DataFormatException | IOException e) {
                // not a Flate stream (a picture, say): no page objects in it
            } finally {
                inflater.end();
            }
        }
        int count = 0;
        Matcher page = PAGE.matcher(all);
        while (page.find()) {
            count++;
        }
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(maskColor);
        if (pageCount == 0) {
            return;
        }
        float margin = getWidth() / 12f;
        float pageWidth = getWidth() - 2 * margin;
        float pageHeight = Math.min(getHeight() - 2 * margin, pageWidth * 297 / 210);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, margin + pageWidth, margin + pageHeight, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawRect(margin, margin, margin + pageWidth, margin + pageHeight, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(pageWidth / 12);
        canvas.drawText("Page " + (currentPage + 1) + " of " + pageCount, margin + pageWidth / 2, margin + pageHeight / 2, paint);
    }

    /** A swipe against the scroll direction shows the next page, along it the previous one. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableSwipe || pageCount == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float moved = swipeVertical ? downY - event.getY() : downX - event.getX();
            float least = getResources().getDisplayMetrics().density * 48;
            int page = moved > least ? currentPage + 1 : moved < -least ? currentPage - 1 : currentPage;
            if (page != currentPage && page >= 0 && page < pageCount) {
                currentPage = page;
                invalidate();
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageChanged(currentPage, pageCount);
                }
            }
        }
        return true;
    }
}
