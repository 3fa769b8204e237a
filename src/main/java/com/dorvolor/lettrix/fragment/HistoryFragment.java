/*
 * Shows a menu of message and print history categories; tapping a row opens a list screen for that
 * category. onCreateView binds the rows and registers the fragment as their click listener.
 * onClick maps each row id to a string resource value and passes it as the "from" extra. Rows for
 * user messages start SentActivity, and rows for print jobs start PrinterActivity. The print rows
 * sit in a printer-admin section whose visibility follows the stored admin flag.
 */
package com.dorvolor.lettrix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.PrinterActivity;
import com.dorvolor.lettrix.activity.SentActivity;
import com.dorvolor.lettrix.common.Preferences;

public class HistoryFragment extends Fragment implements View.OnClickListener {
    /**
     * llPrinterAdmin is the container of the four printer rows and has no listener of its own; the
     * other nine rows each trigger onClick.
     */
    private LinearLayout llSent, llScheduled, llInstant, llDrafts, llOthers, llAllPrints, llNewPrints, llPrinterAdmin,
            llDispatched, llPrinterOthers;
    /**
     * Only tvDraft and tvOthers get their text set in code; the other labels keep the text from
     * the layout.
     */
    private TextView tvDraft, tvsent, tvInstant, tvSchedule, tvOthers, tvToobarTitle;


    /**
     * Starts SentActivity with the category value under the "from" extra, the same key that
     * gotoPrinterIntent uses.
     */
    public void gotoIntent(String value) {
        Intent intent = new Intent(getActivity(), SentActivity.class);
        Log.e("HistoryFrag", "::>>>>from: " + value);
        intent.putExtra("from", value);
        startActivity(intent);

    }

    /**
     * Same as gotoIntent, but the target is PrinterActivity.
     */
    public void gotoPrinterIntent(String value) {
        Intent intent = new Intent(getActivity(), PrinterActivity.class);
        Log.e("HistoryFrag", "::>>>>from: " + value);
        intent.putExtra("from", value);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        // Ids not handled by any case leave this null and start nothing.
        String from = null;
        switch (v.getId()) {
            case R.id.llSent:
                from = getString(R.string.sent_value);
                gotoIntent(from);
                break;

            case R.id.llScheduled:
                from = getString(R.string.schedule_value);
                gotoIntent(from);
                break;

            case R.id.llInstant:
                from = getString(R.string.instant_value);
                gotoIntent(from);
                break;

            case R.id.llDrafts:
                from = getString(R.string.draft_value);
                gotoIntent(from);
                break;

            // llOthers and llPrinterOthers both send other_value; only the target activity tells
            // them apart.
            case R.id.llOthers:
                from = getString(R.string.other_value);
                gotoIntent(from);
                break;
            // The new-prints row sends pending_value, while the all-prints row below sends
            // inprint_value.
            case R.id.llNewPrints:
                from = getString(R.string.pending_value);
                gotoPrinterIntent(from);
                break;
            case R.id.llAllPrints:
                from = getString(R.string.inprint_value);
                gotoPrinterIntent(from);
                break;

            case R.id.llDispatched:
                from = getString(R.string.shipped_value);
                gotoPrinterIntent(from);
                break;
            case R.id.llPrinterOthers:
                from = getString(R.string.other_value);
                gotoPrinterIntent(from);
                break;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_history, container, false);

        llSent = (LinearLayout) view.findViewById(R.id.llSent);
        llScheduled = (LinearLayout) view.findViewById(R.id.llScheduled);
        llInstant = (LinearLayout) view.findViewById(R.id.llInstant);
        llDrafts = (LinearLayout) view.findViewById(R.id.llDrafts);
        llOthers = (LinearLayout) view.findViewById(R.id.llOthers);
        llPrinterAdmin = (LinearLayout) view.findViewById(R.id.llPrinterAdmin);
        llNewPrints = (LinearLayout) view.findViewById(R.id.llNewPrints);
        llAllPrints = (LinearLayout) view.findViewById(R.id.llAllPrints);
        llDispatched = (LinearLayout) view.findViewById(R.id.llDispatched);
        llPrinterOthers = (LinearLayout) view.findViewById(R.id.llPrinterOthers);
        tvToobarTitle = (TextView) view.findViewById(R.id.tvToolbarTitle);
        // Hidden before the preference check, so the section stays hidden when no admin flag is
        // stored (null).
        llPrinterAdmin.setVisibility(View.GONE);

        tvsent = (TextView) view.findViewById(R.id.tvsent);
        tvSchedule = (TextView) view.findViewById(R.id.tvSchedule);
        tvInstant = (TextView) view.findViewById(R.id.tvInstant);
        tvDraft = (TextView) view.findViewById(R.id.tvDraft);
        tvOthers = (TextView) view.findViewById(R.id.tvOthers);


        tvDraft.setText("Drafts");
        tvOthers.setText("Others");


        // All nine rows share this fragment as listener, and onClick branches on the view id.
        llSent.setOnClickListener(this);
        llScheduled.setOnClickListener(this);
        llInstant.setOnClickListener(this);
        llDrafts.setOnClickListener(this);
        llOthers.setOnClickListener(this);

        llNewPrints.setOnClickListener(this);
        llAllPrints.setOnClickListener(this);
        llDispatched.setOnClickListener(this);
        llPrinterOthers.setOnClickListener(this);

        // A stored "0" hides the printer section; any other non-null value, such as "1", shows it.
        if (Preferences.getIsPrinterAdmin() != null) {
            if (Preferences.getIsPrinterAdmin().equals("0")) {
                llPrinterAdmin.setVisibility(View.GONE);
            } else {
                llPrinterAdmin.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

}
