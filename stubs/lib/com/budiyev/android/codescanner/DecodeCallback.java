// Stand-in for the code-scanner library's DecodeCallback (not the real library): see CodeScanner.
package com.budiyev.android.codescanner;

import android.support.annotation.NonNull;

import com.google.zxing.Result;

public interface DecodeCallback {

    /** Called on the scanner's worker thread with the code read from the frame. */
    void onDecoded(@NonNull Result result);
}
