/*
 * Lets the user choose instant or scheduled sending for a letter, then sends post letters on to
 * payment and email letters on to the home screen. onCreate copies intent extras into fields, and
 * which extras it reads depends on the from_screen source and on via_type. It then shows
 * InstantFragment in linearSending, and the tab clicks swap that fragment for InstantFragment or
 * ScheduleFragment. The payment button takes the first non-null Preferences sending slot and reads
 * the chosen data from the fragment in linearInstant or linearSchedule. It then starts a Volley
 * price request (getPdfPrice or getUnknownCharge) or calls goToSubscriptionList. For an uploaded
 * PDF sent by email, onCreate also starts a background multipart upload of the file.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.fragment.InstantByEmailFragment;
import com.dorvolor.lettrix.fragment.InstantByPostFragment;
import com.dorvolor.lettrix.fragment.InstantFragment;
import com.dorvolor.lettrix.fragment.ScheduleByEmailFragment;
import com.dorvolor.lettrix.fragment.ScheduleByPostFragment;
import com.dorvolor.lettrix.fragment.ScheduleFragment;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * A single click handler serves the seven views registered in findViews and tells them apart by
 * view id.
 */
public class SendingOptionsActivity extends AppCompatActivity implements View.OnClickListener {
   private ImageView ivBack, ivSwitchRight, ivSwitchLeft, ivrightIndicator, ivleftIndicator, ivHome;
   private Button btnPayment;
   private TextView tvSendingOptions, tvInstant, tvSchedule, tvViaType;
   /**
    * Set only in onCreate from intent extras, except pagecount, which getPdfPrice overwrites with
    * the page count the server reports. Which of these are filled depends on from_screen and
    * via_type, and the rest stay null.
    */
   private String letter_name, jsonStr, path_to_upload_file, pagecount, stamp, country, city;
   private String str_json_data, template_id, id_avail, draft_id, temp_id, template_title, attachmentArray;
   /**
    * Tag for most log lines here; the nested upload task logs under its own tag.
    */
   private static final String TAG = "SendingOptionsActivity";
   /**
    * Assigned in onCreate before any click or request. It is the context for intents and dialogs
    * here.
    */
   private Activity activity;
   /**
    * price comes from a successful price response. mode_type is "instant" or "schedule", set by
    * the payment button or read back from the intent when from_screen is "Home".
    */
   private String price, mode_type;
   /**
    * Scheduled date as returned by a schedule fragment, where 0 means no date was picked. It is
    * forwarded as the "schedule" extra in both the payment and the home intents.
    */
   private long date;
   /**
    * flow and Previous_From are read only when from_screen is "Home". A valid Previous_From
    * replaces from_screen in goToSubscriptionList.
    */
   private String via_type, from_screen, flow, Previous_From;
   /**
    * Written by sendFileToServerHttp3 with the current time in milliseconds. It is the source of
    * the upload's timestamp part.
    */
   private long schedule_date;
   /**
    * Email recipients returned by the email fragments as a string. While it is null, the email
    * branches do not navigate.
    */
   private String emailJsonAry;

   /**
    * State of the schedule fragment's reminder radio. The payment click turns it into
    * want_reminder "1" or "0".
    */
   private boolean rbstate;
   /**
    * Starts as "0", so instant sends carry "0". The Home branch of onCreate replaces it with the
    * intent's value.
    */
   private String want_reminder = "0";
   /**
    * Number of recipient addresses, sent as address_count_total in both price requests. It stays 0
    * when the extra is absent.
    */
   private int address_size = 0;
   /**
    * Holds the one upload task, so onCreate can check whether a previous run is still active
    * before starting another.
    */
   private AsyncUploadLetterAttachments asyncUploadLetterAttachments;

