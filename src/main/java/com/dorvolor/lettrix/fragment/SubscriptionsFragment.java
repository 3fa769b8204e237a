/*
 * Lists the signed-in user's active subscription plans and, when opened partway through sending a
 * letter, runs the chain of server calls that uses the chosen plan to send that letter.
 * onCreateView copies the letter details from the arguments into fields and requests the plans;
 * goForServiceCall stores the selected plan's index in position and starts tempUpload. Its success
 * leads to updateSubscriptionMetaData, then to movePdfTempToPermanent or an AsyncTask that uploads
 * the letter file, then to the send-email request and, for an existing draft, to deleteDraft. Each
 * step starts from the previous step's response callback, so they share the fragment's fields.
 * When one of these steps reports failure, a dialog offers to save a draft, which runs draftUpload
 * and an attachment-upload task.
 */
package com.dorvolor.lettrix.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.BaseActivity;
import com.dorvolor.lettrix.activity.HomeActivity;
import com.dorvolor.lettrix.activity.NewPlansActivity;
import com.dorvolor.lettrix.activity.SentActivity;
import com.dorvolor.lettrix.adapter.SubscriptionAdapter;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.SubscriptionBean;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs an arguments bundle holding from_screen, because onCreateView reads the bundle without a
 * null check. The letter fields below are filled only for the "subcription" and
 * "Home_To_Subscription_To_GoOn" entries; for "Home" they stay null.
 */
public class SubscriptionsFragment extends Fragment {

    private static final String TAG = "SubscriptionsFragment";
    /**
     * Holds the letter-file upload task so that updateSubscriptionMetaData starts a new one only
     * while this is null or has finished, which keeps two uploads of the same letter from running
     * at once.
     */
    private AsyncUploadLetterAttachments asyncUploadLetterAttachments;
    /**
     * draftUpload checks only this field, and only while it is null or finished does it start
     * either this task or the ForPost task below.
     */
    private AsyncUploadTempLetterAttachments asyncUploadTempLetterAttachments;
    /**
     * Set by draftUpload for template ids "2" and "4"; its own status is not checked before it is
     * replaced.
     */
    private AsyncUploadTempLetterAttachmentsForPost asyncUploadTempLetterAttachmentsForPost;
    private RecyclerView rvSuscriptions;
    /**
     * Created empty in onCreateView and filled by retrive_active_subscription_by_email with active
     * plans only; position indexes into it, so it must hold the selected plan before tempUpload or
     * updateSubscriptionMetaData build their parameters.
     */
    private ArrayList<SubscriptionBean> subscriptionBeanList;
    private Button btnNewPlan;
    /**
     * Letter details copied from the arguments. draft_id is read only when id_avail is "yes", and
     * whether it holds a valid string decides between updating and creating a draft in
     * draftUpload.
     */
    private String path_to_upload_file, letter_name, stamp, country, city, pagecount, via_type, mode_type, want_reminder, draft_id, template_id;
    /**
     * schedule keeps the raw argument for forwarding to NewPlansActivity; schedule_date starts as
     * the same value, and tempUpload treats 0 as "send now" and writes the computed time back into
     * it.
     */
    private long schedule_date, schedule;
    /**
     * from_screen is one of "Home", "subcription" or "Home_To_Subscription_To_GoOn" and selects
     * which arguments are read; letter_id is filled from tempUpload's response.
     */
    private String from_screen, letter_id;
    /**
     * flow is "upload_letter" or "letter_via_email" and picks the branch at each later step;
     * id_avail is "yes" when an existing draft must be deleted after sending; attachmentArray is a
     * JSON array of objects whose keys and values feed the ForPost upload.
     */
    private String email_jsonary, id_avail, flow, template_title, temp_id, str_json_data, attachmentArray;
    /**
     * idObject and idArray are rebuilt by createJsonforDelete on every deleteDraft call, so they
     * only ever hold one draft id.
     */
    private JSONObject idObject;
    private JSONArray idArray;
    private SubscriptionAdapter subscriptionAdapter;
    /**
     * Index of the plan picked in goForServiceCall; every getParams that reads
     * subscriptionBeanList uses it, so it must be set before those requests are sent.
     */
    private int position;
    private TextView tvActive;
    private ImageView ivEmpty;
    /**
     * temp_attachment_params is overwritten by each request's getParams or upload step with a text
     * form of what was sent, and that text goes with every crash log; file_path keeps the last raw
     * attachment uri seen by getLetterImagesUriList.
     */
    private String temp_attachment_params, file_path;
    /**
     * Result of the last getEmailRecipientCountFromJsonData call, kept as a field as well as
     * returned.
     */
    private int count_total = 0;

