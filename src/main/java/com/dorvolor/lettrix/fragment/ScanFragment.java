/*
 * Turns the screen into a camera code reader. A decoded text is split on "-" and, when it has at
 * least three parts, the first part is sent as the "path" extra to PrinterViewPdfFileActivity with
 * "from" set to "scanFrag". The preview starts in onResume and on a tap of the scanner view, and
 * stops in onPause and OnDrawerOpen. All of these use mCodeScanner, which exists only after
 * onCreateView.
 */
package com.dorvolor.lettrix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.PrinterViewPdfFileActivity;

import java.util.StringTokenizer;

public class ScanFragment extends Fragment {

    private CodeScanner mCodeScanner;
    private String from,enevlope;
    private String Letter,letter_id;
    private String from_address,to_address,e_id;

	/**
	 * Releases the camera while a drawer is open; a tap on the scanner view or the next onResume
	 * starts the preview again.
	 */
	public void OnDrawerOpen() {
		mCodeScanner.releaseResources();
	}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View root = inflater.inflate(R.layout.activity_scan, container, false);
        CodeScannerView scannerView = (CodeScannerView) root.findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(activity, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // The decode callback may run off the main thread, so the result is handled on the
                // UI thread, where startActivity is called.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String code = result.getText();

                        StringTokenizer tokens = new StringTokenizer(code,"-");
                        // StringTokenizer skips empty parts: "a-b-c" gives path "a", while "a-b"
                        // and "a--b" (only two tokens) are ignored. Parts after the third are
                        // never read.
                        if (tokens.countTokens() < 3) {
                            return;
                        }
                        String firstToken = tokens.nextToken();
                        String secToken = tokens.nextToken();
                        String thirdToken = tokens.nextToken();

                        Log.e("hgfg>>","code>>>"+firstToken+">>"+secToken+">>"+thirdToken);

                        Intent intent=new Intent(getActivity(),PrinterViewPdfFileActivity.class);
                        intent.putExtra("from","scanFrag");
                        intent.putExtra("path",firstToken);
                        startActivity(intent);
                    }
                });
            }
        });
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeScanner.startPreview();
            }
        });
        return root;
    }

    @Override
    public void onPause() {
        // Releasing before super.onPause frees the camera on every pause; onResume restarts the
        // preview after super.onResume.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCodeScanner.startPreview();
    }
}
