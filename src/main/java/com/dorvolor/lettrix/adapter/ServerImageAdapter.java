/*
 * Binds a list of ServerImageBean rows to Glide-loaded thumbnails and tracks one selected
 * position. A tap marks that row and opens a preview dialog. The dialog's Continue button starts
 * DownloadImage, an AsyncTask that fetches the bitmap on a background thread and then, on the main
 * thread, saves it through ApplicationHelper.writeBitmapToFile and launches NewCustomizeActivity.
 * intentImage must run before Continue is pressed, because onPostExecute reads the template values
 * from adapter fields at that moment. The dialog, its views and the spinner are fields replaced on
 * every tap, so a finished download acts on the most recently opened dialog.
 */
package com.dorvolor.lettrix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.NewCustomizeActivity;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.model.ServerImageBean;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Shows server images in a list. Tapping a row opens a preview dialog. Continue downloads that
 * image, saves it as TemplateImage.png in the app files directory and opens NewCustomizeActivity with
 * the template values stored by intentImage.
 */
public class ServerImageAdapter extends RecyclerView.Adapter<ServerImageAdapter.MyViewHolder> {

    private static final String TAG = "ServerImageAdapter.class";
    private Context ctx;
    private ArrayList<ServerImageBean> uploadList = null;
    private ArrayList<ServerImageBean> imageList = null;
    private Activity activity = null;
    private ServerImageBean bean;
    /**
     * Replaced by a new Dialog on every row tap. btnContinue, ivSelected, imgClose and avi below
     * are looked up from that dialog at the same time.
     */
    private Dialog pDialog = null;
    private Button btnContinue = null;
    private ImageView ivSelected = null;
    private ImageButton imgClose = null;
    private AVLoadingIndicatorView avi;

    /**
     * Image URL of the last row tapped into the selected state. Deselecting a row does not clear
     * it.
     */
    private String path;
    private File file;
    /**
     * Index of the row whose selection indicator is shown. -1 means no row, so nothing is
     * highlighted until the first tap.
     */
    private int selectedPosition = -1;
    /**
     * Result of the last save in onPostExecute. Its path becomes the filePath extra.
     */
    private Uri imageUri = null;
    private String template_id;
    private String message;
    private String textsize;
    private String textstyle;
    private String textcolor;
    private String greeting_message;
    private String receiver_name;
    private String greeting;
    private String sincerely;
    private String SenderName;
    private String SenderDesign;
    private String signUri;
    private String template_title;