    /**
     * Wraps one draft id in an array under "draft_id", so "42" becomes {"draft_id":["42"]};
     * deleteDraft then sends that whole object as the text of its own "draft_id" parameter. A
     * JSONException leaves the fields in their new, partly built state.
     */
    private void createJsonforDelete(String draftId) {
        try {
            idObject = new JSONObject();
            idArray = new JSONArray();
            idArray.put(draftId);
            idObject.put("draft_id", idArray);
            Log.e(TAG, ":::>>idObject: " + idObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the letter as a draft after a failed send: a known draft_id updates that draft,
     * otherwise a new draft is created. On success the server's draft id is handed to an
     * attachment-upload task, whose completion shows the "draft saved" dialog and leaves for the
     * sent screen.
     */
    private void draftUpload() {
        String api_url = null;
        // The progress text and endpoint follow the same test as getParams below, so an update
        // request always carries draft_id and a create request never does.
        if (ApplicationHelper.isStringValid(draft_id)) {
            api_url = "https://backend.example/webservice_new/draft_update.php";
            BaseActivity.ShowProgressDialog(getActivity(), "Update draft...");
        } else {
            api_url = "https://backend.example/webservice_new/template_data.php";
            BaseActivity.ShowProgressDialog(getActivity(), "Saving as draft...");
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ draftUpload Resp:>", "" + response);
                BaseActivity.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The flag read under Constants.ERROR is treated as an error marker: the draft
                    // id is read and the uploads start only when it is false.
                    boolean is_success = jsonObject.getBoolean(Constants.ERROR);
                    jsonObject.getString(Constants.ERROR_MSG);
                    if (!is_success) {
                        // The draft id arrives as a string and is parsed to int; a non-numeric
                        // value throws, is caught below, and no attachment upload starts.
                        int draft_id_new = Integer.parseInt(jsonObject.getString("draft_id"));

                        Log.e(TAG, ":::>>>>draft_id: " + draft_id_new);
                        // A task still running from an earlier save blocks a second one; in that
                        // case the save succeeds on the server but no dialog follows.
                        if (asyncUploadTempLetterAttachments == null || asyncUploadTempLetterAttachments.getStatus() == AsyncTask.Status.FINISHED) {
                            // Template ids "1" and "3" upload attachments taken from
                            // str_json_data, "2" and "4" upload those in attachmentArray; any
                            // other id ends the flow after the draft is saved, with no further
                            // dialog.
                            if (template_id.equals("1") || template_id.equals("3")) {
                                asyncUploadTempLetterAttachments = new AsyncUploadTempLetterAttachments(getActivity(), draft_id_new, str_json_data, "from_draft_to_save");
                                asyncUploadTempLetterAttachments.execute();

                            } else if (template_id.equals("2") || template_id.equals("4")) {
                                asyncUploadTempLetterAttachmentsForPost = new AsyncUploadTempLetterAttachmentsForPost(getActivity(), draft_id_new, str_json_data, "from_draft_to_save");
                                asyncUploadTempLetterAttachmentsForPost.execute();
                            }
                        }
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
                BaseActivity.hideProgressDialog();

            }
        }) {


            // Volley calls this when the request is sent, so it reads the fields as they are then,
            // not as they were when draftUpload was called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", Preferences.getUserId());
                params.put("template_id", template_id);
                params.put("letter_name", letter_name);
                params.put("data_json", str_json_data);
                if(ApplicationHelper.isStringValid(draft_id)) {
                    params.put("draft_id", draft_id);
                }
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };
        // Clearing the shared queue's cache before each request means no cached reply stands in
        // for a fresh server answer.
        RequestQueue requestQueue = BaseActivity.getRequestQueue(getActivity());
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        // One attempt with a 60000 ms timeout and no retries, so a slow or lost reply goes
        // straight to the error listener; the other requests in this class use the same policy.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);


    }

    /**
     * Uploads the entries of attachmentArray one by one on a background thread, then shows the
     * "draft saved on payment" dialog. from_where chooses the target: "from_upload" sends each
     * file against a temporary id, "from_draft_to_save" against a draft id.
     */
    private class AsyncUploadTempLetterAttachmentsForPost extends AsyncTask<Void, Void, Boolean> {
        private String TAG = "AsyncUploadTempLetterAttachForPost";
        private String responseString;
        private Context crnt_context;
        private ProgressDialog progressDialog;
        private RequestBody requestBody;
        private int crnt_temp_id;
        private String crnt_json_data;
        private HashMap<String, String> imagesUriMapList;
        private boolean isBreaked = false;
        private String from_where;

        /**
         * The id passed in is a temporary id or a draft id depending on from_; it is sent as text
         * in every upload request.
         */
        public AsyncUploadTempLetterAttachmentsForPost(Context context, int temp_id, String json_data, String from_) {
            Log.i(TAG, "AsyncUploadTempLetterAttachments()");
            crnt_context = context;
            crnt_temp_id = temp_id;
            crnt_json_data = json_data;
            imagesUriMapList = getLetterImagesUriList(crnt_context, crnt_json_data);
            from_where = from_;
        }

        /**
         * Returns true only for a non-empty reply that parses as a JSON object with at least one
         * key and an "error" value of false. An error reply shows its "error_msg" as a toast; a
         * reply that fails to parse, such as an exception message returned by an upload method,
         * shows an alert and sends a crash log.
         */
        private boolean isResponseOk(String response) {
            Log.i(TAG, "isResponseOk()");

            if (TextUtils.isEmpty(response)) {
                Log.e(TAG, "isResponseOk() response null or empty");
                ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                return false;
            }

            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.length() < 1) {
                    Log.e(TAG, "isResponseOk() response json null or empty");
                    ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                    return false;
                }

                boolean is_error = jsonObject.getBoolean("error");
                String error_msg = jsonObject.getString("error_msg");

                if (is_error) {
                    Log.e(TAG, "isResponseOk() response json error : " + error_msg);
                    ApplicationHelper.showToast(crnt_context, error_msg);
                    return false;
                }
                return !is_error;
            } catch (Exception e) {
                String excep_msg = e.getLocalizedMessage();
                Utils.showAlert(getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.alert_image_upload_fail));
                // The crash log names the endpoint matching from_where, so both upload targets can
                // be told apart in the logs.
                if (from_where.equals("from_upload")) {
                    new BaseActivity().crashlogwithStringdata(getActivity(), "https://backend.example/webservice_new/upload_temp_attachment.php", temp_attachment_params);
                } else if (from_where.equals("from_draft_to_save")) {
                    new BaseActivity().crashlogwithStringdata(getActivity(), "https://backend.example/webservice_new/draft_image_upload.php", temp_attachment_params);
                }
                Log.e(TAG, "isResponseOk() esception error : " + excep_msg);
                e.printStackTrace();
                ApplicationHelper.showToast(crnt_context, excep_msg);
                return false;
            }


        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.i(TAG, "doInBackground()");
            try {
                // A null or empty attachmentArray uploads nothing, and the task still goes on to
                // the dialog.
                if (attachmentArray != null && attachmentArray.length() > 0) {
                    JSONArray jsonarray = new JSONArray(attachmentArray);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        Iterator keys = jsonobject.keys();
                        Log.e(TAG, ":::>>keys " + keys.toString() + "::>>>i " + i + "Ary:" + jsonarray.length());
                        while (keys.hasNext()) {
                            // loop to get the dynamic key
                            String currentKey = (String) keys.next();

                            // get the value of the dynamic key
                            Object currentValue = jsonobject.get(currentKey);
                            Log.e(TAG, "key::>> " + currentKey + "value: " + currentValue);
                            if (from_where.equals("from_upload")) {
                                // Resolves to the fragment's four-argument sendFileToServerHttp3,
                                // which appends the source file's extension to the key to build
                                // the stored name.
                                responseString = sendFileToServerHttp3(crnt_context, String.valueOf(currentValue), currentKey, crnt_temp_id);
                                temp_attachment_params = String.valueOf("temp_id: " + crnt_temp_id);
                            } else if (from_where.equals("from_draft_to_save")) {
                                // Resolves to the fragment's sendDraftFileToServerHttp3, which
                                // names the stored file after the last segment of the path and
                                // ignores the key.
                                responseString = sendDraftFileToServerHttp3(crnt_context, String.valueOf(currentValue), currentKey, String.valueOf(crnt_temp_id));
                                temp_attachment_params = String.valueOf("draft_id: " + crnt_temp_id);
                            }
                        }

                    }

                }


            } catch (Exception e) {
                responseString = e.getLocalizedMessage();
                Log.e(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
                e.printStackTrace();
                Log.e(TAG, "doInBackground() response " + responseString);

                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            Log.e(TAG, "onPostExecute() result " + bool);
            Log.e(TAG, "onPostExecute() response " + responseString);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
            showDraftDialogOnPayment();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "onPreExecute()");
            progressDialog = new ProgressDialog(crnt_context);
            progressDialog.setMessage("Uploading Attachments...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }


    /**
     * Uploads the attachments listed in a letter's JSON data against a draft id, stopping at the
     * first upload the server rejects, then shows the "draft saved on payment" dialog whatever the
     * result.
     */
    private class AsyncUploadTempLetterAttachments extends AsyncTask<Void, Void, Boolean> {
        private String TAG = "AsyncUploadTempLetterAttach";
        private String responseString;
        private Context crnt_context;
        private ProgressDialog progressDialog;
        private RequestBody requestBody;
        private int crnt_temp_id;
        private HashMap<String, String> imagesUriMapList;
        private boolean isBreaked = false;
        private String from_where;

        /**
         * The attachment map is built here, on the thread that creates the task, from the
         * "attachments" array of json_data; it is null when json_data has no attachments.
         */
        public AsyncUploadTempLetterAttachments(Context context, int temp_id, String json_data, String from_) {
            Log.e(TAG, "AsyncUploadTempLetterAttachments()" + json_data);
            crnt_context = context;
            crnt_temp_id = temp_id;
            imagesUriMapList = getLetterImagesUriList(crnt_context, json_data);
            from_where = from_;
        }

        /**
         * Same acceptance rule as the ForPost check, except that a reply with "error" true is only
         * logged, with no toast.
         */
        private boolean isResponseOk(String response) {
            Log.e(TAG, "isResponseOk()");
            if (TextUtils.isEmpty(response)) {
                Log.e(TAG, "isResponseOk() response null or empty");
                ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                return false;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.length() < 1) {
                    Log.e(TAG, "isResponseOk() response json null or empty");
                    ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                    return false;
                }

                boolean is_error = jsonObject.getBoolean("error");
                String error_msg = jsonObject.getString("error_msg");
                if (is_error) {
                    Log.e(TAG, "isResponseOk() response json error : " + error_msg);
                    return false;
                }
                return !is_error;
            } catch (Exception e) {
                String excep_msg = e.getLocalizedMessage();
                Utils.showAlert(getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.alert_image_upload_fail));
                new BaseActivity().crashlogwithStringdata(getActivity(), "https://backend.example/webservice_new/draft_image_upload.php", temp_attachment_params);
                Log.e(TAG, "isResponseOk() esception error : " + excep_msg);
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.e(TAG, "doInBackground()");
            try {
                if (imagesUriMapList != null && imagesUriMapList.size() > 0) {
                    try {
                        for (Map.Entry<String, String> stringObjectEntry : imagesUriMapList.entrySet()) {

                            String imagePath = stringObjectEntry.getValue().toString();
                            // This task's own sendDraftFileToServerHttp3 is called, which shadows
                            // the fragment's method of the same name; the map key is passed but
                            // the stored file name comes from the path.
                            responseString = sendDraftFileToServerHttp3(crnt_context, imagePath, stringObjectEntry.getKey().toString(), String.valueOf(crnt_temp_id));
                            temp_attachment_params = String.valueOf("draft_id: " + crnt_temp_id);
                            if (!isResponseOk(responseString)) {
                                isBreaked = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        responseString = e.getLocalizedMessage();
                        Utils.showAlert(getActivity(),
                                getString(R.string.app_name),
                                getString(R.string.alert_image_upload_fail));
                        new BaseActivity().crashlogwithStringdata(getActivity(), "https://backend.example/webservice_new/draft_image_upload.php", temp_attachment_params);
                        Log.e(TAG, "doInBackground() while exception : " + responseString);

                        e.printStackTrace();
                        return false;
                    }
                    // isBreaked separates a completed loop from one that stopped at a rejected
                    // upload.
                    if (!isBreaked) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                responseString = e.getLocalizedMessage();
                Log.e(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
                e.printStackTrace();
                Log.e(TAG, "doInBackground() response " + responseString);
                return false;
            }
            return false;
        }

        /**
         * Sends one file as a multipart form to the draft image endpoint and returns the reply
         * body, or the exception's message when building or sending the request fails. A null
         * message makes the caller's isResponseOk treat the upload as failed.
         */
        private String sendDraftFileToServerHttp3(Context context, String draftImagePath, String fileNameInServer, String draft_id) {
            Log.e(TAG, "sendDraftFileToServerHttp3");
            Log.e(TAG, "sendDraftFileToServerHttp3 sourceUrl " + draftImagePath);
            // Takes the text after the last '/', and the whole string when there is none, because
            // lastIndexOf returns -1 and -1 + 1 is 0; for ".../a/IMG_1.jpg" it yields "IMG_1.jpg".
            String file_name = draftImagePath.substring(draftImagePath.lastIndexOf("/") + 1, draftImagePath.length());
            Log.e(TAG, "sendDraftFileToServerHttp3 file  : " + file_name);
            String responseStr = null;
            try {
                SocketFactory socketFactory = SocketFactory.getDefault();
                Socket socket = socketFactory.createSocket();
                socket.setKeepAlive(true);
                socket.close();
                OkHttpClient client = new OkHttpClient.Builder()
                        .socketFactory(socketFactory)
                        .retryOnConnectionFailure(false)
                        .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .build();
                // The path is resolved to a real file path first, and both the MIME type and the
                // File are derived from that resolved path, not from the original uri.
                String mimeType = ApplicationHelper.getMimeType(context, ApplicationHelper.getRealPathFromURI(context, Uri.parse(draftImagePath)));
                Log.e(TAG, "sendDraftFileToServerHttp3() mimetype " + mimeType);
                File imageFile = ApplicationHelper.getFileFromUri(context, Uri.parse(ApplicationHelper.getRealPathFromURI(context, Uri.parse(draftImagePath))));
                Log.e(TAG, "sendDraftFileToServerHttp3() file path " + imageFile.getAbsolutePath());
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

                RequestBody FileBody = RequestBody.create(MediaType.parse(mimeType), imageFile);
                // The draft id goes in its own form field; the file goes under "uploaded_file"
                // with the name worked out above.
                RequestBody DataBody = RequestBody.create(MediaType.parse("text/*"), draft_id);
                multipartBodyBuilder.addFormDataPart("draft_id", draft_id, DataBody);
                multipartBodyBuilder.addFormDataPart("uploaded_file", file_name, FileBody);
                RequestBody requestBody = multipartBodyBuilder.build();
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://backend.example/webservice_new/draft_image_upload.php")
                        .post(requestBody)
                        .build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    // OkHttp does not throw on an HTTP error status, so a server error page comes
                    // back here as a body and is judged later by its JSON.
                    responseStr = response.body().string();
                    Log.e(TAG, "sendDraftFileToServerHttp3() response " + responseStr);

                } catch (Exception e) {
                    responseStr = e.getLocalizedMessage();
                    Log.e(TAG, "sendDraftFileToServerHttp3() ws Exception " + responseStr);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                responseStr = e.getLocalizedMessage();
                Log.e(TAG, "sendDraftFileToServerHttp3() Exception " + responseStr);
                e.printStackTrace();
            }

            return responseStr;
        }

        /**
         * Uploads one file under "file" against a temporary id. Unlike the fragment's method with
         * the same parameters, the stored name is the source's own last path segment and
         * fileNameInServer is only logged.
         */
        private String sendFileToServerHttp3(Context context, String sourceUrl, String fileNameInServer, int temp_id) {
            Log.e(TAG, "sendFileToServerHttp3()");
            Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + sourceUrl);
            Log.e(TAG, "sendFileToServerHttp3() fileNameInServer " + fileNameInServer);
            String responseStr = null;
            try {
                SocketFactory socketFactory = SocketFactory.getDefault();
                Socket socket = socketFactory.createSocket();
                socket.setKeepAlive(true);
                socket.close();
                OkHttpClient client = new OkHttpClient.Builder()
                        .socketFactory(socketFactory)
                        .retryOnConnectionFailure(false)
                        .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .build();
                String file_name = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1, sourceUrl.length());
                Log.e(TAG, "sendFileToServerHttp3() file_name " + file_name);
                // From here on sourceUrl holds the resolved path; the file name was taken from the
                // original string before this replacement.
                sourceUrl = ApplicationHelper.getRealPathFromURI(getActivity(), Uri.parse(sourceUrl));
                String suburl = sourceUrl.substring(0, sourceUrl.lastIndexOf("/") + 1);
                Log.e(TAG, "sendFileToServerHttp3() isContentUrl changed " + sourceUrl + " filesdir " + context.getFilesDir().toString() + " suburl " + suburl);
                File myFile = ApplicationHelper.getFileFromUri(context, Uri.parse(sourceUrl));
                Log.e(TAG, ":::>> " + myFile);
                Log.e(TAG, "sendFileToServerHttp3() file path " + myFile.getAbsolutePath());
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                RequestBody phFile = RequestBody.create(MediaType.parse("image/*"), myFile);
                RequestBody DataBody = RequestBody.create(MediaType.parse("text/*"), String.valueOf(temp_id));
                multipartBodyBuilder.addFormDataPart("temp_id", String.valueOf(temp_id), DataBody);
                multipartBodyBuilder.addFormDataPart("file", file_name, phFile);
                RequestBody requestBody = multipartBodyBuilder.build();
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://backend.example/webservice_new/upload_temp_attachment.php")
                        .post(requestBody)
                        .build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    responseStr = response.body().string();
                    Log.e(TAG, "sendFileToServerHttp3() response " + responseStr);

                } catch (Exception e) {
                    responseStr = e.getLocalizedMessage();
                    Log.e(TAG, "sendFileToServerHttp3() ws Exception " + responseStr);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                responseStr = e.getLocalizedMessage();
                Log.e(TAG, "sendFileToServerHttp3() Exception " + responseStr);
                e.printStackTrace();
            }

            return responseStr;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            Log.e(TAG, "onPostExecute() result " + bool);
            Log.e(TAG, "onPostExecute() response " + responseString);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
            showDraftDialogOnPayment();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute()");
            progressDialog = new ProgressDialog(crnt_context);
            progressDialog.setMessage("Uploading Attachments...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * For the letter-via-email flow, asks the server to turn the temporary letter into a permanent
     * one, then sends it at once for "instant" mode. For a scheduled letter it either reports
     * success or, when an existing draft was used, deletes that draft.
     */
    private void movePdfTempToPermanent(final String letterId, final String temp_id) {

        BaseActivity.ShowProgressDialog(getActivity(), "Verifying...");
        String api_url = "https://backend.example/webservice_new/move_temp_to_permanent.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
            @Override
            @SuppressLint("LongLogTag")
            public void onResponse(String response) {
                Log.e("!_@@ makePayment() Resp:>", "" + response);

                BaseActivity.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean is_success = jsonObject.getBoolean(Constants.ERROR);
                    jsonObject.getString(Constants.ERROR_MSG);
                    // A false flag under Constants.ERROR means the move succeeded; a true flag and
                    // a network error both lead to the draft-save dialog plus a crash log.
                    if (!is_success) {
                        // "instant" sends the email straight away; every other mode_type counts as
                        // scheduled and needs no send call.
                        if (mode_type.equals("instant")) {
                            if (Utils.isNetworkAvailable(getActivity(), true, false)) {
                                sendEmailInstantOrSchedulePerTime(letterId);
                            } else {
                                Utils.showAlert(getActivity(),
                                        getString(R.string.app_name),
                                        getString(R.string.network_alert));
                            }
                        } else {
                            // id_avail other than "yes" means no draft to remove, so the
                            // "scheduled" dialog ends the flow; "yes" goes on to deleteDraft,
                            // whose own dialog ends it.
                            if (!id_avail.equals("yes")) {
                                showDialog("Your message is scheduled.", "movePdfTemp");
                            } else {
                                if (Utils.isNetworkAvailable(getActivity(), true, false)) {
                                    deleteDraft();
                                } else {
                                    Utils.showAlert(getActivity(),
                                            getString(R.string.app_name),
                                            getString(R.string.network_alert));
                                }
                            }
                        }
                    } else {
                        showDialogforDraftSave();
                        new BaseActivity().crashlogwithStringdata(getActivity(), "https://backend.example/webservice_new/move_temp_to_permanent.php", temp_attachment_params);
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
                BaseActivity.hideProgressDialog();
                showDialogforDraftSave();
                new BaseActivity().crashlogwithStringdata(getActivity(), "https://backend.example/webservice_new/move_temp_to_permanent.php", temp_attachment_params);
            }
        }) {

            // Recording the params here lets the response and error listeners attach exactly what
            // was sent to their crash log.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                params.put("letter_id", letterId);
                params.put("temp_id", temp_id);
                temp_attachment_params = String.valueOf(params);
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(getActivity());
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }

    /**
     * Fetches the user's subscriptions by stored email, keeps only those whose status is "active",
     * and shows them in the list, toggling the empty-state views when none remain. A JSON problem
     * anywhere in the reply stops the parse, and the adapter is then not set.
     */
    private void retrive_active_subscription_by_email() {
        BaseActivity.ShowProgressDialog(getActivity(), "Retrieving " + "Active Subscription(s)...");
        String api_url = "https://backend.example/webservice_new/new_retrive_subscription_active_by_email.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Sub Plan Resp:>", "" + response);

                BaseActivity.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean is_success = jsonObject.getBoolean(Constants.ERROR);
                    jsonObject.getString(Constants.ERROR_MSG);

                    if (!is_success) {
                        // With no "data" key, or an error flag, no beans are added and the list
                        // below shows its empty state.
                        if (jsonObject.has("data")) {
                            JSONObject data_object = jsonObject.getJSONObject("data");
                            JSONArray list_Ary = data_object.getJSONArray("list");
                            for (int i = 0; i < list_Ary.length(); i++) {
                                JSONObject list_object = list_Ary.getJSONObject(i);
                                // "subscription" is read without a has() check, so an item missing
                                // it throws and ends the whole parse.
                                String subscription_id = list_object.getString("subscription");
                                SubscriptionBean subscriptionBean = new SubscriptionBean();
                                String _id = null, status = null, name = null, amount = null, initial = null, used = null, bonus = null, total = null, interval = null, interval_count = null;
                                if (list_object.has("id")) {
                                    _id = list_object.getString("id");
                                }
                                if (list_object.has("amount")) {
                                    amount = list_object.getString("amount");
                                    subscriptionBean.setAmount(amount);
                                }
                                // created is in seconds and is turned into milliseconds before
                                // formatting, so 1600000000 becomes 1600000000000; the formatted
                                // text is only logged, not stored in the bean.
                                if (list_object.has("created")) {

                                    String created_date = list_object.getString("created");

                                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                                    calendar.setTimeInMillis(Long.parseLong(created_date) * 1000);
                                    String localDate = DateFormat.format("dd-MM-yyyy", calendar).toString();
                                    Log.e("date", "::>>>>>>" + localDate);
                                }
                                if (list_object.has("interval")) {
                                    interval = list_object.getString("interval");
                                    subscriptionBean.setInterval(interval);
                                }
                                if (list_object.has("interval_count")) {
                                    interval_count = list_object.getString("interval_count");
                                    subscriptionBean.setInterval_count(interval_count);
                                }
                                // A null "metadata" leaves the usage fields unset. A present
                                // object must hold all four of "initial", "used", "bonus" and
                                // "total", or getString throws and the parse stops.
                                if (list_object.has("metadata")) {
                                    if (list_object.isNull("metadata")) {
                                        Log.e(TAG, ":::>>>>if");
                                    } else {
                                        Log.e(TAG, "::>>>else ");
                                        JSONObject metadata_jobj = list_object.getJSONObject("metadata");
                                        initial = metadata_jobj.getString("initial");
                                        used = metadata_jobj.getString("used");
                                        bonus = metadata_jobj.getString("bonus");
                                        total = metadata_jobj.getString("total");
                                        subscriptionBean.setMetadata(String.valueOf(metadata_jobj));
                                        subscriptionBean.setInitial(initial);
                                        subscriptionBean.setUsed(used);
                                        subscriptionBean.setBonus(bonus);
                                        subscriptionBean.setTotal(total);
                                    }
                                }
                                if (list_object.has("name")) {
                                    name = list_object.getString("name");
                                    subscriptionBean.setName(name);
                                }
                                if (list_object.has("status")) {
                                    status = list_object.getString("status");
                                    subscriptionBean.setStatus(status);
                                }

                                // The id stays null when the item has no "id" key.
                                subscriptionBean.setId(_id);
                                subscriptionBean.setSubscription_id(subscription_id);
                                // Every bean is marked "Home" or "Other" from the entry screen, so
                                // the adapter can tell a plain listing from a pick made while
                                // sending.
                                if (from_screen.equals("Home")) {
                                    subscriptionBean.setFrom_screen("Home");
                                } else {
                                    subscriptionBean.setFrom_screen("Other");
                                }
                                // Beans whose status is not "active" are dropped, so their index
                                // never reaches position.
                                if (subscriptionBean.getStatus().equals("active")) {
                                    subscriptionBeanList.add(subscriptionBean);
                                } else {
                                    Log.e(TAG, ":::>>>plan name: " + subscriptionBean.getName() + "status: " + subscriptionBean.getStatus());
                                }

                            }
                        }
                    }

                    // A new adapter is built on each reply and receives this fragment along with
                    // the list.
                    subscriptionAdapter = new SubscriptionAdapter(getActivity(), subscriptionBeanList, SubscriptionsFragment.this);
                    rvSuscriptions.setAdapter(subscriptionAdapter);
                    subscriptionAdapter.notifyDataSetChanged();
                    // The empty-state text and image are shown only when no active plan was kept.
                    if (subscriptionBeanList.size() > 0) {
                        tvActive.setVisibility(View.GONE);
                        ivEmpty.setVisibility(View.GONE);
                    } else {
                        tvActive.setVisibility(View.VISIBLE);
                        ivEmpty.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Cancel dialog
                BaseActivity.hideProgressDialog();
                // A screen left before the error came has no resources to show it with.
                if (!isAdded()) return;
                Utils.showAlert(getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.alert_internal_error));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The request is keyed by the stored email, not by the user id used by the other
                // requests.
                params.put(Constants.EMAIL , Preferences.getUseremail());
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(getActivity());
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server to email the uploaded letter now. On success it either deletes the draft the
     * letter came from or shows a sent or scheduled message that leads home; on failure it offers
     * to save a draft.
     */
    private void sendEmailInstantOrSchedulePerTime(final String letterId) {
        String api_url = "https://backend.example/webservice_new/send_instant_email.php";
        BaseActivity.ShowProgressDialog(getActivity(), getString(R.string.please_wait));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
            @Override
            @SuppressLint("LongLogTag")
            public void onResponse(String response) {
                Log.e("!_@@ sendEmailInstantOrSchedulePerTime() Resp:>", "" + response);

                BaseActivity.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The flag is read as a string and compared with "false", which matches both a
                    // JSON boolean false and the string "false".
                    String is_success = jsonObject.getString(Constants.ERROR);
                    jsonObject.getString(Constants.ERROR_MSG);
                    if (is_success.equals("false")) {
                        // id_avail "yes" means the letter came from a draft, which deleteDraft
                        // removes and then confirms; otherwise the dialog text depends on
                        // mode_type.
                        if (id_avail.equals("yes")) {
                            if (Utils.isNetworkAvailable(getActivity(), true, false)) {
                                deleteDraft();
                            } else {
                                Utils.showAlert(getActivity(),
                                        getString(R.string.app_name),
                                        getString(R.string.network_alert));
                            }
                        } else {
                            if (mode_type.equals("instant")) {
                                showDialog("Your message has been sent.", "sendEmailInstantOrSchedule");
                            } else {
                                showDialog("Your message is scheduled.", "sendEmailInstantOrSchedule");
                            }
                        }
                    } else {
                        showDialogforDraftSave();
                        new BaseActivity().crashlogwithStringdata(getActivity(), "https://backend.example/webservice_new/send_instant_email.php", temp_attachment_params);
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
                BaseActivity.hideProgressDialog();
                showDialogforDraftSave();
                new BaseActivity().crashlogwithStringdata(getActivity(), "https://backend.example/webservice_new/send_instant_email.php", temp_attachment_params);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Preferences.getUserId());
                params.put("letter_id", letterId);
                // The params text is kept so both listeners below can attach it to their crash
                // log.
                temp_attachment_params = String.valueOf(params);
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(getActivity());
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Uploads the letter file for the upload-letter flow as a multipart form with a "letter_id"
     * field and the file under "uploaded_file". Returns the reply body, or the exception's message
     * when the request fails, which AsyncUploadLetterAttachments then fails to parse as JSON.
     */
    private String sendFileToServerHttp3(Context context, String sourceUrl, String letterId) {
        Log.e(TAG, "sendFileToServerHttp3()");

        Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + sourceUrl);

        // The part's file name is the last path segment of the original uri string, before it is
        // resolved to a real path.
        String file_name = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1, sourceUrl.length());
        Log.e(TAG, "sendFileToServerHttp3() file txtCard : " + file_name);
        String responseStr = null;

        try {
            SocketFactory socketFactory = SocketFactory.getDefault();
            Socket socket = socketFactory.createSocket();
            socket.setKeepAlive(true);
            socket.close();

            OkHttpClient client = new OkHttpClient.Builder()
                    .socketFactory(socketFactory)
                    .retryOnConnectionFailure(false)
                    .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .build();

            Random rand = new Random();
            int pickedNumber = rand.nextInt(100);
            // The MIME type comes from the resolved path, so a content uri is typed by the file it
            // points to.
            String mimeType = ApplicationHelper.getMimeType(context, ApplicationHelper.getRealPathFromURI(context, Uri.parse(sourceUrl)));
            Log.e(TAG, "sendFileToServerHttp3() mimetype " + mimeType);
            File imageFile = ApplicationHelper.getFileFromUri(context, Uri.parse(ApplicationHelper.getRealPathFromURI(context, Uri.parse(sourceUrl))));
            Log.e(TAG, "sendFileToServerHttp3() file path " + imageFile.getAbsolutePath());
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            RequestBody FileBody = RequestBody.create(MediaType.parse(mimeType), imageFile);
            RequestBody DataBody = RequestBody.create(MediaType.parse("text/*"), letterId);
            // The letter id is sent both as the field value and as the part's file name label.
            multipartBodyBuilder.addFormDataPart("letter_id", letterId, DataBody);
            multipartBodyBuilder.addFormDataPart("uploaded_file", file_name, FileBody);
            RequestBody requestBody = multipartBodyBuilder.build();
            Log.e(TAG, ":::::>>>>letter_id: " + letterId + "\nfilename: " + file_name + "\nfilebody: " + FileBody + "\nletter_body: " + DataBody + "\npickedNumber: " + pickedNumber);
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://backend.example/webservice_new/image_upload.php")

                    .post(requestBody)
                    .build();
            try {
                okhttp3.Response response = client.newCall(request).execute();
                responseStr = response.body().string();
                Log.e(TAG, "sendFileToServerHttp3() response " + responseStr);
            } catch (Exception e) {
                responseStr = e.getLocalizedMessage();
                Log.e(TAG, "sendFileToServerHttp3() ws Exception " + responseStr);
                e.printStackTrace();
            }
        } catch (Exception e) {
            responseStr = e.getLocalizedMessage();
            Log.e(TAG, "sendFileToServerHttp3() Exception " + responseStr);

            e.printStackTrace();
        }

        return responseStr;
    }

    /**
     * Uploads one attachment under "file" against a temporary id, storing it as the key plus the
     * source file's extension. A source name with no '.' makes lastIndexOf return -1, the
     * substring throws, and the exception's message is returned instead of a reply.
     */
    private String sendFileToServerHttp3(Context context, String sourceUrl, String fileNameInServer, int temp_id) {
        Log.e(TAG, "sendFileToServerHttp3()");
        Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + sourceUrl);
        Log.e(TAG, "sendFileToServerHttp3() fileNameInServer " + fileNameInServer);
        String responseStr = null;
        try {
            SocketFactory socketFactory = SocketFactory.getDefault();
            Socket socket = socketFactory.createSocket();
            socket.setKeepAlive(true);
            socket.close();
            OkHttpClient client = new OkHttpClient.Builder()
                    .socketFactory(socketFactory)
                    .retryOnConnectionFailure(false)
                    .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .build();
            String file_name = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1, sourceUrl.length());
            Log.e(TAG, "sendFileToServerHttp3() file_name " + file_name);
            // the server-side name keeps the extension of the source file
            String ext = file_name.substring(file_name.lastIndexOf("."), file_name.length());
            // For key "att_1" and source ".../photo.png" the stored name becomes "att_1.png".
            fileNameInServer = fileNameInServer.concat(ext);
            // The source is resolved to a real path before the File is opened; the extension was
            // taken from the original string.
            String realPath = ApplicationHelper.getRealPathFromURI(getActivity(), Uri.parse(sourceUrl));
            String suburl = realPath.substring(0, realPath.lastIndexOf("/") + 1);
            Log.e(TAG, "sendFileToServerHttp3() isContentUrl changed " + realPath + " filesdir " + context.getFilesDir().toString() + " suburl " + suburl);
            File myFile = ApplicationHelper.getFileFromUri(context, Uri.parse(realPath));
            Log.e(TAG, "sendFileToServerHttp3() file path " + myFile.getCanonicalPath());
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            RequestBody phFile = RequestBody.create(MediaType.parse("image"), myFile);
            RequestBody DataBody = RequestBody.create(MediaType.parse("text"), String.valueOf(temp_id));
            multipartBodyBuilder.addFormDataPart("temp_id", String.valueOf(temp_id), DataBody);
            multipartBodyBuilder.addFormDataPart("file", fileNameInServer, phFile);
            RequestBody requestBody = multipartBodyBuilder.build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://backend.example/webservice_new/upload_temp_attachment.php")
                    .post(requestBody)
                    .build();
            try {
                okhttp3.Response response = client.newCall(request).execute();
                responseStr = response.body().string();
                Log.e(TAG, "sendFileToServerHttp3() response " + responseStr);
            } catch (Exception e) {
                responseStr = e.getLocalizedMessage();
                Log.e(TAG, "sendFileToServerHttp3() ws Exception " + responseStr);
                e.printStackTrace();
            }
        } catch (Exception e) {
            responseStr = e.getLocalizedMessage();
            Log.e(TAG, "sendFileToServerHttp3() Exception " + responseStr);
            e.printStackTrace();
        }

        return responseStr;
    }

    /**
     * The fragment's draft-attachment upload, reached from the ForPost task; it posts the draft id
     * and the file under "uploaded_file" and returns the reply body or an exception message.
     */
    private String sendDraftFileToServerHttp3(Context context, String draftImagePath, String fileNameInServer, String draft_id) {
        Log.e(TAG, "sendDraftFileToServerHttp3");
        Log.e(TAG, "sendDraftFileToServerHttp3 sourceUrl " + draftImagePath);

        String responseStr = null;
        // The file name is taken from the original string outside the try block, so a null
        // draftImagePath throws to the caller instead of being caught here.
        String file_name = draftImagePath.substring(draftImagePath.lastIndexOf("/") + 1, draftImagePath.length());
        Log.e(TAG, "sendDraftFileToServerHttp3 file  : " + file_name);
        try {
            SocketFactory socketFactory = SocketFactory.getDefault();
            Socket socket = socketFactory.createSocket();
            socket.setKeepAlive(true);
            socket.close();

            OkHttpClient client = new OkHttpClient.Builder()
                    .socketFactory(socketFactory)
                    .retryOnConnectionFailure(false)
                    .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .build();

            String mimeType = ApplicationHelper.getMimeType(context, ApplicationHelper.getRealPathFromURI(context, Uri.parse(draftImagePath)));
            Log.e(TAG, "sendDraftFileToServerHttp3() mimetype " + mimeType);
            File imageFile = ApplicationHelper.getFileFromUri(context, Uri.parse(ApplicationHelper.getRealPathFromURI(context, Uri.parse(draftImagePath))));
            Log.e(TAG, "sendDraftFileToServerHttp3() file path " + imageFile.getAbsolutePath());
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            RequestBody FileBody = RequestBody.create(MediaType.parse(mimeType), imageFile);
            RequestBody DataBody = RequestBody.create(MediaType.parse("text/*"), draft_id);
            multipartBodyBuilder.addFormDataPart("draft_id", draft_id, DataBody);
            multipartBodyBuilder.addFormDataPart("uploaded_file", file_name, FileBody);
            RequestBody requestBody = multipartBodyBuilder.build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://backend.example/webservice_new/draft_image_upload.php")
                    .post(requestBody)
                    .build();
            try {
                okhttp3.Response response = client.newCall(request).execute();
                responseStr = response.body().string();
                Log.e(TAG, "sendDraftFileToServerHttp3() response " + responseStr);

            } catch (Exception e) {
                responseStr = e.getLocalizedMessage();
                Log.e(TAG, "sendDraftFileToServerHttp3() ws Exception " + responseStr);
                e.printStackTrace();
            }
        } catch (Exception e) {
            responseStr = e.getLocalizedMessage();
            Log.e(TAG, "sendDraftFileToServerHttp3() Exception " + responseStr);

            e.printStackTrace();
        }

        return responseStr;
    }

    /**
     * Shows a non-cancelable message whose OK button ends the sending flow for the actions
     * "sendEmailInstantOrSchedule", "delete draft" and "movePdfTemp"; for any other action it only
     * closes the dialog.
     */
    private void showDialog(String message, final String action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (action.equals("sendEmailInstantOrSchedule") || action.equals("delete draft") || action.equals("movePdfTemp")) {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("from_screen", "way_to_home");
                    // Starting home in a new, cleared task removes the letter screens from the
                    // back stack, and finishing the host activity keeps it from lingering above.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown when a sending step fails: OK saves the letter as a draft through draftUpload, but
     * only when the network is up; otherwise a network alert is shown and nothing is saved.
     */
    private void showDialogforDraftSave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.alert_draft_save_on_payment));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (Utils.isNetworkAvailable(getActivity(), true, false)) {
                    draftUpload();
                } else {
                    Utils.showAlert(getActivity(),
                            getString(R.string.app_name),
                            getString(R.string.network_alert));
                }
            }
        });
        builder.create().show();
    }

