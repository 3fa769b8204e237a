/*
 * Shows a server-built PDF preview of a filled letter template, where the user can title it, go on
 * to the sending options, save it as a draft, or log in or sign up first. onCreate starts
 * AsyncInsertTempTemplateData, whose temp id goes into temp_id and starts
 * AsyncUploadTempLetterAttachments. That task then calls createPdf, and the returned path goes
 * through loadTempPDF and DownloadingTask into the PDFView. Saving a draft posts through
 * draftUpload, reuses the upload task for the draft's attachments, and then deletes the temp
 * record with deleteLetter. Every Volley call goes through one queue that is created lazily and
 * stopped in onDestroy.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the PDF viewer's page-change and load-complete listeners for the preview, and
 * View.OnClickListener so that one onClick serves ivBack and every widget of the login/sign-up
 * dialog.
 */
public class BusinessPreviewActivity extends BaseActivity implements OnPageChangeListener,
		OnLoadCompleteListener, View.OnClickListener {

	private static final String TAG = "BusinessPreviewActivity";
	private EditText edtTitle;
	private ImageView ivSave, ivBack;
	/**
	 * str_json_data is the letter JSON sent to the insert, draft and attachment calls. filename is
	 * the last path segment of the server PDF; loadTempPDF sets it, and it is used both to write
	 * the download and to delete it when moving on. draft_id is set only when editing an existing
	 * draft, and it switches draftUpload to the update endpoint. file_path keeps the last raw
	 * attachment value read by getLetterImagesUriList.
	 */
	private String str_json_data, filename = null, draft_id, file_path;
	private TextView tvNext;
	/**
	 * Holds the message of the last exception caught in loadTempPDF.
	 */
	private String error_msg;
	/**
	 * Directory under external storage that downloadPdfContent creates and writes the preview
	 * into.
	 */
	private File file;
	private String template_id;
	/**
	 * The whole intent extras bundle. It is kept only for delivery by post and forwarded unchanged
	 * to SendingOptionsActivity.
	 */
	private Bundle addressData;
	/**
	 * temp_attachment_params and insert_params are short text summaries of the last request,
	 * passed to crashlogwithStringdata when a reply cannot be parsed. timezone_abbr2 is spTZ's
	 * last selected value, and default_timezone_abbr is the device zone's display text. flow,
	 * from_screen and via_type come from the intent, and template_title is forwarded as is.
	 */
	private String temp_attachment_params, insert_params, timezone_abbr2, default_timezone_abbr, flow, from_screen, via_type, template_title;
	private PDFView pdfview;
	/**
	 * downloadPdfContent sets this to the written file, or to null on failure.
	 * DownloadingTask.onPostExecute tests it to decide whether to show an alert.
	 */
	private File outputFile;
	/**
	 * url is the PDF address that loadTempPDF stores and DownloadingTask reads, since that task
	 * takes no arguments. default_timezone is the device time zone ID, which is compared against
	 * the server's zone list.
	 */
	private String url, default_timezone;
	/**
	 * Activity-level dialog used only by DownloadingTask. The two upload tasks keep their own
	 * progressDialog fields, which hide this one inside them.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Kept so that a new task is created only when none exists or the previous one has finished.
	 * The insert task and draftUpload both start upload tasks through this same field.
	 */
	private AsyncUploadTempLetterAttachments asyncUploadTempLetterAttachments;
	private AsyncInsertTempTemplateData asyncInsertTempTemplateData;
	private LinearLayout llMainpdfview;
	/**
	 * str_temp_id is the server temp id as text, forwarded to SendingOptionsActivity. temp_id is
	 * its parsed value; it is set only after every check in the insert task passes, and createPdf
	 * and deleteLetter read it. It stays 0 until then.
	 */
	private String str_temp_id;
	private int temp_id;
	/**
	 * Last page reported by onPageChanged, used as the default page when the PDF is loaded again.
	 */
	private Integer pageNumber = 0;
	private Activity activity;
	private Spinner spTZ, spList;
	ArrayAdapter<String> spinnerAdapter;
	/**
	 * Both lists are static, so they outlive the activity and are shared by every instance.
	 * getDataOfTimeZone replaces timezonedata and time_zone may insert a placeholder at its front,
	 * while time_zone2 refills countrydata.
	 */
	private static ArrayList<String> timezonedata = new ArrayList<>();
	private static ArrayList<String> countrydata = new ArrayList<>();
	private LinearLayout llLogin, llRegister;
	private TextView tvLogin, tvSignUp, tvPassword;
	private EditText edtLoginEmail, edtLoginPassword, edtFirstName, edtLastName, edtEmail, edtPassword, edtConfirmPassword;
	private EditText edtEnterEmail;
	private Button btnLogin, btnRegister;
	private ImageButton imgClose;
	private CheckBox chkRemember;
	/**
	 * Mirrors the remember-me checkbox. login reads it to decide whether to keep the preference
	 * set.
	 */
	private boolean isRemember = false;
	/**
	 * Set once spList has been moved to the device zone, so the spList listener stops matching.
	 * time_zone2 resets it before each reload.
	 */
	private boolean isZonePreselected = false;
	/**
	 * Created on first use by getSharedRequestQueue and stopped in onDestroy.
	 */
	private RequestQueue sharedRequestQueue;
	/**
	 * The custom dialog currently in use: the login/sign-up dialog, or the forgot-password dialog
	 * while that one is open.
	 */
	private Dialog pDialog;
	private ImageView ivPassNotVisible, ivPassVisible, ivCnfPassVisible, ivCnfPassNotVisible;

	/**
	 * Reads the intent and then starts the insert task. The preview appears only after that task
	 * and the tasks it chains have finished.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		activity = this;
		llMainpdfview = (LinearLayout) findViewById(R.id.llMainpdfview);
		edtTitle = (EditText) findViewById(R.id.edtTitle);
		tvNext = (TextView) findViewById(R.id.tvNext);
		pdfview = (PDFView) findViewById(R.id.pdfview);
		ivSave = (ImageView) findViewById(R.id.ivSave);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		// Loads the time-format list before any login dialog can need it.
		getDataOfTimeZone();
		from_screen = getIntent().getStringExtra("from_screen");
		// Only "BusinessLetter" and "Skip" read the template extras. Callers must use one of these
		// two values and pass template_id as a decimal integer string, because the insert task
		// below applies Integer.parseInt to it.
		if (from_screen.equals("BusinessLetter")) {

			flow = getIntent().getStringExtra("flow");
			if (flow != null) {
				// The draft flow fills the title with the saved letter name and keeps draft_id.
				// draft_id later turns save into update and is forwarded with id_avail set to yes.
				if (flow.equals("draft")) {
					String letter_name = getIntent().getStringExtra("letter_name");
					draft_id = getIntent().getStringExtra("draft_id");
					edtTitle.setText(letter_name);
					Log.e(TAG, "::::>>>>draft_id  "+draft_id+"<<>>letter_name: "+letter_name);
				}
			}

			via_type = getIntent().getStringExtra("via_type");
			str_json_data = getIntent().getStringExtra("data_json");
			template_id = getIntent().getStringExtra("template_id");
			template_title = getIntent().getStringExtra("template_title");
			// via_type must be set in this flow. For email delivery no address is kept; any other
			// value keeps the full extras bundle, including recipient and address_size, as
			// addressData.
			if (via_type.equals("email")) {
				Log.e(TAG, "::>>>via_post: "+ via_type);
			} else {
				addressData = getIntent().getExtras();
				Log.e(TAG, "::>>\n" + addressData.getString("recipient") + "\naddress_size " + addressData.getInt("address_size"));
			}
			Log.e(TAG, ":::>>str_json_data " + str_json_data);
		}
		else if (from_screen.equals("Skip")) {
			str_json_data = getIntent().getStringExtra("data_json");
			template_id = getIntent().getStringExtra("template_id");
			template_title = getIntent().getStringExtra("template_title");
			// The Skip flow hides draft saving and sets no via_type. tvNext therefore takes the
			// post branch later, with no addressData to forward.
			ivSave.setVisibility(View.GONE);
			Log.e(TAG, ":::>>str_json_data " + str_json_data);
		}

		// Prevents a second insert from starting while one is running. On a fresh activity the
		// field is null, so the task starts here.
		if (asyncInsertTempTemplateData == null || asyncInsertTempTemplateData.getStatus() == AsyncTask.Status.FINISHED) {
			asyncInsertTempTemplateData = new AsyncInsertTempTemplateData(
					activity,
					str_json_data,
					Integer.parseInt(template_id));
			asyncInsertTempTemplateData.execute();
		}

		tvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The title must be non-blank after trimming, but the untrimmed text is what gets
				// forwarded.
				if (!Utils.isEmpty(edtTitle.getText().toString().trim()) && edtTitle.length() > 0) {
					// Without a stored user id, the login/sign-up dialog opens instead of moving
					// on.
					if(Preferences.getUserId() != null) {
						Intent intent = new Intent(activity, SendingOptionsActivity.class);
						//delete the downloaded preview pdf
						String path = Environment.getExternalStorageDirectory() + "/Letters/";
						if (filename != null) {
							File file = new File(path, filename);
							file.delete();
						}

						intent.putExtra("from_screen", "BusinessLetter");
						// str_temp_id is still null when the insert step did not succeed; it is
						// forwarded as is.
						intent.putExtra("temp_id", str_temp_id);
						intent.putExtra("template_id", template_id);
						intent.putExtra("template_title", template_title);
						intent.putExtra("letter_namee", edtTitle.getText().toString());
						intent.putExtra("str_json_data", str_json_data);
						if(ApplicationHelper.isStringValid(draft_id))
						{
							intent.putExtra("id_avail", "yes");
							intent.putExtra("draft_id", draft_id);
						}else{
							intent.putExtra("id_avail", "no");
						}
						// Calling equals on the literal keeps a null via_type (the Skip flow) in
						// the post branch instead of throwing.
						if ("email".equals(via_type)) {
							intent.putExtra("via_type", "email");
							Log.e(TAG, "::>>>via_post: "+ via_type);
						} else {
							intent.putExtra("via_type", "post");
							if (addressData != null) {
								intent.putExtras(addressData);
							}
						}
						Log.e(TAG, "::>>>>> tvnext call"+draft_id+"letter_name: "+edtTitle.getText().toString());
						startActivity(intent);
					}else{
						showDialogForNullUser();
					}
				} else {
					Utils.showAlert(activity, getString(R.string.app_name), "Please Enter Title for the Pdf.");
				}
			}
		});

		// Unlike tvNext, this handler checks for a user before it checks the title.
		ivSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Preferences.getUserId() != null) {
					if (!Utils.isEmpty(edtTitle.getText().toString().trim()) && edtTitle.length() > 0) {
						showDialogforDraftSave();
					} else {
						Utils.showAlert(activity, getString(R.string.app_name), "Please Enter Title for the Pdf.");
					}
				}else{
					showDialogForNullUser();
				}
			}
		});

		edtTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers. The field is cleared so that a later
		// getSharedRequestQueue call would build a new queue.
		if (sharedRequestQueue != null) {
			sharedRequestQueue.stop();
			sharedRequestQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * Creates one Volley queue on first use. createPdf, deleteLetter, draftUpload, login,
	 * register, forgotPassword and time_zone2 all reuse it.
	 */
	private RequestQueue getSharedRequestQueue() {
		if (sharedRequestQueue == null) {
			sharedRequestQueue = Volley.newRequestQueue(this);
		}
		return sharedRequestQueue;
	}

	/**
	 * Background AsyncInsertTempTemplateData API call.
	 */
	private class AsyncInsertTempTemplateData extends AsyncTask<String, Void, Boolean> {
		/**
		 * crnt_json_data and crnt_template_id are captured at construction. responseString carries
		 * the body or exception text from doInBackground to onPostExecute.
		 */
		private String TAG = "AsyncInsertTempTemplateData";
		private Context context;
		private ProgressDialog progressDialog;
		private String responseString;
		private int crnt_template_id;
		private String crnt_json_data;

		public AsyncInsertTempTemplateData(Context context,
										   String json_data,
										   int template_id) {
			this.crnt_json_data = json_data;
			this.crnt_template_id = template_id;
			this.context = context;
		}

		/**
		 * Builds a form body of template_id, data_json and user_id, sending "0" as user_id when
		 * nobody is logged in. It also records a text summary in insert_params for the crash log
		 * in onPostExecute.
		 */
		private RequestBody generateInsertTempTemplateRequest(String json, int templateId) {
			RequestBody requestBody = null;
			requestBody = new FormBody.Builder()
					.add("template_id", String.valueOf(templateId))
					.add("data_json", json)
					.add("user_id", Preferences.getUserId()!= null ? Preferences.getUserId() : "0")
					.build();
			insert_params= "{ template_id:" + templateId + " json_data: " + json+"}";
			Log.e(TAG,"::>>>>>insert_temp_template params: "+requestBody);
			Log.e("@@@ Json String", "::>>>>>>"+json);
			return requestBody;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// A template id below 1, for example 0, sends no request. Returning false routes
				// onPostExecute to its failure toast.
				if (crnt_template_id < 1) {
					Log.i(TAG, "doInBackground() crnt_template_id not valid  !!!");
					return false;
				}
				// Failed connections are not retried, so one failed attempt ends the task.
				OkHttpClient client = new OkHttpClient.Builder()
						.retryOnConnectionFailure(false)
						.connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
						.writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
						.readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
						.build();

				RequestBody request = generateInsertTempTemplateRequest(crnt_json_data, crnt_template_id);
				okhttp3.Request req_insert_temp_template
						= new okhttp3.Request.Builder()
						.url("https://api.service.example/webservice_new/insert_temp_template.php")
						.method("POST", request)
						.build();
				// Any response body counts as success at this stage, whatever the HTTP status;
				// onPostExecute decides from the JSON.
				responseString = client
						.newCall(req_insert_temp_template)
						.execute()
						.body()
						.string();
				return true;
			} catch (Exception ex) {
				// The exception text replaces the body, and onPostExecute shows it as a toast.
				responseString = ex.getLocalizedMessage();
				ex.printStackTrace();
				Log.i(TAG, " doInBackground() response " + responseString);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (result) {
				JSONObject obj = null;
				try {
					Log.i(TAG, "onPostExecute() response : " + responseString);

					// An empty body leaves obj null, which is reported as a toast of that empty
					// text.
					if (!TextUtils.isEmpty(responseString)) {
						obj = new JSONObject(responseString);
					}

					if (obj == null) {
						ApplicationHelper.showToast(context, responseString);
						return;
					}

					// optBoolean returns false when the key is absent, so a reply without "error"
					// is handled as success. optString gives an empty string for a missing
					// message.
					boolean error = obj.optBoolean("error");
					String err_msg = obj.optString("error_msg");

					//Condition for getting the insert temp template status
					if (!error) {
						//Get temp template id
						str_temp_id = obj.getString("temp_id");
						//Check for temp template id string not valid
						if (!ApplicationHelper.isStringValid(str_temp_id)) {
							// The getString call above throws when temp_id is missing, which lands
							// in the JSONException catch. A temp_id that is present but not valid
							// stops here with only a log entry.
							Log.e(TAG, "onPostExecute() temp_id not valid !!!");
							return;
						}

						//Check temp template id converting into int or not
						int nTempId = 0;
						try {
							// A non-numeric id such as "abc" ends the chain here, so no upload and
							// no PDF follow.
							nTempId = Integer.parseInt(str_temp_id);
						} catch (Exception e) {
							nTempId = 0;
							e.printStackTrace();
							return;
						}

						//Check for temp template id not valid
						if (nTempId <= 0) {
							// Zero or negative ids, such as "-1", also stop the chain.
							return;
						}

						//Check for template json object not avail
						if (TextUtils.isEmpty(crnt_json_data)) {
							Log.e(TAG, "onPostExecute() dataJson not valid !!!");
							return;
						}

						//Now start upload images async task if avail
						temp_id = nTempId;
						// The upload task runs even when the JSON holds no attachments, and its
						// onPostExecute then calls createPdf. This is the only path to the
						// preview.
						if(asyncUploadTempLetterAttachments == null || asyncUploadTempLetterAttachments.getStatus() == Status.FINISHED) {
							asyncUploadTempLetterAttachments = new AsyncUploadTempLetterAttachments(
									context,
									nTempId,
									crnt_json_data,
									"from_upload");
							asyncUploadTempLetterAttachments.execute();
						}
					} else {
						ApplicationHelper.showToast(context, err_msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON or lacks temp_id ends here. The user gets an alert,
					// and the endpoint plus insert_params go to the crash log.
					Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_insert_temp_data_fail));
					String dat = "https://api.service.example/webservice_new/insert_temp_template.php";
					// A BaseActivity instance is created here just to reach its
					// crashlogwithStringdata helper.
					BaseActivity baseActivity = new BaseActivity();
					baseActivity.crashlogwithStringdata(activity, dat, insert_params);
				}
			} else {
				//Show error message during web service api fail
				ApplicationHelper.showToast(context, responseString);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled insert shows the same alert as a failed one.
			Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_insert_temp_data_fail));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks the screen with a dialog that cannot be cancelled until onPostExecute
			// dismisses it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.verifying));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	/**
	 * Background AsyncUploadTempLetterAttachments API call.
	 */
	private class AsyncUploadTempLetterAttachments extends AsyncTask<Void, Void, Boolean> {
		private String TAG = "AsyncUploadTempLetterAttach";
		private Context crnt_context;
		/**
		 * crnt_temp_id holds the temp id for "from_upload" or the draft id for
		 * "from_draft_to_save". from_where chooses both the endpoint and the crash-log text.
		 */
		private int crnt_temp_id;
		private ProgressDialog progressDialog;
		private String responseString;
		/**
		 * Set when a response fails isResponseOk. onPostExecute then stops without calling
		 * createPdf or deleteLetter, because isResponseOk has already reported the failure.
		 */
		private boolean isBreaked = false;
		/**
		 * Maps each attachment's file name without extension to its resolved path. It is null when
		 * the JSON has no attachments.
		 */
		private HashMap<String, String> imagesUriMapList;
		private RequestBody requestBody;
		private String from_where;

		public AsyncUploadTempLetterAttachments(Context context,
												int temp_id,
												String json_data,
												String from_where) {

			Log.e(TAG,"AsyncUploadTempLetterAttachments()");
			// The attachment map is built here, on the thread that creates the task and before
			// execute, so doInBackground only has to send.
			this.crnt_context = context;
			this.crnt_temp_id = temp_id;

			//Now get the attachments details from json format
			imagesUriMapList = getLetterImagesUriList(this.crnt_context, json_data);
			this.from_where = from_where;
		}

		/**
		 * Returns true only for a JSON object with at least one key whose "error" is false.
		 * getBoolean and getString throw when "error" or "error_msg" is missing, and so does a
		 * body that is not JSON, such as an exception message. The catch then shows an alert, logs
		 * the endpoint chosen by from_where with temp_attachment_params, and returns false.
		 */
		private boolean isResponseOk(String resp) {
			Log.e(TAG,"isResponseOk()");

			//Check for response not valid
			if(TextUtils.isEmpty(resp)) {
				Log.e(TAG, "isResponseOk() response null or empty");
				ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
				return false;
			}

			try {
				JSONObject respJsonObj = new JSONObject(resp);
				if(respJsonObj.length() < 1) {
					Log.e(TAG, "isResponseOk() response json null or empty");
					ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
					return false;
				}

				boolean error = respJsonObj.getBoolean("error");
				String errorMsg = respJsonObj.getString("error_msg");
				if(error) {
					Log.e(TAG, "isResponseOk() response json error : " + errorMsg);
				}

				return !error;
			} catch(Exception ex) {
				String error = ex.getLocalizedMessage();
				Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
				BaseActivity baseActivity = new BaseActivity();
				if(from_where.equals("from_upload")) {
					baseActivity.crashlogwithStringdata(activity, "https://api.service.example/webservice_new/upload_temp_attachment.php", temp_attachment_params);
				}else if(from_where.equals("from_draft_to_save")){
					String dat = "https://api.service.example/webservice_new/draft_image_upload.php";
					baseActivity.crashlogwithStringdata(activity, dat, temp_attachment_params);
				}
				Log.e(TAG, "isResponseOk() esception error : " + error);
				ex.printStackTrace();
			}
			return false;
		}

		/**
		 * Uploads one draft attachment as multipart form data with draft_id, uploaded_file and the
		 * user id field, and returns the body or an exception message. The user id is read without
		 * a null check. This path starts only from draftUpload, which ivSave reaches only when a
		 * user id is stored.
		 */
		private String sendDraftFileToServerHttp3(Context context,
											 String imageUri,
											 String fileNameInServer,
											 String crnt_draft_id) {
			Log.e(TAG, "sendDraftFileToServerHttp3");
			Log.e(TAG, "sendDraftFileToServerHttp3 sourceUrl " + imageUri);
			String response = "";
			// Takes the text after the last slash: "/storage/pics/photo.jpg" gives "photo.jpg".
			// With no slash, lastIndexOf returns -1 and the whole string is kept.
			String file_name = imageUri.substring(imageUri.lastIndexOf("/") + 1, imageUri.length());
			Log.e(TAG,"sendDraftFileToServerHttp3 file  : " + file_name);
			try {
				SocketFactory sf = SocketFactory.getDefault();
				Socket socket = sf.createSocket();
				socket.setKeepAlive(true);
				socket.close();
				OkHttpClient client = new OkHttpClient.Builder()
						.socketFactory(sf)
						.retryOnConnectionFailure(false)
						.connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
						.writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
						.readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
						.build();

				//Resolve the real path of the image uri
				String test = ApplicationHelper.getRealPathFromURI(context, Uri.parse(imageUri));
				// The MIME type comes from the resolved path, so the file part is labelled with
				// the file's own type.
				String mime_type = ApplicationHelper.getMimeType(context, test);
				Log.e(TAG,"sendDraftFileToServerHttp3() mimetype " + mime_type);

				// The URI is resolved to a real path again and wrapped as a File for the request
				// body.
				File file1 = ApplicationHelper.getFileFromUri(context, Uri.parse(ApplicationHelper.getRealPathFromURI(context, Uri.parse(imageUri))));
				Log.e(TAG,"sendDraftFileToServerHttp3() file path " + file1.getAbsolutePath());

				RequestBody file_request = RequestBody.create(MediaType.parse(mime_type), file1);
				RequestBody part_draft_id = RequestBody.create(MediaType.parse("text/*"), crnt_draft_id);
				RequestBody user_id = RequestBody.create(MediaType.parse("text/*"), Preferences.getUserId());

				RequestBody requestBody = new MultipartBody.Builder()
						.setType(MultipartBody.FORM)
						.addFormDataPart("draft_id", crnt_draft_id, part_draft_id)
						.addFormDataPart("uploaded_file", file_name, file_request)
						.addFormDataPart(Constants.TXTUSERID, Preferences.getUserId(), user_id)
						.build();

				okhttp3.Request request = new okhttp3.Request.Builder()
						.url("https://api.service.example/webservice_new/draft_image_upload.php")
						.post(requestBody)
						.build();

				// The inner catch covers only the network call and reading the body, and the outer
				// one covers path resolution and building the request. Both return the exception
				// text, which then fails isResponseOk.
				try {
					response = client.newCall(request).execute().body().string();
					Log.e(TAG, "sendDraftFileToServerHttp3() response " + response);
				} catch(Exception ex) {
					response = ex.getLocalizedMessage();
					Log.e(TAG, "sendDraftFileToServerHttp3() ws Exception "+response);
					ex.printStackTrace();
				}
			} catch (Exception ex) {
				response = ex.getLocalizedMessage();
				Log.e(TAG, "sendDraftFileToServerHttp3() Exception " + response);
				ex.printStackTrace();
			}

			return response;
		}

		private String sendFileToServerHttp3(Context context,
											 String uri,
											 String suppliedFileName,
											 int temp_id) {
			Log.e(TAG,"sendFileToServerHttp3()");
			Log.e(TAG,"sendFileToServerHttp3() sourceUrl " + uri);
			Log.e(TAG,"sendFileToServerHttp3() fileNameInServer " + suppliedFileName);
			String response_file = "";
			try {
				SocketFactory sf = SocketFactory.getDefault();
				Socket socket = sf.createSocket();
				socket.setKeepAlive(true);
				socket.close();
				OkHttpClient client = new OkHttpClient.Builder()
						.socketFactory(sf)
						.retryOnConnectionFailure(false)
						.connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
						.writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
						.readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
						.build();
				String file_name = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
				Log.e(TAG,"sendFileToServerHttp3() file_name " + file_name);
				//Resolve the real path of the uri
				String test = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(uri));
				// substr and filesdir are only logged.
				String substr = test.substring(0, test.lastIndexOf("/") + 1);
				String filesdir = context.getFilesDir().toString();
				Log.e(TAG, "sendFileToServerHttp3() isContentUrl changed " + test+" filesdir "+filesdir+" suburl "+substr);

				File file1 = ApplicationHelper.getFileFromUri(context, Uri.parse(test));
				Log.e(TAG,":::>> "+file1);
				Log.e(TAG,"sendFileToServerHttp3() file path " + file1.getAbsolutePath());
				// Size in whole kilobytes, used only for the log: 2560 bytes gives 2, and a file
				// under 1024 bytes gives 0.
				long length = file1.length() / 1024;
				String file_size = String.valueOf(length);
				Integer ni_file_size = Integer.parseInt(file_size);
				Log.e(TAG,"::>>file size: "+ ni_file_size);

				RequestBody file_request = RequestBody.create(MediaType.parse("image/*"), file1);
				RequestBody part_temp_id = RequestBody.create(MediaType.parse("text/*"), String.valueOf(temp_id));
				RequestBody requestBody = new MultipartBody.Builder()
						.setType(MultipartBody.FORM)
						.addFormDataPart("temp_id", String.valueOf(temp_id), part_temp_id)
						.addFormDataPart("file", file_name, file_request)
						.build();

				okhttp3.Request request = new okhttp3.Request.Builder()
						.url("https://api.service.example/webservice_new/upload_temp_attachment.php")
						.post(requestBody)
						.build();

				try {
					response_file = client.newCall(request).execute().body().string();
					Log.e(TAG, "sendFileToServerHttp3() response " + response_file);
				} catch(Exception ex) {
					response_file = ex.getLocalizedMessage();
					Log.e(TAG, "sendFileToServerHttp3() ws Exception "+response_file);
					ex.printStackTrace();
				}
			} catch (Exception ex) {
				response_file = ex.getLocalizedMessage();
				Log.e(TAG, "sendFileToServerHttp3() Exception " + response_file);
				ex.printStackTrace();
			}

			return response_file;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			Log.e(TAG,"doInBackground()");
			try {
				// With no attachments this returns false at once. onPostExecute still continues,
				// because isBreaked stays false.
				if (imagesUriMapList == null || imagesUriMapList.size() <= 0) {
					return false;
				}

				try {
					// Files are sent one at a time in HashMap order, which need not match the
					// order in the JSON. Each call blocks until its response arrives.
					Iterator it = imagesUriMapList.entrySet().iterator();
					//For loop for getting the ImagesUri which will be uploading to server and we are
					//waiting for response based on response showing error or moving to next task.
					while (it.hasNext()) {
						Map.Entry pair = (Map.Entry) it.next();
						if(from_where.equals("from_upload")) {
							responseString = sendFileToServerHttp3(crnt_context, pair.getValue().toString(), pair.getKey().toString(), crnt_temp_id);
							// Set after each send, so that if isResponseOk below cannot parse the
							// reply, the crash log names the id used in this request.
							temp_attachment_params = "temp_id: " + crnt_temp_id;
						}else if(from_where.equals("from_draft_to_save")){
							responseString = sendDraftFileToServerHttp3(crnt_context, pair.getValue().toString(), pair.getKey().toString(), String.valueOf(crnt_temp_id));
							temp_attachment_params = "draft_id: " + crnt_temp_id;
						}

						//Check for the response
						if (!isResponseOk(responseString)) {
							isBreaked = true;
							break;
						}
					}
					if (!isBreaked) {
						return true;
					} else {
						return false;
					}
				} catch (Exception ex) {
					responseString = ex.getLocalizedMessage();
					Log.e(TAG, "doInBackground() while exception : " + responseString);
					ex.printStackTrace();
					return false;
				}
			} catch (Exception ex) {
				responseString = ex.getLocalizedMessage();
				Log.e(TAG, "doInBackground() exception : " + ex.getLocalizedMessage());
				ex.printStackTrace();
			}
			Log.e(TAG, "doInBackground() response " + responseString);
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			Log.e(TAG,"onPostExecute() result " + result);
			Log.e(TAG,"onPostExecute() response " + responseString);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (isBreaked) return;

			// Unless an upload failed, the temp record is deleted in draft mode, and otherwise the
			// PDF is requested, whether result is true or false. This includes the case of no
			// attachments, where doInBackground returns false at once.
			if(from_where.equals("from_draft_to_save")){
				if (Utils.isNetworkAvailable(activity, true, false)) {
					ArrayList<Integer> listt = new ArrayList<Integer>();
					// temp_id is the preview record from the insert task, not the new draft id, so
					// saving a draft removes the temporary preview record on the server.
					listt.add(temp_id);
					String jsonargs = ApplicationHelper.getLettterIdJsonArray((listt));
					deleteLetter(jsonargs, "after_draft_save");
				}else{
					Utils.showAlert(activity, getString(R.string.app_name),getString(R.string.network_alert));
				}
			}else {
				//Create a PDF file
				if (imagesUriMapList == null || imagesUriMapList.isEmpty()) {
					Log.e(TAG, "onPostExecute() result " + result + " attachments not found");
					//Call the create preview pdf api for getting the
					//template pdf from server.
					if (Utils.isNetworkAvailable(activity, true, false)) {
						createPdf();
					}else{
						Utils.showAlert(activity, getString(R.string.app_name),getString(R.string.network_alert));
					}
					return;
				}

				if (Utils.isNetworkAvailable(activity, true, false)) {
					createPdf();
				}else{
					Utils.showAlert(activity, getString(R.string.app_name),getString(R.string.network_alert));
					return;
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled upload shows the same alert as a failed one.
			Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e(TAG, "onPreExecute()");
			// crnt_context must be an Activity context, because a ProgressDialog is shown on it.
			// Both callers pass the activity.
			progressDialog = new ProgressDialog(crnt_context);
			progressDialog.setMessage(getString(R.string.uploading_attachments));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	/**
	 * Reads the "attachments" array of objects, where each key maps to an image URI string, and
	 * returns a map from file name without extension to resolved path; "/pics/sign.png" gives the
	 * key "sign". Two files with the same base name, such as "a/sign.png" and "b/sign.jpg", share
	 * a key, so the later one overwrites the earlier and only one is uploaded. Returns null for
	 * empty JSON, a missing attachments key or an empty array.
	 */
	public HashMap<String, String> getLetterImagesUriList(Context context, String letterJson) {
		Log.e(TAG,"getLetterImagesUriList()");
		if(TextUtils.isEmpty(letterJson)) {
			Log.e(TAG,"getLetterImagesUriList() letter image uri null or empty");
			return null;
		}

		HashMap<String, String> letterImageUriList = null;

		try {
			JSONObject objLetterJson = new JSONObject(letterJson);
			if(!objLetterJson.has("attachments")) {
				return null;
			}

			JSONArray jobjattach = objLetterJson.getJSONArray("attachments");
			if(jobjattach == null || jobjattach.length() < 1) {
				Log.e(TAG, "getLetterImagesUriList() jobjattach null or empty");
				return null;
			}

			letterImageUriList = new HashMap<String, String>();
			for(int i=0; i<jobjattach.length(); i++) {
				JSONObject jobjAttach = jobjattach.getJSONObject(i);
				if(jobjAttach == null) {
					continue;
				}

				Iterator iterator = jobjAttach.keys();
				if(iterator == null) {
					continue;
				}

				while (iterator.hasNext()) {
					String key = (String)iterator.next(); // first level key
					String imgStr = jobjAttach.getString(key);
					Log.e(TAG,"getLetterImagesUriList() key " +key + " url " + imgStr);
					file_path = imgStr;
					String url = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(imgStr));
					Log.e(TAG,"getLetterImagesUriList() url path " + url);
					Uri letterimage_uri = Uri.parse(url);
					String filename_with_ext = letterimage_uri.getLastPathSegment();
					// A name without a dot makes lastIndexOf return -1, so substring throws. The
					// catch below then returns the entries added so far.
					String filename_without_ext = filename_with_ext.substring(0, filename_with_ext.lastIndexOf('.'));
					letterImageUriList.put(filename_without_ext, url);
				}

			}


		} catch (Exception ex) {
			// Any exception, including JSON that cannot be parsed, is logged, and the map built so
			// far is returned. It is null when parsing failed before the map was created.
			Log.e(TAG,"getLetterImagesUriList() Exception " + ex.getLocalizedMessage());
			ex.printStackTrace();
		}

		return letterImageUriList;
	}

	/**
	 * Asks the server to render the preview for temp_id and, on success, passes the returned
	 * template_file path to loadTempPDF. A failed request or an unreadable reply shows an alert
	 * and sends temp_id to the crash log.
	 */
	private void createPdf() {
		ShowProgressDialog(activity, getString(R.string.processing_data));

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"https://api.service.example/webservice_new/create_temp_pdf.php",
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
						// response
						Log.e("!_@@ createPdf Resp:>", "" + response);
						// The progress dialog is hidden before parsing, so it closes on every
						// outcome.
						hideProgressDialog();
						try {
							JSONObject respJsonObj = new JSONObject(response);

							// getBoolean and getString throw when either key is missing, which
							// sends the reply to the catch. The message value itself is not used,
							// so a reply with error set to true ends with the progress dialog
							// hidden and no alert.
							boolean error = respJsonObj.getBoolean(Constants.ERROR);
							respJsonObj.getString(Constants.ERROR_MSG);
							if (!error) {
								//Check for temp pdf path
								String temp_pdf_path = respJsonObj.getString("template_file");

								//If temp pdf path not valid
								if (!ApplicationHelper.isStringValid(temp_pdf_path)) {
									Log.i(TAG, "onPostExecute() temp_pdf_path not valid !!!");
									return;
								}

								//Temp pdf path valid
								//Call the function to load pdf file into
								//the pdf viewer
								loadTempPDF(temp_pdf_path);
							}
						}catch (Exception ex) {
							ex.printStackTrace();
							Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_create_tmp_pdf_fail));
							String dat = "https://api.service.example/webservice_new/create_temp_pdf.php";
							String index = "{temp_id: " + temp_id+"}";
							BaseActivity baseActivity = new BaseActivity();
							baseActivity.crashlogwithStringdata(activity, dat, index);
							Log.e("error..", ": " + ex);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("Errorlist", String.valueOf(error));
						hideProgressDialog();
						Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_create_tmp_pdf_fail));
						String dat = "https://api.service.example/webservice_new/create_temp_pdf.php";
						String index = "{temp_id: " + temp_id+"}";
						BaseActivity baseActivity = new BaseActivity();
						baseActivity.crashlogwithStringdata(activity, dat, index);
					}
				}
		)
		{
			@Override
			public Map<String, String> getParams()
			{
				Map<String, String>  params = new HashMap<String, String>();

				// temp_id is read when Volley builds the body, so it is the value the insert task
				// set.
				params.put("temp_id", String.valueOf(temp_id));

				Log.e("!_@@ Parms :", "" + params);
				return params;
			}
		};

		RequestQueue requestQueue = getSharedRequestQueue();
		requestQueue.getCache().clear();
		// A 60-second timeout with 0 retries means exactly one attempt. One shared queue serves
		// every call, and its cache is cleared first.
		int socketTimeout = 60000;//1 minute
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		postRequest.setRetryPolicy(policy);
		requestQueue.add(postRequest);
	}

	/**
	 * Checks the path and the network, takes filename from the last path segment, stores the
	 * address in url, and then starts DownloadingTask. A path ending in /dir/letter.pdf gives the
	 * filename letter.pdf. A malformed address throws in new URL; the error is logged and no
	 * download starts.
	 */
	private void loadTempPDF(String path) {
		Log.e(TAG, "loadTempPDF()");

		//If pdf path is not vallid
		if (!ApplicationHelper.isStringValid(path)) {
			Log.e(TAG, "loadTempPDF() pdf path not valid !!!");
			return;
		}

		//Check for network availability
		if(!ApplicationHelper.isNetworkAvailable(activity)) {
			// Without network the method returns with only a log entry, so the user sees no
			// message.
			Log.e(TAG, "loadTempPDF() network not available  !!!");
			return;
		}

		//PDF source type is url. So we have to download the pdf from url
		try {
			filename = path.substring(path.lastIndexOf("/") + 1, path.length());
			Log.i(TAG, "doInBackground() source file name " + filename + "::>> " + path);
			activity.getBaseContext().getFilesDir();
			// new URL here only rejects malformed addresses before the task starts; the task reads
			// the text form stored in url.
			URL url = new URL(path);
			this.url = String.valueOf(url);
			DownloadingTask downloadingTask = new DownloadingTask();
			downloadingTask.execute();
		} catch (Exception ex) {
			error_msg = ex.getLocalizedMessage();
			Log.e(TAG, "Exception " + ex.getLocalizedMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Runs downloadPdfContent off the main thread. It reads url and filename from the activity
	 * fields, so loadTempPDF must set both before calling execute.
	 */
	private class DownloadingTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			downloadPdfContent(url);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Both branches dismiss the dialog. Only a null outputFile, which means the
				// download threw, adds an alert.
				if (outputFile != null) {
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_create_tmp_pdf_fail));
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, 3000);
					Log.e(TAG, "Download Failed");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 3000);
				Log.e(TAG, "Download Failed with Exception - " + e.getLocalizedMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Assigns the activity-level progressDialog that onPostExecute dismisses. Unlike the
			// other progress dialogs, this one can be cancelled.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(getString(R.string.downloading));
			progressDialog.show();
		}
	}

	/**
	 * Runs on DownloadingTask's worker thread. It creates the Letters directory on external
	 * storage, writes the stream to filename there (replacing any earlier copy), and then posts
	 * the PDF load to the main thread. Any exception, such as missing storage access or a network
	 * failure, leaves outputFile null.
	 */
	public void downloadPdfContent(String fileUrl) {
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		try {
			URL url = new URL(fileUrl);
			// Connecting first makes an unreachable address fail before the directory and the
			// output file are created.
			url.openConnection().connect();
			String subUrl = extStorageDirectory + "/Letters/";
			file = new File(subUrl);
			file.mkdirs();

			// outputFile is set before any bytes are copied. It is reset to null when the
			// download fails.
			outputFile = new File(file, filename);
			FileOutputStream fos = new FileOutputStream(outputFile);

			InputStream inputStream = null;
			try {
				inputStream = url.openStream();
				// Copies in 1024-byte chunks until read returns -1, writing only the number of
				// bytes actually read each time.
				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				while ((bufferLength = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, bufferLength);
				}
			} finally {
				fos.close();
				if (inputStream != null) {
					inputStream.close();
				}
			}

			// The PDF opens at pageNumber, which onPageChanged keeps updated. A reload therefore
			// returns to the last viewed page. The view is loaded on the main thread.
			final File downloaded = outputFile;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The listeners are this activity, so loadComplete and onPageChanged receive
					// the viewer's events.
					pdfview.fromFile(downloaded)
							.defaultPage(pageNumber)
							.swipeVertical(true)
							.showMinimap(false)
							.enableSwipe(true)
							.onLoad(BusinessPreviewActivity.this)
							.onPageChange(BusinessPreviewActivity.this)
							.mask(Color.parseColor("#ffffff"), 255)
							.load();
				}
			});
			Log.e("--pdf downloaded--ok--", "::>>>>>>>" + fileUrl);
		} catch (final Exception e) {
			e.printStackTrace();
			outputFile = null;
		}
	}

	@Override
	public void loadComplete(int nbPages) {
		// Only logs the page count.
		Log.e(TAG, "loadComplete() page " + nbPages);
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		pageNumber = page;
		Log.e(TAG, "onPageChanged() page " + page + " pageCount " + pageCount);
	}

	/**
	 * Back never finishes the activity directly. The user must confirm deleting the temp preview,
	 * and the activity finishes only after deleteLetter succeeds.
	 */
	@Override
	public void onBackPressed() {
		showDialogToDeleteTempPdf();
	}

	/**
	 * Yes sends temp_id as a one-element JSON array to deleteLetter with "backpress"; without
	 * network an alert is shown and the activity stays open. No only dismisses.
	 */
	private void showDialogToDeleteTempPdf() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.delete_preview));
		builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (Utils.isNetworkAvailable(activity, true, false)) {
					ArrayList<Integer> listt = new ArrayList<Integer>();
					// temp_id is 0 if the insert step never succeeded, and it is sent as is.
					listt.add(temp_id);
					String jsonargs = ApplicationHelper.getLettterIdJsonArray((listt));
					deleteLetter(jsonargs, "backpress");
				}else{
					Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
				}
			}
		});
		builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * Posts the temp ids as a JSON array string, plus the user id when someone is logged in, to
	 * delete the temp record. On success, "after_draft_save" shows a notice that cannot be
	 * cancelled, whose OK returns to HomeActivity and finishes; any other source just finishes
	 * this activity. A server error flag shows the server's message, and replies that cannot be
	 * parsed are only logged.
	 */
	public void deleteLetter(final String jsonStr, final String from_wherE){
		ShowProgressDialog(activity, getString(R.string.please_wait));

		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				"https://api.service.example/webservice_new/delete_temp.php", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {


				// response
				Log.e("!_@@ dltLtr Resp:>", "" + response);
				hideProgressDialog();
				try {
					JSONObject jobj = new JSONObject(response);
					boolean error = jobj.getBoolean(Constants.ERROR);
					String errorMsg = jobj.getString(Constants.ERROR_MSG);
					if (!error) {
						if(from_wherE.equals("after_draft_save")){
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle(getString(R.string.app_name));
							builder.setMessage(getString(R.string.alert_draft_saved_on_payment));
							builder.setCancelable(false);
							builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Intent intent = new Intent(activity, HomeActivity.class);
									intent.putExtra("from_screen", "way_to_home");
									// CLEAR_TOP removes the activities above an existing
									// HomeActivity in the task, so the user lands back on it.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
						}else{
							dialog.dismiss();
							finish();
						}
					}else{
						Utils.showAlert(activity, getString(R.string.app_name), errorMsg);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e("error..", ": " + ex);
				}
			}
		},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("Errorlist", String.valueOf(error));
						hideProgressDialog();
						Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_internal_error));
					}
				}
		) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				if (Preferences.getUserId() != null) {
					params.put(Constants.TXTUSERID, Preferences.getUserId());
				}
				params.put("temp_id", jsonStr);
				Log.e("!_@@ Params :", "" + params);
				return params;
			}
		};
		RequestQueue requestQueue = getSharedRequestQueue();
		requestQueue.getCache().clear();
		int socketTimeout = 60000;//1 minute
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		postRequest.setRetryPolicy(policy);
		requestQueue.add(postRequest);

	}

	/**
	 * Single click handler for ivBack and for the login/sign-up dialog's widgets, which
	 * showDialogForNullUser registers with this activity.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Switches to the login tab: the login panel is shown, tvLogin turns orange and
			// underlined, and tvSignUp turns grey without an underline.
			case R.id.tvLogin: {
				llLogin.setVisibility(View.VISIBLE);
				llRegister.setVisibility(View.GONE);
				tvLogin.setTextColor(Color.parseColor("#ee8f22"));
				tvSignUp.setTextColor(Color.parseColor("#706e6e"));
				// AND with the inverted flag clears only the underline bit and OR sets it, leaving
				// the other paint flags unchanged.
				tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
				tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
			break;

			case R.id.tvSignUp:
				llRegister.setVisibility(View.VISIBLE);
				llLogin.setVisibility(View.GONE);
				tvSignUp.setTextColor(Color.parseColor("#ee8f22"));
				tvLogin.setTextColor(Color.parseColor("#706e6e"));
				tvLogin.setPaintFlags(tvLogin.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
				tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				for (int i = 0; i < timezonedata.size(); i++) {
					Log.e(TAG, "::>>i: " + i + "<>" + timezonedata.get(i));
				}
				// Opening the sign-up tab fills the time-format spinner and requests the matching
				// zone list.
				if (Utils.isNetworkAvailable(activity, true, false)) {
					time_zone();
					Log.e(TAG, "time_zone call..>>");
				} else {
					Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
				}
				break;

			case R.id.tvPassword:
				// The dialog is 90% of the screen width: 1080 pixels gives 972.
				int width = getResources().getDisplayMetrics().widthPixels;
				double d = width * 0.9;
				width = (int) d;
				// pDialog is replaced by the forgot-password dialog while that dialog is open, and
				// the dismiss listener puts the login dialog back. forgotPassword and the close
				// button act on pDialog, so they reach the forgot-password dialog, and login later
				// dismisses the restored login dialog.
				final Dialog loginDialog = pDialog;
				pDialog = new Dialog(activity);
				pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						pDialog = loginDialog;
					}
				});
				pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				pDialog.setContentView(R.layout.dialog_forgot_password);
				pDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
				pDialog.show();
				Button btnSubmit = (Button) pDialog.findViewById(R.id.btnSubmit);
				edtEnterEmail = (EditText) pDialog.findViewById(R.id.edtEnterEmail);
				imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);
				btnSubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks in order that the email is non-blank, that it is valid, and that
						// the network is available; only then is the request sent.
						if (!Utils.isEmpty(edtEnterEmail.getText().toString().trim()) && edtEnterEmail.length() > 0) {
							if (Utils.isValidEmail(edtEnterEmail.getText().toString().trim())) {
								if (Utils.isNetworkAvailable(activity, true, false)) {
									forgotPassword();
								} else {
									Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
								}
							} else {
								Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_valid_email));
							}
						} else {
							Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_email));
						}
					}
				});
				imgClose.setOnClickListener(new View.OnClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onClick(View v) {
						pDialog.cancel();
					}
				});
				break;

			case R.id.btnLogin:
				// Checks in order that the email is present, that it is valid, that a password is
				// present, and that the network is available, and shows the alert for the first
				// check that fails.
				if (!Utils.isEmpty(edtLoginEmail.getText().toString().trim()) && edtLoginEmail.length() > 0) {
					if (Utils.isValidEmail(edtLoginEmail.getText().toString().trim())) {
						if (!Utils.isEmpty(edtLoginPassword.getText().toString().trim()) && edtLoginPassword.length() > 0) {
							if (Utils.isNetworkAvailable(activity, true, false)) {
								login();
							} else {
								Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
							}
						} else {
							Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_password));
						}
					} else {
						Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_valid_email));
					}
				} else {
					Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_email));
				}
				break;

			case R.id.btnRegister:
				if (!Utils.isEmpty(edtFirstName.getText().toString().trim()) && edtFirstName.length() > 0) {
					if (!Utils.isEmpty(edtLastName.getText().toString().trim()) && edtLastName.length() > 0) {
						if (!Utils.isEmpty(edtEmail.getText().toString().trim()) && edtEmail.length() > 0) {
							if (Utils.isValidEmail(edtEmail.getText().toString().trim())) {
								if (!Utils.isEmpty(edtPassword.getText().toString().trim()) && edtPassword.length() > 0) {
									// The match check uses the untrimmed text, while the length
									// check and register() use the trimmed password. "Empty" is
									// tested after trimming.
									if (edtPassword.getText().toString().trim().length() < 6) {
										Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_password_length));
									} else {
										if (!Utils.isEmpty(edtConfirmPassword.getText().toString().trim()) && edtConfirmPassword.length() > 0) {
											if (edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
												// These texts must match the placeholders that
												// time_zone and time_zone2 insert at index 0.
												// Registration is blocked while a placeholder is
												// still selected.
												if (spTZ.getSelectedItem().toString().equals("Select Time Format")) {
													Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_time_format));
												} else if (spList.getSelectedItem().toString().equals("Select Time Zone")) {
													Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_timeZone));
												} else {
													if (Utils.isNetworkAvailable(activity, true, false)) {
														register();
													} else {
														Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
													}
												}
											} else {
												Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_pass_not_match));
											}
										} else {
											Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_confirm_pass));
										}
									}
								} else {
									Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_password));
								}
							} else {
								Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_valid_email));
							}
						} else {
							Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_email));
						}
					} else {
						Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_last_name));
					}
				} else {
					Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_first_name));
				}
				break;

			case R.id.imgClose:
				pDialog.dismiss();
				break;

			// Each icon pair swaps visibility so that one icon of the pair shows at a time:
			// NotVisible reveals the text and Visible masks it again.
			case R.id.ivPassNotVisible:
				edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				ivPassVisible.setVisibility(View.VISIBLE);
				ivPassNotVisible.setVisibility(View.GONE);
				break;

			case R.id.ivPassVisible:
				edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				ivPassNotVisible.setVisibility(View.VISIBLE);
				ivPassVisible.setVisibility(View.GONE);
				break;

			case R.id.ivCnfPassNotVisible:
				edtConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				ivCnfPassVisible.setVisibility(View.VISIBLE);
				ivCnfPassNotVisible.setVisibility(View.GONE);
				break;

			case R.id.ivCnfPassVisible:
				edtConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				ivCnfPassNotVisible.setVisibility(View.VISIBLE);
				ivCnfPassVisible.setVisibility(View.GONE);
				break;
			case R.id.ivBack:
				Log.e(TAG, "back finish");
				showDialogToDeleteTempPdf();
				break;
		}
	}
	/**
	 * Replaces the static timezonedata list with the list from BaseActivity.gettimeformat;
	 * time_zone later builds spTZ's adapter from it.
	 */
	private void getDataOfTimeZone() {
		BaseActivity baseActivity = new BaseActivity();
		timezonedata = baseActivity.gettimeformat(activity);
		Log.e(TAG, "::>>size:" + timezonedata.size());
	}

	/**
	 * Asks for confirmation, worded as an update when draft_id is set. Yes calls draftUpload when
	 * the network is available.
	 */
	private void showDialogforDraftSave() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.app_name));
		String message = ApplicationHelper.isStringValid(draft_id) ? "Are you sure, you want to update this letter as a draft?" : "Are you sure, you want to save this letter as a draft?";
		builder.setMessage(message);
		builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (Utils.isNetworkAvailable(activity, true, false)) {
					draftUpload();

				} else {
					Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
				}
			}
		});
		builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Posts the user, template, title and JSON to the update endpoint when draft_id is set, and to
	 * the create endpoint otherwise. The reply's draft_id starts the upload task in draft mode,
	 * which then deletes the temp record. If an upload task is still running, no new one starts
	 * and the reply goes unused. A non-numeric draft_id is only logged.
	 */
	private void draftUpload() {
		String url = "";
		if (ApplicationHelper.isStringValid(draft_id)) {
			ShowProgressDialog(activity, getString(R.string.update_draft));
			url = "https://api.service.example/webservice_new/draft_update.php";
		} else {
			ShowProgressDialog(activity, getString(R.string.saving_as_draft));
			url = "https://api.service.example/webservice_new/template_data.php";
		}
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// response
						Log.e("!_@@ draftUpload Resp:>", "" + response);
						hideProgressDialog();
						try {
							JSONObject respJsonObj = new JSONObject(response);

							boolean error = respJsonObj.getBoolean(Constants.ERROR);
							String errorMsg = respJsonObj.getString(Constants.ERROR_MSG);

							// On an error flag, the server's message is shown.
							if (!error) {
								//Get the saved draft id
								int draftId = Integer.parseInt(respJsonObj.getString("draft_id"));
								Log.e(TAG, ":::>>>>draft_id: "+draftId);
								//Now start upload images async task if avail
								if (asyncUploadTempLetterAttachments == null || asyncUploadTempLetterAttachments.getStatus() == AsyncTask.Status.FINISHED) {
									asyncUploadTempLetterAttachments = new AsyncUploadTempLetterAttachments(
											activity,
											draftId,
											str_json_data,
											"from_draft_to_save");
									asyncUploadTempLetterAttachments.execute();
								}

							} else {
								Utils.showAlert(activity, getString(R.string.app_name), errorMsg);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Log.e("error..", ": " + ex);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("Errorlist", String.valueOf(error));
						hideProgressDialog();
						// When the request fails, the alert shown depends on whether this was an
						// update or a new draft.
						if(ApplicationHelper.isStringValid(draft_id))
							Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_draft_update_fail));
						else
							Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_draft_save_fail));
					}
				}
		) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("user_id", Preferences.getUserId());
				params.put("template_id", template_id);
				// The title is read when Volley builds the body, so it is the text at send time.
				params.put("letter_name", edtTitle.getText().toString());
				params.put("data_json", str_json_data);
				if (ApplicationHelper.isStringValid(draft_id)) {
					params.put("draft_id", draft_id);
				}
				Log.e("!_@@ Parms :", "" + params);
				return params;
			}
		};

		RequestQueue requestQueue = getSharedRequestQueue();
		requestQueue.getCache().clear();
		int socketTimeout = 60000;//1 minute
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		postRequest.setRetryPolicy(policy);
		requestQueue.add(postRequest);
	}

	/**
	 * OK opens the login/sign-up dialog; Cancel only closes the prompt.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("You must log in to continue.Are you sure you want to login?");
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				showDialogForNullUser();
			}
		});

		builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Same prompt as showDialog(): OK opens the login/sign-up dialog and Cancel only closes the
	 * prompt.
	 */
	public void showDialogforNoUser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("You must log in to continue. Are you sure you want to login?");
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				showDialogForNullUser();
			}
		});

		builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Builds the login/sign-up dialog at 90% of the screen width, stores its widgets in fields,
	 * opens it on the login tab, and routes their clicks to onClick. It also records the device
	 * time zone in two forms and sets spinner listeners, so that choosing a time format reloads
	 * the zone list.
	 */
	private void showDialogForNullUser() {
		double ind;
		int width = getResources().getDisplayMetrics().widthPixels;
		ind = width * 0.9;
		width = (int) ind;
		pDialog = new Dialog(activity);
		pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pDialog.setContentView(R.layout.dialog_login_signup);
		pDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		pDialog.show();

		imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);
		btnLogin = (Button) pDialog.findViewById(R.id.btnLogin);
		btnRegister = (Button) pDialog.findViewById(R.id.btnRegister);
		tvLogin = (TextView) pDialog.findViewById(R.id.tvLogin);
		tvSignUp = (TextView) pDialog.findViewById(R.id.tvSignUp);
		tvPassword = (TextView) pDialog.findViewById(R.id.tvPassword);
		spTZ = (Spinner) pDialog.findViewById(R.id.spTZ);
		spList = (Spinner) pDialog.findViewById(R.id.spList);
		ivPassVisible = (ImageView) pDialog.findViewById(R.id.ivPassVisible);
		ivPassNotVisible = (ImageView) pDialog.findViewById(R.id.ivPassNotVisible);
		ivCnfPassVisible = (ImageView) pDialog.findViewById(R.id.ivCnfPassVisible);
		ivCnfPassNotVisible = (ImageView) pDialog.findViewById(R.id.ivCnfPassNotVisible);
		edtLoginEmail = (EditText) pDialog.findViewById(R.id.edtLoginEmail);
		edtLoginPassword = (EditText) pDialog.findViewById(R.id.edtLoginPassword);
		edtFirstName = (EditText) pDialog.findViewById(R.id.edtFirstName);
		edtLastName = (EditText) pDialog.findViewById(R.id.edtLastName);
		edtEmail = (EditText) pDialog.findViewById(R.id.edtEmail);
		edtPassword = (EditText) pDialog.findViewById(R.id.edtPassword);
		edtConfirmPassword = (EditText) pDialog.findViewById(R.id.edtConfirmPassword);
		llLogin = (LinearLayout) pDialog.findViewById(R.id.llLogin);
		llRegister = (LinearLayout) pDialog.findViewById(R.id.llRegister);
		chkRemember = (CheckBox) pDialog.findViewById(R.id.chkRemember);


		llLogin.setVisibility(View.VISIBLE);
		llRegister.setVisibility(View.GONE);
		tvLogin.setTextColor(Color.parseColor("#ee8f22"));
		tvSignUp.setTextColor(Color.parseColor("#706e6e"));
		tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
		tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		tvLogin.setOnClickListener(this);
		tvSignUp.setOnClickListener(this);
		tvPassword.setOnClickListener(this);
		imgClose.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		ivPassVisible.setOnClickListener(this);
		ivPassNotVisible.setOnClickListener(this);
		ivCnfPassVisible.setOnClickListener(this);
		ivCnfPassNotVisible.setOnClickListener(this);

		// The preference is written on every toggle. isRemember is kept for login, which writes
		// the preference again after a successful login.
		chkRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				String flag = null;
				if (b) {
					isRemember = true;
					flag = "1";

				} else {
					isRemember = false;
					flag = null;
				}
				Preferences.setRememberMe(flag);
			}
		});
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				pDialog.cancel();
			}
		});
		TimeZone defaulttz = TimeZone.getDefault();
		Log.e(TAG, "defaulttz::>> " + defaulttz);
		Log.e(TAG, "defaulttz TimeZone::>>   " + defaulttz.getDisplayName(false, TimeZone.SHORT) + " defaulttz Timezone id ::>> " + defaulttz.getID());
		Log.e(TAG, "::>>>>> defaulttz timezone: " + TimeZone.getDefault().getDisplayName() + "\n" + TimeZone.getDefault().getID() + "\n" + TimeZone.getDefault().getDSTSavings() + "\n" + "" + TimeZone.getDefault().getRawOffset() + "\n" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
		// Built as the full display name followed by the short name in parentheses. time_zone
		// compares it to timezonedata entries with all spaces removed.
		default_timezone_abbr = TimeZone.getDefault().getDisplayName() + " (" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ")";
		// The trimmed zone ID is what the server's zone list is matched against.
		default_timezone = TimeZone.getDefault().getID().trim();
		Log.e(TAG, "default_timezone_abbr TimeZone::>>   " + default_timezone_abbr);
		Log.e(TAG, "default_timezone TimeZone::>>   " + default_timezone);

		// Any time-format selection, including the placeholder, calls time_zone2 with the selected
		// text.
		spTZ.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				try {
					timezone_abbr2 = spTZ.getSelectedItem().toString();
					Log.e(TAG, "tz timezone_abbre_name >>>> " + timezone_abbr2);
					int s = countrydata.size();
					if (Utils.isNetworkAvailable(activity, true, false)) {
						time_zone2(timezone_abbr2);
						Log.e(TAG, "time_zone call..>>");
					} else {
						Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
					}
					((TextView) view).setTextColor(getResources().getColor(R.color.color_dark_grey));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		// When a zone item is reported, the device zone is selected once per list load.
		// setSelection fires this listener again, and isZonePreselected stops both the loop and
		// the repeat.
		spList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				try {
					timezone_abbr2 = spTZ.getSelectedItem().toString();
					Log.e(TAG, "tz timezone_abbre_name >>>> " + timezone_abbr2);
					((TextView) view).setTextColor(getResources().getColor(R.color.color_dark_grey));
					for (int j = 0; !isZonePreselected && j < countrydata.size(); j++) {
						if (countrydata.get(j).trim().equals(default_timezone.trim())) {
							Log.e(TAG," countrydata for loop::>> " + default_timezone);
							spList.setSelection(j);
							isZonePreselected = true;
							Log.e(TAG, "spinner selected ::>> " + spList.isSelected());
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	/**
	 * Shows the sign-up result and, on OK, switches the dialog back to the login tab so that the
	 * new user can log in.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(msg);
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				llLogin.setVisibility(View.VISIBLE);
				llRegister.setVisibility(View.GONE);
				tvLogin.setTextColor(Color.parseColor("#ee8f22"));
				tvSignUp.setTextColor(Color.parseColor("#706e6e"));
				tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
				tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Posts the trimmed email and password with device details. On success it stores the user id,
	 * the email and, when present, the printer-admin flag, applies remember-me and closes the
	 * dialog. A flag of "1" just finishes this activity; any other value opens SetProfileActivity
	 * first. Replies that cannot be parsed and failed requests show the same network alert.
	 */
	private void login() {
		ShowProgressDialog(activity, getString(R.string.please_wait));
		StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.service.example/webservice_new/login.php",
				new Response.Listener<String>() {
					String error_msg;

					@Override
					public void onResponse(String response) {
						// response
						Log.e("!_@@ Login Resp:>", "" + response);
						hideProgressDialog();
						try {
							JSONObject respJsonObj = new JSONObject(response);

							boolean error = respJsonObj.getBoolean(Constants.ERROR);
							error_msg = respJsonObj.getString(Constants.ERROR_MSG);

							if (!error) {
								// Only the first element of data is read; an empty array throws
								// and leads to the network alert.
								JSONObject jResults = respJsonObj.getJSONArray("data").getJSONObject(0);
								String r_id = jResults.getString("r_id");
								String email_id = jResults.getString("email_id");
								String flag = jResults.getString("flag");
								String is_printer_admin = null;
								if (jResults.has("is_printer_admin")) {
									is_printer_admin = jResults.getString("is_printer_admin");
									Preferences.setIsPrinterAdmin(is_printer_admin);
								}
								Preferences.setUserId(r_id);
								Preferences.setUseremail(email_id);
								if (isRemember) {
									Log.e(TAG, "::>>>Checked");
									Preferences.setRememberMe("1");
								} else {
									Log.e(TAG, "::>>>Not Checked");
									Preferences.setRememberMe(null);
								}
								// pDialog is the login dialog here, because the forgot-password
								// dialog restores it on dismiss.
								pDialog.dismiss();
								if (flag.equals("1")) {
									Preferences.setProfileSetup("1");
									finish();
								} else {
									Intent in = new Intent(activity, SetProfileActivity.class);
									in.putExtra("from_screen", "way_to_skip_to_finish");
									in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(in);
									finish();
								}
							} else {
								error_msg = respJsonObj.getString(Constants.ERROR_MSG);
								Utils.showAlert(activity, getString(R.string.app_name), error_msg);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
							Log.e("error..", ": " + ex);
							Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("Errorlist", String.valueOf(error));
						hideProgressDialog();
						Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
					}
				}
		) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("email_id", edtLoginEmail.getText().toString().trim());
				params.put("password", edtLoginPassword.getText().toString().trim());
				params.put("device_config", ApplicationHelper.getDevice_Config(activity));
				params.put("live_user", "1");
				params.put("device_type", "Android");

				// Only the parameter names are logged, which keeps the email and password out of
				// the log.
				Log.e("!_@@ Parms :", "" + params.keySet());
				return params;
			}
		};
		RequestQueue requestQueue = getSharedRequestQueue();
		requestQueue.getCache().clear();
		int socketTimeout = 60000;//1 minute
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		postRequest.setRetryPolicy(policy);
		requestQueue.add(postRequest);
	}

	/**
	 * Posts the sign-up form with the trimmed password and both spinner selections. getString on
	 * the error value gives "false" both for a JSON false and for the string "false", so either
	 * counts as success, and the server's message is then shown through showDialog.
	 */
	private void register() {
		ShowProgressDialog(activity, getString(R.string.please_wait));
		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				"https://api.service.example/webservice_new/signup.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// response
						Log.e("!_@@ SignUp Resp:>", "" + response);
						hideProgressDialog();
						try {
							JSONObject respJsonObj = new JSONObject(response);

							String error = respJsonObj.getString(Constants.ERROR);
							String errorMsg = respJsonObj.getString(Constants.ERROR_MSG);

							if (error.equals("false")) {
								showDialog(errorMsg);
							} else {
								Utils.showAlert(activity, getString(R.string.app_name), errorMsg);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Log.e("error..", ": " + ex);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("Errorlist", String.valueOf(error));
						hideProgressDialog();
						Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
					}
				}
		) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Both spinners are read when Volley builds the body. register is reached only
				// after onClick has rejected the placeholder items.
				String zone = spList.getSelectedItem().toString();
				timezone_abbr2 = spTZ.getSelectedItem().toString();
				Log.e(TAG, "signup click timezone_abbr2 ::>>  " + timezone_abbr2);
				Log.e(TAG, "signup click timezone ::>>  " + zone);
				params.put("first_name", edtFirstName.getText().toString().trim());
				params.put("last_name", edtLastName.getText().toString().trim());
				params.put("email_id", edtEmail.getText().toString().trim());
				params.put("password", edtPassword.getText().toString().trim());
				params.put("timezone_abbre_name", timezone_abbr2);
				params.put("timezone", zone);
				Log.e("!_@@ Parms :", "" + params.keySet());
				return params;
			}
		};

		RequestQueue requestQueue = getSharedRequestQueue();
		requestQueue.getCache().clear();
		int socketTimeout = 60000;//1 minute
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		postRequest.setRetryPolicy(policy);
		requestQueue.add(postRequest);
	}

	/**
	 * Posts the address from edtEnterEmail. On success the message in data[0] is shown as a toast
	 * and pDialog, which is the forgot-password dialog at this point, is dismissed. An empty
	 * message shows a fixed toast and keeps the dialog open; missing keys throw and are only
	 * logged.
	 */
	private void forgotPassword() {
		ShowProgressDialog(activity, getString(R.string.please_wait));
		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				"https://api.service.example/webservice_new/forgot_password.php",
				new Response.Listener<String>() {
					@SuppressLint("LongLogTag")
					@Override
					public void onResponse(String response) {


						// response
						Log.e("!_@@ Forgot Password Resp:>", "" + response);
						hideProgressDialog();
						try {
							JSONObject respJsonObj = new JSONObject(response);

							boolean error = respJsonObj.getBoolean(Constants.ERROR);
							String error_msg = respJsonObj.getString(Constants.ERROR_MSG);

							if (!error) {
								JSONArray jData = respJsonObj.getJSONArray("data");
								if (jData.length() > 0) {
									JSONObject jSubData = jData.getJSONObject(0);
									if (jSubData != null) {
										//Check for message not valid
										String message = jSubData.getString("message");
										if (!TextUtils.isEmpty(message)) {
											ApplicationHelper.showToast(activity, message);
											pDialog.dismiss();
										} else {
											//Message key not found
											Log.e(TAG, "onPostExecute() message not found ");
											ApplicationHelper.showToast(activity, "message not found");
										}
									}
								}
							} else {
								Log.e(TAG, "onPostExecute() error_message " + error_msg);
								ApplicationHelper.showToast(activity, error_msg);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
							Log.e("error..", ": " + ex);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("Errorlist", String.valueOf(error));
						hideProgressDialog();
						Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
					}
				}
		) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("email_id", edtEnterEmail.getText().toString().trim());

				Log.e("!_@@ Parms :", "" + params);
				return params;
			}
		};

		RequestQueue requestQueue = getSharedRequestQueue();
		requestQueue.getCache().clear();
		int socketTimeout = 60000;//1 minute
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		postRequest.setRetryPolicy(policy);
		requestQueue.add(postRequest);
	}

	/**
	 * Fills spTZ from timezonedata and selects the entry that equals the device zone text once all
	 * spaces are removed; "Foo Time (FT)" matches "FooTime(FT)". Without a match, the placeholder
	 * is inserted at index 0, but only if it is not already there, because the static list
	 * survives repeated calls. It then requests the zone list for timezone_abbr2.
	 */
	private void time_zone() {
		spinnerAdapter = new ArrayAdapter(activity, R.layout.spinner_item, timezonedata);
		spTZ.setAdapter(spinnerAdapter);

		boolean isSet = false;
		for (int i = 0; i < timezonedata.size(); i++) {
			String localst = timezonedata.get(i).replace(" ", "");
			// Removing the spaces rewrites default_timezone_abbr itself, so later calls compare
			// text that is already stripped.
			default_timezone_abbr = default_timezone_abbr.replace(" ", "");
			Log.e(TAG, "::>>>>input: " + localst + "<>" + default_timezone_abbr);
			if (localst.equals(default_timezone_abbr.trim())) {
				Log.e(TAG, ":::>>>if enter");
				spTZ.setSelection(i);
				isSet = true;
			}
		}
		if (!isSet && !timezonedata.contains("Select Time Format")) {
			timezonedata.add(0, "Select Time Format");
			spinnerAdapter = new ArrayAdapter(activity, R.layout.spinner_item, timezonedata);
			spTZ.setAdapter(spinnerAdapter);
		}
		int s = countrydata.size();
		if (Utils.isNetworkAvailable(activity, true, false)) {
			// timezone_abbr2 is whatever spTZ last reported and can still be null on the first
			// call. The spTZ listener sends its own request when it reports a selection.
			time_zone2(timezone_abbr2);
			Log.e(TAG, "time_zone call..>>");
		} else {
			Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
		}
	}

	/**
	 * Loads the zone names for the given time format into countrydata and spList. A null data
	 * field leaves only the placeholder. Otherwise the device zone is selected if it is in the
	 * list, and the placeholder is inserted at index 0 if it is not. A server error flag shows its
	 * message, and parse errors go to Crashlytics.
	 */
	private void time_zone2(final String zone) {
		Log.e(TAG, "time_zone call inn..>>");
		// The list is emptied before the request is sent, so it stays empty until a response
		// arrives. On a network error it stays empty, because that branch only logs. The zone
		// spinner is told, so that it shows the empty list.
		countrydata.clear();
		isZonePreselected = false;
		if (spList.getAdapter() != null) ((ArrayAdapter) spList.getAdapter()).notifyDataSetChanged();
		StringRequest postRequest3 = new StringRequest(Request.Method.POST,
				"https://api.service.example/webservice_new/timezone_list.php",
				new com.android.volley.Response.Listener<String>() {
					String error_msg;

					@Override
					public void onResponse(String response) {
						// response
						Log.e(TAG, "!_@@ TIMEZONE_LIST2 Resp:>" + response);
						try {
							JSONObject respJsonObj = new JSONObject(response);

							boolean error = respJsonObj.getBoolean("error");
							if (!error) {
								// isNull is true both for a missing key and for a JSON null value.
								if (respJsonObj.isNull("data")) {
									countrydata.add(0, "Select Time Zone");
									if (activity == null)
										return;
									spinnerAdapter = new ArrayAdapter(activity, R.layout.spinner_item, countrydata);
									spList.setAdapter(spinnerAdapter);
									return;
								}
								JSONArray jPatients = respJsonObj.getJSONArray("data");
								// Clearing again drops any entries added by another response since
								// this request was sent, so each response rebuilds the list on its
								// own.
								countrydata.clear();
								for (int i = 0; i < jPatients.length(); i++) {
									JSONObject jTemplate = jPatients.getJSONObject(i);

									String country = jTemplate.getString("country");
									countrydata.add(country);
									Log.e(TAG, "timezonedata country::>> " + country);
									// The adapter is rebuilt for every item. Only the last one
									// matters, and it is replaced again below.
									spinnerAdapter = new ArrayAdapter(activity, R.layout.spinner_item, countrydata);
									spList.setAdapter(spinnerAdapter);
								}
								boolean isSet = false;
								for (int i = 0; i < countrydata.size(); i++) {
									if (countrydata.get(i).trim().equals(default_timezone.trim())) {
										Log.e(TAG," countrydata for loop::>> " + default_timezone);
										spList.setSelection(i);
										Log.e(TAG, "spinner selected ::>> " + spList.isSelected());
										isSet = true;
									}
								}
								// Unlike in time_zone, this insert has no duplicate check.
								// countrydata was cleared above, so at most one placeholder is
								// added.
								if (!isSet) {
									Log.e(TAG, " isEntered for::>> ");
									countrydata.add(0, "Select Time Zone");
									spinnerAdapter = new ArrayAdapter(activity, R.layout.spinner_item, countrydata);
									spList.setAdapter(spinnerAdapter);
								}
								if (activity == null)
									return;
								Log.e(TAG," getActivity if ::>> ");
								// This final adapter replaces the one on which the selection above
								// was made. The spList listener repeats the device-zone match when
								// it reports a selection.
								spinnerAdapter = new ArrayAdapter(activity, R.layout.spinner_item, countrydata);
								spList.setAdapter(spinnerAdapter);
							} else {
								error_msg = respJsonObj.getString(Constants.ERROR_MSG);
								Utils.showAlert(activity, getString(R.string.app_name), error_msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Crashlytics.logException(e);
						}
					}
				},
				new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// error
						Log.e(TAG, "Errorlist" + error);
					}
				}
		) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The time-format text is sent as timezone_abbre_name.
				params.put("timezone_abbre_name", zone);
				Log.e(TAG, "::::>>>email " + zone);
				return params;
			}
		};
		RequestQueue requestQueue3 = getSharedRequestQueue();
		requestQueue3.getCache().clear();
		int socketTimeout3 = 60000;//1 minute
		RetryPolicy policy3 = new DefaultRetryPolicy(socketTimeout3, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		postRequest3.setRetryPolicy(policy3);
		requestQueue3.add(postRequest3);
	}
}