    @SuppressLint("LongLogTag")
    public ServerImageAdapter(Context ctx, ArrayList<ServerImageBean> imageList, Activity activity) {
        this.ctx = ctx;
        this.imageList = imageList;
        this.activity = activity;
        Log.e(TAG, "ServerImageAdapter...");
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    /**
     * Only copies the template values into fields and logs them. They are read later, when a
     * download finishes. If this is never called, template_id and template_title are sent as null,
     * and each optional extra is left out if isStringValid rejects its null value.
     */
    @SuppressLint("LongLogTag")
    public void intentImage(String template_id, String template_title, String textsize, String textstyle,
         String textcolor, String message, String greeting_message, String receiver_name,
         String greeting, String sincerely, String senderName, String senderDesign, String signUri) {
        this.template_id = template_id;
        this.template_title = template_title;
        this.textsize = textsize;
        this.textstyle = textstyle;
        this.textcolor = textcolor;
        this.message = message;
        this.greeting_message = greeting_message;
        this.receiver_name = receiver_name;
        this.greeting = greeting;
        this.sincerely = sincerely;
        SenderName = senderName;
        SenderDesign = senderDesign;
        this.signUri = signUri;

        Log.e(TAG, "template id >>>>" + template_id + "\n temp name >>>>" + template_title + "\n size >>>>>>" + textsize +
                "\n style >>>" + textstyle + "\n color >>>>>>" + textcolor + "\n message >>>>" + message + "\n greeting msg >>>>>" + greeting_message +
                "\n recieve nm >>>>>>>" + receiver_name + "\n greeting >>>>" + greeting + "\n sincerely >>>>>>>" + sincerely +
                "\n name >>>>>" + senderName + "\n designation >>>>>>>" + senderDesign + "\n sign uri >>>>" + signUri);

    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(final ServerImageAdapter.MyViewHolder holder, final int position) {

        // bean is one field shared by all rows and reassigned on every bind. The click listener
        // sets it to the tapped row before reading it.
        bean = imageList.get(position);
        Log.e(TAG, ":::>>>image: " + imageList.get(position).getImage());
        // The placeholder drawable shows until Glide delivers the image. skipMemoryCache(false)
        // leaves Glide's memory cache enabled, so rebinding a row can reuse the decoded image.
        Glide.with(ctx).load(imageList.get(position).getImage())
                .placeholder(R.drawable.aa)
                .skipMemoryCache(false).into(holder.ivImage);

        // Both branches are needed because holders are recycled. Without the else, a reused holder
        // would keep the indicator from the row it showed before.
        if (selectedPosition == position) {
            holder.ivSelectedVideo.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelectedVideo.setVisibility(View.GONE);
        }

        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // position is the value captured when this row was bound. notifyDataSetChanged
                // rebinds every visible row, so the indicator moves here and disappears from the
                // previously selected row.
                selectedPosition = position;
                notifyDataSetChanged();
                bean = imageList.get(position);

                // Toggles the bean's own selected flag. The dialog opens in both cases, so a
                // second tap on the same row deselects it but still shows the preview.
                if (bean.isSelected()) {
                    bean.setSelected(false);
                    holder.ivSelectedVideo.setVisibility(View.GONE);
                } else {
                    bean.setSelected(true);
                    path = imageList.get(position).getImage();
                    bean.setImageSelected(path);
                    holder.ivSelectedVideo.setVisibility(View.VISIBLE);
                }

                // The dialog takes 90% of the screen width. For example, 1080 px gives 972.0,
                // which is cast to 972.
                int width = ctx.getResources().getDisplayMetrics().widthPixels;
                double d = width * 0.9;
                pDialog = new Dialog(activity);
                pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // requestWindowFeature has to run before setContentView. Android rejects window
                // features requested after content is added.
                pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pDialog.setContentView(R.layout.dialog_selected_image);
                pDialog.getWindow().setLayout((int) d, ViewGroup.LayoutParams.WRAP_CONTENT);
                pDialog.show();

                // These lookups only work after setContentView has attached dialog_selected_image.
                btnContinue = pDialog.findViewById(R.id.btnContinue);
                ivSelected = pDialog.findViewById(R.id.ivSelected);
                imgClose = pDialog.findViewById(R.id.imgClose);
                avi = pDialog.findViewById(R.id.avi);

                // selectedPosition equals this row's position here, because it was set at the
                // start of this click.
                Glide.with(activity).load(imageList.get(selectedPosition).getImage())
                        .skipMemoryCache(false).into(ivSelected);

                btnContinue.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        avi.setVisibility(View.VISIBLE);
                        // Each press starts another download. The URL is taken from
                        // selectedPosition at press time, not from the row captured when the
                        // dialog opened.
                        new DownloadImage().execute(imageList.get(selectedPosition).getImage());
                    }
                });

