/*
 * Shows a grid of server images for one type id and passes the card details from the launching
 * intent on to the grid's adapter. onCreate reads the extras into fields, and copies the type id,
 * text styling, template, greeting and signature values only when from_screen is "GreetingCard".
 * If the network is available it calls loadImage. loadImage posts the type id and, on a reply
 * without the error flag, turns each entry of the "data" array into a ServerImageBean, attaches a
 * new adapter and hands it the stored fields through intentImage. The Volley queue is built on
 * first use and stopped in onDestroy.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.ServerImageAdapter;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.ServerImageBean;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerImageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ServerImageActivity";

    private Activity activity;
    private RequestQueue queue;
    private String from_screen;
    private ImageView ivBack;
    private AVLoadingIndicatorView avi;
    private RecyclerView rvImage;
    private ServerImageAdapter imageAdapter;
    private Dialog pDialog;
    private File file;
    private File outputFile;
    private ArrayList<ServerImageBean> imageList = new ArrayList<>();
    private String filename = null;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private String filepath;
    private String error_msg;
    private ImageButton imgClose;
    private Button btnContinue;
    private String url;
    private ImageView ivSelected;
    private String receiver_name;
    private String greeting;
    private String sincerely;
    private String SenderName;
    private String SenderDesign;
    private String template_id;
    private String template_title;

    private Uri resultUri;
    private String textsize="";
    private String textstyle="";
    private String message="";
    private String textcolor="";
    private String greeting_message;
    private String type_id;


    private Uri imageUri;
    private Uri signUri;


    @SuppressLint("LongLogTag")
    private void findViews() {
        ivBack = findViewById(R.id.ivBack);
        avi = findViewById(R.id.avi);
        rvImage = findViewById(R.id.rvImage);
        // Screens whose smallest width is 600dp or more get three columns, and all others get two.
        // For example, a 720dp tablet takes the first branch and a 360dp phone takes the second.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            recyclerViewLayoutManager = new GridLayoutManager(getApplicationContext(), 3);

        } else {
            recyclerViewLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        }
        rvImage.setLayoutManager(recyclerViewLayoutManager);
        ivBack.setOnClickListener(this);
        Log.e(TAG, ":::>>>image size :::>> " + imageList.size());
    }


    public void loadImage() { // Image Load
        // The indicator stays visible until one of the two callbacks hides it. Items are appended
        // to imageList, and the list is not emptied before the request.
        avi.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://app.example/webservice_new/get_type_img.php", new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Server Image Resp:>", "" + response);
                avi.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(response);


                    // Both reads throw if their key is absent. Control then goes to the catch
                    // below, and no adapter is set.
                    boolean isError = obj.getBoolean(Constants.ERROR);
                    obj.getString(Constants.ERROR_MSG);

                    if (!isError) {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject newObj = jsonArray.getJSONObject(j);

                            ServerImageBean imageModel = new ServerImageBean();

                            // Each field is read with getString, so an entry missing any of the
                            // four keys throws and ends the loop. The items added before it stay
                            // in imageList, but the adapter is never attached.
                            String id = newObj.getString("id");
                            String template_id = newObj.getString("template_id");
                            String type_id = newObj.getString("type_id");
                            String imageType = newObj.getString("image");

                            imageModel.setId(id);
                            imageModel.setTemplate_id(template_id);
                            imageModel.setType_id(type_id);
                            imageModel.setImage(imageType);


                            imageList.add(imageModel);
                        }



                        Log.e(TAG, ":::>>>image size :::>> " + imageList.size());

                        // The adapter is given the activity field as well as the application
                        // context. intentImage is called only after the adapter is set on the
                        // RecyclerView.
                        imageAdapter = new ServerImageAdapter(getApplicationContext(),
                                imageList, activity);
                        rvImage.setAdapter(imageAdapter);
                        imageAdapter.notifyDataSetChanged();
                        // template_id here is the field read from the intent, because the per-item
                        // local of that name exists only inside the loop. signUri is set only in
                        // the GreetingCard branch of onCreate.
                        imageAdapter.intentImage(template_id, template_title, textsize,textstyle,textcolor,message,greeting_message,receiver_name,greeting,sincerely,SenderName,SenderDesign,signUri.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including the 60-second timeout set below, hides the
                // indicator and shows the generic network alert.
                avi.setVisibility(View.GONE);
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // type_id is null unless onCreate took the GreetingCard branch.
                params.put("type_id", type_id);



                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        // The queue is built lazily from the activity, and onDestroy sets the field back to null.
        if (queue == null) {
            queue = Volley.newRequestQueue(activity);
        }
        // The response cache is emptied before the request is queued. The policy allows one
        // attempt with a 60000 ms timeout and zero retries, so the backoff multiplier never comes
        // into play.
        queue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            // Stopping the queue halts its dispatchers before the activity is torn down.
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }


    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_image);
        // Kept in a field because the callbacks and the adapter reach the activity through
        // it.
        activity = this;
        findViews();

        Intent intent = getIntent();
        // from_screen must be present, because equals is called on it directly.
        from_screen = intent.getStringExtra("from_screen");



        if(from_screen.equals("GreetingCard"))

        {
            type_id=intent.getStringExtra("type_id");
            Log.e(TAG,"Type id >>>>>>" + type_id);
            textsize=getIntent().getStringExtra("textsize");
            Log.e(TAG, "Text size >>>>>>" + textsize);

            message=getIntent().getStringExtra("message");
            greeting_message=getIntent().getStringExtra("greeting_message");
            textcolor=getIntent().getStringExtra("textcolor");
            textstyle=getIntent().getStringExtra("textstyle");
            template_id=getIntent().getStringExtra("template_id");
            template_title=getIntent().getStringExtra("template_title");
            // This is the only extra that is parsed; the rest stay plain strings and are passed on
            // unchanged in loadImage.
            signUri=Uri.parse(getIntent().getStringExtra("signUri"));
            Log.e(TAG, "Uri Result" + resultUri);

            receiver_name=getIntent().getStringExtra("receiver_name");
            greeting=getIntent().getStringExtra("greeting");
            sincerely=getIntent().getStringExtra("sincerely");
            SenderName=getIntent().getStringExtra("SenderName");
            SenderDesign=getIntent().getStringExtra("SenderDesign");

            Log.e(TAG,":::>>>>receiver: "+ receiver_name +"greeting: "+ greeting+"sincerely: "+ sincerely+"name_design: "+ SenderDesign+"Template id"+template_id+"template title"+template_title);

        }



        // The request starts only when Utils.isNetworkAvailable reports a connection. Otherwise
        // only the alert is shown, and the grid stays empty.
        if (Utils.isNetworkAvailable(activity, true, false)) {
            loadImage();

        } else {
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
        }
    }
}
