/*
 * Shows the by-post scheduling screen: a send-date picker, a remind-me or auto-send choice, the
 * sender address and a list of recipient addresses. onCreateView binds the views, records by-post
 * as the scheduling mode in Preferences, and then parses the "jsonStr" argument through
 * getAddressList. The date listener stores the picked day in the date field. schedulePost and
 * schedulePostRadio later read that field and the radio buttons, so they only work once the view
 * has been created.
 */
package com.dorvolor.lettrix.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.SendingOptAddAdapter;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.model.AddressChildBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleByPostFragment extends Fragment {

    private static final String TAG = "ScheduleByPostFragment" ;
    private EditText edtScheduleDate;
    /**
     * Only mYear, mMonth and mDay are assigned: each click on the date field sets them to today so
     * the picker opens on today.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * Picked day as seconds since the epoch at local midnight, not milliseconds; it stays 0 until
     * the user picks a date.
     */
    private long date;

    private RadioButton rbRemindMe, rbAutoSend;

    private RecyclerView rvAddressList;
    private ArrayList<AddressChildBean> childList= new ArrayList<AddressChildBean>();
    private AddressChildBean bean;
    private SendingOptAddAdapter optAddAdapter;
    private TextView tvFrom;
    /**
     * Holds the last value computed by schedulePostRadio.
     */
    private boolean rbstate;

    private String jsonStr;

    private LinearLayout llDateReminder;

    /**
     * Reads jsonStr as an object whose "address" object holds a "from_address" array and a "to"
     * array. The from entries only set tvFrom's text, and the to entries become the rows of
     * rvAddressList. tvFrom and rvAddressList must be bound before this runs. Each field is read
     * with getString, so a missing key throws, and the catch below stops the parse at that point.
     */
    private void getAddressList(String jsonStr) {

        try {


            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject obj = jsonObject.getJSONObject("address");

            JSONArray fromArray = obj.getJSONArray("from_address");

            // tvFrom is overwritten on every pass, so with several from entries only the last one
            // stays on screen.
            for (int i=0;i< fromArray.length();i++){

                bean = new AddressChildBean();

                JSONObject jsonObject1 = fromArray.getJSONObject(i);

                String address1 = jsonObject1.getString("address1");
                String address2 = jsonObject1.getString("address2");
                String city = jsonObject1.getString("city");
                String country = jsonObject1.getString("country");
                String fname = jsonObject1.getString("first_name");
                String lname = jsonObject1.getString("last_name");
                String postal_code = jsonObject1.getString("postal_code");
                String state = jsonObject1.getString("state");
                // A first name of exactly one space selects the "None" sender notice instead of an
                // address block.
                if (fname.equals(" ")){
                    tvFrom.setText("You have selected "+'"'+"None"+'"'+" as so in this case Letter/Postcard will not delivered by any reason will be destroyed without any notification. ");
                }
                else if (state.equals(city)){
                    tvFrom.setText(fname+" "+lname+"\n"+address1+", "+address2+","+"\n"+state+"\n"+country+" "+postal_code);
                }
                else {
                    tvFrom.setText(fname+" "+lname+"\n"+address1+", "+address2+","+"\n"+city+", "+state+"\n"+country+" "+postal_code);
                }

            }

            // childList is a field, so it is cleared here before each call fills it again.
            JSONArray toArray = obj.getJSONArray("to");
            childList.clear();

            // Each recipient object becomes one AddressChildBean, added in the array's order.
            for (int i=0;i< toArray.length();i++){
                bean = new AddressChildBean();
                JSONObject jsonObject1 = toArray.getJSONObject(i);

                String address1 = jsonObject1.getString("address1");
                String address2 = jsonObject1.getString("address2");
                String city = jsonObject1.getString("city");
                String country = jsonObject1.getString("country");
                String fname = jsonObject1.getString("first_name");
                String lname = jsonObject1.getString("last_name");
                String postal_code = jsonObject1.getString("postal_code");
                String state = jsonObject1.getString("state");

                bean.setAddress1(address1);
                bean.setAddress2(address2);
                bean.setCity(city);
                bean.setCountry(country);
                bean.setFname(fname);
                bean.setLname(lname);
                bean.setPostal_code(postal_code);
                bean.setState(state);
                childList.add(bean);
            }

            // A new adapter is built over the refilled list on every call, replacing any earlier
            // one.
            optAddAdapter = new SendingOptAddAdapter(getActivity(), childList);
            rvAddressList.setAdapter(optAddAdapter);
            optAddAdapter.notifyDataSetChanged();

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_schedule_bypost, container, false);

        edtScheduleDate=(EditText)view.findViewById(R.id.edtScheduleDate);

        llDateReminder=(LinearLayout)view.findViewById(R.id.llDateReminder);
        // The date and reminder block is forced visible for the by-post mode.
        llDateReminder.setVisibility(View.VISIBLE);

        rvAddressList=(RecyclerView)view.findViewById(R.id.rvAddressList);

        rvAddressList.setHasFixedSize(true);
        rvAddressList.setLayoutManager(new LinearLayoutManager(getActivity()));

        String schedulepost = "1";
        // Stores "1" as the schedule-by-post mode. When that value reads back non-null, the other
        // three mode values are cleared so only by-post stays recorded.
        Preferences.setSchedulebypost(String.valueOf(Integer.parseInt(schedulepost)));
        if (Preferences.getSchedulebypost() != null){
            Preferences.setInstantbyemail(null);
            Preferences.setInstantbypost(null);
            Preferences.setSchedulebyemail(null);
        }


        edtScheduleDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "Bypost ::>>>>>>"+edtScheduleDate.getText());
                final Calendar calendar;
                // The calendar is the current moment; adding 0 days leaves it unchanged, and it
                // supplies both today's fields and the picker's minimum.
                calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 0);
                long minDate = calendar.getTimeInMillis();

                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);

                // The picker opens on today's year, month and day from the fields just set.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based, so 1 is added. Day 9 with
                                // monthOfYear 0 shows "9/1/" plus the year.
                                edtScheduleDate.setText(dayOfMonth + "/" + (monthOfYear+1) + "/" + year);

                                calendar.set(year, monthOfYear, dayOfMonth);

                                try {
                                    // The same day is rebuilt month-first to match the MM/dd/yyyy
                                    // pattern: day 9, monthOfYear 0 gives "1/9/" plus the year. It
                                    // is parsed in the default time zone, so it means local
                                    // midnight.
                                    String input=(monthOfYear+1) + "/" + dayOfMonth + "/" + year;
                                    String pattern ="MM/dd/yyyy";
                                    SimpleDateFormat df = new SimpleDateFormat(pattern);
                                    Date parsedDate = df.parse(input);
                                    // Dividing by 1000 turns milliseconds into seconds. For
                                    // example, 86,400,000 ms becomes 86,400.
                                    long epoch = parsedDate.getTime()/1000;
                                    // Converting to a string and back leaves the value unchanged,
                                    // so date receives the seconds value computed above.
                                    long temp = Long.parseLong(Long.toString(epoch));
                                    long timeInMillis = temp ;
                                    date=timeInMillis;

                                    Log.e(TAG,":::>>>output "+date);
                                }
                                catch (Exception exception){
                                    exception.printStackTrace();
                                }

                            }
                        }, mYear, mMonth, mDay);
                // Days before the current moment cannot be chosen; today is still allowed.
                datePickerDialog.getDatePicker().setMinDate(minDate);
                datePickerDialog.show();
            }
        });

        rbAutoSend=(RadioButton) view.findViewById(R.id.rbAutoSend);
        rbAutoSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "ByPost ::>>>>>>"+rbAutoSend.getText());
            }
        });
        // Auto send starts checked, so schedulePostRadio returns false unless remind me is
        // checked.
        rbAutoSend.setChecked(true);
        rbRemindMe=(RadioButton) view.findViewById(R.id.rbRemindMe);
        rbRemindMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "ByPost ::>>>>>>"+rbRemindMe.getText());
            }
        });

        tvFrom=(TextView)view.findViewById(R.id.tvFrom);
        Log.e(TAG, "ByPost ::>>>>>>"+tvFrom.getText());


        // The "jsonStr" argument is required. ScheduleFragment passes it when it creates this
        // fragment.
        jsonStr = getArguments().getString("jsonStr");
         Log.e(TAG, "::>>> " + jsonStr);
        getAddressList(jsonStr);

        return view;
    }

    /**
     * Returns the stored date in seconds, or 0 if no date was picked. The remind or auto choice is
     * only logged here and does not change the result.
     */
    public long schedulePost(){
        Log.e(TAG, "schedule post   "+tvFrom.getText());
        Log.e(TAG, "schedule post   "+edtScheduleDate.getText());
        if (rbRemindMe.isChecked()){
            Log.e(TAG, "schedule post   "+rbRemindMe.getText());
        }
        else {
            Log.e(TAG, "schedule post   "+rbAutoSend.getText());
        }


        return date;

    }
    /**
     * Returns true when remind me is checked and false otherwise, which includes the default
     * auto-send state. The result is also kept in rbstate.
     */
    public boolean schedulePostRadio(){
        if (rbRemindMe.isChecked()){
            Log.e(TAG, "schedule post   "+rbRemindMe.getText());
            rbstate=true;
        }
        else {
            Log.e(TAG, "schedule post   "+rbAutoSend.getText());
            rbstate=false;
        }


        return rbstate;

    }


}
