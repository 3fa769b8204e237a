/*
 * Hosts either the by-email or the by-post scheduling fragment inside linearSchedule, based on the
 * "via_type" argument. It also swaps pairs of selected and unselected radio buttons and left and
 * right indicators so the active mode looks like a chosen tab. Each child fragment receives
 * "jsonStr" and "via_type" again. Tapping the mode that differs from via_type does not switch
 * fragments. Instead a dialog can restart the template editor activity so the letter can be
 * prepared again.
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

public class ScheduleFragment extends Fragment {

    private static final String TAG = "Schedulefragment" ;
    private RadioButton rbScheduleByPost,rbScheduleByEmail;

    private FrameLayout linearSchedule;
    private String jsonStr;

    /**
     * The left indicator marks the by-post tab and the right indicator marks the by-email tab.
     */
    private ImageView ivleftIndicator, ivrightIndicator;

    /**
     * These stand in for a mode when it is not active: each one is shown when its selected
     * counterpart is hidden.
     */
    private RadioButton rbByPostUnselected,rbByEmailUnselected;

    private LinearLayout llByType;
    /**
     * Sending mode passed in by the caller. It decides the initial tab and which taps open the
     * change dialog.
     */
    private String via_type;
    private String template_id,template_title;

    /**
     * Picks the editor activity from template_id: "1" typed letter, "2" postcard, "3" business
     * letter, "4" greeting card. The template extras are passed again so the editor reopens the
     * same template.
     */
    private void justGotoIntentAgain(){
        Intent intent = null;
        if (template_id.equals("1")){
            intent=new Intent(getActivity(), TypeLetterActivity.class);
        }
        else if (template_id.equals("2")){
            intent=new Intent(getActivity(), PostCardActivity.class);
        }
        else if (template_id.equals("3")){
            intent=new Intent(getActivity(), BusinessLetterActivity.class);
        }
        else if (template_id.equals("4")){
            intent=new Intent(getActivity(), GreetingCardActivity.class);
        }
        intent.putExtra("from_screen", "ChooseTemplate");
        // CLEAR_TOP removes activities above an existing instance of the target from the back
        // stack. The host activity is then finished so this schedule screen is not returned to.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("template_id",template_id);
        intent.putExtra("template_title",template_title);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Names the current via_type in the message. OK restarts the template editor through
     * justGotoIntentAgain, and Cancel only closes the dialog, leaving the current tab as it was.
     */
    private void showDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage("Currently you are sending your letter in "+via_type+" mode. Change?");
        alertDialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                justGotoIntentAgain();
            }
        });

        alertDialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_schedule, container, false);
        rbScheduleByPost=(RadioButton)view.findViewById(R.id.rbScheduleByPost);

        rbScheduleByEmail=(RadioButton)view.findViewById(R.id.rbScheduleByEmail);

        ivleftIndicator = (ImageView) view.findViewById(R.id.ivleftIndicator);
        ivrightIndicator = (ImageView) view.findViewById(R.id.ivrightIndicator);


        linearSchedule=(FrameLayout)view.findViewById(R.id.linearSchedule);

        rbByPostUnselected=(RadioButton)view.findViewById(R.id.rbByPostUnselected);
        rbByEmailUnselected=(RadioButton)view.findViewById(R.id.rbByEmailUnselected);

        llByType=(LinearLayout)view.findViewById(R.id.llByType);
        // The by-type row is hidden for the whole life of this view.
        llByType.setVisibility(View.GONE);

        // All four arguments are read without checks. via_type must be present, since equals is
        // called on it just below.
        jsonStr = getArguments().getString("jsonStr");
        via_type = getArguments().getString("via_type");

        template_id = getArguments().getString("template_id");
        template_title = getArguments().getString("template_title");
        Log.e(TAG, "::>>> " + jsonStr);

        // "email" opens the by-email tab. Any other value, "post" included, falls to the by-post
        // branch.
        if (via_type.equals("email")){
            Fragment fragment= new ScheduleByEmailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("jsonStr", jsonStr);
            bundle.putString("via_type", via_type);
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.linearSchedule,fragment).commit();
            Log.e(TAG, "Schedulefrag ::>>>>>>By Email");
            // Email tab: the right indicator shows, the selected email button and the unselected
            // post button are visible, and their opposites are gone.
            ivleftIndicator.setVisibility(View.INVISIBLE);
            ivrightIndicator.setVisibility(View.VISIBLE);
            rbScheduleByEmail.setVisibility(View.VISIBLE);
            rbByPostUnselected.setVisibility(View.VISIBLE);
            rbScheduleByPost.setVisibility(View.GONE);
            rbByEmailUnselected.setVisibility(View.GONE);
        }
        else {
            Fragment fragment= new ScheduleByPostFragment();
            Bundle bundle = new Bundle();
            bundle.putString("jsonStr", jsonStr);
            bundle.putString("via_type", via_type);
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.linearSchedule,fragment).commit();
            Log.e(TAG, "Schedulefrag ::>>>>>>1st By Post");
            // The post branch only checks the button and sets the indicators. Button visibility
            // stays as the layout defines it.
            rbScheduleByPost.setChecked(true);
            ivleftIndicator.setVisibility(View.VISIBLE);
            ivrightIndicator.setVisibility(View.INVISIBLE);
        }

        // A fresh ScheduleByPostFragment is built on each tap, so its address list is parsed again
        // from jsonStr. In email mode the tap only opens the change dialog.
        rbScheduleByPost.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onClick(View v) {
                if (via_type.equals("email")){
                    showDialog();
                }
                else {
                Fragment fragment= new ScheduleByPostFragment();
                Bundle bundle = new Bundle();
                bundle.putString("jsonStr", jsonStr);
                bundle.putString("via_type", via_type);
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.linearSchedule,fragment).commit();
                Log.e(TAG, "Schedulefrag ::>>>>>>2st By Post");
                ivleftIndicator.setVisibility(View.VISIBLE);
                ivrightIndicator.setVisibility(View.INVISIBLE);

                // Post tab: the selected post button and the unselected email button show, and
                // their opposites are hidden.
                rbScheduleByPost.setVisibility(View.VISIBLE);
                rbScheduleByEmail.setVisibility(View.GONE);

                rbByEmailUnselected.setVisibility(View.VISIBLE);
                rbByPostUnselected.setVisibility(View.GONE);
                }

            }
        });

        // This behaves the same as tapping the selected post button, so either post button leads
        // to the same state.
        rbByPostUnselected.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onClick(View v) {
                if (via_type.equals("email")){
                    showDialog();
                }
                else {
                    Fragment fragment= new ScheduleByPostFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("jsonStr", jsonStr);
                    bundle.putString("via_type", via_type);
                    fragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.linearSchedule,fragment).commit();
                    Log.e(TAG, "Schedulefrag ::>>>>>>2st By Post");
                    ivleftIndicator.setVisibility(View.VISIBLE);
                    ivrightIndicator.setVisibility(View.INVISIBLE);

                    rbScheduleByPost.setVisibility(View.VISIBLE);
                    rbScheduleByEmail.setVisibility(View.GONE);

                    rbByEmailUnselected.setVisibility(View.VISIBLE);
                    rbByPostUnselected.setVisibility(View.GONE);
                }
            }
        });

        rbByEmailUnselected.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onClick(View v) {
                // The check here is for "post", not "email". In post mode the tap only opens the
                // change dialog, and any other via_type switches to the email fragment.
                if (via_type.equals("post")){
                    showDialog();
                }
                else {
                    Fragment fragment= new ScheduleByEmailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("jsonStr", jsonStr);
                    bundle.putString("via_type", via_type);
                    fragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.linearSchedule,fragment).commit();
                    Log.e(TAG, "Schedulefrag ::>>>>>>By Email");
                    ivleftIndicator.setVisibility(View.INVISIBLE);
                    ivrightIndicator.setVisibility(View.VISIBLE);

                    // Email tab state, matching the initial email branch above.
                    rbScheduleByEmail.setVisibility(View.VISIBLE);
                    rbByPostUnselected.setVisibility(View.VISIBLE);

                    rbScheduleByPost.setVisibility(View.GONE);
                    rbByEmailUnselected.setVisibility(View.GONE);

                }
            }
        });
        return view;
    }


}
