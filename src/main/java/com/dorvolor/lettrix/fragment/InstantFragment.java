/*
 * Shows a send-by-post or send-by-email panel for a letter. onCreateView reads jsonStr, via_type,
 * template_id and template_title from the arguments. It loads InstantByEmailFragment into the
 * linearInstant container when via_type is "email", and InstantByPostFragment otherwise. It then
 * shows or hides radio buttons and two indicator images to mark the active mode. Picking the mode
 * that via_type does not name opens a confirmation dialog instead of switching, and accepting it
 * starts the template's activity again and finishes the current one.
 */
package com.dorvolor.lettrix.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.BusinessLetterActivity;
import com.dorvolor.lettrix.activity.GreetingCardActivity;
import com.dorvolor.lettrix.activity.PostCardActivity;
import com.dorvolor.lettrix.activity.TypeLetterActivity;

public class InstantFragment extends Fragment {

    private static final String TAG = "InstantFragment";
    /**
     * Each mode has a selected button (rbByPost, rbByEmail) and an unselected twin. Switching
     * modes hides one of each pair and shows the other rather than changing checked state.
     */
    private RadioButton rbByPost, rbByEmail, rbByPostUnselected, rbByEmailUnselected;
    private FrameLayout linearInstant;
    private ImageView ivleftIndicator,ivrightIndicator;
    /**
     * Argument values kept for later clicks: jsonStr and via_type go into every child fragment's
     * arguments, while template_id and template_title are used only when restarting the template's
     * activity.
     */
    private String jsonStr;
    private String via_type,template_id,template_title;