   @SuppressLint("ResourceAsColor")
   private void findViews() {
      ivBack = findViewById(R.id.ivBack);
      ivHome = findViewById(R.id.ivHome);
      tvSendingOptions = findViewById(R.id.tvSendingOptions);
      tvInstant = findViewById(R.id.tvInstant);
      tvSchedule = findViewById(R.id.tvSchedule);
      ivleftIndicator = findViewById(R.id.ivleftIndicator);
      ivrightIndicator = findViewById(R.id.ivrightIndicator);
      ivSwitchRight = findViewById(R.id.ivSwitchRight);
      ivSwitchLeft = findViewById(R.id.ivSwitchLeft);
      btnPayment = findViewById(R.id.btnPayment);
      FrameLayout linearSending = findViewById(R.id.linearSending);
      tvViaType = findViewById(R.id.tvViaType);


      tvInstant.setOnClickListener(this);
      tvSchedule.setOnClickListener(this);
      ivBack.setOnClickListener(this);
      ivHome.setOnClickListener(this);
      btnPayment.setOnClickListener(this);
      ivSwitchLeft.setOnClickListener(this);
      ivSwitchRight.setOnClickListener(this);

      tvInstant.setPaintFlags(tvInstant.getPaintFlags());
      ivleftIndicator.setVisibility(View.VISIBLE);
      ivrightIndicator.setVisibility(View.INVISIBLE);
      Log.e("SendingOptionsFrag", "::>>>INstafrag one");
      tvInstant.setPaintFlags(tvInstant.getPaintFlags());
      tvInstant.setTextColor(getResources().getColor(R.color.color_dark_grey));
      tvSchedule.setTextColor(getResources().getColor(R.color.color_light_grey));
      // The AND tests only the underline bit, and AND with its complement clears just that bit,
      // keeping every other paint flag.
      if ((tvSchedule.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0) {
         tvSchedule.setPaintFlags(tvSchedule.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
      }
   }

   @Override
   @SuppressLint("ResourceAsColor")
   public void onClick(View view) {
      // Each tab can be chosen two ways, by its label or by its switch arrow, and both paths call
      // the same method.
      switch (view.getId()) {
         case R.id.tvInstant:
         case R.id.ivSwitchLeft:
            instant();
            break;
         case R.id.tvSchedule:
         case R.id.ivSwitchRight:
            schedule();
            break;

         case R.id.btnPayment:
            // The Preferences slots are tested in a fixed order: instant by post, instant by
            // email, schedule by post, schedule by email. Only the first non-null slot is handled.
            // Post branches then pick the price request by source: composed letters use
            // getPdfPrice and uploaded PDFs (AddressActivity) use getUnknownCharge. Any other
            // from_screen, such as "Home", sends no request.
            if (Preferences.getInstantbypost() != null) {
               // The fragment found in linearInstant is cast to the by-post type, so this branch
               // expects that fragment to be the one hosted there when the post slot is set.
               InstantByPostFragment instantByPostFragment = ((InstantByPostFragment) ((InstantByPostFragment) getSupportFragmentManager().findFragmentById(R.id.linearInstant)));
               instantByPostFragment.instantPost();
               mode_type = "instant";
               if (Utils.isNetworkAvailable(activity, true,false)) {
                  if (from_screen.equals("TypeLetter") || from_screen.equals("PostCardActivity") || from_screen.equals("BusinessLetter") || from_screen.equals("GreetingCard")) {
                     getPdfPrice();
                  } else if (from_screen.equals("AddressActivity")) {
                     getUnknownCharge();
                  }
               } else {
                  Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
               }
            } else if (Preferences.getInstantbyemail() != null) {
               // Any exception in this branch, including a failed fragment cast, is only printed,
               // and the click then does nothing visible.
               try {
                  InstantByEmailFragment instantByEmailFragment = ((InstantByEmailFragment) ((InstantByEmailFragment) getSupportFragmentManager().findFragmentById(R.id.linearInstant)));
                  emailJsonAry = instantByEmailFragment.bymail();
                  Log.e(TAG, "emailJsonAry:   "+ emailJsonAry);
                  mode_type = "instant";

                  // A null recipient string only logs, so the user stays on this screen.
                  if (emailJsonAry != null) {
                     goToSubscriptionList();
                  }
                  else {
                     Log.e(TAG , "::>>>emailJsonAry: "+emailJsonAry);
                  }
                  Log.e(TAG, "goToSubscriptionList else if");
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else if (Preferences.getSchedulebypost() != null) {
               // The schedule-by-post fragment supplies both the chosen date and the reminder
               // radio state.
               ScheduleByPostFragment scheduleByPostFragment = ((ScheduleByPostFragment) ((ScheduleByPostFragment) getSupportFragmentManager().findFragmentById(R.id.linearSchedule)));
               date = scheduleByPostFragment.schedulePost();
               rbstate = scheduleByPostFragment.schedulePostRadio();
               Log.e(TAG,"::>>>date "+date+rbstate);
               mode_type = "schedule";
               // The boolean is turned into the "1"/"0" string that the payment intent carries.
               if (rbstate ) {
                  want_reminder = "1";
               }else {
                  want_reminder="0";
               }
               // A date of 0 means none was picked, so the user sees an alert and no network check
               // or price request happens.
               if (date==0){
                  Utils.showAlert(activity, getString(R.string.app_name), "Please Select Date!!!");
               }else {
                  if (Utils.isNetworkAvailable(activity, true,false)) {
                     if (from_screen.equals("TypeLetter") || from_screen.equals("PostCardActivity") || from_screen.equals("BusinessLetter") || from_screen.equals("GreetingCard")) {
                        getPdfPrice();
                     } else if (from_screen.equals("AddressActivity")) {
                        getUnknownCharge();
                     }
                  } else {
                     Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                  }
               }
            } else if (Preferences.getSchedulebyemail() != null) {
               try {
                  // Reads date, reminder state and recipients from the fragment in linearSchedule.
                  // As in the instant email branch, exceptions are only printed.
                  ScheduleByEmailFragment scheduleByEmailFragment = (ScheduleByEmailFragment) getSupportFragmentManager().findFragmentById(R.id.linearSchedule);
                  date = scheduleByEmailFragment.schedulePost();
                  rbstate = scheduleByEmailFragment.schedulePostRadio();
                  emailJsonAry = scheduleByEmailFragment.scheduleByemail();
                  mode_type = "schedule";
                  if (rbstate) {
                     want_reminder = "1";
                  }
                  else {
                     want_reminder="0";
                  }
                  Log.e(TAG, ":::>>>>date:::::  " + date + "rbstate::::  " + rbstate);

                  // Both recipients and a date are needed. With recipients but date 0 the user
                  // sees the date alert, and with null recipients the outcome is only a log line,
                  // whatever the date.
                  if (emailJsonAry != null && date!=0) {
                     Log.e(TAG, ":::>>>>date:::::  " + date + "rbstate::::  " + rbstate);
                     goToSubscriptionList();
                  }
                  else if(emailJsonAry == null){
                     Log.e(TAG , "::>>>emailJsonAry: "+emailJsonAry);
                  }
                  else {
                     Utils.showAlert(activity, getString(R.string.app_name), "Please Select Date!!!");
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            break;

         case R.id.ivBack:
            // An uploaded PDF sent by post reopens the address screen with CLEAR_TOP before
            // finishing; the other flows only finish, back to their preview.
            if (!via_type.equals("email") && from_screen.equals("AddressActivity")) {
               Intent intent = new Intent(activity, AddressesActivity.class);
               intent.putExtra("from_screen", "SendingOpt");
               intent.putExtra("letter_name", letter_name);
               intent.putExtra("path_to_upload_file", path_to_upload_file);
               intent.putExtra("pagecount", pagecount);
               intent.putExtra("template_id", template_id);
               intent.putExtra("template_title", template_title);
               intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent);
            }
            finish();
            break;

         case R.id.ivHome:
            // Home does not leave at once; it first asks whether to discard the temporary letter.
            showDialogToDeleteTempPdf();
            break;
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The activity field is set before anything that shows dialogs or builds intents.
      // from_screen must be present, because each branch calls equals on it and a null value would
      // throw.
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_sending_options);
      activity = SendingOptionsActivity.this;
      findViews();
      from_screen = getIntent().getStringExtra("from_screen");
      Log.e(TAG, "::>>>from_screen "+from_screen);
      // Composed letter. The name is read from the "letter_namee" key. id_avail must be non-null,
      // and draft_id is read only when it equals "yes".
      if (from_screen.equals("TypeLetter")) {
         Log.e(TAG, "::::>>>>if enter: " + getIntent().getStringExtra("letter_namee"));
         temp_id = getIntent().getStringExtra("temp_id");
         template_id = getIntent().getStringExtra("template_id");
         template_title = getIntent().getStringExtra("template_title");
         letter_name = getIntent().getStringExtra("letter_namee");
         id_avail = getIntent().getStringExtra("id_avail");
         str_json_data = getIntent().getStringExtra("str_json_data");
         via_type = getIntent().getStringExtra("via_type");
         if (id_avail.equals("yes")){
            draft_id = getIntent().getStringExtra("draft_id");
         }
         // Email sending needs no postal data. Post sending also reads the address count, the
         // recipient JSON, the stamp, country and city.
         if (via_type.equals("email")) {
            Log.e(TAG , "::>>>via_type: "+via_type);
         }
         else {
            Bundle bundle=getIntent().getExtras();
            address_size=bundle.getInt("address_size");
            jsonStr=bundle.getString("recipient");
            stamp=bundle.getString("stamp");
            country = getIntent().getStringExtra("country");
            city = getIntent().getStringExtra("city");
            Log.e(TAG, "::::>>>>>address_size"+address_size+"\nrecepientJson: "+jsonStr);
         }
         Log.e(TAG, ":::>>>>>letter_name:::: " + letter_name);
      }
      else if (from_screen.equals("AddressActivity")) { //from address screen
         Log.e(TAG, "::::>>>>else if enter");
         letter_name = getIntent().getStringExtra("letter_name");
         jsonStr = getIntent().getStringExtra("recipient");
         path_to_upload_file = getIntent().getStringExtra("path_to_upload_file");
         stamp = getIntent().getStringExtra("stamp");
         country = getIntent().getStringExtra("country");
         city = getIntent().getStringExtra("city");
         pagecount = getIntent().getStringExtra("pagecount");
         template_id = getIntent().getStringExtra("template_id");
         template_title = getIntent().getStringExtra("template_title");
         address_size = getIntent().getIntExtra("address_size", 0);
         via_type = getIntent().getStringExtra("via_type");
         // For email the file is uploaded at once in the background. A new task is created only
         // when none exists or the last one has FINISHED, so a running upload is not duplicated.
         if (via_type.equals("email")) {
            if (this.asyncUploadLetterAttachments == null || this.asyncUploadLetterAttachments.getStatus() == AsyncTask.Status.FINISHED) {
               this.asyncUploadLetterAttachments = new AsyncUploadLetterAttachments();
               if (this.asyncUploadLetterAttachments != null) {
                  this.asyncUploadLetterAttachments.execute();
               }
            }
         }
         Log.e(TAG, "::::>>>>address_size "+address_size);
      }
      else if (from_screen.equals("PostCardActivity")) {
         Log.e(TAG, "::::>>>>else if enter postcardactivity");
         letter_name = getIntent().getStringExtra("letter_namee");
         temp_id = getIntent().getStringExtra("temp_id");
         id_avail = getIntent().getStringExtra("id_avail");
         str_json_data = getIntent().getStringExtra("str_json_data");
         via_type = getIntent().getStringExtra("via_type");
         attachmentArray = getIntent().getStringExtra("attachmentArray");
         if (id_avail.equals("yes")){
            draft_id = getIntent().getStringExtra("draft_id");
         }
         if (via_type.equals("email")) {
            template_id = getIntent().getStringExtra("template_id");
            Log.e(TAG, "::>>>via_type: " + via_type);
         }
         else {
            Bundle bundle=getIntent().getExtras();
            address_size=bundle.getInt("address_size");
            jsonStr=getIntent().getStringExtra("recipient");
            stamp=bundle.getString("stamp");
            country = bundle.getString("country");
            city = bundle.getString("city");
            template_id = bundle.getString("template_id");
            template_title = bundle.getString("template_title");
         }
      }
      else if (from_screen.equals("BusinessLetter")) {
         Log.e(TAG, "::::>>>>else if enter BusinessLetter");
         letter_name = getIntent().getStringExtra("letter_namee");
         temp_id = getIntent().getStringExtra("temp_id");
         template_id = getIntent().getStringExtra("template_id");
         template_title = getIntent().getStringExtra("template_title");
         id_avail = getIntent().getStringExtra("id_avail");
         str_json_data = getIntent().getStringExtra("str_json_data");
         via_type = getIntent().getStringExtra("via_type");
         if (id_avail.equals("yes")){
            draft_id = getIntent().getStringExtra("draft_id");
         }
         if (via_type.equals("email")) {
            Log.e(TAG, "::>>>via_type: " + via_type);
         }
         else {
            Bundle bundle=getIntent().getExtras();
            address_size=bundle.getInt("address_size");
            jsonStr=bundle.getString("recipient");
            stamp=bundle.getString("stamp");
            country = bundle.getString("country");
            city = bundle.getString("city");
            Log.e(TAG, "::::>>>>>address_size"+address_size+"\nrecepientJson: "+jsonStr);
         }
      }//BusinessLetter end
      else if (from_screen.equals("GreetingCard")) {
         Log.e(TAG, "::::>>>>else if enter GreetingCard");
         letter_name = getIntent().getStringExtra("letter_namee");
         temp_id = getIntent().getStringExtra("temp_id");
         id_avail = getIntent().getStringExtra("id_avail");
         str_json_data = getIntent().getStringExtra("str_json_data");
         attachmentArray = getIntent().getStringExtra("attachmentArray");
         via_type = getIntent().getStringExtra("via_type");
         if (id_avail.equals("yes")){
            draft_id = getIntent().getStringExtra("draft_id");
         }
         if (via_type.equals("email")) {
            template_id = getIntent().getStringExtra("template_id");
            Log.e(TAG, "::>>>via_type: " + via_type);
         }
         else {
            Bundle bundle=getIntent().getExtras();
            address_size=bundle.getInt("address_size");
            jsonStr=getIntent().getStringExtra("recipient");
            stamp=bundle.getString("stamp");
            country = bundle.getString("country");
            city = bundle.getString("city");
            template_id = bundle.getString("template_id");
            template_title = bundle.getString("template_title");
         }
      }//GreetingCard end
      else if (from_screen.equals("Home")) {
         letter_name = getIntent().getStringExtra("letter_namee");
         stamp = getIntent().getStringExtra("stamp");
         country = getIntent().getStringExtra("country");
         city = getIntent().getStringExtra("city");
         emailJsonAry = getIntent().getStringExtra("emailJsonAry");
         mode_type = getIntent().getStringExtra("mode_type");
         want_reminder = getIntent().getStringExtra("want_reminder");
         date = getIntent().getLongExtra("schedule", 0);
         flow = getIntent().getStringExtra("flow");//with this flow we identified that which screen comes from(which operation perform)
         Previous_From = getIntent().getStringExtra("Previous_From");
         via_type = getIntent().getStringExtra("via_type");

         jsonStr = getIntent().getStringExtra("jsonStr");
         //if flow is upload letter
         if (flow.equals("upload_letter")) {
            path_to_upload_file = getIntent().getStringExtra("path_to_upload_file");
            pagecount = getIntent().getStringExtra("pagecount");
            template_id = getIntent().getStringExtra("template_id");
         }
         //if flow is letter via email
         else if (flow.equals("letter_via_email")) {
            template_id = getIntent().getStringExtra("template_id");
            template_title = getIntent().getStringExtra("template_title");
            temp_id = getIntent().getStringExtra("temp_id");
            id_avail = getIntent().getStringExtra("id_avail");
            if (id_avail.equals("yes")){
               draft_id = getIntent().getStringExtra("draft_id");
            }
         }
      }
      Log.e(TAG,":::>>> address_size "+address_size+"\n "+template_id+"\ntemplate_title: "+template_title);
      Log.e(TAG, "::::>>>>\n "+letter_name+ "\n" +jsonStr+ "\n" +path_to_upload_file+ "\n" +stamp+ "\n" +country+"\n"+city);
      /******* Setting Instant Fragment on Framelayout when comes on this activity*****************/
      Fragment instant = new InstantFragment();
      Bundle args = new Bundle();
      args.putString("jsonStr", jsonStr);
      args.putString("via_type", via_type);
      args.putString("template_id", template_id);
      args.putString("template_title", template_title);
      instant.setArguments(args);
      getSupportFragmentManager().beginTransaction().replace(R.id.linearSending, instant).commit();
      // via_type must be non-null here. Any value other than "email" labels the recipient list as
      // addresses.
      if (via_type.equals("email")) {
         tvViaType.setText("Emails");
      } else {
         tvViaType.setText("Addresses");
      }

   }

    /**
     * Uploads the file at path_to_upload_file for the stored user id off the main thread. It
     * always reports false, and the server reply is only logged; it changes no UI.
     */
    private class AsyncUploadLetterAttachments extends AsyncTask<Void, Void, Boolean> {
       private ProgressDialog progressDialog;
       private String TAG = "AsyncUploadLetterAttach";
       /**
        * Captures the outer activity as the context used to resolve the file Uri and its MIME
        * type.
        */
       private Context crnt_context = SendingOptionsActivity.this;
       private RequestBody requestBody;
       private List<String> crnt_list_uri;
       private HashMap<String, String> imagesUriMapList;

       private int crnt_user_id;
       private String crnt_letter_id, crnt_charge_id;
       private boolean crnt_have_error = false;
       private boolean isBreaked = false;
       private String crnt_error_msg = "Upload Letter Attachments Failed!!!";
       private String responseString;


       public AsyncUploadLetterAttachments() {
          Log.e(TAG , "AsyncUploadLetterDetails()");
       }

       @Override
       protected void onPreExecute() {
          super.onPreExecute();
          Log.e(TAG, "onPreExecute()");
       }

       @Override
       protected Boolean doInBackground(Void... voids) {
          Log.e(TAG, "doInBackground()");
          try {
             // sendFileToServerHttp3 turns its own failures into a returned message. This catch
             // handles only what escapes it, such as an exception at the file-name substring,
             // which runs before that method's try.
             responseString = sendFileToServerHttp3(crnt_context, path_to_upload_file, Preferences.getUserId());
             Log.e(TAG, ":::>>>responseString:   "+ responseString);

          } catch (final Exception e) {
             responseString = e.getLocalizedMessage();
             Log.i(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
             e.printStackTrace();
             Log.e(TAG, "doInBackground() response " + responseString);
          }

          // The result does not depend on the upload outcome, so onPostExecute cannot tell success
          // from failure.
          return false;
       }

       @Override
       protected void onPostExecute(Boolean result) {
          super.onPostExecute(result);
          Log.e(TAG, "onPostExecute() result " + result);
          Log.e(TAG, "onPostExecute() response " + responseString);
       }
    }

   /**
    * Sends a multipart form with user_id, uploaded_file and timestamp parts, and returns the
    * response body. On any exception it returns that exception's message, which can be null.
    */
   private String sendFileToServerHttp3(Context context, String sourceUrl, String str_user_id) {
      Log.e(TAG, "sendFileToServerHttp3()");
      String file_name = "";
      String mimetype = "";
      String serverResponseString = "";
      Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + sourceUrl);

      // The file name is the text after the last '/'. For example, ".../docs/letter.pdf" gives
      // "letter.pdf". With no '/', lastIndexOf returns -1, so the start is 0 and the whole string
      // is kept.
      file_name = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1, sourceUrl.length());
      Log.e(TAG, "sendFileToServerHttp3() file txtCard : " + file_name);

      try {
         SocketFactory sf = SocketFactory.getDefault();
         // sets keep-alive only on a new unused socket, not on the client's sockets
         Socket unusedSocket = sf.createSocket();
         unusedSocket.setKeepAlive(true);
         unusedSocket.close();

         // Connect, write and read each time out after 60 * 1000 = 60000 ms. Failed connections
         // are not retried.
         OkHttpClient clientWithTimeout = new OkHttpClient.Builder()
                 .socketFactory(sf)
                 .retryOnConnectionFailure(false)
                 .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                 .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                 .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                 .build();

         Calendar c= Calendar.getInstance();
         // set(year, month, day) changes only those three fields, so hour, minute, second and
         // millisecond keep their current values and the result is the present moment.
         c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
         schedule_date =c.getTimeInMillis();
         Log.e(TAG, "loadinitdata()......."+schedule_date);
         long  scheduleresult = schedule_date;
         // A value with more than 10 decimal digits is treated as milliseconds and divided by
         // 1000. For example, 1234567890123 becomes 1234567890, while a value of 10 or fewer
         // digits is sent unchanged.
         if (String.valueOf(schedule_date).length() > 10) {
            scheduleresult = scheduleresult / 1000;
         }
         Log.e(TAG, ":::>>>if   "+scheduleresult);

         // The MIME type comes from the real path resolved from the Uri, not from the raw string
         // passed in.
         mimetype = ApplicationHelper.getMimeType(context, ApplicationHelper.getRealPathFromURI(context, Uri.parse(sourceUrl)));
         Log.e(TAG, "sendFileToServerHttp3() mimetype " + mimetype);

         // The resolved path is parsed as a Uri again before being turned into a File, so
         // resolution happens twice.
         File sourceFile = ApplicationHelper.getFileFromUri(context, Uri.parse(ApplicationHelper.getRealPathFromURI(context, Uri.parse(sourceUrl))));
         Log.e(TAG, "sendFileToServerHttp3() file path " + sourceFile.getAbsolutePath());

         final RequestBody fileBody = RequestBody.create(MediaType.parse(mimetype), sourceFile);
         RequestBody stringBody =(RequestBody) RequestBody.create(MediaType.parse("text/*"), str_user_id);
         RequestBody stringBody2 =(RequestBody) RequestBody.create(MediaType.parse("text/*"), String.valueOf(scheduleresult));

         // Each part uses the three-argument form. The second argument becomes the part's filename
         // attribute, and the RequestBody supplies the content. For user_id and timestamp, both
         // hold the same string.
         MultipartBody requestBody = new MultipartBody.Builder()
                 .setType(MultipartBody.FORM)
                 .addFormDataPart("user_id", str_user_id,stringBody)
                 .addFormDataPart("uploaded_file", file_name, fileBody)
                 .addFormDataPart("timestamp", String.valueOf(scheduleresult),stringBody2)
                 .build();

         Log.e(TAG,":::::>>>>user_id: "+str_user_id+ "\nfilename: " +file_name+ "\nfilebody: " +fileBody+"\nuser_id_body: "+(RequestBody) stringBody+"\ntimestamp: "+scheduleresult);

         okhttp3.Request request = new okhttp3.Request.Builder()
                 .url("https://mailservice.example/webservice_new/temp_image_upload.php")
                 .post(requestBody)
                 .build();

         try {

            // execute() blocks until the reply arrives or a timeout hits, which is why this runs
            // inside the AsyncTask. The body is returned whatever the HTTP status.
            okhttp3.Response response = clientWithTimeout.newCall(request).execute();
            serverResponseString = response.body().string();
            Log.e(TAG, "sendFileToServerHttp3() response " + serverResponseString);

         } catch (Exception ws) {
            // A network or body-read failure replaces the response with the exception message. The
            // outer catch covers setup failures such as file resolution.
            serverResponseString = ws.getLocalizedMessage();
            Log.e(TAG, "sendFileToServerHttp3() ws Exception " + serverResponseString);
            ws.printStackTrace();
         }
      } catch (Exception e) {
         serverResponseString = e.getLocalizedMessage();
         Log.e(TAG, "sendFileToServerHttp3() Exception " + serverResponseString);
         e.printStackTrace();
      }
      return serverResponseString;
   }

   @SuppressLint("ResourceAsColor")
   private void schedule() {
      Log.e(TAG, "SendingOptions ::>>>>>>Schedule");
      tvInstant.setTextColor(getResources().getColor(R.color.color_light_grey));
      if ((tvInstant.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0) {
         tvInstant.setPaintFlags(tvInstant.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
      }
      tvSchedule.setPaintFlags(tvSchedule.getPaintFlags());
      tvSchedule.setTextColor(getResources().getColor(R.color.color_dark_grey));
      ivSwitchLeft.setVisibility(View.GONE);
      ivSwitchRight.setVisibility(View.VISIBLE);
      ivleftIndicator.setVisibility(View.INVISIBLE);
      ivrightIndicator.setVisibility(View.VISIBLE);
      Fragment schedule = new ScheduleFragment();
      Bundle args = new Bundle();
      args.putString("jsonStr", jsonStr);
      args.putString("via_type", via_type);
      args.putString("template_id", template_id);
      args.putString("template_title", template_title);
      schedule.setArguments(args);
      getSupportFragmentManager().beginTransaction().replace(R.id.linearSending, schedule).commit();
   }

   @SuppressLint("ResourceAsColor")
   private void instant() {
      Log.e(TAG, "SendingOptions ::>>>>>>Instant");
      tvSchedule.setTextColor(getResources().getColor(R.color.color_light_grey));
      if ((tvSchedule.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0) {
         tvSchedule.setPaintFlags(tvSchedule.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
      }
      tvInstant.setTextColor(getResources().getColor(R.color.color_dark_grey));
      ivSwitchLeft.setVisibility(View.VISIBLE);
      ivSwitchRight.setVisibility(View.GONE);
      ivleftIndicator.setVisibility(View.VISIBLE);
      ivrightIndicator.setVisibility(View.INVISIBLE);
      Fragment instant = new InstantFragment();
      Bundle args = new Bundle();
      args.putString("jsonStr", jsonStr);
      args.putString("via_type", via_type);
      args.putString("template_id", template_id);
      args.putString("template_title", template_title);
      instant.setArguments(args);
      getSupportFragmentManager().beginTransaction().replace(R.id.linearSending, instant).commit();
   }

    /**
     * Passes the email send to HomeActivity. After a round trip through Home, from_screen is
     * "Home", so a valid Previous_From restores the original source first. For example,
     * AddressActivity to Home and back makes it "AddressActivity" again, which selects the upload
     * branch.
     */
    private void goToSubscriptionList() {
       if (ApplicationHelper.isStringValid(Previous_From)){
          from_screen=Previous_From;
       }
       Log.e(TAG, "goToSubscriptionList" +from_screen);
       Intent intent = new Intent(activity, HomeActivity.class);
       intent.putExtra("letter_name", letter_name);
       intent.putExtra("stamp", stamp);
       intent.putExtra("country", country);
       intent.putExtra("city", city);
       intent.putExtra("emailJsonAry", emailJsonAry);
       // via_type is fixed to "email" because only the two email branches of the payment click
       // call this method.
       intent.putExtra("via_type", "email");
       intent.putExtra("want_reminder", want_reminder);
       intent.putExtra("schedule", date);
       intent.putExtra("from_screen", "subcription");
       intent.putExtra("mode_type", mode_type);
       intent.putExtra("Previous_From", from_screen);
       intent.putExtra("jsonStr", jsonStr);
       // Uploaded PDF. This sends the path, page count, the fixed template id "999" and flow
       // "upload_letter", which onCreate's Home branch reads back.
       if (from_screen.equals("AddressActivity")){
          intent.putExtra("path_to_upload_file",path_to_upload_file);
          intent.putExtra("pagecount",pagecount);
          intent.putExtra("template_id","999");
          intent.putExtra("flow","upload_letter");
          startActivity(intent);
          Log.e(TAG,":::>>>>email_jsonary "+emailJsonAry+path_to_upload_file);
       }
       else if (from_screen.equals("TypeLetter") || from_screen.equals("PostCardActivity") || from_screen.equals("BusinessLetter") || from_screen.equals("GreetingCard")){
          intent.putExtra("template_id", template_id);
          intent.putExtra("template_title",template_title);
          intent.putExtra("temp_id", temp_id);
          intent.putExtra("attachmentArray", ApplicationHelper.isStringValid(attachmentArray)?attachmentArray:" ");
          intent.putExtra("str_json_data", str_json_data);
          if (id_avail.equals("yes")){
             intent.putExtra("id_avail", "yes");
             intent.putExtra("draft_id", draft_id);
          }
          else{
             intent.putExtra("id_avail", "no");
          }
          intent.putExtra("flow", "letter_via_email");
          Log.e(TAG , "::>>>template_id: "+template_id);
          startActivity(intent);
       }
    }

   /**
    * Gets the price of an uploaded PDF. It posts the user id, page count, the fixed template id
    * and the address count, and on success opens PaymentActivity with the post extras and the
    * returned price. The progress dialog shown first is hidden in both the response and the error
    * listener.
    */
   private void getUnknownCharge() {
      BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
      Request<String> getUnknownChargeRequestPost = new StringRequest(Request.Method.POST, "https://mailservice.example/webservice_new/get_unknown_pdf_charge.php",
              new Response.Listener<String>() {
                 @Override
                 public void onResponse(String response) {
                    Log.e("getUnknownCharge Resp:>", "" + response);
                    BaseActivity.hideProgressDialog();
                    try {
                       JSONObject jo = new JSONObject(response);
                       // The body must be JSON with both the error and the error message keys. A
                       // missing key or non-JSON body throws and shows the internal-error alert;
                       // the progress dialog is already hidden.
                       boolean error = jo.getBoolean(Constants.ERROR);
                       String error_msg = jo.getString(Constants.ERROR_MSG);
                       if (!error) {
                          price = jo.getString("price");
                          Intent intent = new Intent(activity, PaymentActivity.class);
                          intent.putExtra("letter_name", letter_name);
                          intent.putExtra("jsonStr", jsonStr);
                          intent.putExtra("path_to_upload_file", path_to_upload_file);
                          intent.putExtra("stamp", stamp);
                          intent.putExtra("country", country);
                          intent.putExtra("city", city);
                          intent.putExtra("pagecount", pagecount);
                          intent.putExtra("price", price);
                          intent.putExtra("mode_type", mode_type);
                          intent.putExtra("via_type", "post");
                          intent.putExtra("want_reminder", want_reminder);
                          intent.putExtra("schedule", date);
                          intent.putExtra("template_id",template_id);
                          intent.putExtra("template_title",template_title);
                          intent.putExtra("from_screen","sending_opt");
                          Log.e(TAG , "::::>>> stamp on payment scrn.."+stamp);
                          startActivity(intent);
                       } else {
                          error_msg = jo.getString(Constants.ERROR_MSG);
                          Utils.showAlert(activity, getString(R.string.app_name), error_msg);
                       }
                    } catch (Exception e) {
                       e.printStackTrace();
                       Log.e("error..", ": " + e);
                       Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_internal_error));
                    }
                 }
              }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(final VolleyError error) {
            Log.e("Errorlist", String.valueOf(error));
            BaseActivity.hideProgressDialog();
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
         }
      }) {
         // Volley calls this when it builds the request body, so field values are read at send
         // time, not when the request is created.
         @Override
         public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put(Constants.TXTUSERID, Preferences.getUserId());
            params.put("page_count", pagecount);
            params.put("template_id","999");
            params.put("address_count_total",String.valueOf(address_size));
            Log.e("!_@@ Parms :", "" + params);
            return params;
         }
      };
      RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
      // Each call uses the shared queue, and its cache is cleared before the request is added.
      requestQueue.getCache().clear();
      // 60000 ms timeout with 0 retries, so the 1.0 backoff multiplier never applies. A timeout
      // reaches the error listener after one attempt.
      getUnknownChargeRequestPost.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
      requestQueue.add(getUnknownChargeRequestPost);
   }

   /**
    * Gets the price of a composed letter from its temp_id, template_id and address count. A
    * successful reply also gives the page count, which overwrites pagecount before it goes to
    * PaymentActivity.
    */
   private void getPdfPrice() {
      BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
      Request<String> getPdfPriceRequestPost = new StringRequest(Request.Method.POST, "https://mailservice.example/webservice_new/get_pdf_price.php",
              new Response.Listener<String>() {
                 @Override
                 public void onResponse(String response) {
                    Log.e("!_@@ getPdfPrice Resp:>", "" + response);
                    BaseActivity.hideProgressDialog();
                    try {
                       JSONObject jo = new JSONObject(response);
                       boolean error = jo.getBoolean(Constants.ERROR);
                       String error_msg = jo.getString(Constants.ERROR_MSG);
                       if (!error) {
                          pagecount = jo.getString("pages");
                          price = jo.getString("price");
                          Intent intent = new Intent(activity, PaymentActivity.class);
                          // The source screen is forwarded to payment. Only postcards and greeting
                          // cards also carry the attachment array.
                          if (from_screen.equals("TypeLetter")) {
                             intent.putExtra("from_screen", "TypeLetter");
                          } else if (from_screen.equals("PostCardActivity")) {
                             intent.putExtra("from_screen", "PostCardActivity");
                             intent.putExtra("attachmentArray", attachmentArray);
                          } else if (from_screen.equals("BusinessLetter")) {
                             intent.putExtra("from_screen", "BusinessLetter");
                          } else if (from_screen.equals("GreetingCard")) {
                             intent.putExtra("from_screen", "GreetingCard");
                             intent.putExtra("attachmentArray", attachmentArray);
                          }
                          intent.putExtra("letter_name", letter_name);
                          intent.putExtra("jsonStr", jsonStr);
                          intent.putExtra("temp_id", temp_id);
                          intent.putExtra("stamp", stamp);
                          intent.putExtra("country", country);
                          intent.putExtra("city", city);
                          intent.putExtra("pagecount", pagecount);
                          intent.putExtra("price", price);
                          intent.putExtra("str_json_data", str_json_data);
                          intent.putExtra("mode_type", mode_type);
                          intent.putExtra("address_size", address_size);
                          intent.putExtra("template_id", template_id);
                          intent.putExtra("template_title", template_title);
                          intent.putExtra("via_type", "post");
                          intent.putExtra("want_reminder", want_reminder);
                          intent.putExtra("schedule", date);
                          // "no" is the default. putExtra with the same key then replaces it with
                          // "yes" when a draft exists. id_avail must be non-null, which holds for
                          // the four composed sources that reach this method.
                          intent.putExtra("id_avail", "no");
                          if (id_avail.equals("yes")) {
                             intent.putExtra("id_avail", "yes");
                             intent.putExtra("draft_id", draft_id);
                          }
                          Log.e(TAG, "::>>>template_id: "+template_id);
                          startActivity(intent);
                       } else {
                          error_msg = jo.getString(Constants.ERROR_MSG);
                          Utils.showAlert(activity, getString(R.string.app_name), error_msg);
                       }
                    } catch (Exception e) {
                       e.printStackTrace();
                       Log.e("error..", ": " + e);
                       Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_internal_error));
                    }
                 }
              }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(final VolleyError error) {
            Log.e("Errorlist", String.valueOf(error));
            BaseActivity.hideProgressDialog();
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
         }
      }) {
         @Override
         public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            // Unlike getUnknownCharge, no user id or page count is sent; the server works from the
            // temp letter id.
            params.put("temp_id", temp_id);
            params.put("template_id",template_id);
            params.put("address_count_total",String.valueOf(address_size));
            Log.e("!_@@ Parms :", "" + params);
            return params;
         }
      };
      RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
      requestQueue.getCache().clear();
      getPdfPriceRequestPost.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
      requestQueue.add(getPdfPriceRequestPost);
   }

   /**
    * tempId is a JSON array string of letter ids built by the delete dialog. On success it clears
    * back to HomeActivity and finishes. A server error shows its message. A reply that cannot be
    * parsed is only logged, and the user sees no alert.
    */
   public void deleteLetter(final String tempId) {
      BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
      Request<String> request = new StringRequest(Request.Method.POST, "https://mailservice.example/webservice_new/delete_temp.php",
              new Response.Listener<String>() {
                 @Override
                 public void onResponse(String response) {
                    Log.e("!_@@ dltLtr Resp:>", "" + response);
                    BaseActivity.hideProgressDialog();

                    try {
                       JSONObject jo = new JSONObject(response);
                       boolean error = jo.getBoolean(Constants.ERROR);
                       String error_msg = jo.getString(Constants.ERROR_MSG);
                       if (!error) {
                          Intent intent = new Intent(activity, HomeActivity.class);
                          intent.putExtra("from_screen", "way_to_home");
                          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                          startActivity(intent);
                          finish();
                       } else {
                          Utils.showAlert(activity, getString(R.string.app_name), error_msg);
                       }
                    } catch (Exception e) {
                       e.printStackTrace();
                       Log.e("error..", ": " + e);
                    }
                 }
              }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(final VolleyError error) {
            Log.e("Errorlist", String.valueOf(error));
            BaseActivity.hideProgressDialog();
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_internal_error));
         }
      }) {
         @Override
         public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put(Constants.TXTUSERID, Preferences.getUserId());
            params.put("temp_id", tempId);
            Log.e("!_@@ Params :", "" + params);
            return params;
         }
      };
      RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
      requestQueue.getCache().clear();
      request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
      requestQueue.add(request);
   }

   /**
    * OK discards the temporary letter. With a valid temp_id it deletes the letter on the server
    * first, after a network check. Without one it goes straight home, clearing the activities
    * above HomeActivity and finishing this one.
    */
   private void showDialogToDeleteTempPdf() {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(getString(R.string.app_name));
      builder.setMessage("By clicking OK, the created Letter will be deleted and you need to create a new preview.");
      builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            Log.e(TAG, ":::>>>temp_id: "+temp_id);
            if (ApplicationHelper.isStringValid(temp_id)) {
               if (Utils.isNetworkAvailable(activity, true,false)) {
                  ArrayList<Integer> lettr_ids = new ArrayList<>();
                  // temp_id must be a decimal integer string, because Integer.valueOf throws on
                  // anything else.
                  lettr_ids.add(Integer.valueOf(temp_id));
                  deleteLetter(ApplicationHelper.getLettterIdJsonArray(lettr_ids));
               } else {
                  Utils.showAlert(activity,getString(R.string.app_name),getString(R.string.network_alert));
               }
            }else {
               Intent intent = new Intent(activity, HomeActivity.class);
               intent.putExtra("from_screen", "way_to_home");
               intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent);
               finish();
            }
         }
      });

      // No only closes the dialog and leaves the letter and this screen as they are.
      builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });

      AlertDialog alert = builder.create();
      alert.show();
   }


}
