/*
 * Shows one of four web pages in a WebView, picked by the "data" string argument ("1" to "4"),
 * behind a shared progress dialog. BaseActivity's dialog is shown before the argument is read, and
 * each matching branch posts a delayed Handler callback that hides it after TIME_OUT. The dialog
 * is hidden on that timer, not when the page finishes loading. Only the "4" page also lets scripts
 * open windows and gets a WebChromeClient. The nested AppJavaScriptProxy offers a toast method to
 * page scripts.
 */
package com.dorvolor.lettrix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.BaseActivity;
import com.wang.avi.AVLoadingIndicatorView;

public class FAQFragment extends Fragment {

    private WebView wView;
    /**
     * Delay in milliseconds before the progress dialog is hidden: 3500 means 3.5 seconds, however
     * long the page actually takes.
     */
    private static int TIME_OUT = 3500;
    private AVLoadingIndicatorView avi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_webview, container, false);

        wView = (WebView) view.findViewById(R.id.wView);
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        // Shown first so it covers every branch; each matching branch below schedules its own
        // hide.
        BaseActivity.ShowProgressDialog(getActivity(), getString(R.string.please_wait));

        // "1" selects the FAQ page, "2" support tickets, "3" terms of use and "4" buying credits,
        // matched by exact string comparison.
        String flag = getArguments().getString("data");
        Log.e("Webview", "::>>> " + flag);
        if (flag != null && flag.equals("1")) {
            wView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of passing
            // it to another app.
            wView.setWebViewClient(new WebViewClient());
            wView.loadUrl("https://www.printmail.example/help/faq/");

            // onCreateView runs on the main thread, so this Handler posts to the main looper and
            // the hide runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.hideProgressDialog();
                }
            }, TIME_OUT);

        } else if (flag != null && flag.equals("2")) {
            wView.getSettings().setJavaScriptEnabled(true);
            wView.setWebViewClient(new WebViewClient());
            wView.loadUrl("https://www.printmail.example/help/support-tickets/");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.hideProgressDialog();
                }
            }, TIME_OUT);

        } else if (flag != null && flag.equals("3")) {
            wView.getSettings().setJavaScriptEnabled(true);
            wView.setWebViewClient(new WebViewClient());
            wView.loadUrl("https://www.printmail.example/terms-of-use/");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.hideProgressDialog();
                }
            }, TIME_OUT);

        } else if (flag != null && flag.equals("4")) {

            wView.getSettings().setJavaScriptEnabled(true);
            // These two settings, together with the WebChromeClient below, are set only for the
            // credits page, so that page's scripts can request new windows.
            wView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wView.getSettings().setSupportMultipleWindows(true);

            wView.setWebViewClient(new WebViewClient());
            wView.setWebChromeClient(new WebChromeClient());
            wView.loadUrl("https://www.printmail.example/buy-credits/");

            new Handler().postDelayed(new Runnable() {


                @Override
                public void run() {
                    BaseActivity.hideProgressDialog();
                }
            }, TIME_OUT);

        }


        return view;
    }

    /**
     * Holds the Activity given at construction and exposes showMessage to page scripts, which
     * shows the text as a short toast.
     */
    public class AppJavaScriptProxy {

        private Activity activity = null;

        public AppJavaScriptProxy(Activity activity) {
            this.activity = activity;
        }

        // only the methods with @JavascriptInterface can be mapped to JavaScript methods
        @JavascriptInterface
        public void showMessage(String message) {
            // The toast is built from the application context of the activity passed to the
            // constructor.
            Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
