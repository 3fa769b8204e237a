// Stand-in for the code-scanner library's CodeScannerView (not the real library): a plain frame
// where the camera preview would be; the stand-in CodeScanner reads its frame from a picture file.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
