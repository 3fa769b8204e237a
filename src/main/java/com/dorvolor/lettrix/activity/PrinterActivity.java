/*
 * Shows one stage of the signed-in user's envelopes (pending, in print, shipped or other) in a
 * list, and lets the user move a chosen envelope to a new status. onCreate reads the "from" extra
 * and loads rows. Pending rows come from getPendingPrints, which sends user_id and mode_type and
 * splits the reply into "new" and "all" groups; the other stages come from getPrints, which sends
 * user_id and status. Each loader fills one of four lists and attaches a matching adapter to the
 * shared RecyclerView. A row's change button marks that row, has createJsonforDeleteDraft gather
 * marked rows into idObject and the last marked ids into letter_id_selected and e_id_selected,
 * then opens the status dialog, where confirming a status runs changeStatusCall and picking an
 * image starts an upload. Because these steps share state through fields, the order matters: mark
 * a row, build the payload, open the dialog, then change the status or pick an image.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.DispatchedAdapter;
import com.dorvolor.lettrix.adapter.TextSizeAdapter;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.PrinterBean;
import com.dorvolor.lettrix.model.TextSizeBean;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
 * The activity is its own click listener for the back arrow, the instant and scheduled tabs and
 * the change-status button. It also listens to the views of the status dialog, so onClick handles
 * ids from both the activity layout and dialog_change_status.
 */
