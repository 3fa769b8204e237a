/*
 * Fetches and shows a letter's PDF. onCreate reads the "path" extra into code and, if the network
 * is up, getPdf posts it to a web service with Volley. A reply with error false gives a data.path
 * URL, which startDownload hands to DownloadFileAsync; the task streams the file into the cache
 * directory and sets uri. onPostExecute passes uri to loadFileInPDFview, which sets up the PDFView
 * with this activity as its page-change and load listener. uri is set only after a full download,
 * so the viewer is set up only when a download has finished.
 */
package com.dorvolor.lettrix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PDFViewActivity extends BaseActivity implements OnLoadCompleteListener, OnPageChangeListener {
    private static final String TAG = "PDFViewActivity";
    /**
     * Set in onCreate; the Volley callbacks and the download task build their dialogs and alerts
     * on it.
     */
    private Activity activity;
    private PDFView pdfview;
    private ImageView ivBack;
    private Uri uri;
    private File file;
    private ProgressDialog progressDialog;
    /**
     * code is the letter id from the "path" extra and is sent as "letterid"; url keeps the last
     * path the service returned.
     */
    private String code, url;

    private String error_msg;

    /**
     * Updated by onPageChanged and otherwise only stored.
     */
    private Integer pageNumber = 0;
    private String filename = null;
    private boolean isApicall = false;
    private File outputFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_after_scan);
        activity = PDFViewActivity.this;
        code = getIntent().getStringExtra("path");
        Log.e(TAG, "::>>>code: "+code  );
        findViews();
        // Without a connection only an alert is shown, and no request or download is ever started
        // for this screen.
        if (Utils.isNetworkAvailable(activity, true, false)) {
            getPdf();
        } else {
            Utils.showAlert(activity, getString(R.string.app_name),getString(R.string.network_alert));
        }
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        pdfview = (PDFView)findViewById(R.id.pdfview);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts the letter id and expects JSON with a boolean "error" and a string "error_msg". A
     * reply that lacks a key or does not parse goes to the catch, is only logged, and shows
     * nothing to the user.
     */
    private void getPdf() {
        Request<String> request = new StringRequest(Request.Method.POST,"https://service.example/webservice_new/webservice_fetchurl.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ getPdf Resp:>", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean("error");
                    // Read before error is checked, so a successful reply without "error_msg"
                    // still throws here and nothing is downloaded.
                    String error_msg = jsonObject.getString("error_msg");
                    if(!error){
                        JSONObject object = jsonObject.getJSONObject("data");
                        String path = object.getString("path");
                        url = path;
                        Log.e(TAG, "::>>>url: "+url );
                        startDownload(path);
                    }else {
                        Utils.showAlert(activity, getString(R.string.app_name), error_msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error..", ": " + e);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Errorlist", String.valueOf(error));
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("letterid",code);
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        // 60-second timeout with zero retries, so a failed or slow post reaches the error listener
        // after a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * The pre and post steps run on the UI thread and show, then dismiss, one non-cancellable
     * progress dialog around the background download.
     */
    public class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.downloading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                // This connection is used only to read the content length; url.openStream below
                // opens a second connection for the bytes.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();// from web
                String format = "yyyyMMdd_HHmmss";
                new SimpleDateFormat(format, Locale.getDefault()).format(new Date());

                input = new BufferedInputStream(url.openStream());
                // The file name is fixed, so each download overwrites the previous one in the
                // cache directory.
                File pdfFile = new File(getCacheDir(), "FILE_1" + ".pdf");
                output = new FileOutputStream(pdfFile);

                byte data[] = new byte[1024];

                long total = 0;
                int count;

                 // onPostExecute loads the PDF only when uri is non-null, and uri is set below,
                 // once the whole file has been written.

                ApplicationHelper.showToast(activity,"Download Complete...");
                // Reads in 1 KB chunks and publishes the percentage total*100/length; for example
                // 51,200 of 102,400 bytes gives 50.
                while ((count = input.read(data)) != -1) {

                    total += count;
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                uri  = Uri.fromFile(pdfFile);
                Log.e(TAG, "download file.... "+uri );
            } catch (Exception e) {e.printStackTrace();}
            finally {
                // These closes cover the case where an exception skipped the closes above; after a
                // normal run the repeated close is caught and ignored.
                try { if (output != null) output.close(); } catch (Exception ignored) {}
                try { if (input != null) input.close(); } catch (Exception ignored) {}
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // Dismissed on every outcome, including a failed download that leaves uri null.
            progressDialog.dismiss();
            if(uri != null){
                Log.e(TAG, ":::>>>> uri != null" );
                Log.e(TAG, "uri.toString........>>>> "+uri.toString() );
                loadFileInPDFview(String.valueOf(uri) );
            }
        }
    }


    /**
     * The file URI string is turned into a path by getRealPathFromURI and back into a File by
     * getFileFromUri. The File is then opened with vertical swiping, a white mask at alpha 255 and
     * this activity as both listeners.
     */
    private void loadFileInPDFview(String filePath) {
        String realPath = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(filePath));
        Log.i(TAG, "loadFileInPDFview() realPathFromURI " + realPath );

        PDFView.Configurator configurator =  pdfview.fromFile(ApplicationHelper.getFileFromUri(activity,Uri.parse(realPath)));
        Log.e(TAG, "::::>>>>PDFVIEW Called.... " );
        configurator.swipeVertical(true);
        configurator.onPageChange(PDFViewActivity.this);
        configurator.onLoad(PDFViewActivity.this);
        configurator.mask(Color.parseColor("#ffffff"),255);
        configurator.load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        Log.e(TAG, "onPageChanged() page " + page + " pageCount " + pageCount);
    }

    @Override
    public void loadComplete(int nbPages) {
        Log.e(TAG, "loadComplete() page " + nbPages);
    }

    /**
     * A new task is created on each call because an AsyncTask instance can be executed only once.
     */
    private void startDownload(String url) {
        Log.e(TAG, "::>>>startDownload: "+url );
        new DownloadFileAsync().execute(url);
    }


}