    private LinearLayout llByType;

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_instant, container, false);
        // Inflate the layout for this fragment


        rbByPost = (RadioButton)rootView.findViewById(R.id.rbByPost);
        rbByEmail = (RadioButton)rootView.findViewById(R.id.rbByEmail);
        linearInstant = (FrameLayout) rootView.findViewById(R.id.linearInstant);
        ivleftIndicator = (ImageView)rootView.findViewById(R.id.ivleftIndicator);
        ivrightIndicator = (ImageView)rootView.findViewById(R.id.ivrightIndicator);
        rbByPostUnselected = (RadioButton)rootView.findViewById(R.id.rbByPostUnselected);
        rbByEmailUnselected = (RadioButton)rootView.findViewById(R.id.rbByEmailUnselected);

        // Starts in the post look, with rbByPost checked and only the left indicator visible. The
        // email branch below reverses the indicators when via_type is "email".
        rbByPost.setChecked(true);
        ivleftIndicator.setVisibility(View.VISIBLE);
        ivrightIndicator.setVisibility(View.INVISIBLE);

        // llByType is hidden at creation and not touched again in this class.
        llByType= (LinearLayout) rootView.findViewById(R.id.llByType);
        llByType.setVisibility(View.GONE);

        // Arguments must be non-null and carry via_type, because it is compared with equals right
        // away and in every click handler. A missing jsonStr is passed on to the child as null.
        jsonStr = getArguments().getString("jsonStr");
        via_type = getArguments().getString("via_type");
        template_id = getArguments().getString("template_id");
        template_title = getArguments().getString("template_title");

        Log.e(TAG, "::>>> jsonstr " +jsonStr );

        // Only the exact string "email" selects the email panel; "post", any other value or
        // another case such as "Email" falls to the post panel.
        if (via_type.equals("email")){
            Log.e(TAG,"::>>>via_type: "+via_type);
            Fragment fragment = new InstantByEmailFragment();
            Bundle arg = new Bundle();
            arg.putString("jsonStr", jsonStr);
            arg.putString("via_type", via_type);
            fragment.setArguments(arg);
            // The child goes through getFragmentManager, the manager this fragment itself belongs
            // to. replace removes any fragment that manager had in linearInstant before adding the
            // new one.
            getFragmentManager().beginTransaction()
                    .replace(R.id.linearInstant, fragment)
                    .commit();
            // Email look: right indicator, rbByEmail and rbByPostUnselected shown, with rbByPost
            // and rbByEmailUnselected hidden.
            ivleftIndicator.setVisibility(View.INVISIBLE);
            ivrightIndicator.setVisibility(View.VISIBLE);
            rbByEmail.setVisibility(View.VISIBLE);
            rbByPostUnselected.setVisibility(View.VISIBLE);
            rbByPost.setVisibility(View.GONE);
            rbByEmailUnselected.setVisibility(View.GONE);
        }else {
            Fragment fragment = new InstantByPostFragment();
            Bundle arg = new Bundle();
            arg.putString("jsonStr", jsonStr);
            arg.putString("via_type",via_type);
            fragment.setArguments(arg);
            getFragmentManager().beginTransaction()
                    .replace(R.id.linearInstant, fragment)
                    .commit();
        }


        Log.e(TAG,"Instantfrag ::>>>>>>1st By Post");
        // When via_type is not "email", tapping rbByPost replaces the panel with a fresh
        // InstantByPostFragment built from the stored jsonStr, even if post is already shown.
        rbByPost.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View view) {
                Log.e(TAG,"Instantfrag ::>>>>>>2nd By Post");
                // A letter started in email mode cannot switch to post here: with via_type "email"
                // the tap only asks whether to restart, and with "post" it swaps the panel.
                if (via_type.equals("email")){
                    showDialog();
                }
                else {
                    Fragment fragment = new InstantByPostFragment();
                    Bundle arg = new Bundle();
                    arg.putString("jsonStr", jsonStr);
                    arg.putString("via_type",via_type);
                    fragment.setArguments(arg);
                    getFragmentManager().beginTransaction()
                            .replace(R.id.linearInstant, fragment)
                            .commit();
                    ivleftIndicator.setVisibility(View.VISIBLE);
                    ivrightIndicator.setVisibility(View.INVISIBLE);

                    rbByPost.setVisibility(View.VISIBLE);
                    rbByEmail.setVisibility(View.GONE);
                    rbByEmailUnselected.setVisibility(View.VISIBLE);
                    rbByPostUnselected.setVisibility(View.GONE);
                }
            }
        });

        // Same handling as rbByPost, for the post button's unselected twin, which is the one
        // visible while email is active.
        rbByPostUnselected.setOnClickListener(new View.OnClickListener() {
           @SuppressLint("ResourceAsColor")
           @Override
           public void onClick(View view) {
               Log.e(TAG,"Instantfrag ::>>>>>>2nd By Post");
               if (via_type.equals("email")){
                   showDialog();
               }
               else {
                   Fragment fragment = new InstantByPostFragment();
                   Bundle arg = new Bundle();
                   arg.putString("jsonStr", jsonStr);
                   arg.putString("via_type",via_type);
                   fragment.setArguments(arg);
                   getFragmentManager().beginTransaction()
                           .replace(R.id.linearInstant, fragment)
                           .commit();
                   ivleftIndicator.setVisibility(View.VISIBLE);
                   ivrightIndicator.setVisibility(View.INVISIBLE);

                   rbByPost.setVisibility(View.VISIBLE);
                   rbByEmail.setVisibility(View.GONE);
                   rbByEmailUnselected.setVisibility(View.VISIBLE);
                   rbByPostUnselected.setVisibility(View.GONE);
               }
           }
       });

        // Only the unselected email button gets a handler; rbByEmail, visible while email is
        // active, has none in this class.
        rbByEmailUnselected.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View view) {
                Log.e(TAG,"Instantfrag ::>>>>>>By Email");
                // The guard mirrors the post handlers but tests "post" instead of "email". The
                // dialog appears only for that exact value, so "email" or any other string swaps
                // to the email panel directly.
                if (via_type.equals("post")){
                    showDialog();
                }
                else {
                    Fragment fragment = new InstantByEmailFragment();
                    Bundle arg = new Bundle();
                    arg.putString("jsonStr", jsonStr);
                    arg.putString("via_type", via_type);
                    fragment.setArguments(arg);
                    getFragmentManager().beginTransaction()
                            .replace(R.id.linearInstant, fragment)
                            .commit();
                    ivleftIndicator.setVisibility(View.INVISIBLE);
                    ivrightIndicator.setVisibility(View.VISIBLE);

                    rbByEmail.setVisibility(View.VISIBLE);
                    rbByPostUnselected.setVisibility(View.VISIBLE);
                    rbByPost.setVisibility(View.GONE);
                    rbByEmailUnselected.setVisibility(View.GONE);
                }

            }
        });

        return rootView;
    }

    /**
     * Builds a two-button confirmation titled with the app name. With via_type "email" the message
     * reads "Currently you are sending your letter in email mode. Change?", and only OK does more
     * than close the dialog.
     */
    private void showDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        alertDialogBuilder.setMessage("Currently you are sending your letter in "+via_type+" mode. Change?");
        alertDialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                justGotoIntentAgain();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }
    /**
     * Restarts the letter flow for the current template. It picks the activity by template_id and
     * passes the template back with from_screen set to "ChooseTemplate", then finishes the hosting
     * activity.
     */
    private void justGotoIntentAgain(){
        Intent intent = null;
        // Ids "1" to "4" map in order to TypeLetterActivity, PostCardActivity,
        // BusinessLetterActivity and GreetingCardActivity; for example "3" opens
        // BusinessLetterActivity. template_id must be one of these four for an intent to exist
        // below.
        if (template_id.equals("1")) {
            intent = new Intent(getActivity(), TypeLetterActivity.class);
        }
        else if (template_id.equals("2")) {
            intent = new Intent(getActivity(), PostCardActivity.class);
        }
        else if (template_id.equals("3")) {
            intent = new Intent(getActivity(), BusinessLetterActivity.class);
        }
        else if (template_id.equals("4")) {
            intent = new Intent(getActivity(), GreetingCardActivity.class);
        }
        intent.putExtra("from_screen", "ChooseTemplate");
        // setFlags replaces any earlier flags with CLEAR_TOP alone, so if that activity already
        // sits in the task, every activity above it is closed first.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("template_id", template_id);
        intent.putExtra("template_title", template_title);
        startActivity(intent);
        // Finishing after startActivity removes this screen, so back does not return to the old
        // mode.
        getActivity().finish();

    }
}
