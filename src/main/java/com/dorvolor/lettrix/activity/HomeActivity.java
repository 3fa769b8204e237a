/*
 * Runs the app's main screen: a side drawer whose entries swap fragments into the flContent
 * container, toolbar icons that drive the profile fragment's edit and save modes, a
 * change-password dialog and a logout prompt. onCreate reads the "from_screen" intent extra to
 * pick the first fragment and which toolbar shows. For the two subscription entries it copies
 * letter details from the intent into the Bundle given to SubscriptionsFragment. The same
 * from_screen value later steers onBackPressed. getPrinterAdmin asks the server for the
 * printer-admin flag and shows or hides the scan entries, and isscanFrag records whether
 * ScanFragment fills the container so drawer events can reach it. Both network calls share one
 * lazily built Volley queue, which onDestroy stops.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.fragment.FAQFragment;
import com.dorvolor.lettrix.fragment.HistoryFragment;
import com.dorvolor.lettrix.fragment.HomeFragment;
import com.dorvolor.lettrix.fragment.ProfileFragment;
import com.dorvolor.lettrix.fragment.SaveCardFragment;
import com.dorvolor.lettrix.fragment.ScanFragment;
import com.dorvolor.lettrix.fragment.SubscriptionsFragment;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home Activity for side drawer menu items
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag used by most of the log lines in this class.
     */
    private static final String TAG = "HomeActivity";
    /**
     * Set to this activity at the start of onCreate and used as the context for intents, dialogs,
     * toasts, alerts and the Volley queue.
     */
    private Activity activity;

    private DrawerLayout drawer;
    /**
     * Bound only when the change-password dialog opens, and rebound on each opening, so
     * changePassword always reads the fields of the newest dialog.
     */
    private EditText edtOldPassword, edtNewPassword, edtConfirmPassword;
    private ImageButton imgClose;
    /**
     * Eye icons, kept in pairs for each password field; a click on either icon of a pair hides
     * that icon and shows its partner, so one of the pair stays visible.
     */
    private ImageView ivOldPassVisible, ivOldPassNotVisible, ivPassVisible, ivPassNotVisible, ivCnfPassVisible, ivCnfPassNotVisible;
    private ImageView ivMenuDrawer, ivShare, ivSave, ivEdit, ivBack;
    private Button btnChanDailog;
    /**
     * Points at the app folder on external storage that onCreate creates.
     */
    private File file;
    /**
     * Loading indicator inside the change-password dialog; it is assigned only when the dialog is
     * built, and changePassword shows and hides it.
     */
    private AVLoadingIndicatorView avi;
    /**
     * Change-password dialog, made anew on each click of the drawer entry; it is dismissed on a
     * successful change or cancelled by the close button.
     */
    private Dialog pDialog;
    private Button btnLogin, btnLogout;
    private Toolbar toolbar, tvSubToolbar;
    private TextView tvNavHeader, tvSignUp;
    private LinearLayout llMenu;
    private LinearLayout llHome, llMyProfile, llSavedCards, llSubscription, llChangePassword, llSupportTickets, llHistory,
            llFaq, llLogin, llShare, llScan, llScanView;
    private NavigationView navigation_view;
    private RelativeLayout rlDrawer;
    /**
     * Letter details read from the intent in the two subscription branches of onCreate and
     * forwarded unchanged to SubscriptionsFragment; from_screen also steers onBackPressed.
     */
    private String from_screen, flow, letter_name, path_to_upload_file, stamp, country, city, pagecount;
    private String emailJsonAry, mode_type, via_type, template_id, str_json_data, id_avail;
    private String jsonStr, template_title, temp_id, attachmentArray;
    private String want_reminder, Previous_From;
    /**
     * Read with getLongExtra and a default of 0, so a missing extra is forwarded as 0.
     */
    private long schedule;
    private String draft_id;
    /**
     * Created on first use by sharedRequestQueue and stopped and cleared in onDestroy.
     */
    private RequestQueue volleyQueue;

    private TextView tvSubcription;
    private TextView tvToolbarTitle;
    /**
     * Set to 1 only by the "buy_credit" branch of onCreate; while it is 1, onResume skips the
     * printer-admin request.
     */
    private int buy_credit = 0;

    /**
     * True only after the scan entry is clicked; every other navigation entry, logout and a
     * back-stack pop reset it, and the drawer listener relies on it to cast the content fragment
     * to ScanFragment.
     */
    private boolean isscanFrag = false;

    /**
     * Posts the user id with the old and new passwords from the open dialog. On a reply with no
     * error flag and a non-empty message it shows the message, closes the dialog, clears the
     * stored session keys and starts LoginActivity. It must run only after the dialog was built,
     * because it reads the dialog's fields and its avi indicator.
     */
    private void changePassword() {
        avi.setVisibility(View.VISIBLE);

        StringRequest postReq = new StringRequest(Request.Method.POST, "https://api.example/webservice_new/change_password.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.e("!_@@ gtTmpltLst Resp:>", "" + Response);
                        // The indicator is hidden before parsing, so it goes away in every branch,
                        // the catch included.
                        avi.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(Response);
                            // Both keys are read before the branch, so a reply lacking either one
                            // goes to the catch below, where it is only logged and the dialog
                            // stays open.
                            boolean isError = object.getBoolean(Constants.ERROR);
                            String error_message = object.getString(Constants.ERROR_MSG);
                            if (!isError) {
                                JSONArray array = object.getJSONArray("data");
                                // Only the first element of "data" is read; an empty array ends
                                // the handler with no message and the dialog still open.
                                if (array.length() > 0) {
                                    JSONObject jsonObject = array.getJSONObject(0);
                                    if (jsonObject != null) {
                                        String message = jsonObject.getString("message");
                                        if (!TextUtils.isEmpty(message)) {
                                            ApplicationHelper.showToast(activity, message);
                                            // The dialog is dismissed here, while the activity is
                                            // still alive, before finish below.
                                            pDialog.dismiss();

                                            // From here the success path matches the OK button of
                                            // showDialog: the session keys are cleared and
                                            // LoginActivity starts, so the user signs in again
                                            // after a change.
                                            isscanFrag = false;
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            Preferences.setUserId(null);
                                            Preferences.setProfileSetup(null);
                                            // The remember-me value is read before
                                            // setRememberMe(null) below; moving that call above
                                            // this check would make the email be cleared every
                                            // time.
                                            if (Preferences.getRememberMe() == null) {
                                                Preferences.setUseremail(null);
                                            }
                                            Preferences.setInstantbyemail(null);
                                            Preferences.setInstantbypost(null);
                                            Preferences.setSchedulebyemail(null);
                                            Preferences.setSchedulebypost(null);
                                            Preferences.setOtherid(null);
                                            Preferences.setRememberMe(null);
                                            Preferences.setIsPrinterAdmin(null);
                                            Preferences.setPhoneNumber(null);
                                            // FLAG_ACTIVITY_CLEAR_TOP together with finish removes
                                            // this screen, so back from the login screen does not
                                            // return here.
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Log.e(TAG, "onPostExecute() message not found");
                                            ApplicationHelper.showToast(activity, "Message not found");
                                        }
                                    }
                                }
                            } else {
                                Log.i(TAG, "onPostExecute() error_message " + error_message);
                                ApplicationHelper.showToast(activity, error_message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error..", ": " + e);
                        }
                    }


                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the dialog stays open with its fields filled, so the user
                // can press the change button again.
                Log.e("Errorlist", String.valueOf(error));
                avi.setVisibility(View.GONE);
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("r_id", Preferences.getUserId());
                params.put("old_password", edtOldPassword.getText().toString());
                params.put("new_password", edtNewPassword.getText().toString());
                // Only the keys are logged, the values hold passwords
                Log.e("!_@@ Parms :", "" + params.keySet());
                return params;
            }
        };

        RequestQueue requestQueue = sharedRequestQueue();
        // The shared queue's cache is emptied before each post.
        requestQueue.getCache().clear();
        // Timeout of 60000 ms and zero retries: the request is sent once and a timeout goes
        // straight to onErrorResponse.
        postReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postReq);
    }

    /**
     * findView by Ids
     */
    private void findViews() {
        // Binds the views of activity_home and registers this activity as the click handler of the
        // drawer entries and toolbar icons; onCreate calls it right after setContentView, which it
        // needs.
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvSubToolbar = (Toolbar) findViewById(R.id.tvSubToolbar);
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvSubcription = (TextView) findViewById(R.id.tvSubcription);
        ivMenuDrawer = (ImageView) findViewById(R.id.ivMenuDrawer);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivSave = (ImageView) findViewById(R.id.ivSave);
        ivEdit = (ImageView) findViewById(R.id.ivEdit);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        navigation_view = (NavigationView) findViewById(R.id.navigation_view);
        rlDrawer = (RelativeLayout) findViewById(R.id.rlDrawer);
        tvNavHeader = (TextView) findViewById(R.id.tvNavHeader);
        tvSignUp = (TextView) findViewById(R.id.tvSignUp);

        llMenu = (LinearLayout) findViewById(R.id.llMenu);
        llHome = (LinearLayout) findViewById(R.id.llHome);
        llMyProfile = (LinearLayout) findViewById(R.id.llMyProfile);
        llSavedCards = (LinearLayout) findViewById(R.id.llSavedCards);
        llSubscription = (LinearLayout) findViewById(R.id.llSubscription);
        llChangePassword = (LinearLayout) findViewById(R.id.llChangePassword);
        llSupportTickets = (LinearLayout) findViewById(R.id.llSupportTickets);
        llHistory = (LinearLayout) findViewById(R.id.llHistory);
        llFaq = (LinearLayout) findViewById(R.id.llFaq);
        llLogin = (LinearLayout) findViewById(R.id.llLogin);
        llShare = (LinearLayout) findViewById(R.id.llShare);
        llScan = (LinearLayout) findViewById(R.id.llScan);
        llScanView = (LinearLayout) findViewById(R.id.llScanView);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogout = (Button) findViewById(R.id.btnLogout);

        // The scan entry and its view start hidden, so with no stored printer-admin flag they stay
        // hidden until getPrinterAdmin answers.
        llScan.setVisibility(View.GONE);
        llScanView.setVisibility(View.GONE);

        btnLogout.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llLogin.setOnClickListener(this);
        llFaq.setOnClickListener(this);
        llHistory.setOnClickListener(this);
        llSupportTickets.setOnClickListener(this);
        llChangePassword.setOnClickListener(this);
        llSubscription.setOnClickListener(this);
        llSavedCards.setOnClickListener(this);
        llMyProfile.setOnClickListener(this);
        llMenu.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llScan.setOnClickListener(this);

        tvSignUp.setOnClickListener(this);

        ivShare.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        ivSave.setOnClickListener(this);
        ivMenuDrawer.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // A stored "0" hides the scan entries and any other stored value shows them; for example
        // "1" shows them, while null leaves the hidden state set above.
        if (Preferences.getIsPrinterAdmin() != null) {
            if (Preferences.getIsPrinterAdmin().equals("0")) {
                llScan.setVisibility(View.GONE);
                llScanView.setVisibility(View.GONE);
            } else {
                llScan.setVisibility(View.VISIBLE);
                llScanView.setVisibility(View.VISIBLE);
            }
        }

        // Forwards drawer open and close events to ScanFragment, but only while isscanFrag says it
        // fills the container; slide and state changes are only logged.
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                Log.e(TAG, "::>>>>drawer slide...");
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.e(TAG, "::>>>>drawer opened...isscanFrag:  " + isscanFrag);
                if (isscanFrag) {
                    // The cast relies on isscanFrag being true only while ScanFragment is in
                    // flContent; every other path that replaces the content clears the flag first.
                    ScanFragment sh = (ScanFragment) getSupportFragmentManager().findFragmentById(R.id.flContent);
                    sh.OnDrawerOpen();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Log.e(TAG, "::>>>>drawer closed...isscanFrag: " + isscanFrag);
                if (isscanFrag) {
                    ScanFragment sh = (ScanFragment) getSupportFragmentManager().findFragmentById(R.id.flContent);
                    // The fragment's own onResume is called directly when the drawer closes, as
                    // the counterpart of OnDrawerOpen above.
                    sh.onResume();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                Log.e(TAG, "::>>>>drawer statechanged..." + newState);
            }
        });

    }

    /**
     * UI Updating
     */
    private void setViewAndPreference() {
        // Switches the drawer to its logged-out look and clears the session keys. Unlike logout it
        // leaves the profile-setup, email and remember-me values in place; onBackPressed calls it
        // on leaving the app without remember-me.
        llMenu.setVisibility(View.GONE);
        llLogin.setVisibility(View.VISIBLE);
        tvNavHeader.setText(getString(R.string.without_login_nav_text));
        Preferences.setUserId(null);
        Preferences.setInstantbyemail(null);
        Preferences.setInstantbypost(null);
        Preferences.setSchedulebyemail(null);
        Preferences.setSchedulebypost(null);
        Preferences.setOtherid(null);
        Preferences.setIsPrinterAdmin(null);
        Preferences.setPhoneNumber(null);
    }

    /**
     * Show  Dialog message
     */
    private void showDialog() {

        // Asks the user to confirm logout. OK clears the same session keys as a successful
        // password change and opens LoginActivity; Cancel only closes the prompt.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.sure_to_logout));

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Preferences.setUserId(null);
                Preferences.setProfileSetup(null);
                // As in changePassword, the email is kept only when remember-me is set, and this
                // check must come before remember-me is cleared below.
                if (Preferences.getRememberMe() == null) {
                    Preferences.setUseremail(null);
                }
                Preferences.setInstantbyemail(null);
                Preferences.setInstantbypost(null);
                Preferences.setSchedulebyemail(null);
                Preferences.setSchedulebypost(null);
                Preferences.setOtherid(null);
                Preferences.setRememberMe(null);
                Preferences.setIsPrinterAdmin(null);
                Preferences.setPhoneNumber(null);
                startActivity(intent);
                // Finishing after the CLEAR_TOP start means back from the login screen does not
                // reopen this one.
                finish();
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();

    }

    /**
     * Posts the stored user id and saves the returned is_printer_admin value, then shows or hides
     * the scan entries to match. It runs from onResume (unless buy_credit is 1), from the Home
     * entry and after onBackPressed pops the back stack. No loading indicator is shown.
     */
    public void getPrinterAdmin() {

        StringRequest postReq = new StringRequest(Request.Method.POST, "https://api.example/webservice_new/check_printer_admin.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.e("!_@@ gtPrntrAdmn Resp:>", "" + Response);
                        try {
                            JSONObject object = new JSONObject(Response);
                            boolean isError = object.getBoolean(Constants.ERROR);
                            if (!isError) {
                                JSONArray array = object.getJSONArray("data");
                                // Each element overwrites the stored flag and the visibility, so
                                // with several elements the last one wins; an empty array leaves
                                // both as they were.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    Preferences.setIsPrinterAdmin(jsonObject.getString("is_printer_admin"));
                                    if (Preferences.getIsPrinterAdmin() != null) {
                                        // Same rule as in findViews: "0" hides the scan entries
                                        // and any other value shows them.
                                        if (Preferences.getIsPrinterAdmin().equals("0")) {
                                            llScan.setVisibility(View.GONE);
                                            llScanView.setVisibility(View.GONE);
                                        } else {
                                            llScan.setVisibility(View.VISIBLE);
                                            llScanView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A reply that fails to parse is only logged and leaves the stored
                            // flag and the scan entries unchanged.
                            e.printStackTrace();
                        }
                    }

                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure an alert is shown and the stored flag is not touched.
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Preferences.getUserId());
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        RequestQueue requestQueue = sharedRequestQueue();
        requestQueue.getCache().clear();
        postReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postReq);
    }

    /**
     * Puts the toolbar in the state that ivSave sets after a successful save: only the edit icon
     * shows. Any exception is logged and swallowed.
     */
    public void iconToChange() {
        try {
            ivEdit.setVisibility(View.VISIBLE);
            ivSave.setVisibility(View.GONE);
            ivShare.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back handling is chosen by from_screen and the back stack, checked in this order:
     * "subscription_done" finishes at once, then a non-empty back stack is cleared, then the
     * sub-toolbar screens finish, and last the drawer is closed or the app is left.
     */
    @Override
    public void onBackPressed() {

        try {
            Log.e(TAG, "onBackPressed()" + from_screen);
            tvToolbarTitle.setText("");

            // This check comes before the back-stack check, so from the subscription_done screen
            // back always finishes, even with entries stacked.
            if (from_screen.equals("subscription_done")) {
                Log.e(TAG, "from_screen:: " + from_screen);
                finish();
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                Log.e(TAG, "::>>>>>if enter");
                isscanFrag = false;

                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so back from any
                // depth returns to the base fragment from onCreate; for example Home, then FAQ,
                // then History returns to Home in one press.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                // Restores the icons of the home state: share shown, edit and save hidden.
                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.GONE);
                ivShare.setVisibility(View.VISIBLE);
                drawer.closeDrawer(navigation_view);

                // The buy_credit screen skips the printer-admin request, matching the guard in
                // onResume.
                if (from_screen.equals("buy_credit")) {
                    Log.e(TAG, ":::>>>from_screen print on backpressed..." + from_screen);
                } else {
                    getPrinterAdmin();
                }

            } else if (from_screen.equals("buy_credit")) {
                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.GONE);
                ivShare.setVisibility(View.VISIBLE);
                drawer.closeDrawer(navigation_view);
                finish();
            } else if (from_screen.equals("terms")) {
                finish();
            } else if (from_screen.equals("subcription")) {
                finish();
            } else {
                Log.e(TAG, "::>>>>>else enter");
                // When the drawer is open, the first back press only closes it.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawers();
                } else {
                    // Leaving the app: with remember-me stored as "1" the session survives; any
                    // other value, null included, clears it through setViewAndPreference.
                    // finishAffinity then finishes every activity below this one in the task.
                    super.onBackPressed();

                    if (Preferences.getRememberMe() != null && Preferences.getRememberMe().equals("1")) {
                        Log.e(TAG, "::>> " + Preferences.getRememberMe());
                    } else {
                        setViewAndPreference();
                    }
                    finishAffinity();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every view that findViews registered, keyed by view id. Most drawer entries hide the
     * keyboard, set the toolbar title and icons, clear isscanFrag, replace flContent and close the
     * drawer.
     */
    @Override
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {
            // The menu and login panels are registered too; a click on them only closes the
            // drawer.
            case R.id.llMenu:
            case R.id.llLogin:
                drawer.closeDrawer(navigation_view);
                break;

            case R.id.tvSignUp:
                drawer.closeDrawer(navigation_view);
                // CLEAR_TOP and finish mean back from the register screen does not return here;
                // the login button below works the same way.
                intent = new Intent(activity, RegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case R.id.btnLogout:

                // The flag is cleared before the prompt, even when the user then cancels it.
                isscanFrag = false;
                drawer.closeDrawer(navigation_view);
                showDialog();
                break;

            case R.id.btnLogin:
                drawer.closeDrawer(navigation_view);
                intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case R.id.llHome:
                // getCurrentFocus is null when no view has focus, so the keyboard is hidden only
                // when a focused view can supply a window token; the other entries repeat this
                // step.
                View viewHome = getCurrentFocus();
                if (viewHome != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewHome.getWindowToken(), 0);
                }

                tvToolbarTitle.setText("");
                // Home is not added to the back stack, unlike the other entries, so back does not
                // return to the screen shown before it.
                getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new HomeFragment()).commit();
                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.GONE);
                ivShare.setVisibility(View.VISIBLE);

                isscanFrag = false;
                // Returning home refreshes the printer-admin flag and the scan entries.
                getPrinterAdmin();
                drawer.closeDrawer(navigation_view);
                break;

            case R.id.llFaq:
                View viewFaq = getCurrentFocus();
                if (viewFaq != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFaq.getWindowToken(), 0);
                }
                tvToolbarTitle.setText(getString(R.string.title_faq));
                tvToolbarTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.GONE);
                ivShare.setVisibility(View.GONE);

                isscanFrag = false;

                Fragment frag = new FAQFragment();
                Bundle bundle = new Bundle();
                // FAQFragment is shared by the FAQ, support-ticket, terms and buy-credit screens;
                // the "data" argument, "1" to "4" in this class, tells it which one to show.
                bundle.putString("data", "1");
                frag.setArguments(bundle);
                // The transaction is added to the back stack so back reaches onBackPressed's pop
                // branch, which clears all entries at once.
                FragmentTransaction ftt = getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, frag);
                ftt.commit();
                drawer.closeDrawer(navigation_view);

                break;

            case R.id.llHistory:
                View viewHist = getCurrentFocus();
                if (viewHist != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewHist.getWindowToken(), 0);
                }
                tvToolbarTitle.setText(getString(R.string.title_history));
                tvToolbarTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.GONE);
                ivShare.setVisibility(View.GONE);

                isscanFrag = false;

                getSupportFragmentManager().
                        beginTransaction().
                        addToBackStack(null).
                        replace(R.id.flContent, new HistoryFragment()).
                        commit();
                drawer.closeDrawer(navigation_view);

                break;

            case R.id.llSupportTickets:
                View viewSup = getCurrentFocus();
                if (viewSup != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewSup.getWindowToken(), 0);
                }
                tvToolbarTitle.setText(getString(R.string.title_support_tickets));
                tvToolbarTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.GONE);
                ivShare.setVisibility(View.GONE);

                isscanFrag = false;

                Fragment fragSup = new FAQFragment();
                Bundle bundleSup = new Bundle();
                bundleSup.putString("data", "2");
                fragSup.setArguments(bundleSup);
                FragmentTransaction ftSup = getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragSup);
                ftSup.commit();
                drawer.closeDrawer(navigation_view);

                break;
            case R.id.llChangePassword:

                try {
                    View viewCP = getCurrentFocus();
                    if (viewCP != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewCP.getWindowToken(), 0);
                    }
                    drawer.closeDrawer(navigation_view);

                    isscanFrag = false;

                    // The dialog is 90% of the screen width, truncated to an int; for example 1080
                    // px gives 972 px.
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int dialogWidth = (int) (width * 0.90);

                    pDialog = new Dialog(activity);
                    // The keyboard starts hidden, and opens only when a field is tapped.
                    pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // requestWindowFeature must come before setContentView, or Android throws;
                    // setLayout has to come after it.
                    pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    pDialog.setContentView(R.layout.dialog_change_password);
                    pDialog.getWindow().setLayout(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Back and outside taps are ignored, so the dialog closes only through the
                    // close button or a successful change.
                    pDialog.setCancelable(false);
                    pDialog.show();

                    btnChanDailog = (Button) pDialog.findViewById(R.id.btnChange);
                    edtOldPassword = (EditText) pDialog.findViewById(R.id.edtOldPassword);
                    edtNewPassword = (EditText) pDialog.findViewById(R.id.edtNewPassword);
                    edtConfirmPassword = (EditText) pDialog.findViewById(R.id.edtConfirmPassword);
                    ivOldPassVisible = (ImageView) pDialog.findViewById(R.id.ivOldPassVisible);
                    ivOldPassNotVisible = (ImageView) pDialog.findViewById(R.id.ivOldPassNotVisible);
                    ivPassVisible = (ImageView) pDialog.findViewById(R.id.ivPassVisible);
                    ivPassNotVisible = (ImageView) pDialog.findViewById(R.id.ivPassNotVisible);
                    ivCnfPassVisible = (ImageView) pDialog.findViewById(R.id.ivCnfPassVisible);
                    ivCnfPassNotVisible = (ImageView) pDialog.findViewById(R.id.ivCnfPassNotVisible);
                    imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);
                    // The loading indicator is part of the dialog layout; changePassword uses this
                    // reference.
                    avi = (AVLoadingIndicatorView) pDialog.findViewById(R.id.avi);

                    btnChanDailog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks run in order and only the first failure is shown: old
                            // password empty, new password empty, new password under 5 characters,
                            // confirmation empty, then a mismatch. Emptiness is judged on trimmed
                            // text, while length and match use the raw text; for example "abcd" is
                            // rejected for length and "abcde" passes.
                            if (Utils.isEmpty(edtOldPassword.getText().toString().trim()) || edtOldPassword.length() <= 0) {
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_old_password));
                            } else if (Utils.isEmpty(edtNewPassword.getText().toString().trim()) || edtNewPassword.length() <= 0) {
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_password));
                            } else if (edtNewPassword.length() < 5) {
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_password_length));
                            } else if (Utils.isEmpty(edtConfirmPassword.getText().toString().trim()) || edtConfirmPassword.length() <= 0) {
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_confirm_pass));
                            } else if (!edtNewPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_pass_not_match));
                            } else {
                                // The request is sent only when Utils reports a network; otherwise
                                // a network alert is shown and the dialog stays open.
                                if (Utils.isNetworkAvailable(activity, true, false))
                                    changePassword();
                                else
                                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                            }
                        }
                    });

                    imgClose.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onClick(View v) {
                            // Closes the dialog without sending anything; the typed text is lost,
                            // because the next click builds a new dialog.
                            pDialog.cancel();
                        }
                    });

                    ivOldPassVisible.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Masking the field pairs with showing the not-visible icon;
                            // HideReturnsTransformationMethod in the partner handler shows the
                            // characters again. The other two fields follow the same pattern.
                            edtOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            ivOldPassNotVisible.setVisibility(View.VISIBLE);
                            ivOldPassVisible.setVisibility(View.GONE);
                        }
                    });

                    ivOldPassNotVisible.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edtOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            ivOldPassVisible.setVisibility(View.VISIBLE);
                            ivOldPassNotVisible.setVisibility(View.GONE);
                        }
                    });

                    ivPassVisible.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edtNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            ivPassNotVisible.setVisibility(View.VISIBLE);
                            ivPassVisible.setVisibility(View.GONE);
                        }
                    });

                    ivPassNotVisible.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edtNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            ivPassVisible.setVisibility(View.VISIBLE);
                            ivPassNotVisible.setVisibility(View.GONE);
                        }
                    });

                    ivCnfPassVisible.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edtConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            ivCnfPassNotVisible.setVisibility(View.VISIBLE);
                            ivCnfPassVisible.setVisibility(View.GONE);
                        }
                    });

                    ivCnfPassNotVisible.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edtConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            ivCnfPassVisible.setVisibility(View.VISIBLE);
                            ivCnfPassNotVisible.setVisibility(View.GONE);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.llSavedCards:
                View viewSC = getCurrentFocus();
                if (viewSC != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewSC.getWindowToken(), 0);
                }
                tvToolbarTitle.setText(getString(R.string.title_saved_cards));
                tvToolbarTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.GONE);
                ivShare.setVisibility(View.GONE);

                isscanFrag = false;

                // Saved cards get their own back-stack entry, like the other drawer screens.
                getSupportFragmentManager().
                        beginTransaction().
                        addToBackStack(null).
                        replace(R.id.flContent, new SaveCardFragment()).
                        commit();
                drawer.closeDrawer(navigation_view);
                break;
            case R.id.llSubscription:
                View viewSubs = getCurrentFocus();
                if (viewSubs != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewSubs.getWindowToken(), 0);
                }

                tvToolbarTitle.setText(getString(R.string.title_subscription));
                tvToolbarTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.GONE);
                ivShare.setVisibility(View.GONE);

                isscanFrag = false;

                Fragment fragment = new SubscriptionsFragment();
                Bundle bundleSubs = new Bundle();
                // "Home" tells SubscriptionsFragment it was opened from the drawer, as opposed to
                // the "subcription" and "Home_To_Subscription_To_GoOn" values set in onCreate.
                bundleSubs.putString("from_screen", "Home");
                fragment.setArguments(bundleSubs);

                // The ftSup variable declared in the support-ticket case is reused here, which
                // Java allows inside one switch block.
                ftSup = getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragment);
                ftSup.commit();
                drawer.closeDrawer(navigation_view);
                break;
            case R.id.llMyProfile:
                View viewMyProfile = getCurrentFocus();
                if (viewMyProfile != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewMyProfile.getWindowToken(), 0);
                }

                tvToolbarTitle.setText(getString(R.string.title_profile));
                tvToolbarTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                drawer.closeDrawer(navigation_view);
                // The profile screen starts with the edit icon; the ivEdit and ivSave handlers
                // below cast flContent to ProfileFragment, so they expect it to be shown.
                ivEdit.setVisibility(View.VISIBLE);
                ivSave.setVisibility(View.GONE);
                ivShare.setVisibility(View.GONE);

                isscanFrag = false;
                getSupportFragmentManager().
                        beginTransaction().
                        addToBackStack(null).
                        replace(R.id.flContent, new ProfileFragment()).
                        commit();
                break;
            case R.id.ivEdit:
                ProfileFragment fh = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.flContent);
                // editMode switches the fragment to editing, after which only the save icon shows.
                fh.editMode();

                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.VISIBLE);
                ivShare.setVisibility(View.GONE);
                break;
            case R.id.llShare:
                isscanFrag = false;
                ApplicationHelper.shareTextUrl(activity);
                break;
            case R.id.ivShare:
                ApplicationHelper.shareTextUrl(activity);
                break;
            case R.id.ivSave:
                ProfileFragment fm = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.flContent);
                // saveMode reports whether the save went through: true returns to the edit icon,
                // false keeps the save icon so the user can fix the input and retry.
                boolean isSave = fm.saveMode();

                if (isSave) {
                    ivEdit.setVisibility(View.VISIBLE);
                    ivSave.setVisibility(View.GONE);
                    ivShare.setVisibility(View.GONE);
                } else {
                    ivEdit.setVisibility(View.GONE);
                    ivSave.setVisibility(View.VISIBLE);
                    ivShare.setVisibility(View.GONE);
                }
                break;
            case R.id.ivMenuDrawer:
                View viewMenudrawer = getCurrentFocus();
                if (viewMenudrawer != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewMenudrawer.getWindowToken(), 0);
                }

                // The navigation view is made visible before the drawer opens it.
                navigation_view.setVisibility(View.VISIBLE);
                drawer.openDrawer(navigation_view);
                break;
            case R.id.ivBack:
                // The back icon finishes this activity and skips the onBackPressed logic.
                finish();
                break;

            case R.id.llScan:
                View viewScan = getCurrentFocus();
                if (viewScan != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewScan.getWindowToken(), 0);
                }

                tvToolbarTitle.setText(getString(R.string.title_scan));
                tvToolbarTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                drawer.closeDrawer(navigation_view);

                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.GONE);
                ivShare.setVisibility(View.GONE);
                // The only place that sets the flag, which lets the drawer listener forward open
                // and close events to ScanFragment.
                isscanFrag = true;

                getSupportFragmentManager().
                        beginTransaction().
                        addToBackStack(null).
                        replace(R.id.flContent, new ScanFragment()).
                        commit();
                drawer.closeDrawer(navigation_view);
                break;
        }
    }

    /**
     * Builds the screen, binds the views, ensures the app's storage folder, then picks the first
     * fragment and toolbar from the "from_screen" extra; a value matching no case leaves flContent
     * empty.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activity = HomeActivity.this;

        findViews();

        try {
            // mkdirs returns false when the folder already exists, and the result is not used; any
            // exception is only logged.
            String path = Environment.getExternalStorageDirectory() + "/Lettrix/";
            file = new File(path);
            file.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The SignUp word is underlined through HTML markup, and the whole text opens
        // RegisterActivity when tapped.
        tvSignUp.setText(Html.fromHtml("Don't have an account?" + "\t <u>" + "SignUp" + "</u>"));

        from_screen = getIntent().getStringExtra("from_screen");

        switch (from_screen) {
            case "way_to_home":
                tvToolbarTitle.setText("");
                tvSubToolbar.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);

                // The back stack is cleared and HomeFragment is not added to it, so it becomes the
                // base that onBackPressed pops back to.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, new HomeFragment())
                        .commit();
                break;
            case "buy_credit":
                // Buy-credit and terms lock the drawer closed and swap the main toolbar for the
                // sub toolbar, whose title is tvSubcription; back then finishes the activity.
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                tvSubcription.setText(getString(R.string.title_buy_credits));
                tvSubToolbar.setVisibility(View.VISIBLE);
                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.GONE);
                ivShare.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);

                // Read by onResume to skip the printer-admin request for this screen.
                buy_credit = 1;

                Fragment ftBuy = new FAQFragment();
                Bundle bun = new Bundle();
                bun.putString("data", "4");
                ftBuy.setArguments(bun);

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, ftBuy)
                        .commit();
                break;
            case "terms":
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                tvSubcription.setText("TERMS & CONDITIONS");
                tvSubToolbar.setVisibility(View.VISIBLE);
                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.GONE);
                ivShare.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);

                Fragment ft = new FAQFragment();
                Bundle bnd = new Bundle();
                bnd.putString("data", "3");
                ft.setArguments(bnd);
                getSupportFragmentManager().beginTransaction().replace(R.id.flContent, ft).commit();

                break;
            case "subcription":
                tvSubToolbar.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);

                // Extras shared by both flows are read first; the flow value then decides which
                // extra set follows, and id_avail "yes" adds draft_id.
                flow = getIntent().getStringExtra("flow");
                letter_name = getIntent().getStringExtra("letter_name");

                stamp = getIntent().getStringExtra("stamp");
                country = getIntent().getStringExtra("country");
                city = getIntent().getStringExtra("city");
                emailJsonAry = getIntent().getStringExtra("emailJsonAry");
                via_type = getIntent().getStringExtra("via_type");
                mode_type = getIntent().getStringExtra("mode_type");
                Previous_From = getIntent().getStringExtra("Previous_From");

                jsonStr = getIntent().getStringExtra("jsonStr");

                want_reminder = getIntent().getStringExtra("want_reminder");
                schedule = getIntent().getLongExtra("schedule", 0);

                // Only "upload_letter" and "letter_via_email" read extra fields; any other flow
                // forwards just the shared fields, with no "flow" key in the Bundle.
                if (flow.equals("upload_letter")) {
                    path_to_upload_file = getIntent().getStringExtra("path_to_upload_file");
                    pagecount = getIntent().getStringExtra("pagecount");
                    template_id = getIntent().getStringExtra("template_id");

                } else if (flow.equals("letter_via_email")) {
                    template_id = getIntent().getStringExtra("template_id");
                    template_title = getIntent().getStringExtra("template_title");
                    temp_id = getIntent().getStringExtra("temp_id");

                    str_json_data = getIntent().getStringExtra("str_json_data");
                    attachmentArray = getIntent().getStringExtra("attachmentArray");

                    id_avail = getIntent().getStringExtra("id_avail");
                    if (id_avail.equals("yes")) {
                        draft_id = getIntent().getStringExtra("draft_id");
                    }
                }

                Log.e(TAG, "::>>> "
                        + letter_name + "\n" + path_to_upload_file + "\n "
                        + stamp + "\n" + country + "\n" + city + "\n" + pagecount
                        + "\n" + emailJsonAry);

                FragmentTransaction ftn;
                Fragment frg;
                frg = new SubscriptionsFragment();
                Bundle bund = new Bundle();
                // The fragment gets from_screen "subcription" and the same fields read above; with
                // flow "letter_via_email", id_avail is passed on as "yes" or "no".
                bund.putString("from_screen", "subcription");
                bund.putString("letter_name", letter_name);
                bund.putString("stamp", stamp);
                bund.putString("country", country);
                bund.putString("city", city);
                bund.putString("emailJsonAry", emailJsonAry);
                bund.putString("via_type", via_type);
                bund.putString("mode_type", mode_type);
                bund.putString("want_reminder", want_reminder);
                bund.putLong("schedule", schedule);

                if (flow.equals("upload_letter")) {
                    bund.putString("flow", "upload_letter");
                    bund.putString("path_to_upload_file", path_to_upload_file);
                    bund.putString("pagecount", pagecount);
                    bund.putString("template_id", template_id);

                } else if (flow.equals("letter_via_email")) {
                    bund.putString("flow", "letter_via_email");
                    bund.putString("template_title", template_title);
                    bund.putString("template_id", template_id);
                    bund.putString("str_json_data", str_json_data);
                    bund.putString("temp_id", temp_id);
                    bund.putString("attachmentArray", attachmentArray);
                    if (id_avail.equals("yes")) {
                        bund.putString("id_avail", "yes");
                        bund.putString("draft_id", draft_id);
                    } else {
                        bund.putString("id_avail", "no");
                    }
                }
                Log.e(TAG, ":::>>>>email_jsonary " +
                        "" + emailJsonAry);
                frg.setArguments(bund);
                ftn = getSupportFragmentManager()
                        .beginTransaction();
                // Not added to the back stack, so back from here takes the sub-toolbar branch of
                // onBackPressed and finishes.
                ftn.replace(R.id.flContent, frg).commit();
                break;
            case "subscription_done":
                // Shows the main toolbar with the subscription title; back from this screen always
                // finishes, because onBackPressed checks "subscription_done" first.
                tvToolbarTitle.setText(getString(R.string.title_subscription));
                tvToolbarTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.GONE);
                ivShare.setVisibility(View.GONE);

                tvSubToolbar.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);

                flow = getIntent().getStringExtra("flow");
                mode_type = getIntent().getStringExtra("mode_type");

                // Unlike the "subcription" case, every field is read inside the flow branches, so
                // an unknown flow forwards only mode_type and null fields; pagecount and
                // path_to_upload_file are read only for "upload_letter".
                if (flow.equals("upload_letter")) {
                    letter_name = getIntent().getStringExtra("letter_name");
                    path_to_upload_file = getIntent().getStringExtra("path_to_upload_file");
                    stamp = getIntent().getStringExtra("stamp");
                    country = getIntent().getStringExtra("country");
                    city = getIntent().getStringExtra("city");
                    pagecount = getIntent().getStringExtra("pagecount");
                    emailJsonAry = getIntent().getStringExtra("emailJsonAry");
                    via_type = getIntent().getStringExtra("via_type");
                    want_reminder = getIntent().getStringExtra("want_reminder");
                    schedule = getIntent().getLongExtra("schedule", 0);
                    template_id = getIntent().getStringExtra("template_id");

                } else if (flow.equals("letter_via_email")) {
                    letter_name = getIntent().getStringExtra("letter_name");
                    stamp = getIntent().getStringExtra("stamp");
                    country = getIntent().getStringExtra("country");
                    city = getIntent().getStringExtra("city");
                    emailJsonAry = getIntent().getStringExtra("emailJsonAry");
                    via_type = getIntent().getStringExtra("via_type");
                    want_reminder = getIntent().getStringExtra("want_reminder");
                    template_id = getIntent().getStringExtra("template_id");
                    template_title = getIntent().getStringExtra("template_title");
                    temp_id = getIntent().getStringExtra("temp_id");
                    attachmentArray = getIntent().getStringExtra("attachmentArray");
                    str_json_data = getIntent().getStringExtra("str_json_data");
                    schedule = getIntent().getLongExtra("schedule", 0);

                    id_avail = getIntent().getStringExtra("id_avail");
                    if (id_avail.equals("yes")) {
                        draft_id = getIntent().getStringExtra("draft_id");
                    }
                    Log.e(TAG, "::>>>>template_id" + template_id);
                }

                FragmentTransaction ftDone;
                Fragment f;
                f = new SubscriptionsFragment();
                Bundle b = new Bundle();
                // This from_screen value is distinct from the one used in the "subcription" case
                // and the one used by the drawer entry.
                b.putString("from_screen", "Home_To_Subscription_To_GoOn");
                b.putString("letter_name", letter_name);
                b.putString("stamp", stamp);
                b.putString("country", country);
                b.putString("city", city);
                b.putString("emailJsonAry", emailJsonAry);
                b.putString("via_type", via_type);
                b.putString("mode_type", mode_type);
                b.putString("want_reminder", want_reminder);
                b.putLong("schedule", schedule);

                if (flow.equals("upload_letter")) {
                    b.putString("pagecount", pagecount);
                    b.putString("flow", "upload_letter");
                    b.putString("path_to_upload_file", path_to_upload_file);
                    b.putString("template_id", template_id);
                    Log.e(TAG, ":::>>>> email_jsonary " + emailJsonAry);

                } else if (flow.equals("letter_via_email")) {
                    b.putString("template_title", template_title);
                    b.putString("template_id", template_id);
                    b.putString("temp_id", temp_id);
                    b.putString("attachmentArray", attachmentArray);
                    b.putString("str_json_data", str_json_data);

                    if (id_avail.equals("yes")) {
                        b.putString("draft_id", draft_id);
                        b.putString("id_avail", "yes");
                    } else {
                        b.putString("id_avail", "no");
                    }

                    b.putString("flow", "letter_via_email");
                    Log.e(TAG, ":::>>>>email_jsonary " + emailJsonAry);
                }

                f.setArguments(b);
                // The back stack is cleared before the fragment is placed, so no earlier screen
                // stays stacked under it.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                ftDone = getSupportFragmentManager().beginTransaction();
                ftDone.replace(R.id.flContent, f).commit();

                break;
        }
    }

    /**
     * Runs after onCreate and on each return to this screen, so a login or logout done elsewhere
     * shows in the drawer; a stored user id counts as logged in.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Preferences.getUserId() != null) {
            llMenu.setVisibility(View.VISIBLE);
            llLogin.setVisibility(View.GONE);
            tvNavHeader.setText(getString(R.string.hello_lettrix_user));
            Log.e(TAG, "::>>>>" + from_screen);

            // The printer-admin flag is refreshed on every resume while logged in, except on the
            // buy-credit screen.
            if (buy_credit == 0) {
                getPrinterAdmin();
            } else {
                Log.e(TAG, ":::>>>from_screen print on backpressed..." + from_screen);
            }
        } else {
            llMenu.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);
            tvNavHeader.setText(getString(R.string.without_login_nav_text));
        }
    }

    /**
     * Builds one Volley queue per activity instance on first use and returns it to both request
     * methods after that.
     */
    private RequestQueue sharedRequestQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(activity);
        }
        return volleyQueue;
    }

    @Override
    protected void onDestroy() {
        // The queue is stopped and cleared before super.onDestroy; any later call to
        // sharedRequestQueue would then build a new one.
        if (volleyQueue != null) {
            volleyQueue.stop();
            volleyQueue = null;
        }
        super.onDestroy();
    }
}
