// Stand-in for the code-scanner library's CodeScanner (not the real library). A phone's camera is a
// device this machine lacks, so the "camera frame" is a picture file named by the Java system
// property codescanner.frame. startPreview() decodes it with zxing core on a worker thread and
// hands the code read to the DecodeCallback there, as a camera scanner does; with no property, or
// no code in the picture, nothing is decoded, as with a camera pointed at nothing.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CodeScanner {

    private static final String FRAME_PROPERTY = "codescanner.frame";
    private static final String TAG = "CodeScanner";

    private DecodeCallback decodeCallback;
    private Thread scan;

    public CodeScanner(Context context, CodeScannerView view) {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    /** Starts one scan of the frame, unless a scan is already running. */
    public synchronized void startPreview() {
        final String frame = System.getProperty(FRAME_PROPERTY);
        if (scan != null || frame == null) {
            return;
        }
        scan = new Thread(new Runnable() {
            @Override
            public void run() {
                Result result = decode(frame);
                synchronized (CodeScanner.this) {
                    if (scan != Thread.currentThread()) {
                        return;
                    }
                    scan = null;
                }
                if (result != null && decodeCallback != null) {
                    decodeCallback.onDecoded(result);
                }
            }
        }, "CodeScanner");
        scan.start();
    }

    /** Stops the scan: a code read after this is not handed on. */
    public synchronized void releaseResources() {
        scan = null;
    }

    private static Result decode(String frame) {
        Bitmap bitmap = null;
        try (InputStream in = new FileInputStream(frame)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + frame, e);
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (ReaderException e) {
            Log.i(TAG, "no code in " + frame);
            return null;
        }
    }
}