                imgClose.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        // Closing the dialog does not stop a running DownloadImage. That task will
                        // still dismiss the dialog and start NewCustomizeActivity when it
                        // completes.
                        pDialog.cancel();
                    }
                });

                Log.e(TAG, "::>>>>path:  " + path);
            }
        });

    }

    @Override
    public ServerImageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_server_image, parent, false);
        // The row layout is inflated with the parent for layout params but not attached.
        // RecyclerView attaches it itself.
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivImage;
        ImageView ivSelectedVideo;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivSelectedVideo = itemView.findViewById(R.id.ivSelectedVideo);
            ivImage = itemView.findViewById(R.id.ivImage);
            RelativeLayout rl_select = itemView.findViewById(R.id.rl_select);
        }


    }

    // Download Image
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        /**
         * Fetches the image from a URL off the main thread. It then finishes on the main thread,
         * where dialog and activity calls are allowed.
         */
        private String TAG = "DownloadImage";

        @Override
        protected Bitmap doInBackground(String... URL) {
            // Only the first argument is used. execute is called with exactly one URL.
            String imageURL = URL[0];
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new URL(imageURL).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            // Null when the URL fails to open or read. It is also null when
            // BitmapFactory.decodeStream cannot decode the bytes as an image.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.e(TAG, ":::>>result: " + bitmap);

            try {
                // The file is always named TemplateImage.png in the app's private files directory,
                // whichever row was downloaded.
                File outFile = ctx.getFilesDir();
                imageUri = ApplicationHelper.writeBitmapToFile(bitmap, outFile.getAbsolutePath(), "TemplateImage" + ".png");
                Log.e(TAG, "image uri >>>>>>" + imageUri);

                // If saving gave no usable Uri, only a toast appears. The dialog stays open and
                // the activity is not started.
                if (imageUri == null || TextUtils.isEmpty(imageUri.toString())) {
                    Log.e(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK Resized image not found !!!");
                    ApplicationHelper.showToast(activity, "Resized image not found !!!");
                } else {
                    avi.setVisibility(View.GONE);
                    pDialog.dismiss();

                    // from_screen tells NewCustomizeActivity which screen opened it. filePath is
                    // the saved image's path on disk.
                    Intent i = new Intent(ctx, NewCustomizeActivity.class);
                    i.putExtra("from_screen", "ServerImage");
                    i.putExtra("filePath", imageUri.getPath());
                    i.putExtra("template_id", template_id);
                    i.putExtra("template_title",template_title);
                    // Optional values become extras only when isStringValid accepts them.
                    // NewCustomizeActivity must handle each key being absent.
                    if (ApplicationHelper.isStringValid(textsize)) {
                        i.putExtra("textsize", textsize);
                    }
                    if (ApplicationHelper.isStringValid(textstyle)) {
                        i.putExtra("textstyle", textstyle);
                    }
                    if (ApplicationHelper.isStringValid(textcolor)) {
                        i.putExtra("textcolor", textcolor);
                    }
                    if (ApplicationHelper.isStringValid(message)) {
                        i.putExtra("message", message);
                    }
                    // The greeting message is sent under both greeting_message and greeting_msg.
                    if (ApplicationHelper.isStringValid(greeting_message)) {
                        i.putExtra("greeting_message", greeting_message);
                        i.putExtra("greeting_msg", greeting_message);
                    }
                    if (ApplicationHelper.isStringValid(receiver_name)) {
                        i.putExtra("receiver_name", receiver_name);
                    }
                    if (ApplicationHelper.isStringValid(greeting)) {
                        i.putExtra("greeting", greeting);
                    }
                    if (ApplicationHelper.isStringValid(sincerely)) {
                        i.putExtra("sincerely", sincerely);
                    }
                    if (ApplicationHelper.isStringValid(SenderName)) {
                        i.putExtra("SenderName", SenderName);
                    }
                    if (ApplicationHelper.isStringValid(SenderDesign)) {
                        i.putExtra("SenderDesign", SenderDesign);
                    }

                    // String.valueOf turns a null signUri into the text "null" before the check.
                    // When the check fails, an empty string is sent, so signUri is always present
                    // as an extra, unlike the optional keys above.
                    String temp = String.valueOf(signUri);
                    i.putExtra("signUri", ApplicationHelper.isStringValid(temp) ? signUri.toString() : "");
                    // If NewCustomizeActivity is already in the task, activities above it are
                    // finished and that instance is brought forward.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Log.e(TAG, "template id >>>>" + template_id + "\n temp name >>>>" + template_title + "\n size >>>>>>" + textsize +
                            "\n style >>>" + textstyle + "\n color >>>>>>" + textcolor + "\n message >>>>" + message + "\n greeting msg >>>>>" + greeting_message +
                            "\n recieve nm >>>>>>>" + receiver_name + "\n greeting >>>>" + greeting + "\n sincerely >>>>>>>" + sincerely +
                            "\n name >>>>>" + SenderName + "\n designation >>>>>>>" + SenderDesign);
                    // The launch uses the hosting activity, not ctx.
                    activity.startActivity(i);
                }
            } catch (Exception e) {
                // Any exception while saving or building the intent is only logged. The dialog and
                // spinner are left as they were.
                Log.i(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK exception : " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }
}