public class PrinterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for the activity's own logging. Each inner adapter declares its own TAG, which hides
     * this one inside that adapter.
     */
    private static final String TAG = "PrinterActivity";
    /**
     * Set in onCreate and used as the Context for dialogs, alerts and Volley queues.
     */
    private Activity activity;
    /**
     * ivDelete is hidden as soon as it is bound. ivCard belongs to the status dialog and stays
     * null until showChangeStatusWithAllStatus has run once.
     */
    private ImageView ivBack, ivEmpty, ivCard, ivDelete;
    private int offset = 0;
    /**
     * Raised by one for each marked row every time createJsonforDeleteDraft runs. It is not reset
     * between calls, so it adds up across payload builds.
     */
    private int deletecount = 0;

    private TextView tvToolbarTitle, tvDataNotFound;

    private RecyclerView recyclerView;

    /**
     * One adapter per stage. Each stays null until its stage's first load, and every load creates
     * a new instance over the same list object.
     */
    private OtherAdapter otherAdapter;
    private InPrintAdapter inPrintAdapter;
    private DispatchedAdapter dispatchedAdapter;
    private PendingAdapter pendingAdapter;

    /**
     * Stage key from the launching intent. The handled values are "pending", "inprint", "shipped"
     * and "other"; it picks the toolbar title, the loader, the list that createJsonforDeleteDraft
     * scans and the reload done after a status change.
     */
    private String from;
    /**
     * llType holds the instant and scheduled tabs. findviews hides it, and onCreate shows it again
     * only for the pending stage.
     */
    private LinearLayout llType, llInstant, llScheduled, llChangeStatus, llNote;
    private Button btnInstant, btnScheduled, btnChangeStatus, btnDispatched, btnInPrint, btnChange, btnClear;

    /**
     * The adapters are built over these same list objects. Clearing a list and then calling
     * notifyDataSetChanged on its adapter therefore empties the visible rows at once.
     */
    private ArrayList<PrinterBean> inprintlist = new ArrayList<>();
    private ArrayList<PrinterBean> pendinglist = new ArrayList<>();
    private ArrayList<PrinterBean> dispatchedlist = new ArrayList<>();
    private ArrayList<PrinterBean> otherlist = new ArrayList<>();
    /**
     * getPendingPrints assigns a fresh PrinterBean to this field for every parsed row. Because of
     * that, no two rows in pendinglist share one bean object.
     */
    private PrinterBean bean = new PrinterBean();

    private AVLoadingIndicatorView avi;

    /**
     * Created lazily and shared by the three Volley calls (pending list, stage list and status
     * change). onDestroy stops it.
     */
    private RequestQueue requestQueue;

    /**
     * Built from the application context rather than the activity. Later calls return the same
     * queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Stops the queue's dispatchers, if a queue was ever created, before the activity is torn
     * down.
     */
    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * findviews has to run before the switch, because every case writes to tvToolbarTitle and
     * llType and may touch recyclerView. A string switch on a null "from" throws. Any other
     * unmatched value leaves the title and the list as findviews set them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        activity = this;
        findviews();
        from = getIntent().getStringExtra("from");

        // Example: from = "pending" sets the title to Pending, shows the tabs and loads mode
        // "instant" first. Only this case attaches the scroll listener. The other three cases pass
        // "from" straight to getPrints as its status.
        switch (from) {
            case "pending":
                Log.e(TAG, "::>>>from: " + from);
                tvToolbarTitle.setText("Pending");
                llType.setVisibility(View.VISIBLE);
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    getPendingPrints("instant");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                // The listener only logs scroll state and direction; it loads no further pages.
                recyclerView.addOnScrollListener(new CustomScrollListener());
                break;
            case "inprint":
                Log.e(TAG, "::>>>from: " + from);
                tvToolbarTitle.setText("In-Print");
                llType.setVisibility(View.GONE);
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    getPrints(from);
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
            case "shipped":
                Log.e(TAG, "::>>>from: " + from);
                tvToolbarTitle.setText("Shipped");
                llType.setVisibility(View.GONE);
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    getPrints(from);
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
            case "other":
                Log.e(TAG, "::>>>from: " + from);
                tvToolbarTitle.setText("Others");
                llType.setVisibility(View.GONE);
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    getPrints(from);
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
        }
    }

    /**
     * Binds the activity's views and sets the defaults that onCreate later adjusts per stage.
     * ivDelete and llType start hidden, and the list gets a vertical LinearLayoutManager.
     */
    public void findviews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivEmpty = (ImageView) findViewById(R.id.ivEmpty);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        ivDelete.setVisibility(View.GONE);

        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);

        llType = (LinearLayout) findViewById(R.id.llType);

        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvDataNotFound = (TextView) findViewById(R.id.tvDataNotFound);

        llChangeStatus = (LinearLayout) findViewById(R.id.llChangeStatus);

        btnChangeStatus = (Button) findViewById(R.id.btnChangeStatus);


        recyclerView = (RecyclerView) findViewById(R.id.rvSent);
        // Tells RecyclerView that adapter content changes do not change the list's own size, so it
        // can skip relayout of the view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        llType.setVisibility(View.GONE);
        llInstant = (LinearLayout) findViewById(R.id.llInstant);
        llScheduled = (LinearLayout) findViewById(R.id.llScheduled);

        btnInstant = (Button) findViewById(R.id.btnInstant);
        btnScheduled = (Button) findViewById(R.id.btnScheduled);

        // Only the activity layout's buttons are wired here. The dialog's camera, gallery, clear
        // and change views do not exist until showChangeStatusWithAllStatus inflates the dialog,
        // and they are wired there.
        btnInstant.setOnClickListener(this);
        btnScheduled.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnChangeStatus.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnChangeStatus:
                // The payload must be built before the dialog opens. changeStatusCall and the
                // photo upload read idObject, letter_id_selected and e_id_selected from this
                // call. Here the flags are not cleared first, so every row still marked is
                // included.
                createJsonforDeleteDraft();
                showChangeStatusWithAllStatus();
                break;
            case R.id.btnInstant:
                // Selecting a tab swaps the rounded background, text colour and elevation between
                // the two buttons, then reloads the pending list for that tab's mode_type.
                btnInstant.setBackgroundResource(R.drawable.roundedbutton_selectedtab);
                btnScheduled.setBackground(null);
                btnInstant.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnScheduled.setTextColor(getResources().getColor(R.color.color_dark_grey));
                // View.setElevation exists only from API 21, so older devices get the colour and
                // background change alone.
                if (Build.VERSION.SDK_INT >= 21) {
                    btnInstant.setElevation((float) 7.0);
                    btnScheduled.setElevation((float) 0.0);
                }
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    getPendingPrints("instant");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
            case R.id.btnScheduled:
                btnScheduled.setBackgroundResource(R.drawable.roundedbutton_selectedtab);
                btnInstant.setBackground(null);
                btnScheduled.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnInstant.setTextColor(getResources().getColor(R.color.color_dark_grey));
                if (Build.VERSION.SDK_INT >= 21) {
                    btnInstant.setElevation((float) 0.0);
                    btnScheduled.setElevation((float) 7.0);
                }
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    // The scheduled tab sends mode_type "schedule", while the instant tab sends
                    // "instant". getPendingPrints stores the value so changeStatusCall can reload
                    // the same tab.
                    getPendingPrints("schedule");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
            // A capture intent with no output location returns only a small bitmap in the "data"
            // extra. onActivityResult reads that extra under PICK_IMAGE_CAMERA.
            case R.id.llCamera:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, PICK_IMAGE_CAMERA);
                break;
            case R.id.llGallery:
                // Picks from external MediaStore images. The returned content URI is resolved to a
                // file path in onActivityResult.
                Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent1, PICK_IMAGE_GALLERY);
                break;
            // Restores the dialog's pick area and hides the preview. Only selectedImage is
            // cleared; imgPath keeps its last value.
            case R.id.btnClear:
                selectedImage = null;
                llImagePostcard.setVisibility(View.VISIBLE);
                ivCard.setVisibility(View.GONE);
                btnClear.setVisibility(View.GONE);
                break;
            case R.id.btnChange:
                // getSelectedStatus returns "" when no radio row is selected, which leads to the
                // alert in the else branch instead of the confirmation.
                String selectedStatus = getSelectedStatus();
                if (!Utils.isEmpty(selectedStatus)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage("Are you sure you want to change the status as " + selectedStatus + "?");
                    builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The status is read again when Yes is pressed, and its title is
                            // mapped to the server key: "In print" sends "inprint" and "In
                            // shipment" sends "inshipment". A title missing from this chain sends
                            // nothing. These titles must stay identical to those built in
                            // createStatusList.
                            String selected_status = getSelectedStatus();
                            if (selected_status.equals("Pending")) {
                                changeStatusCall("pending");
                            } else if (selected_status.equals("In print")) {
                                changeStatusCall("inprint");
                            } else if (selected_status.equals("Printed")) {
                                changeStatusCall("printed");
                            } else if (selected_status.equals("In shipment")) {
                                changeStatusCall("inshipment");
                            } else if (selected_status.equals("Shipped")) {
                                changeStatusCall("shipped");
                            } else if (selected_status.equals("On hold")) {
                                changeStatusCall("onhold");
                            } else if (selected_status.equals("Returned")) {
                                changeStatusCall("returned");
                            } else if (selected_status.equals("Cancelled")) {
                                changeStatusCall("cancelled");
                            }
                        }
                    });

                    // No only closes the confirmation; the status dialog under it stays open with
                    // its selection.
                    builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), "Please select the status you want to update.");
                }
                break;
        }
    }

    /**
     * Scroll listener for the pending list. Both callbacks only print or log; neither changes the
     * list or its data.
     */
    public class CustomScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    System.out.println("The RecyclerView is not scrolling");
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    System.out.println("Scrolling now");
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    System.out.println("Scroll Settling");
                    break;
                default:
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx > 0) {
                Log.e(TAG, "Scrolled Right");
            } else if (dx < 0) {
                Log.e(TAG, "Scrolled Left");
            } else {
                Log.e(TAG, "No Horizontal Scrolled");
            }

            if (dy > 0) {
                Log.e(TAG, "Scrolled Downwards");
            } else if (dy < 0) {
                Log.e(TAG, "Scrolled Upwards");
            } else {
                Log.e(TAG, "No Vertical Scrolled");
            }
        }
    }

    /**
     * The list is cleared and refilled with new beans every time the dialog opens, so selections
     * made on earlier bean objects are not carried over. The eight titles appear in this order in
     * the dialog and are the exact strings the btnChange handler compares.
     */
    private void createStatusList() {
        statuslist.clear();
        TextSizeBean bean1 = new TextSizeBean();
        bean1.setTitle("Pending");
        statuslist.add(bean1);

        TextSizeBean bean2 = new TextSizeBean();
        bean2.setTitle("In print");
        statuslist.add(bean2);

        TextSizeBean bean3 = new TextSizeBean();
        bean3.setTitle("Printed");
        statuslist.add(bean3);

        TextSizeBean bean5 = new TextSizeBean();
        bean5.setTitle("In shipment");
        statuslist.add(bean5);

        TextSizeBean bean6 = new TextSizeBean();
        bean6.setTitle("Shipped");
        statuslist.add(bean6);

        TextSizeBean bean7 = new TextSizeBean();
        bean7.setTitle("On hold");
        statuslist.add(bean7);

        TextSizeBean bean72 = new TextSizeBean();
        bean72.setTitle("Returned");
        statuslist.add(bean72);

        TextSizeBean bean73 = new TextSizeBean();
        bean73.setTitle("Cancelled");
        statuslist.add(bean73);
    }

    /**
     * Given to the dialog's TextSizeAdapter. getSelectedStatus scans it for the row whose
     * isRadioSelected is true.
     */
    private ArrayList<TextSizeBean> statuslist = new ArrayList<>();

    private RecyclerView rvStatus;
    private ImageButton imgClose;

    /**
     * Builds a fresh status dialog on every call and stores its views in activity fields so
     * onClick and onActivityResult can reach them. Width example: a 1080 px wide screen gives 1080
     * × 0.90 = 972 px, with the height wrapping the content.
     */
    private void showChangeStatusWithAllStatus() {
        createStatusList();

        int width = getResources().getDisplayMetrics().widthPixels;
        double newwidth = width * .90;

        // The pDialog field is overwritten on each call. changeStatusCall later dismisses
        // whichever dialog was opened last.
        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Android requires window features to be requested before content is set, so this call has
        // to come before setContentView.
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_change_status);
        pDialog.getWindow().setLayout((int) newwidth, WindowManager.LayoutParams.WRAP_CONTENT);
        pDialog.show();

        // All of these are looked up in the dialog rather than the activity, because they live in
        // dialog_change_status.
        imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);

        llImage = (LinearLayout) pDialog.findViewById(R.id.llImage);//for image
        llImagePostcard = (LinearLayout) pDialog.findViewById(R.id.llImagePostcard);
        llCamera = (LinearLayout) pDialog.findViewById(R.id.llCamera);
        llGallery = (LinearLayout) pDialog.findViewById(R.id.llGallery);
        ivCard = (ImageView) pDialog.findViewById(R.id.ivCard);

        btnChange = (Button) pDialog.findViewById(R.id.btnChange);
        btnClear = (Button) pDialog.findViewById(R.id.btnClear);

        rvStatus = (RecyclerView) pDialog.findViewById(R.id.rvStatus);
        rvStatus.setHasFixedSize(true);
        rvStatus.setLayoutManager(new LinearLayoutManager(PrinterActivity.this));
        final TextSizeAdapter fadapter = new TextSizeAdapter(activity, statuslist);
        rvStatus.setAdapter(fadapter);
        fadapter.notifyDataSetChanged();

        // The dialog's clickable views go to the activity's onClick, which tells them apart by id.
        llCamera.setOnClickListener(this);
        llGallery.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnChange.setOnClickListener(this);

        // Close cancels the dialog. It leaves idObject and the selected ids as they were, so the
        // next open rebuilds them from the flags.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                pDialog.cancel();
            }
        });
    }

    /**
     * "visible" shows llChangeStatus, and any other string hides it. Passing null throws, because
     * equals is called on the argument.
     */
    public void selectRowToStatus(String select) {
        if (select.equals("visible")) {
            llChangeStatus.setVisibility(View.VISIBLE);
        } else {
            llChangeStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Shape after a build: {"e_id":[{"letter_id":...,"e_id":...}, ...]}. changeStatusCall sends
     * its string form as the "e_id" parameter.
     */
    private JSONObject idObject;
    /**
     * Ids of the last marked row in list order. The image upload sends only these two values, even
     * when several rows were marked.
     */
    private String letter_id_selected;
    private String e_id_selected;
    /**
     * mode_type of the most recent getPendingPrints call. changeStatusCall reuses it to reload the
     * pending tab that was showing.
     */
    private String mode_type_selected;

    /**
     * Walks the current stage's list and collects every row whose changeStatus flag is set.
     * Example: pendinglist rows 0 and 2 are marked, so idArray gets two objects, the selected ids
     * come from row 2, and deletecount grows by 2. An unhandled "from" leaves idObject empty with
     * no "e_id" key.
     */
    private void createJsonforDeleteDraft() {
        try {
            // New objects on every call, so rows collected by an earlier build are never sent
            // again.
            idObject = new JSONObject();
            idArray = new JSONArray();

            Log.e(TAG, "::>>>from: " + from);
            switch (from) {
                case "pending":
                    for (int i = 0; i < pendinglist.size(); i++) {
                        if (pendinglist.get(i).isChangeStatus()) {
                            Log.e(TAG, "::>>>>from: " + from + "<<>> i: " + i + "<<>>status: " + pendinglist.get(i).isChangeStatus());
                            JSONObject envelopeObj = new JSONObject();
                            envelopeObj.put("letter_id", pendinglist.get(i).getLetter_id());
                            envelopeObj.put("e_id", pendinglist.get(i).getE_id());
                            letter_id_selected = pendinglist.get(i).getLetter_id();
                            e_id_selected = pendinglist.get(i).getE_id();
                            idArray.put(envelopeObj);
                            deletecount = deletecount + 1;
                            Log.e(TAG, "idArray...>>> " + pendinglist.get(i).getLetter_id());
                        } else {
                            Log.e(TAG, ":::>>>>ivDelete else " + pendinglist.get(i).getLetter_name());
                        }
                    }
                    // Put after the loop, so with no marked rows the result is {"e_id":[]}, not a
                    // missing key.
                    idObject.put("e_id", idArray);
                    Log.e(TAG, ":::>>idObject: " + idObject.toString());
                    break;
                case "inprint":
                    Log.e(TAG, "::>>>createJsonforDeleteDraft: " + from);
                    for (int i = 0; i < inprintlist.size(); i++) {
                        if (inprintlist.get(i).isChangeStatus()) {
                            Log.e(TAG, "::>>>>from: " + from + "<<>> i: " + i + "<<>>status: " + inprintlist.get(i).isChangeStatus());
                            JSONObject envelopeObj = new JSONObject();
                            envelopeObj.put("letter_id", inprintlist.get(i).getLetter_id());
                            envelopeObj.put("e_id", inprintlist.get(i).getE_id());
                            letter_id_selected = inprintlist.get(i).getLetter_id();
                            e_id_selected = inprintlist.get(i).getE_id();
                            idArray.put(envelopeObj);
                            deletecount = deletecount + 1;
                            Log.e(TAG, "idArray...>>> " + inprintlist.get(i).getLetter_id());
                        } else {
                            Log.e(TAG, ":::>>>>ivDelete else " + inprintlist.get(i).getLetter_name());
                        }
                    }
                    idObject.put("e_id", idArray);
                    Log.e(TAG, ":::>>idObject: " + idObject.toString());
                    break;

                case "shipped":
                    Log.e(TAG, "::>>>createJsonforDeleteDraft: " + from);
                    // The "shipped" stage is stored in dispatchedlist, so that is the list scanned
                    // for it.
                    for (int i = 0; i < dispatchedlist.size(); i++) {
                        if (dispatchedlist.get(i).isChangeStatus()) {
                            Log.e(TAG, "::>>>>from: " + from + "<<>> i: " + i + "<<>>status: " + dispatchedlist.get(i).isChangeStatus());
                            JSONObject envelopeObj = new JSONObject();
                            envelopeObj.put("letter_id", dispatchedlist.get(i).getLetter_id());
                            envelopeObj.put("e_id", dispatchedlist.get(i).getE_id());
                            letter_id_selected = dispatchedlist.get(i).getLetter_id();
                            e_id_selected = dispatchedlist.get(i).getE_id();
                            idArray.put(envelopeObj);
                            deletecount = deletecount + 1;
                            Log.e(TAG, "idArray...>>> letter id::>>  " + dispatchedlist.get(i).getLetter_id());
                            Log.e(TAG, "idArray...>>> e_id ::>> " + dispatchedlist.get(i).getE_id());
                        } else {
                            Log.e(TAG, ":::>>>>ivDelete else " + dispatchedlist.get(i).getLetter_name());
                        }
                    }
                    idObject.put("e_id", idArray);
                    Log.e(TAG, ":::>>idObject: " + idObject.toString());
                    break;
                case "other":
                    Log.e(TAG, "::>>>createJsonforDeleteDraft: " + from);
                    for (int i = 0; i < otherlist.size(); i++) {
                        if (otherlist.get(i).isChangeStatus()) {
                            Log.e(TAG, "::>>>>from: " + from + "<<>> i: " + i + "<<>>status: " + otherlist.get(i).isChangeStatus());
                            JSONObject envelopeObj = new JSONObject();
                            envelopeObj.put("letter_id", otherlist.get(i).getLetter_id());
                            envelopeObj.put("e_id", otherlist.get(i).getE_id());
                            letter_id_selected = otherlist.get(i).getLetter_id();
                            e_id_selected = otherlist.get(i).getE_id();
                            idArray.put(envelopeObj);
                            deletecount = deletecount + 1;
                            Log.e(TAG, "idArray...>>> " + otherlist.get(i).getLetter_id());
                        } else {
                            Log.e(TAG, ":::>>>>ivDelete else " + otherlist.get(i).getLetter_name());
                        }
                    }
                    idObject.put("e_id", idArray);
                    Log.e(TAG, ":::>>idObject: " + idObject.toString());
                    break;
            }

        } catch (JSONException e) {
            // A JSONException is only logged. idObject keeps the rows added before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Loads one tab of the pending stage. It clears the list first so old rows vanish while the
     * request runs, shows a blocking progress dialog, and on success rebuilds pendinglist with
     * "new" rows before "all" rows. It then attaches a new PendingAdapter.
     */
    private void getPendingPrints(final String mode_type) {
        // The adapter holds this same list, so it must be notified after the clear to keep
        // RecyclerView consistent with the now empty data.
        pendinglist.clear();
        if (pendingAdapter != null) {
            pendingAdapter.notifyDataSetChanged();
        }
        // Stored before the request is sent, so a reload after a status change asks for the same
        // tab even if this request fails.
        mode_type_selected = mode_type;
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        tvDataNotFound.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.GONE);
        Request<String> someRequest = new StringRequest(Request.Method.POST, "https://printservice.example/webservice_new/retrieve_pending_envelope.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ getPrints Resp:>", "" + response);
                BaseActivity.hideProgressDialog();
                // The empty state is shown first and hidden again only when rows arrive. A reply
                // with error true, a parse failure or zero rows therefore leaves it visible.
                tvDataNotFound.setVisibility(View.VISIBLE);
                ivEmpty.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean and getString throw when the key is missing. That lands in the
                    // catch below with the list still empty.
                    boolean error = jsonObject.getBoolean(Constants.ERROR);
                    String errormsg = jsonObject.getString(Constants.ERROR_MSG);
                    if (!error) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        // The "new" group is optional. When it is absent only "all" rows are
                        // listed, and no row carries the "new" tag.
                        if (jsonObjectData.has("new")) {
                            JSONArray jsonArray = jsonObjectData.getJSONArray("new");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A new bean for every row. Reusing one object would make every
                                // list entry point at the last parsed row.
                                bean = new PrinterBean();
                                Log.e(TAG, "::>>>i:  length: " + jsonArray.length());
                                JSONObject json = jsonArray.getJSONObject(i);
                                String e_id = json.getString("e_id");
                                String letter_id = json.getString("letter_id");
                                String letter_name = json.getString("letter_name");
                                String status = json.getString("status");
                                String envelope_path = json.getString("envelope_path");
                                String zone = json.getString("zone");
                                String created_at = json.getString("created_at");
                                Log.e(TAG, "::>>>created_at: " + created_at);
                                // Optional keys default to "", and the adapters treat "" as "not
                                // provided" when choosing labels.
                                String temp_type = "";
                                if (json.has("temp_type")) {
                                    temp_type = json.getString("temp_type");
                                } else {
                                    temp_type = "";
                                }
                                String via_type = "";
                                if (json.has("via_type")) {
                                    via_type = json.getString("via_type");
                                } else {
                                    via_type = "";
                                }
                                String mode_type = "";
                                if (json.has("mode_type")) {
                                    mode_type = json.getString("mode_type");
                                } else {
                                    mode_type = "";
                                }
                                String email_id = "";
                                if (json.has("email_id")) {
                                    email_id = json.getString("email_id");
                                } else {
                                    email_id = "";
                                }

                                bean.setE_id(e_id);
                                bean.setLetter_id(letter_id);
                                // A name that ApplicationHelper.isStringValid rejects is shown as
                                // "Unknown".
                                if (ApplicationHelper.isStringValid(letter_name)) {
                                    bean.setLetter_name(letter_name);
                                } else {
                                    bean.setLetter_name("Unknown");
                                }
                                bean.setStatus(status);
                                bean.setEnvelope_path(envelope_path);
                                bean.setZone(zone);
                                bean.setCreated_at(created_at);
                                // PendingAdapter uses the "new" tag to choose the header.
                                // new_count stores the size of the whole "new" group on every one
                                // of its rows, for example 3 on each of three rows.
                                bean.setFrom("new");
                                bean.setNew_count(jsonArray.length());
                                bean.setTemp_type(temp_type);
                                bean.setVia_type(via_type);
                                bean.setMode_type(mode_type);
                                bean.setEmail_id(email_id);
                                pendinglist.add(bean);
                            }
                        }
                        // Unlike "new", "all" is read with getJSONArray and must exist. Without it
                        // the catch runs, and any "new" rows already added stay in pendinglist
                        // with no adapter attached.
                        JSONArray jsonArrayall = jsonObjectData.getJSONArray("all");
                        for (int j = 0; j < jsonArrayall.length(); j++) {
                            bean = new PrinterBean();
                            Log.e(TAG, "::>>>j:  length: " + jsonArrayall.length());
                            JSONObject item = jsonArrayall.getJSONObject(j);
                            String e_id = item.getString("e_id");
                            String letter_id = item.getString("letter_id");
                            String letter_name = item.getString("letter_name");
                            String status = item.getString("status");
                            String envelope_path = item.getString("envelope_path");
                            String zone = item.getString("zone");
                            String created_at = item.getString("created_at");
                            Log.e(TAG, "::>>>created_at: " + created_at);
                            String temp_type = "";
                            if (item.has("temp_type")) {
                                temp_type = item.getString("temp_type");
                            } else {
                                temp_type = "";
                            }
                            String via_type = "";
                            if (item.has("via_type")) {
                                via_type = item.getString("via_type");
                            } else {
                                via_type = "";
                            }
                            String mode_type = "";
                            if (item.has("mode_type")) {
                                mode_type = item.getString("mode_type");
                            } else {
                                mode_type = "";
                            }
                            String email_id = "";
                            if (item.has("email_id")) {
                                email_id = item.getString("email_id");
                            } else {
                                email_id = "";
                            }

                            bean.setE_id(e_id);
                            bean.setLetter_id(letter_id);
                            if (ApplicationHelper.isStringValid(letter_name)) {
                                bean.setLetter_name(letter_name);
                            } else {
                                bean.setLetter_name("Unknown");
                            }
                            bean.setStatus(status);
                            bean.setEnvelope_path(envelope_path);
                            bean.setZone(zone);
                            bean.setCreated_at(created_at);
                            // Tagged "all" so PendingAdapter puts these rows under its "Others"
                            // header.
                            bean.setFrom("all");
                            bean.setTemp_type(temp_type);
                            bean.setVia_type(via_type);
                            bean.setMode_type(mode_type);
                            bean.setEmail_id(email_id);
                            pendinglist.add(bean);
                        }

                        // A new adapter per successful load also resets PendingAdapter's header
                        // counters.
                        if (pendinglist.isEmpty()) {
                            tvDataNotFound.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.VISIBLE);
                        } else {
                            tvDataNotFound.setVisibility(View.GONE);
                            ivEmpty.setVisibility(View.GONE);
                            pendingAdapter = new PendingAdapter(activity, pendinglist);
                            recyclerView.setAdapter(pendingAdapter);
                            pendingAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Preferences.getUserId());
                params.put("mode_type", mode_type);
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };
        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        // 60000 ms timeout with 0 retries, so each request is tried once. The shared queue has
        // its cache cleared first, so no cached response is reused.
        someRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        queue.add(someRequest);
    }

    /**
     * Loads the in-print, shipped or other stage under the inline loading indicator. Rows are
     * appended to that stage's list without clearing it; changeStatusCall clears the list before
     * reloading, and onCreate calls this while the lists are still empty.
     */
    public void getPrints(final String printStatus) {
        avi.setVisibility(View.VISIBLE);
        tvDataNotFound.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.GONE);
        Request<String> someRequest = new StringRequest(Request.Method.POST, "https://printservice.example/webservice_new/envelope_status_list.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ getPrints Resp:>", "" + response);
                avi.setVisibility(View.GONE);
                tvDataNotFound.setVisibility(View.VISIBLE);
                ivEmpty.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean(Constants.ERROR);
                    String errormsg = jsonObject.getString(Constants.ERROR_MSG);
                    if (!error) {
                        // "data" must be an array here. A missing key or a different type throws
                        // into the catch with the empty state showing.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A local bean that hides the field of the same name, so getPrints
                            // never touches the bean used by getPendingPrints.
                            PrinterBean bean = new PrinterBean();
                            JSONObject json = jsonArray.getJSONObject(i);
                            String e_id = json.getString("e_id");
                            String letter_id = json.getString("letter_id");
                            String letter_name = json.getString("letter_name");
                            String status = json.getString("status");
                            String envelope_path = json.getString("envelope_path");
                            String zone = json.getString("zone");
                            String created_at = json.getString("created_at");
                            String temp_type = "";
                            if (json.has("temp_type")) {
                                temp_type = json.getString("temp_type");
                            } else {
                                temp_type = "";
                            }
                            String via_type = "";
                            if (json.has("via_type")) {
                                via_type = json.getString("via_type");
                            } else {
                                via_type = "";
                            }
                            String mode_type = "";
                            if (json.has("mode_type")) {
                                mode_type = json.getString("mode_type");
                            } else {
                                mode_type = "";
                            }
                            String email_id = "";
                            if (json.has("email_id")) {
                                email_id = json.getString("email_id");
                            } else {
                                email_id = "";
                            }
                            bean.setE_id(e_id);
                            bean.setLetter_id(letter_id);
                            bean.setLetter_name(letter_name);
                            bean.setStatus(status);
                            bean.setEnvelope_path(envelope_path);
                            bean.setZone(zone);
                            bean.setCreated_at(created_at);
                            bean.setTemp_type(temp_type);
                            bean.setVia_type(via_type);
                            bean.setMode_type(mode_type);
                            bean.setEmail_id(email_id);

                            // A row is added and then a new adapter over the whole list is
                            // attached. With three rows the adapter is replaced three times, and
                            // the last one shows all three. An empty "data" array never reaches
                            // this switch, so the empty state stays visible.
                            switch (printStatus) {
                                case "inprint":
                                    inprintlist.add(bean);
                                    if (inprintlist == null) {
                                        tvDataNotFound.setVisibility(View.VISIBLE);
                                        ivEmpty.setVisibility(View.VISIBLE);
                                    } else {
                                        tvDataNotFound.setVisibility(View.GONE);
                                        ivEmpty.setVisibility(View.GONE);
                                        inPrintAdapter = new InPrintAdapter(activity, inprintlist);
                                        recyclerView.setAdapter(inPrintAdapter);
                                        inPrintAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                case "shipped":
                                    dispatchedlist.add(bean);
                                    if (dispatchedlist == null) {
                                        tvDataNotFound.setVisibility(View.VISIBLE);
                                        ivEmpty.setVisibility(View.VISIBLE);
                                    } else {
                                        tvDataNotFound.setVisibility(View.GONE);
                                        ivEmpty.setVisibility(View.GONE);
                                        dispatchedAdapter = new DispatchedAdapter(activity, dispatchedlist);
                                        recyclerView.setAdapter(dispatchedAdapter);
                                        dispatchedAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                case "other":
                                    otherlist.add(bean);
                                    if (otherlist == null) {
                                        tvDataNotFound.setVisibility(View.VISIBLE);
                                        ivEmpty.setVisibility(View.VISIBLE);
                                    } else {
                                        tvDataNotFound.setVisibility(View.GONE);
                                        ivEmpty.setVisibility(View.GONE);
                                        otherAdapter = new OtherAdapter(activity, otherlist);
                                        recyclerView.setAdapter(otherAdapter);
                                        otherAdapter.notifyDataSetChanged();
                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the indicator is hidden. The empty-state views stay hidden, as they were
                // set when the request started.
                avi.setVisibility(View.GONE);
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Preferences.getUserId());
                if (printStatus.equals("inprint")) {
                    params.put("status", printStatus);
                } else if (printStatus.equals("shipped")) {
                    params.put("status", printStatus);
                } else if (printStatus.equals("other")) {
                    params.put("status", printStatus);
                }
                Log.e("!_@@ get Params :", "printer list ::>> " + params);
                return params;
            }
        };
        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        someRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        queue.add(someRequest);
    }

    /**
     * Row adapter for the "other" stage. It is an inner class so its buttons can call the
     * activity's createJsonforDeleteDraft and showChangeStatusWithAllStatus. Its otherlist field
     * hides the activity field of that name, but getPrints passes in that same list.
     */
    public class OtherAdapter extends RecyclerView.Adapter<OtherAdapter.MyViewHolder> {
        private static final String TAG = "OtherAdapter.class";
        private Context ctx;
        public ArrayList<PrinterBean> otherlist;
        /**
         * Scratch labels rebuilt on every bind from the row being bound.
         */
        private String via_type, mode_type;
        private Dialog pDialog;
        private ImageButton imgClose;

        public OtherAdapter(Context context, ArrayList<PrinterBean> otherlist) {
            this.ctx = context;
            this.otherlist = otherlist;
            Log.e(TAG, "OtherAdapter...");
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvLetterTitle, tvDate, tvToday, tvLetterStatus, tvType;
            private RadioButton rbFrom;
            private ImageView ivInfo, ivChangeStatus;
            private Button btnChange;
            private LinearLayout llTodays;

            /**
             * The shared row_print layout holds views other stages use; this stage hides the
             * header strip and the radio button.
             */
            public MyViewHolder(View view) {
                super(view);

                tvLetterTitle = (TextView) view.findViewById(R.id.tvLetterTitle);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                tvToday = (TextView) view.findViewById(R.id.tvToday);
                tvLetterStatus = (TextView) view.findViewById(R.id.tvLetterStatus);
                tvType = (TextView) view.findViewById(R.id.tvType);
                ivInfo = (ImageView) view.findViewById(R.id.ivInfo);
                ivChangeStatus = (ImageView) view.findViewById(R.id.ivChangeStatus);

                llTodays = (LinearLayout) view.findViewById(R.id.llTodays);
                llTodays.setVisibility(View.GONE);
                rbFrom = (RadioButton) view.findViewById(R.id.rbFrom);
                rbFrom.setVisibility(View.GONE);
                btnChange = (Button) view.findViewById(R.id.btnChange);
            }
        }

        @Override
        public OtherAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_print, viewGroup, false);
            OtherAdapter.MyViewHolder holder = new OtherAdapter.MyViewHolder(v1);
            return holder;
        }

        /**
         * The email goes into tvLetterStatus. Date line example: via_type "post", mode_type
         * "instant" and created_at T give "Instant Post on T". Any via_type other than "post"
         * reads Email, and any mode_type other than "instant" reads Scheduled. If either is empty,
         * only created_at is shown.
         */
        @Override
        public void onBindViewHolder(final OtherAdapter.MyViewHolder holder, final int position) {
            Log.e(TAG, "OtherAdapter.... " + otherlist.size());

            holder.tvLetterTitle.setText(otherlist.get(position).getLetter_name());
            holder.tvLetterStatus.setText(otherlist.get(position).getEmail_id());
            if (!ApplicationHelper.isEmpty(otherlist.get(position).getVia_type()) && !ApplicationHelper.isEmpty(otherlist.get(position).getMode_type())) {
                if (otherlist.get(position).getVia_type().equals("post")) {
                    via_type = "Post";
                } else {
                    via_type = "Email";
                }
                if (otherlist.get(position).getMode_type().equals("instant")) {
                    mode_type = "Instant";
                } else {
                    mode_type = "Scheduled";
                }
                holder.tvDate.setText(mode_type + " " + via_type + " on " + otherlist.get(position).getCreated_at());
                holder.tvDate.setVisibility(View.VISIBLE);
            } else {
                holder.tvDate.setText(otherlist.get(position).getCreated_at());
            }

            // Both spellings "bussinessletter" and "businessletter" show Business Letter, and any
            // other non-empty value shows Greeting Card. An empty temp_type hides the label.
            if (!ApplicationHelper.isEmpty(otherlist.get(position).getTemp_type())) {
                holder.tvType.setVisibility(View.VISIBLE);
                if (otherlist.get(position).getTemp_type().equals("letter")) {
                    holder.tvType.setText("Personal Letter");
                } else if (otherlist.get(position).getTemp_type().equals("postcard")) {
                    holder.tvType.setText("Postcard");
                } else if (otherlist.get(position).getTemp_type().equals("bussinessletter") || otherlist.get(position).getTemp_type().equals("businessletter")) {
                    holder.tvType.setText("Business Letter");
                } else {
                    holder.tvType.setText("Greeting Card");
                }
            } else {
                holder.tvType.setVisibility(View.GONE);
            }

            // Opens the details screen with this row's ids and the literal stage "other". position
            // is captured at bind time.
            holder.ivInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e(TAG, "::>>>ivInfo clicked");
                    Intent intent = new Intent(ctx, PrinterLetterDetailsActivity.class);
                    intent.putExtra("e_id", otherlist.get(position).getE_id());
                    intent.putExtra("letter_id", otherlist.get(position).getLetter_id());
                    intent.putExtra("from", "other");
                    ctx.startActivity(intent);
                }
            });

            // Every flag is cleared before this row is marked, so the payload holds exactly this
            // row. The flag must be set before createJsonforDeleteDraft reads it, and that must
            // finish before the dialog's actions use idObject.
            holder.btnChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < otherlist.size(); i++) {
                        otherlist.get(i).setChangeStatus(false);
                    }
                    otherlist.get(position).setChangeStatus(true);
                    createJsonforDeleteDraft();
                    showChangeStatusWithAllStatus();
                }
            });

        }

        @Override
        public int getItemCount() {
            return otherlist.size();
        }
    }

    /**
     * Row adapter for the in-print stage. It differs from OtherAdapter in showing the row's status
     * in tvLetterStatus and the email in the separate tvEmail view. Some reads go through the
     * activity's inprintlist, which getPrints passed in as inPrintList, so both names point to one
     * list.
     */
    public class InPrintAdapter extends RecyclerView.Adapter<InPrintAdapter.MyViewHolder> {
        private static final String TAG = "InPrintAdapter";
        private Context ctx;
        public ArrayList<PrinterBean> inPrintList;
        private Button btnInPrint, btnDispatched;
        private ImageButton imgClose;
        private Dialog pDialog;
        private String via_type, mode_type;
        private boolean isPrint = false;
        private int isCount = 0;

        public InPrintAdapter(Context context, ArrayList<PrinterBean> inPrintList) {
            this.ctx = context;
            this.inPrintList = inPrintList;
            Log.e(TAG, "InPrintAdapter...");
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * tvEmail exists only in this holder, because only this stage shows the status and the
             * email in separate views.
             */
            private TextView tvLetterTitle, tvDate, tvToday, tvLetterStatus, tvType, tvEmail, tvPrintStatus;
            private RadioButton rbFrom;
            private ImageView ivInfo, ivChangeStatus;
            private LinearLayout llTodays;
            private Button btnChange;

            public MyViewHolder(View view) {
                super(view);

                tvLetterTitle = (TextView) view.findViewById(R.id.tvLetterTitle);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                tvToday = (TextView) view.findViewById(R.id.tvToday);
                tvLetterStatus = (TextView) view.findViewById(R.id.tvLetterStatus);
                tvType = (TextView) view.findViewById(R.id.tvType);
                tvEmail = (TextView) view.findViewById(R.id.tvEmail);
                ivInfo = (ImageView) view.findViewById(R.id.ivInfo);
                ivChangeStatus = (ImageView) view.findViewById(R.id.ivChangeStatus);

                llTodays = (LinearLayout) view.findViewById(R.id.llTodays);
                llTodays.setVisibility(View.GONE);
                rbFrom = (RadioButton) view.findViewById(R.id.rbFrom);
                rbFrom.setVisibility(View.GONE);
                btnChange = (Button) view.findViewById(R.id.btnChange);
            }
        }

        @Override
        public InPrintAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_print, viewGroup, false);
            InPrintAdapter.MyViewHolder holder = new InPrintAdapter.MyViewHolder(v1);
            return holder;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final InPrintAdapter.MyViewHolder holder, final int position) {
            Log.e(TAG, "ScheduledAdapter.... " + inPrintList.size());

            holder.tvLetterTitle.setText(inPrintList.get(position).getLetter_name());
            // Reads the activity's inprintlist. It is the same object as inPrintList, so the
            // position refers to the same row.
            holder.tvLetterStatus.setText(inprintlist.get(position).getStatus());
            holder.tvEmail.setVisibility(View.VISIBLE);
            holder.tvEmail.setText(inPrintList.get(position).getEmail_id());
            if (!ApplicationHelper.isEmpty(inPrintList.get(position).getVia_type()) && !ApplicationHelper.isEmpty(inPrintList.get(position).getMode_type())) {
                if (inPrintList.get(position).getVia_type().equals("post")) {
                    via_type = "Post";
                } else {
                    via_type = "Email";
                }
                if (inPrintList.get(position).getMode_type().equals("instant")) {
                    mode_type = "Instant";
                } else {
                    mode_type = "Scheduled";
                }
                holder.tvDate.setText(mode_type + " " + via_type + " on " + inPrintList.get(position).getCreated_at());
                holder.tvDate.setVisibility(View.VISIBLE);
            } else {
                holder.tvDate.setText(inPrintList.get(position).getCreated_at());
            }

            if (!ApplicationHelper.isEmpty(inPrintList.get(position).getTemp_type())) {
                holder.tvType.setVisibility(View.VISIBLE);
                if (inPrintList.get(position).getTemp_type().equals("letter")) {
                    holder.tvType.setText("Personal Letter");
                } else if (inPrintList.get(position).getTemp_type().equals("postcard")) {
                    holder.tvType.setText("Postcard");
                } else if (inPrintList.get(position).getTemp_type().equals("bussinessletter") || inPrintList.get(position).getTemp_type().equals("businessletter")) {
                    holder.tvType.setText("Business Letter");
                } else {
                    holder.tvType.setText("Greeting Card");
                }
            } else {
                holder.tvType.setVisibility(View.GONE);
            }
            holder.ivInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ctx, PrinterLetterDetailsActivity.class);
                    intent.putExtra("e_id", inPrintList.get(position).getE_id());
                    intent.putExtra("letter_id", inprintlist.get(position).getLetter_id());
                    // Passes the activity's current stage, "inprint" here, to the details screen.
                    intent.putExtra("from", from);
                    ctx.startActivity(intent);
                }
            });

            holder.btnChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same order as in the other adapters: clear every flag, mark this row, build
                    // the payload, then open the dialog.
                    for (int i = 0; i < inPrintList.size(); i++) {
                        inPrintList.get(i).setChangeStatus(false);
                    }
                    inPrintList.get(position).setChangeStatus(true);
                    createJsonforDeleteDraft();
                    showChangeStatusWithAllStatus();
                }
            });

        }

        @Override
        public int getItemCount() {
            return inPrintList.size();
        }
    }

    /**
     * Row adapter for the pending stage. Rows tagged "new" come first and rows tagged "all" after,
     * and each group gets a header strip on the first row of it that is bound.
     */
    public class PendingAdapter extends RecyclerView.Adapter<PendingAdapter.MyViewHolder> {
        private static final String TAG = "PendingAdapter";
        public ArrayList<PrinterBean> allprinterlist;
        private Context ctx;
        private int previousselected;
        /**
         * Each counter starts at 0 and becomes 1 once its group's header is shown. Example: rows
         * [new, new, all] bound in order show a header on rows 0 and 2 only. The counters follow
         * the order of binding, not the position, and reset only when a new adapter is built.
         */
        private int count_new = 0, count_all = 0;
        private int isCount = 0;
        private String via_type, mode_type;

        public PendingAdapter(Context context, ArrayList<PrinterBean> allprinterlist) {
            this.ctx = context;
            this.allprinterlist = allprinterlist;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tvLetterTitle, tvDate, tvToday, tvLetterStatus, tvType;
            private RadioButton rbFrom;
            private ImageView ivInfo, ivChangeStatus;
            private Button btnChange;
            private LinearLayout llTodays;

            public MyViewHolder(View v) {
                super(v);
                tvLetterTitle = (TextView) v.findViewById(R.id.tvLetterTitle);
                tvDate = (TextView) v.findViewById(R.id.tvDate);
                tvToday = (TextView) v.findViewById(R.id.tvToday);
                tvLetterStatus = (TextView) v.findViewById(R.id.tvLetterStatus);
                tvType = (TextView) v.findViewById(R.id.tvType);
                ivInfo = (ImageView) v.findViewById(R.id.ivInfo);
                ivChangeStatus = (ImageView) v.findViewById(R.id.ivChangeStatus);

                llTodays = (LinearLayout) v.findViewById(R.id.llTodays);
                rbFrom = (RadioButton) v.findViewById(R.id.rbFrom);
                // llTodays is left as the layout has it and is shown only by the header logic in
                // onBindViewHolder; the radio button is always hidden.
                rbFrom.setVisibility(View.GONE);
                btnChange = (Button) v.findViewById(R.id.btnChange);
            }
        }

        @Override
        public PendingAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v1 = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_print, viewGroup, false);
            PendingAdapter.MyViewHolder viewHolder = new PendingAdapter.MyViewHolder(v1);
            return viewHolder;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final PendingAdapter.MyViewHolder holder, final int position) {
            Log.e(TAG, "::>>>from::>>>>  " + allprinterlist.get(position).getFrom());
            final PrinterBean bean = allprinterlist.get(position);
            // "new" headers keep the layout's tvToday text, while "all" headers are relabelled
            // "Others". A tag other than these two leaves the header untouched and sets no title.
            if (bean.getFrom().equals("new")) {
                if (count_new == 1) {
                    holder.tvLetterTitle.setText(bean.getLetter_name());
                    Log.e(TAG, "if");
                } else {
                    holder.llTodays.setVisibility(View.VISIBLE);
                    holder.tvLetterTitle.setText(bean.getLetter_name());
                    count_new = 1;
                    Log.e(TAG, "else");
                }
            } else if (bean.getFrom().equals("all")) {
                if (count_all == 1) {
                    holder.tvLetterTitle.setText(bean.getLetter_name());
                } else {
                    holder.llTodays.setVisibility(View.VISIBLE);
                    holder.tvToday.setText("Others");
                    holder.tvLetterTitle.setText(bean.getLetter_name());
                    count_all = 1;
                }
            }

            // As in OtherAdapter, the email goes into tvLetterStatus, and the date line is built
            // the same way from via_type, mode_type and created_at.
            holder.tvLetterStatus.setText(bean.getEmail_id());
            if (!ApplicationHelper.isEmpty(bean.getVia_type()) && !ApplicationHelper.isEmpty(bean.getMode_type())) {
                if (bean.getVia_type().equals("post")) {
                    via_type = "Post";
                } else {
                    via_type = "Email";
                }
                if (bean.getMode_type().equals("instant")) {
                    mode_type = "Instant";
                } else {
                    mode_type = "Scheduled";
                }
                holder.tvDate.setText(mode_type + " " + via_type + " on " + allprinterlist.get(position).getCreated_at());
                holder.tvDate.setVisibility(View.VISIBLE);
            } else {
                holder.tvDate.setText(bean.getCreated_at());
            }

            if (!ApplicationHelper.isEmpty(bean.getTemp_type())) {
                holder.tvType.setVisibility(View.VISIBLE);
                if (bean.getTemp_type().equals("letter")) {
                    holder.tvType.setText("Personal Letter");
                } else if (bean.getTemp_type().equals("postcard")) {
                    holder.tvType.setText("Postcard");
                } else if (bean.getTemp_type().equals("bussinessletter") || bean.getTemp_type().equals("businessletter")) {
                    holder.tvType.setText("Business Letter");
                } else {
                    holder.tvType.setText("Greeting Card");
                }
            } else {
                holder.tvType.setVisibility(View.GONE);
            }

            // Same order as in the other adapters: clear every flag, mark this row, build the
            // payload, then open the dialog.
            holder.btnChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < allprinterlist.size(); i++) {
                        allprinterlist.get(i).setChangeStatus(false);
                    }
                    allprinterlist.get(position).setChangeStatus(true);
                    createJsonforDeleteDraft();
                    showChangeStatusWithAllStatus();
                }
            });

            // Sends the activity's stage "pending" with this row's ids to the details screen.
            holder.ivInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ctx, PrinterLetterDetailsActivity.class);
                    intent.putExtra("e_id", allprinterlist.get(position).getE_id());
                    intent.putExtra("letter_id", allprinterlist.get(position).getLetter_id());
                    intent.putExtra("from", from);
                    ctx.startActivity(intent);
                }
            });
        }

        /**
         * The id is just the position, so it changes whenever rows are inserted or removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Using the position as the view type gives each position its own recycler pool. A holder
         * is only reused for the same position, which keeps each header where it was first placed.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return allprinterlist.size();
        }
    }

    /**
     * Scans every status row and returns the last selected title, or "" when none is selected.
     */
    private String getSelectedStatus() {
        String selected_status = "";
        for (int i = 0; i < statuslist.size(); i++) {
            if (statuslist.get(i).isRadioSelected()) {
                Log.e(TAG, "::>>>i: " + i + "<<>>" + statuslist.get(i).getTitle());
                selected_status = statuslist.get(i).getTitle();
                Log.e(TAG, "::>>>String selected_status: " + selected_status);
            }
        }
        return selected_status;
    }

    /**
     * Posts the new status for every letter in idObject, then reloads the current stage.
     * createJsonforDeleteDraft must have run before this call, or idObject is null when the
     * parameters are built.
     */
    private void changeStatusCall(final String status) {
        // A blocking progress dialog covers the status dialog until the server answers.
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        Request<String> someRequest = new StringRequest(Request.Method.POST, "https://printservice.example/webservice_new/update_envelope_status.php", new com.android.volley.Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {
                // The reply is parsed only so that a parse failure gets logged. No field is read,
                // so the reload below runs whatever the server answered.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error..", ": " + e);
                }
                Log.e("!_@@ changeStatusCall Resp:>", "" + response);
                BaseActivity.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error..", ": " + e);
                }

                // The reload happens only on a successful response and only if the network check
                // passes. Otherwise an alert is shown and the list keeps its old rows.
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    switch (from) {
                        case "inprint":
                            // getPrints appends, so the list is cleared and its adapter notified
                            // before reloading, to avoid duplicating rows.
                            inprintlist.clear();
                            if (inPrintAdapter != null) {
                                inPrintAdapter.notifyDataSetChanged();
                            }
                            getPrints(from);
                            break;
                        case "shipped":
                            dispatchedlist.clear();
                            if (dispatchedAdapter != null) {
                                dispatchedAdapter.notifyDataSetChanged();
                            }
                            getPrints(from);
                            break;
                        case "other":
                            otherlist.clear();
                            if (otherAdapter != null) {
                                otherAdapter.notifyDataSetChanged();
                            }
                            getPrints(from);
                            break;
                        // Covers "pending". It reloads the tab that is showing.
                        default:
                            // getPendingPrints clears pendinglist again and notifies its adapter,
                            // so this clear only empties the list a little earlier.
                            pendinglist.clear();
                            getPendingPrints(mode_type_selected);
                            break;
                    }
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                // The status dialog closes only after a response. On a network error it stays open
                // for another try.
                pDialog.dismiss();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only removes the progress dialog: there is no alert and no
                // reload, and the status dialog stays open.
                BaseActivity.hideProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Preferences.getUserId());
                params.put("status", status);
                // Example value: {"e_id":[{"letter_id":"12","e_id":"7"}]}. A null idObject here
                // would throw when Volley builds the body.
                params.put("e_id", idObject.toString());
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };
        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        someRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        queue.add(someRequest);
    }


    /**
     * Asks for delete confirmation. OK logs idObject.toString(), so createJsonforDeleteDraft must
     * have run first or the log line throws.
     */
    private void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Are you sure you want to delete this items?");
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.e(TAG, "::::>>>showDialog()::>>>> " + idObject.toString());
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    if (from.equals("pending") || from.equals("inprint")) {

                    } else if (from.equals("shipped")) {
                        Log.e(TAG, "shipped clicked");
                    }
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Rebuilt by each createJsonforDeleteDraft call and wrapped in idObject under "e_id".
     */
    private JSONArray idArray;
    private InputStream inputStreamImg;
    private Uri selectedImage;
    private Bitmap bitmap;
    private Dialog pDialog;
    private LinearLayout llImage, llImagePostcard, llCamera, llGallery;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
     */
    private final int PICK_IMAGE_CAMERA = 1, PICK_IMAGE_GALLERY = 2;

    /**
     * Absolute path of the image to upload: the file written from a camera capture, or the
     * MediaStore path of a gallery pick. It stays null until the first successful pick.
     */
    private String imgPath = null;
    private File destination = null;
    /**
     * Set on each upload to the current time in milliseconds, then reduced to seconds for the
     * timestamp part.
     */
    private long schedule_date;

    /**
     * Uploads the image at sourcefile with the selected letter and e_id as a multipart form and
     * returns the response body as a string. The OkHttp call blocks, so it runs from the upload
     * task's background thread. Any exception is caught and its message returned in place of the
     * body.
     */
    private String sendFileToServerHttp3(final Context mcontextObj, String sourcefile, String crntUserId) {

        Log.e(TAG, "sendFileToServerHttp3()");
        String response = "";
        Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + sourcefile);

        // The part's filename is everything after the last "/", for example
        // "/sdcard/App/IMG_1.jpg" gives "IMG_1.jpg". A path with no "/" is used whole, because
        // lastIndexOf returns -1 and the substring starts at 0.
        String filename = sourcefile.substring(sourcefile.lastIndexOf("/") + 1, sourcefile.length());
        Log.e(TAG, "sendFileToServerHttp3() file txtCard : " + filename);

        OkHttpClient client;

        try {

            // A socket from the default factory is created, configured and closed here. OkHttp
            // opens its own sockets from sf.
            SocketFactory sf = SocketFactory.getDefault();
            Socket s = sf.createSocket();
            s.setKeepAlive(true);
            s.close();

            // With retries on connection failure turned off, each call makes a single attempt,
            // bounded by the three POST timeouts in Constants.
            client = new OkHttpClient.Builder()
                    .socketFactory(sf)
                    .retryOnConnectionFailure(false)
                    .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .build();


            // Setting the same year, month and day keeps the current time of day, so schedule_date
            // is simply the current time in milliseconds.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            c.set(year, month, day);
            schedule_date = c.getTimeInMillis();

            Log.e(TAG, "loadinitdata()......." + schedule_date);

            long timeStamp = schedule_date;

            // millisecond values are reduced to seconds
            if ((String.valueOf(schedule_date).length()) > 10) {
                timeStamp = schedule_date / 1000;
            }
            Log.e(TAG, ":::>>>if   " + timeStamp);


            RequestBody formBody;

            // sourcefile is a file path parsed as a Uri. ApplicationHelper resolves it to a real
            // path before the MIME type and the File are derived.
            String mimetype = ApplicationHelper.getMimeType(mcontextObj, ApplicationHelper.getRealPathFromURI(mcontextObj, Uri.parse(sourcefile)));
            Log.e(TAG, "sendFileToServerHttp3() mimetype " + mimetype);


            File file = ApplicationHelper.getFileFromUri(mcontextObj, Uri.parse(ApplicationHelper.getRealPathFromURI(mcontextObj, Uri.parse(sourcefile))));
            Log.e(TAG, "sendFileToServerHttp3() file path " + file.getAbsolutePath());
            try {
                final RequestBody filecrnt = RequestBody.create(MediaType.parse(mimetype), file);
                // The ids come from the last createJsonforDeleteDraft run, so the upload is tied
                // to one row even when several rows were marked.
                final RequestBody letter_id_body = RequestBody.create(MediaType.parse("text"), letter_id_selected);
                final RequestBody e_id_body = RequestBody.create(MediaType.parse("text"), e_id_selected);
                final RequestBody timestamp_img = RequestBody.create(MediaType.parse("text"), String.valueOf(timeStamp));


                // Four form parts are sent: letter_id, e_id, uploaded_file with the image bytes,
                // and timestamp in seconds.
                formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("letter_id", letter_id_selected, letter_id_body)
                        .addFormDataPart("e_id", e_id_selected, e_id_body)
                        .addFormDataPart("uploaded_file", filename, filecrnt)
                        .addFormDataPart("timestamp", String.valueOf(timeStamp), timestamp_img)
                        .build();

                Log.e(TAG, ":::::>>>>" + "letter_id: " + letter_id_selected + "\n" +
                        "filename: " + filename + "\n" +
                        "filebody: " + filecrnt + "\n" +
                        "user_id_body: " + letter_id_body + "\n" +
                        "timestamp: " + timeStamp);

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://printservice.example/webservice_new/capture_image_upload.php")
                        .post(formBody)
                        .build();
                try {
                    // execute blocks until the reply arrives and string() reads the whole body. A
                    // failure here returns the exception message instead of a body.
                    okhttp3.Response res = client.newCall(request).execute();
                    response = res.body().string();
                    Log.e(TAG, "sendFileToServerHttp3() response " + response);
                } catch (Exception ws_exc) {
                    response = ws_exc.getLocalizedMessage();
                    Log.e(TAG, "sendFileToServerHttp3() ws Exception " + response);
                    ws_exc.printStackTrace();
                }
            } catch (Exception e) {
                response = e.getLocalizedMessage();
                Log.e(TAG, "sendFileToServerHttp3() Exception " + response);
                e.printStackTrace();
            }


        } catch (Exception e) {
            response = e.getLocalizedMessage();
            Log.e(TAG, "sendFileToServerHttp3() Exception " + response);
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Uploads imgPath off the main thread. onPreExecute shows a modal progress dialog on the UI
     * thread, doInBackground calls sendFileToServerHttp3, and onPostExecute removes the dialog.
     * doInBackground returns false on both paths, and the result and response string are only
     * logged.
     */
    private class AsyncUploadLetterAttachments extends AsyncTask<Void, Void, Boolean> {
        private Context crnt_context;
        private List<String> crnt_list_uri;
        private HashMap<String, String> imagesUriMapList;
        private int crnt_user_id;
        private String crnt_letter_id;
        private String crnt_charge_id;
        private boolean crnt_have_error = false;
        private String crnt_error_msg = "Upload Letter Attachments Failed!!!";
        private String responseString;
        private RequestBody requestBody;
        private ProgressDialog progressDialog;
        private String TAG = "AsyncUploadLetterAttach";
        private boolean isBreaked = false;

        public AsyncUploadLetterAttachments() {
            Log.e(TAG, "AsyncUploadLetterDetails()");
            // Uses the activity as the context for resolving the image's path and MIME type.
            crnt_context = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.e(TAG, "doInBackground()");
            try {
                // imgPath is read when the task runs, so a later pick that changes it before this
                // line would upload the newer file.
                responseString = sendFileToServerHttp3(crnt_context, imgPath, Preferences.getUserId());
                Log.e(TAG, ":::>>>responseString:   " + responseString);
                return false;
            } catch (final Exception e) {
                responseString = e.getLocalizedMessage();
                Log.i(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
                e.printStackTrace();
                Log.e(TAG, "doInBackground() response " + responseString);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.e(TAG, "onPostExecute() result " + result);
            Log.e(TAG, "onPostExecute() response " + responseString);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute()");
            // Not cancelable, so the user cannot dismiss it by back press or an outside touch
            // while the upload runs.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.uploading_letter));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * At most one upload runs at a time. onActivityResult creates a new task only when none exists
     * or the last one has finished.
     */
    private AsyncUploadLetterAttachments asyncUploadLetterAttachments;

    /**
     * Shows the picked image in the status dialog, stores its path in imgPath, then starts the
     * upload. It relies on showChangeStatusWithAllStatus having bound ivCard, llImagePostcard and
     * btnClear, and on createJsonforDeleteDraft having built idObject.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery intent returns here with nothing changed.
        if (resultCode != RESULT_OK) {
            return;
        }
        inputStreamImg = null;
        if (requestCode == PICK_IMAGE_CAMERA) {
            try {
                // A camera result may carry no URI, so selectedImage can be null. The image itself
                // comes from the "data" extra bitmap.
                selectedImage = data.getData();
                bitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Compressed to JPEG at quality 50. These bytes are what gets written to the file
                // and uploaded, not the preview bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                // Saved as IMG_yyyyMMdd_HHmmss.jpg in a folder named after the app on external
                // storage. A file that can't be written is not uploaded.
                destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name), "IMG_" + timeStamp + ".jpg");
                FileOutputStream fo;
                try {
                    // Creates the app folder and the empty file before writing. Any failure
                    // returns before imgPath is set, so the previous path is kept and no upload
                    // starts.
                    destination.getParentFile().mkdirs();
                    destination.createNewFile();
                    fo = new FileOutputStream(destination);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // imgPath is set only after the write succeeded, then the preview replaces the
                // pick area.
                imgPath = destination.getAbsolutePath();
                ivCard.setImageBitmap(bitmap);
                llImagePostcard.setVisibility(View.GONE);
                ivCard.setVisibility(View.VISIBLE);
                btnClear.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else if (requestCode == PICK_IMAGE_GALLERY) {
            try {
                // For a gallery pick the bitmap is used only for the preview. The upload sends the
                // original file at the MediaStore path, and the compressed bytes are not used.
                selectedImage = data.getData();
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                // Resolves the content URI to a file path. If no row or DATA column comes back,
                // the catch below returns without an upload.
                imgPath = getRealPathFromURI(selectedImage);
                destination = new File(imgPath.toString());
                llImagePostcard.setVisibility(View.GONE);
                ivCard.setImageBitmap(bitmap);
                ivCard.setVisibility(View.VISIBLE);
                btnClear.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // idObject.toString() needs idObject to be built, which the dialog's opening path
        // guarantees through createJsonforDeleteDraft.
        Log.e(TAG, "::>>>>image activity result::  " + idObject.toString() + "\n" +
                "selectedImage: " + selectedImage + "\n" +
                "imgPath: " + imgPath);

        // upload the picked image to the server
        if (asyncUploadLetterAttachments == null || asyncUploadLetterAttachments.getStatus() == AsyncTask.Status.FINISHED) {
            asyncUploadLetterAttachments = new AsyncUploadLetterAttachments();
            if (asyncUploadLetterAttachments != null) {
                asyncUploadLetterAttachments.execute();
            }
        }

    }

    /**
     * Returns the MediaStore DATA column for the first row of the query. managedQuery ties the
     * cursor to the activity's lifecycle. A missing column throws IllegalArgumentException from
     * getColumnIndexOrThrow, and an empty cursor makes getString throw.
     */
    public String getRealPathFromURI(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
