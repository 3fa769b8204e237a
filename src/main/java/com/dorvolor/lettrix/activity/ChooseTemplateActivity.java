/*
 * Shows the templates returned by a POST web service in a swipeable ViewPager and starts a letter
 * or card screen for the one the user picks. onCreate finds the views, requests the list when the
 * network is available and registers a page listener. The Volley response fills templatelist,
 * which then backs the pager adapter. The page index doubles as the index into templatelist
 * throughout: the previous and next arrows move it by one through setTemplateImage, the page
 * listener keeps the title and arrows in step while swiping, and the choose button maps the index
 * to a target activity. The static activity reference and the request queue are released in
 * onDestroy.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.ChooseTemplateAdapter;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.ChooseTemplateBean;
import com.dorvolor.lettrix.view.button.CustomRegularButtonView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*  Template Selection screen start here */
public class ChooseTemplateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both as a log tag and as the Volley request tag, so onDestroy can cancel only the
     * requests this screen queued.
     */
    private static final String TAG = "ChooseTemplateActivity";
    /**
     * Holds the running instance for the network callbacks and helper calls. It is static, so it
     * is shared by every instance of this screen. It is set in onCreate and cleared in onDestroy
     * only while it still points at the instance being destroyed.
     */
    private static Activity activity;
    private int length;
    private ImageView ivBack;
    private ImageView ivNext;
    private ImageView ivPrevious;
    private ImageView ivShare;
    private ImageView ivCenter;

    /**
     * Filled by onResponse in server order. Pager page n shows element n, and the arrow, title and
     * choose logic all rely on that.
     */
    private ArrayList<ChooseTemplateBean> templatelist = new ArrayList<ChooseTemplateBean>();
    private TextView tvTemplateText;
    private CustomRegularButtonView btnChoose;
    private int crnt_template_pos = 0, forTempChoose = 0;
    private ChooseTemplateBean bean;
    private ViewPager viewpager;
    private ChooseTemplateAdapter adapter;
    private int currentPage = 0;
    private TabLayout tabDots;
    private LinearLayout llPrevious,llCenter ,llNext;
    private AVLoadingIndicatorView avi;
    /**
     * Created on each getTemplateList call and kept so onDestroy can cancel and stop it; it stays
     * null when no request was made.
     */
    private RequestQueue queue;

    //Initialize all views in screen
    private void findviews() {
        llPrevious = findViewById(R.id.llPrevious);
        llCenter = findViewById(R.id.llCenter);
        llNext = findViewById(R.id.llNext);
        ivBack = findViewById(R.id.ivBack);
        ivShare = findViewById(R.id.ivShare);
        ivPrevious = findViewById(R.id.ivPrevious);
        ivNext = findViewById(R.id.ivNext);
        tvTemplateText = findViewById(R.id.tvTemplateText);
        btnChoose = findViewById(R.id.btnChoose);
        viewpager = findViewById(R.id.viewpager);
        avi = findViewById(R.id.avi);

        // Every clickable view goes to onClick, which dispatches on view id. This must run before
        // getTemplateList and the page listener, because both use these fields.
        ivPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        btnChoose.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
    }
    //Get Template list from webservice  according to user
    private void getTemplateList() {
        // Hidden again in both the success and the error callback, so the dialog never outlives
        // the request.
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        // The POST body comes from getParams below. Volley delivers the response on the main
        // thread, so the callbacks can touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://mailapp.example/webservice_new/retrieve_template_list.php", new Response.Listener<String>() {

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ getTemplateList Resp:>", "" + response);
                hideProgressDialog();

                try {

                    JSONObject root = new JSONObject(response);
                    // getBoolean and getString throw JSONException when a key is missing or has
                    // the wrong type. The catch below then skips the adapter step, so the pager
                    // gets no adapter.
                    final boolean error_response = root.getBoolean(Constants.ERROR);
                    final String error_message = root.getString(Constants.ERROR_MSG);

                    if (!error_response) {

                        //ERROR = false, WITH NO MESSAGE
                        JSONArray jsonArray = root.getJSONArray("data");

                        // Each element must carry all seven keys, or parsing stops at that element
                        // with the earlier beans already added. Example: a data array of 3 objects
                        // gives beans at indexes 0 to 2, and the title label shows element 0's
                        // title, which is re-set on every pass.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                length = jsonArray.length();
                                bean = new ChooseTemplateBean();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String id = jsonObject.getString("template_id");
                                String uri = jsonObject.getString("image_uri");
                                String title = jsonObject.getString("template_title");
                                String costpage = jsonObject.getString("cost_per_page");
                                String coastaddress = jsonObject.getString("cost_per_address");
                                String enabled = jsonObject.getString("enabeld");
                                String type = jsonObject.getString("type");
                                bean.setTemplate_id(id);
                                bean.setImage_uri(uri);
                                bean.setTemplate_title(title);
                                bean.setCost_per_page(costpage);
                                bean.setCost_per_address(coastaddress);
                                bean.setEnabeld(enabled);
                                bean.setType(type);
                                templatelist.add(bean);

                                tvTemplateText.setText(templatelist.get(0).getTemplate_title());

                                Log.e(TAG, ":::>>> " + templatelist.size());

                            }

                        }
                    } else {
                        //ERROR = true WITH SHOW MESSAGE
                        Log.e(TAG, "onPostExecute() error_message " + error_message);
                        ApplicationHelper.showToast(activity, error_message);
                    }
                    // Runs after both error and non-error responses, so an error response gives
                    // the pager whatever templatelist holds, which is empty on the first load.
                    adapter = new ChooseTemplateAdapter(ChooseTemplateActivity.activity, templatelist);
                    viewpager.setAdapter(adapter);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error..", ": " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Show alert to notify network error
                Log.e("Errorlist", String.valueOf(error));
                hideProgressDialog();
                // On a network failure the list stays empty and no adapter is set, so the pager
                // shows nothing.
                Utils.showAlert(ChooseTemplateActivity.activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Only the user id is sent; when Preferences has no id, the body is empty.
                Map<String, String> params = new HashMap<String, String>();
                if (Preferences.getUserId() != null)
                    params.put(Constants.TXTUSERID, Preferences.getUserId());
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        //Create a Request Queue and add the request to it . RequestQueue object will then start the network dispatch and return the request to main thread.
        queue = Volley.newRequestQueue(activity);
        stringRequest.setTag(TAG);
        // Cleared before the request is added, so no cached response from this queue can stand in
        // for a fresh one.
        queue.getCache().clear();
        // 60000 ms timeout with 0 retries means a slow or failed request reaches onErrorResponse
        // after one attempt of up to a minute. The backoff multiplier only matters between
        // retries, so here it has no effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * INVISIBLE keeps the arrow's layout space, so the centre content does not shift;
     * onPageScrolled uses GONE instead.
     */
    private void invisibleNext() {
        ivNext.setVisibility(View.INVISIBLE);
    }

    private void invisiblePrevious() {
        ivPrevious.setVisibility(View.INVISIBLE);
    }

    //Set Image for choose template screen
    @SuppressLint("LongLogTag")
    private void setTemplateImage(int pos) {
        // get throws for an index outside the list, so slideLeft and slideRight bound-check the
        // position before calling.
        ChooseTemplateBean pojo = templatelist.get(pos);
        if (pojo != null) {
            if (templatelist.get(pos).getTemplate_id().equals(pojo.getTemplate_id())) {
                Log.e(TAG, "::>>>settemplateimg: " + pos + "imageuri: " + templatelist.get(pos).getImage_uri());
                // Moving the pager also fires onPageScrolled, which sets the title and arrows
                // again from the page listener.
                viewpager.setCurrentItem(pos);
            }
            tvTemplateText.setText(templatelist.get(pos).getTemplate_title());
            // Arrow state follows the pager's new position: one template hides both arrows, the
            // first page hides previous, the last page hides next, and any other page shows both.
            // Example: with 4 templates and pos 3, next is hidden and previous is shown.
            if (templatelist.size() == 1
            ) {
                Log.e("Gone Both", "::>>>>>>>>");
                invisiblePrevious();
                invisibleNext();
            } else if (viewpager.getCurrentItem() == 0) {
                Log.e("Gone next Visible previous", "::>>>>>>>>");
                invisiblePrevious();
                visibleNext();
            } else if (viewpager.getCurrentItem() == (templatelist.size() - 1)) {
                Log.e("Visible next Gone previous", "::>>>>>>>>");
                invisibleNext();
                visiblePrevious();

            } else {
                Log.e("Visible Both", "::>>>>>>>>");
                visiblePrevious();
                visibleNext();
            }
        }
    }

    //Set Left Slide For View Pager
    private void slideLeft(View view) {
        // No move from the first page. Example: on page 2 this moves to page 1 and updates the
        // title and arrows.
        if (viewpager != null && viewpager.getCurrentItem() > 0) {
            setTemplateImage(viewpager.getCurrentItem() - 1);
            Log.e(TAG, "::>>>position in left" + (viewpager.getCurrentItem() - 1));
        }
    }

    //Set Right Slide For View Pager
    private void slideRight(View view) {
        // The upper bound is the last list index. Example: with 4 templates, a tap on page 3 does
        // nothing.
        if (viewpager != null && viewpager.getCurrentItem() < (templatelist.size() - 1)) {
            setTemplateImage(viewpager.getCurrentItem() + 1);
            Log.e(TAG, "::>>>position in right" + (viewpager.getCurrentItem() + 1));
        }
    }

    private void visibleNext() {
        ivNext.setVisibility(View.VISIBLE);
    }

    private void visiblePrevious() {
        ivPrevious.setVisibility(View.VISIBLE);
    }

    //Override Click Listener for Image buttons for slide Right and Left of ViewPager
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ivPrevious:
                slideLeft(view);
                Log.e("Previous", "::>>>>>>");
                break;

            case R.id.ivNext:
                Log.e("Next", "::>>>>>>");
                slideRight(view);
                break;
            case R.id.btnChoose:
                //Click on choose button to go on there specific traget screen according to user selection
                if (viewpager.getCurrentItem() == 0) {
                    intent = new Intent(activity, TypeLetterActivity.class);
                } else if (viewpager.getCurrentItem() == 1) {
                    intent = new Intent(activity, PostCardActivity.class);
                } else if (viewpager.getCurrentItem() == 2) {
                    intent = new Intent(activity, BusinessLetterActivity.class);
                } else if (viewpager.getCurrentItem() == 3) {
                    intent = new Intent(activity, GreetingCardActivity.class);
                }
                // The size check keeps get in range when the server returned fewer templates than
                // the mapped pages. The extras pass the selected template's id and title and mark
                // which screen it came from.
                if (intent != null && viewpager.getCurrentItem() < templatelist.size()) {
                    intent.putExtra("from_screen", "ChooseTemplate");
                    intent.putExtra("template_id", templatelist.get(viewpager.getCurrentItem()).getTemplate_id());
                    intent.putExtra("template_title", templatelist.get(viewpager.getCurrentItem()).getTemplate_title());
                    startActivity(intent);
                }
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivShare:
                ApplicationHelper.shareTextUrl(activity);
                break;
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_template);
        //Initialise Activity Context
        activity = this;
        //Find all reference of views of this screen
        findviews();
        // Without a network connection no request is made and only an alert is shown, so
        // templatelist stays empty and the pager gets no adapter.
        if (Utils.isNetworkAvailable(ChooseTemplateActivity.activity, true, false)) {
            //Call web-service to get template list
            getTemplateList();
            // The pager starts on page 0, so previous is hidden at once; next is set later by the
            // page listener or setTemplateImage.
            invisiblePrevious();

        } else {
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
        }

        // Registered whether or not the request was made.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e(TAG, "::>>>position" + position + "offset >>>" + positionOffset);
                // onPageScrolled fires many times during a swipe and once the pager settles. It
                // sets the title and arrows from the left-most visible page, which must exist in
                // templatelist, and uses GONE where setTemplateImage uses INVISIBLE.
                tvTemplateText.setText(templatelist.get(position).getTemplate_title());
                if(templatelist.size()==1){
                        ivNext.setVisibility(View.GONE);
                        ivPrevious.setVisibility(View.GONE);
                    }else if(position==0){
                        ivNext.setVisibility(View.VISIBLE);
                        ivPrevious.setVisibility(View.GONE);
                    }else if(position==(templatelist.size()-1)){
                        ivNext.setVisibility(View.GONE);
                        ivPrevious.setVisibility(View.VISIBLE);
                    }else {
                        ivNext.setVisibility(View.VISIBLE);
                        ivPrevious.setVisibility(View.VISIBLE);
                    }

            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "::Position >>>>>>>" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // queue is null when getTemplateList never ran, for example when onCreate found no
        // network.
        if (queue != null) {
            queue.cancelAll(TAG);
            queue.stop();
        }
        hideProgressDialog();
        // Clearing the static field only for this instance keeps a newer instance's reference
        // intact if it has already been created.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

}
/*  Template Selection screen End here */
