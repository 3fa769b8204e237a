/*
 * Home screen with three actions: create a letter from a template, upload a document, or open the
 * drafts list. Drafts require a stored user id; without one, a dialog offers to go to the login
 * screen. onClick builds the Intent in a switch and starts it once at the end. Each time the view
 * is created, the recipient list in Preferences is reset to empty.
 */
package com.dorvolor.lettrix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.ChooseTemplateActivity;
import com.dorvolor.lettrix.activity.LoginActivity;
import com.dorvolor.lettrix.activity.SentActivity;
import com.dorvolor.lettrix.activity.UploadPreviewActivity;
import com.dorvolor.lettrix.common.Preferences;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private LinearLayout llCreate, llUpload, llDraft;

    @Override
    public void onClick(View v) {
        // Stays null only on the default path, which returns before startActivity is called.
        Intent intent = null;
        switch (v.getId()) {

            case R.id.llCreate:
                intent = new Intent(getActivity(), ChooseTemplateActivity.class);
                break;

            case R.id.llUpload:
                intent = new Intent(getActivity(), UploadPreviewActivity.class);
                break;

            case R.id.llDraft:
                // With no stored user id the user is taken as logged out, so the dialog is shown
                // and no activity starts.
                if (Preferences.getUserId() == null) {
                    showDialog();
                    return;
                } else {
                    intent = new Intent(getActivity(), SentActivity.class);
                    // Opens SentActivity in drafts mode by passing the literal "draft" under the
                    // "from" extra.
                    intent.putExtra("from", "draft");

                }
                break;

            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_home, container, false);
        llCreate = (LinearLayout) view.findViewById(R.id.llCreate);
        llUpload = (LinearLayout) view.findViewById(R.id.llUpload);
        llDraft = (LinearLayout) view.findViewById(R.id.llDraft);

        llDraft.setOnClickListener(this);
        llUpload.setOnClickListener(this);
        llCreate.setOnClickListener(this);

        try {
            // Replaces the stored recipient list with an empty one, so the logged size reads 0.
            // Any exception here is caught and printed, so the view is still returned.
            Preferences.setTolist(new ArrayList<>());
            Log.e("HomeFrag", ":::>>>getToList size " + Preferences.getToList().size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("You must log in to continue.Are you sure you want to login?");
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // CLEAR_TOP closes any activities above an existing LoginActivity in the
                        // task. The host activity is then finished, so Back does not return to it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();

                    }
                });
        builder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog, and the user stays on the home screen.
                        dialog.dismiss();
                    }
                });
        AlertDialog box = builder.create();
        box.show();
    }
}