    /**
     * Ends the draft-save path: OK opens the sent screen with "from" set to "draft" and finishes
     * the host activity, so back does not return to the plan list.
     */
    private void showDraftDialogOnPayment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.alert_draft_saved_on_payment));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), SentActivity.class);
                intent.putExtra("from", "draft");
                // FLAG_ACTIVITY_CLEAR_TOP reuses a SentActivity already in the task and removes
                // the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });
        builder.create().show();
    }

    /**
     * Uploads the file at path_to_upload_file against the letter id from tempUpload, then, on a
     * successful reply, sends the email; used by the upload-letter flow.
     */
    private class AsyncUploadLetterAttachments extends AsyncTask<Void, Void, Boolean> {
        private String TAG = "AsyncUploadLetterAttach";
        private String responseString;
        private Context crnt_context;
        private ProgressDialog progressDialog;
        private RequestBody requestBody;
        private String crnt_letter_id, crnt_charge_id;
        private int crnt_user_id;
        private List<String> crnt_list_uri;
        private boolean crnt_have_error = false;
        private String crnt_error_msg = "Upload Letter Attachments Failed!!!";
        private boolean isBreaked = false;
        private HashMap<String, String> imagesUriMapList;

        /**
         * charge_id is stored with the task; the upload itself uses only the context, the letter
         * id and the path_to_upload_file field.
         */
        public AsyncUploadLetterAttachments(Context context, String letter_id, String charge_id) {
            Log.i(TAG, "AsyncUploadLetterDetails()");
            crnt_context = context;
            crnt_letter_id = letter_id;
            crnt_charge_id = charge_id;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.e(TAG, "doInBackground()");
            try {
                responseString = sendFileToServerHttp3(crnt_context, path_to_upload_file, crnt_letter_id);
                // Saves the path and letter id so a later crash log shows which file failed.
                temp_attachment_params = String.valueOf("path: " + path_to_upload_file + "\nletter_id: " + crnt_letter_id);
                Log.e(TAG, ":::>>>responseString:   " + responseString);
            } catch (Exception e) {
                responseString = e.getLocalizedMessage();
                Log.i(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
                e.printStackTrace();
                Log.e(TAG, "doInBackground() response " + responseString);
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.e(TAG, "onPostExecute() result " + result);
            Log.e(TAG, "onPostExecute() response " + responseString);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                boolean is_success = jsonObject.getBoolean(Constants.ERROR);
                jsonObject.getString(Constants.ERROR_MSG);
                if (!is_success) {
                    if (Utils.isNetworkAvailable(getActivity(), true, false)) {
                        sendEmailInstantOrSchedulePerTime(crnt_letter_id);
                    } else {
                        Utils.showAlert(getActivity(),
                                getString(R.string.app_name),
                                getString(R.string.network_alert));
                    }
                } else {

                    showDialogforDraftSave();
                    new BaseActivity().crashlogwithStringdata(getActivity(), "https://backend.example/webservice_new/image_upload.php", temp_attachment_params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showDialogforDraftSave();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "onPreExecute()");
            progressDialog = new ProgressDialog(crnt_context);
            progressDialog.setMessage("Verifying...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

    }

    /**
     * First step of the sending chain: posts the letter details together with the selected plan
     * and gets back a letter id, which is passed to updateSubscriptionMetaData when the network is
     * up. A failure reply or a network error offers the draft save.
     */
    private void tempUpload() {
        BaseActivity.ShowProgressDialog(getActivity(), "Uploading data...");
        String api_url = "https://backend.example/webservice_new/template_upload.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
            @Override
            @SuppressLint("LongLogTag")
            public void onResponse(String response) {
                Log.e("!_@@ upload_Pdf() Resp:>", "" + response);

                BaseActivity.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean is_success = jsonObject.getBoolean(Constants.ERROR);
                    jsonObject.getString(Constants.ERROR_MSG);
                    if (!is_success) {

                        // Each item overwrites letter_id, so the last item's id is used; an empty
                        // array leaves letter_id as it was and the chain still goes on.
                        JSONArray data_array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data_array.length(); i++) {
                            JSONObject data_object = data_array.getJSONObject(i);
                            letter_id = data_object.getString("letter_id");
                        }
                        if (Utils.isNetworkAvailable(getActivity(), true, false)) {
                            updateSubscriptionMetaData(letter_id);
                        } else {
                            Utils.showAlert(getActivity(),
                                    getString(R.string.app_name),
                                    getString(R.string.network_alert));
                        }
                    } else {
                        showDialogforDraftSave();
                        new BaseActivity().crashlogwithStringdata(getActivity(), "https://backend.example/webservice_new/template_upload.php", temp_attachment_params);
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
                BaseActivity.hideProgressDialog();
                showDialogforDraftSave();
                new BaseActivity().crashlogwithStringdata(getActivity(), "https://backend.example/webservice_new/template_upload.php", temp_attachment_params);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                long schedule_date_local;
                // A schedule of 0 means "now": the current date is set on a calendar already
                // holding now, so the time of day stays, and the result is stored back into
                // schedule_date.
                if (schedule_date == 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    schedule_date = calendar.getTimeInMillis();
                    Log.e(TAG, "loadinitdata()......." + schedule_date);
                    schedule_date_local = schedule_date;
                    // the server expects seconds
                    if (String.valueOf(schedule_date).length() > 10) {
                        schedule_date_local = (schedule_date / 1000);
                    }
                    Log.e(TAG, ":::>>>if   " + schedule_date_local);
                } else {
                    // A schedule passed in the arguments is sent without the length test.
                    schedule_date_local = schedule_date;
                    Log.e(TAG, ":::>>>else   " + schedule_date_local);
                }
                // The send time goes through the same digit-count test, so "date" is in seconds.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (String.valueOf(currentTime).length() > 10) {
                    currentTime = (currentTime / 1000);
                }
                params.put("user_id", Preferences.getUserId());
                params.put("letter_name", letter_name);
                params.put("date", String.valueOf(currentTime));
                params.put("schedule_date", String.valueOf(schedule_date_local));
                params.put("via_type", via_type);
                params.put("want_reminder", want_reminder);
                // The plan's id, status and name all come from subscriptionBeanList at position,
                // which goForServiceCall set before this request was queued.
                params.put("payment_id", subscriptionBeanList.get(position).getSubscription_id());
                params.put("recipient_list", email_jsonary);
                params.put("statusEmail", subscriptionBeanList.get(position).getStatus());
                params.put("name", subscriptionBeanList.get(position).getName());
                params.put("mode_type", mode_type);
                // The upload flow sends a fixed title and template id "999" in place of a real
                // template; any flow other than these two sends neither field.
                if (flow.equals("upload_letter")) {
                    params.put("template_title", "Uknown Pdf");
                    params.put("template_id", "999");
                } else if (flow.equals("letter_via_email")) {
                    params.put("template_title", template_title);
                    params.put( "template_id", template_id);
                }
                temp_attachment_params = String.valueOf(params);
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(getActivity());
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Tells the server the plan has been used by this letter's recipients, then, for the
     * letter-via-email flow, moves the temporary letter to permanent, or, for the upload flow,
     * starts the letter-file upload task. A failure reply or network error offers the draft save.
     */
    private void updateSubscriptionMetaData(final String letter_id) {
        BaseActivity.ShowProgressDialog(getActivity(), getString(R.string.please_wait));
        String api_url = "https://backend.example/webservice_new/update_subscription.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
            @Override
            @SuppressLint("LongLogTag")
            public void onResponse(String response) {
                Log.e("!_@@ updateSubscriptionMetaData() Resp:>", "" + response);

                BaseActivity.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean is_success = jsonObject.getBoolean(Constants.ERROR);
                    Log.e(TAG, "ResponseMsg");
                    if (!is_success) {
                        // Only the letter-via-email flow has a temp_id from the arguments; every
                        // other flow goes to the file upload, which needs path_to_upload_file.
                        if (flow.equals("letter_via_email")) {
                            Log.e(TAG, ":::>>>letter_via_email-> movePdfTempToPermanent ");
                            movePdfTempToPermanent(letter_id, temp_id);
                        } else if (asyncUploadLetterAttachments == null || asyncUploadLetterAttachments.getStatus() == AsyncTask.Status.FINISHED) {
                            asyncUploadLetterAttachments = new AsyncUploadLetterAttachments(getActivity(), letter_id, subscriptionBeanList.get(position).getSubscription_id());
                            if (asyncUploadLetterAttachments != null) {
                                asyncUploadLetterAttachments.execute();
                            }
                        }
                    } else {
                        showDialogforDraftSave();
                        new BaseActivity().crashlogwithStringdata(getActivity(), "https://backend.example/webservice_new/update_subscription.php", temp_attachment_params);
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
                BaseActivity.hideProgressDialog();
                showDialogforDraftSave();
                new BaseActivity().crashlogwithStringdata(getActivity(), "https://backend.example/webservice_new/update_subscription.php", temp_attachment_params);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String metadata = null;
                metadata = subscriptionBeanList.get(position).getMetadata();
                Log.e(TAG, ":::>>>> " + metadata);
                // The remaining count must be an integer string; parseInt throws otherwise, and
                // since this runs inside getParams the exception reaches Volley.
                int remain_email_count = Integer.parseInt(subscriptionBeanList.get(position).getRemain_email_count());
                Log.e(TAG, ":::>>>(): remain_email_count  " + remain_email_count);

                int emailRecipientCountFromJsonData = getEmailRecipientCountFromJsonData(email_jsonary);
                Log.e(TAG, ":::>>>():emailRecipientCountFromJsonData   " + emailRecipientCountFromJsonData);

                // When the metadata is empty or fails to parse, the unchanged value is sent.
                if (ApplicationHelper.isStringValid(metadata)) {
                    try {
                        JSONObject jsonObject = new JSONObject(metadata);
                        int jTotal = jsonObject.getInt("total");
                        Log.e(TAG, ":::>>>(): jTotal  " + jTotal);
                        int total = remain_email_count + emailRecipientCountFromJsonData;
                        Log.e(TAG, ":::>>>(): total  " + total);
                        // With "used" at 5 and recipients a@x and b@y in "to" plus c@z in "cc",
                        // the count is 3 and "used" becomes 8.
                        jsonObject.put("used", jsonObject.getInt("used") + emailRecipientCountFromJsonData);
                        Log.e(TAG, ":::>>>():used   " + emailRecipientCountFromJsonData);
                        metadata = String.valueOf(jsonObject);
                        Log.e(TAG, ":::>>>():   " + metadata);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.e(TAG, ":::>>> " + metadata);
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                params.put("stripe_subscription_id", subscriptionBeanList.get(position).getSubscription_id());
                params.put("json_metadata", metadata);
                temp_attachment_params = String.valueOf(params);
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(getActivity());
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Deletes the draft the letter was sent from, after the send or move succeeded. Only a false
     * error flag shows the success dialog that leads home; a true flag just hides the progress
     * dialog.
     */
    public void deleteDraft() {
        BaseActivity.ShowProgressDialog(getActivity(), getString(R.string.please_wait));
        String api_url = "https://backend.example/webservice_new/delete_draft.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
            @Override
            @SuppressLint("LongLogTag")
            public void onResponse(String response) {
                Log.e("!_@@ makePayment() Resp:>", "" + response);

                BaseActivity.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean is_success = jsonObject.getBoolean(Constants.ERROR);
                    jsonObject.getString(Constants.ERROR_MSG);

                    if (!is_success) {
                        showDialog("Payment Successful", "delete draft");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error..", ": " + e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Cancel dialog
                Log.e("Errorlist", String.valueOf(error));
                BaseActivity.hideProgressDialog();
                // A screen left before the error came has no resources to show it with.
                if (!isAdded()) return;
                Utils.showAlert(getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.alert_internal_error));
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The wrapper is rebuilt just before sending, so the request carries the draft_id
                // in place at that moment.
                createJsonforDelete(draft_id);
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                params.put("draft_id", idObject.toString());
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(getActivity());
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);


    }

    /**
     * Counts the addresses under "email" in "to", "bcc" and "cc" and stores the sum in
     * count_total. A missing "email" key or unparsable data throws, is caught, and yields 0 along
     * with any counts already made.
     */
    public int getEmailRecipientCountFromJsonData(String jsonData) {
        int count_to = 0, count_bcc = 0, count_cc = 0;
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            JSONObject jsonObjectEmail = jsonObj.getJSONObject("email");
            if (jsonObjectEmail == null) {
                Log.e(TAG, "getEmailRecipientCountFromJsonData() jsonObjectEmail null" + 0);
                return 0;
            }

            if (jsonObjectEmail.has("to")) {
                JSONArray JayyEmailKeyTo = jsonObjectEmail.getJSONArray("to");
                if (JayyEmailKeyTo != null) {
                    if (JayyEmailKeyTo.length() > 0) {
                        // Counts the commas in the array's JSON text plus one: ["a@x","b@y"] gives
                        // 2. An empty array is skipped and counts 0.
                        count_to += String.valueOf(JayyEmailKeyTo).split(String.valueOf(',')).length;
                        Log.e(TAG, ":::>>>count:KEY_TO " + count_to);
                    }

                }
            }

            if (jsonObjectEmail.has("bcc")) {
                JSONArray JayyEmailKeyBCC = jsonObjectEmail.getJSONArray("bcc");
                if (JayyEmailKeyBCC != null) {
                    if (JayyEmailKeyBCC.length() > 0) {
                        count_bcc += String.valueOf(JayyEmailKeyBCC).split(String.valueOf(',')).length;
                        Log.e(TAG, ":::>>>count:KEY_BCC " + count_bcc);
                    }
                }
            }

            if (jsonObjectEmail.has("cc")) {
                JSONArray JayyEmailKeyCC = jsonObjectEmail.getJSONArray("cc");
                if (JayyEmailKeyCC != null) {
                    if (JayyEmailKeyCC.length() > 0) {
                        count_cc += String.valueOf(JayyEmailKeyCC).split(String.valueOf(',')).length;
                        Log.e(TAG, ":::>>>count:KEY_CC " + count_cc);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing list adds 0, so data with only "to" counts just those addresses.
        count_total = count_to + count_bcc + count_cc;
        Log.e(TAG, "::>>>>>total count: sub screen " + count_total);
        return count_total;
    }

    /**
     * Builds a map from attachment name without extension to resolved file path, taken from the
     * "attachments" array of the given letter JSON. Returns null for empty input or a missing or
     * empty array. An entry whose name has no '.' throws and ends the loop, leaving the entries
     * read so far.
     */
    public HashMap<String, String> getLetterImagesUriList(Context context, String letetrahCardData){
        Log.e(TAG, "getLetterImagesUriList()");
        if(TextUtils.isEmpty(letetrahCardData)){
            Log.e(TAG, "getLetterImagesUriList() letter image uri null or empty");
            return null;
        }
        HashMap<String, String> letterImagesUriList = null;
        try{
            JSONObject JsonObjetAry = new JSONObject(letetrahCardData);
            // Letter data with no attachments gives null rather than an empty map, so callers test
            // for both.
            if(!JsonObjetAry.has("attachments")){
                return null;
            }
           JSONArray  jobjattach = JsonObjetAry.getJSONArray("attachments");
            if(jobjattach ==null ||jobjattach.length()<1){
                Log.e(TAG, "getLetterImagesUriList() jobjattach null or empty");
                return null;
            }
            letterImagesUriList = new HashMap<>();
            for(int i=0;i<jobjattach.length();i++) {
                JSONObject objectK = jobjattach.getJSONObject(i);

                if (objectK != null ) {
                    // Each object may hold several key/value pairs; every value is read as a uri
                    // string and the key itself is not stored.
                    Iterator<String> keyIterator = objectK.keys();

                    if (keyIterator != null ) {
                        while (keyIterator.hasNext()) {
                            String key = keyIterator.next();
                            String uriString = objectK.getString(key);
                            Log.e(TAG, "getLetterImagesUriList() key " + key + " url " + uriString);
                            // file_path ends up holding the last raw uri read, before it is
                            // resolved.
                            file_path=uriString;
                            // The uri is resolved to a real file path before naming, so a content
                            // uri is keyed by its file name on disk.
                            uriString = ApplicationHelper.getRealPathFromURI(getActivity(), Uri.parse(uriString));
                            Log.e(TAG, "getLetterImagesUriList() url path " + uriString);
                            String img_name=Uri.parse(uriString).getLastPathSegment();
                            // keyed by the file name without its extension
                            letterImagesUriList.put(img_name.substring(0, img_name.lastIndexOf('.')), uriString);
                        }
                    }
                }
            }
        }catch(Exception e){
            Log.e(TAG, "getLetterImagesUriList() Exception " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return letterImagesUriList;
    }

    /**
     * Returns the selected plan's metadata with "used" raised by the recipient count, but only
     * when that count fits in the remaining emails; otherwise null. With remaining 10, 3
     * recipients and "used" 5, "used" becomes 8; with 12 recipients the result is null.
     */
    public String getMetadataAfterAddRecipient() {
        Log.e(TAG, "getMetadataAfterAddRecipient()");
        int remain_email_count = Integer.parseInt(subscriptionBeanList.get(position).getRemain_email_count());
        int emailRecipientCountFromJsonData = ApplicationHelper.getEmailRecipientCountFromJsonData(email_jsonary);
        String metadata = null;
        if (emailRecipientCountFromJsonData <= remain_email_count) {
            metadata = subscriptionBeanList.get(position).getMetadata();
            if (ApplicationHelper.isStringValid(metadata)) {
                try {
                    JSONObject jsonObject = new JSONObject(metadata);
                    int used = jsonObject.getInt("used");
                    // A negative "used" leaves the metadata as read, without the addition.
                    if (used > -1) {
                        jsonObject.put("used", used + emailRecipientCountFromJsonData);
                        metadata = jsonObject.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e(TAG, "getMetadataAfterAddRecipient() return " + metadata);
        return metadata;
    }

    /**
     * Returns the selected plan's metadata with "used" lowered by the recipient count, when
     * remaining plus recipients stays within "total". With total 20, remaining 10, 3 recipients
     * and "used" 8, 13 fits and "used" becomes 5.
     */
    public String getMetadataAfterRemoveRecipient() {
        Log.e(TAG, "getMetadataAfterRemoveRecipient()");
        int remain_email_count = Integer.parseInt(subscriptionBeanList.get(position).getRemain_email_count());
        Log.e(TAG, ":::>>>getMetadataAfterRemoveRecipient():   " + remain_email_count);
        int emailRecipientCountFromJsonData = ApplicationHelper.getEmailRecipientCountFromJsonData(email_jsonary);
        Log.e(TAG, ":::>>>getMetadataAfterRemoveRecipient():   " + emailRecipientCountFromJsonData);
        String metadata = subscriptionBeanList.get(position).getMetadata();
        Log.e(TAG, ":::>>>getMetadataAfterRemoveRecipient():   " + metadata);
        if (ApplicationHelper.isStringValid(metadata)) {
            try {
                JSONObject jsonObject = new JSONObject(metadata);
                int jTotal = jsonObject.getInt("total");
                Log.e(TAG, ":::>>>getMetadataAfterRemoveRecipient():   " + jTotal);
                int total = remain_email_count + emailRecipientCountFromJsonData;
                Log.e(TAG, ":::>>>getMetadataAfterRemoveRecipient():   " + total);
                Log.e(TAG, ":::>>>getMetadataAfterRemoveRecipient():   " + 0);
                // When remaining plus recipients exceeds "total", the metadata is still rewritten
                // from the parsed object but "used" keeps its value.
                if (total <= jTotal) {
                    int used = jsonObject.getInt("used");
                    Log.e(TAG, ":::>>>getMetadataAfterRemoveRecipient():if enter   " + used);
                    used = used - emailRecipientCountFromJsonData;
                    Log.e(TAG, ":::>>>getMetadataAfterRemoveRecipient():used -   " + used);
                    jsonObject.put("used", used);
                }
                metadata = jsonObject.toString();
                Log.e(TAG, ":::>>>getMetadataAfterRemoveRecipient():   " + metadata);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "getMetadataAfterRemoveRecipient() return " + metadata);
        return metadata;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_subscriptions, container, false);
        rvSuscriptions = view.findViewById(R.id.rvSubscription);
        btnNewPlan = view.findViewById(R.id.btnNewPlan);
        tvActive = view.findViewById(R.id.tvActive);
        ivEmpty = view.findViewById(R.id.ivEmpty);
        rvSuscriptions.setHasFixedSize(true);
        rvSuscriptions.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh list on each view creation means plans from an earlier fetch are not shown
        // twice.
        subscriptionBeanList = new ArrayList<>();
        // getArguments() must not be null here; a null from_screen skips all argument reading.
        from_screen = getArguments().getString("from_screen");
        if (from_screen != null) {
            if (from_screen.equals("Home")) {
                Log.e(TAG, ":::>>> if enter");
            }  else if (from_screen.equals("subcription")){
                flow=getArguments().getString("flow");
                letter_name = getArguments().getString("letter_name");
                stamp = getArguments().getString("stamp");
                country = getArguments().getString("country");
                city = getArguments().getString("city");
                email_jsonary = getArguments().getString("emailJsonAry");
                via_type = getArguments().getString("via_type");
                mode_type = getArguments().getString("mode_type");
                want_reminder = getArguments().getString("want_reminder");
                schedule = getArguments().getLong("schedule", 0);
                template_id= getArguments().getString("template_id");
                Log.e(TAG, "::>>>schedule: "+schedule);
                schedule_date=schedule;
                // The upload flow has no draft, so id_avail is fixed to "no" and the draft
                // deletion is skipped later.
                if(flow.equals("upload_letter")){
                    path_to_upload_file=getArguments().getString("path_to_upload_file");
                    pagecount=getArguments().getString("pagecount");
                    id_avail="no";
                    Log.e(TAG, "::>>>>path_to_upload_file"+path_to_upload_file);
                }
                else if(flow.equals("letter_via_email")){

                    template_title= getArguments().getString("template_title");
                    temp_id=getArguments().getString("temp_id");
                    str_json_data=getArguments().getString("str_json_data");
                    id_avail=getArguments().getString("id_avail");
                    attachmentArray=getArguments().getString("attachmentArray");
                    // id_avail must be present for this flow, since equals is called on it;
                    // draft_id is read only when it is "yes".
                    if(id_avail.equals("yes")){
                        draft_id=getArguments().getString("draft_id");
                    }
                    Log.e(TAG, "::>>>>template_id"+template_id);
                }

                Log.e(TAG, ":::>>>>email_jsonary " + email_jsonary + "<<>>from_screen: " + from_screen+ "<<>>id_avail: " + id_avail);
                Log.e(TAG, "::>>> "+letter_name+"\n"+path_to_upload_file+"\n "+stamp+"\n"+country+"\n"+city+"\n"+pagecount+"\n"+email_jsonary);
            } else if (from_screen.equals("Home_To_Subscription_To_GoOn")) {
                flow=getArguments().getString("flow");
                letter_name = getArguments().getString("letter_name");
                stamp = getArguments().getString("stamp");
                country = getArguments().getString("country");
                city = getArguments().getString("city");
                email_jsonary = getArguments().getString("emailJsonAry");
                via_type = getArguments().getString("via_type");
                mode_type = getArguments().getString("mode_type");
                want_reminder = getArguments().getString("want_reminder");
                schedule = getArguments().getLong("schedule", 0);
                schedule_date=schedule;
                if(flow.equals("upload_letter")){
                    path_to_upload_file=getArguments().getString("path_to_upload_file");
                    pagecount=getArguments().getString("pagecount");
                    template_id= getArguments().getString("template_id");
                    id_avail="no";
                    Log.e(TAG, ":::>>>>email_jsonary "+email_jsonary);
                }
                else if(flow.equals("letter_via_email")){
                    template_id= getArguments().getString("template_id");
                    template_title= getArguments().getString("template_title");
                    temp_id=getArguments().getString("temp_id");
                    str_json_data=getArguments().getString("str_json_data");
                    id_avail=getArguments().getString("id_avail");
                    attachmentArray=getArguments().getString("attachmentArray");
                    if(id_avail.equals("yes")){
                        draft_id=getArguments().getString("draft_id");
                    }
                    Log.e(TAG, "::>>>>template_id"+template_id);
                }
                Log.e(TAG, "::>>> "+letter_name+"\n"+path_to_upload_file+"\n "+stamp+"\n"+country+"\n"+city+"\n"+pagecount+"\n"+email_jsonary);
            }
        }
        // Opens NewPlansActivity with the letter details, so the user can buy a plan and go on
        // sending; any exception, such as a null from_screen, is caught and the screen is simply
        // not opened.
        btnNewPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), NewPlansActivity.class);
                    // A "Home" entry forwards only from_screen, since no letter is in progress.
                    if (from_screen.equals("Home")) {
                        intent.putExtra("from_screen", "Home");
                    } else if (from_screen.equals("subcription")) {
                        intent.putExtra("letter_name", letter_name);
                        intent.putExtra("stamp", stamp);
                        intent.putExtra("country", country);
                        intent.putExtra("city", city);
                        intent.putExtra("emailJsonAry", email_jsonary);
                        intent.putExtra("want_reminder", want_reminder);
                        intent.putExtra("schedule", schedule);
                        intent.putExtra("template_id", template_id);
                        intent.putExtra("from_screen", "subcription");
                        intent.putExtra("mode_type", mode_type);
                        if(flow.equals("upload_letter")){
                            intent.putExtra("path_to_upload_file", path_to_upload_file);
                            intent.putExtra("pagecount", pagecount);
                            intent.putExtra("via_type", via_type);
                            intent.putExtra("flow", "upload_letter");
                            Log.e(TAG, ":::>>>>email_jsonary " + email_jsonary);
                        }
                        else if(flow.equals("letter_via_email")){
                            // The email flow forwards via_type as the fixed value "email" in place
                            // of the stored via_type.
                            intent.putExtra("via_type", "email");
                            intent.putExtra("template_title", template_title);
                            intent.putExtra("str_json_data", str_json_data);
                            intent.putExtra("temp_id", temp_id);
                            intent.putExtra("attachmentArray", attachmentArray);
                            if (id_avail.equals("yes")) {
                                intent.putExtra("draft_id", draft_id);
                                intent.putExtra("id_avail", "yes");
                            } else {
                                intent.putExtra("id_avail", "no");
                            }
                            intent.putExtra("flow", "letter_via_email");

                        }

                    } else if (from_screen.equals("Home_To_Subscription_To_GoOn")) {
                        intent.putExtra("letter_name", letter_name);
                        intent.putExtra("stamp", stamp);
                        intent.putExtra("country", country);
                        intent.putExtra("city", city);
                        intent.putExtra("emailJsonAry", email_jsonary);
                        intent.putExtra("want_reminder", want_reminder);
                        intent.putExtra("schedule", schedule);
                        intent.putExtra("template_id", template_id);
                        // This entry is forwarded under "subcription", so the plans screen treats
                        // both letter-carrying entries alike.
                        intent.putExtra("from_screen", "subcription");
                        intent.putExtra("mode_type", mode_type);
                        if(flow.equals("upload_letter")){
                            intent.putExtra("path_to_upload_file", path_to_upload_file);
                            intent.putExtra("pagecount", pagecount);
                            intent.putExtra("via_type", via_type);
                            intent.putExtra("flow", "upload_letter");
                            Log.e(TAG, ":::>>>>email_jsonary " + email_jsonary);
                        }
                        else if(flow.equals("letter_via_email")){
                            intent.putExtra("via_type", "email");
                            intent.putExtra("template_title", template_title);
                            intent.putExtra("str_json_data", str_json_data);
                            intent.putExtra("temp_id", temp_id);
                            intent.putExtra("attachmentArray", attachmentArray);
                            if (id_avail.equals("yes")) {
                                intent.putExtra("draft_id", draft_id);
                                intent.putExtra("id_avail", "yes");
                            } else {
                                intent.putExtra("id_avail", "no");
                            }
                            intent.putExtra("flow", "letter_via_email");
                        }
                        Log.e(TAG, ":::>>>>email_jsonary " + email_jsonary);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Without a network only an alert is shown, and the list stays empty until the view is
        // created again.
        if (Utils.isNetworkAvailable(getActivity(), true, false)) {
            retrive_active_subscription_by_email();
        } else {
            Utils.showAlert(getActivity(),
                    getString(R.string.app_name),
                    getString(R.string.network_alert));
        }
        return view;
    }

    /**
     * Starts the sending chain for the plan whose radio button is selected, taking the network
     * check first. Every selected bean found sets position and queues its own tempUpload, and each
     * request reads position when Volley builds its parameters.
     */
    public void goForServiceCall() {
        Log.e(TAG, "::>>>goForServiceCall()");
        for (int i = 0; i < subscriptionBeanList.size(); i++) {
            if (subscriptionBeanList.get(i).isRadioSelected()) {

                Log.e(TAG, ":::>>>> " + i + "\nletter_name: " + letter_name + "\npath_to_upload_file: " + path_to_upload_file + "\nstamp: " + stamp + "\ncountry: " + country + "\ncity: " + city + "\npagecount: " + pagecount + "\nemailJsonAry: " + email_jsonary);
                // position is shared with every later request's getParams and with the metadata
                // helpers, so it must point at the chosen bean before tempUpload is queued.
                position = i;
                if (Utils.isNetworkAvailable(getActivity(), true, false)) {
                    tempUpload();
                } else {
                    Utils.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.network_alert));
                }
            }
        }
    }
}
