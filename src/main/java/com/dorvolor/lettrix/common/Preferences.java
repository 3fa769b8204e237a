package com.dorvolor.lettrix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dorvolor.lettrix.model.AddressChildBean;
import com.dorvolor.lettrix.model.ContactDetails;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's stored state, kept in the SharedPreferences file "lettrix_prefs" under the keys
 * below. Every value is text and reads null until set; setting null removes it. The flags hold
 * "1" when on.
 * <p>
 * The three lists are stored as Java-serialized objects, but also kept in memory once read or
 * set: a getter hands back the same list object each time, so a caller that changes the list in
 * place changes what the next caller sees. A getter reads null until its list is set.
 */
public class Preferences {

    private static final String PREFS_NAME = "lettrix_prefs";
    private static final String USER_ID = "user_id";
    private static final String USER_EMAIL = "user_email";
    private static final String REMEMBER_ME = "remember_me";
    private static final String PROFILE_SETUP = "profile_setup";
    private static final String ONBOARDING_TOUR = "onboarding_tour";
    private static final String IS_PRINTER_ADMIN = "is_printer_admin";
    private static final String INSTANT_BY_EMAIL = "instant_by_email";
    private static final String INSTANT_BY_POST = "instant_by_post";
    private static final String SCHEDULE_BY_EMAIL = "schedule_by_email";
    private static final String SCHEDULE_BY_POST = "schedule_by_post";
    private static final String OTHER_ID = "other_id";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String AUTH_KEY = "auth_key";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String TO_LIST = "to_list";
    private static final String FROM_LIST = "from_list";
    private static final String CONTACT_DATA_BUNDLE = "contact_data_bundle";

    /**
     * The lists read or set so far, by key. They belong to the stored file they came from: an
     * application started anew in the same process (as under a test host) starts them afresh.
     */
    private static final HashMap<String, ArrayList<?>> lists = new HashMap<>();
    private static SharedPreferences listsPrefs;

    private static SharedPreferences prefs() {
        SharedPreferences prefs = LettrixApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != listsPrefs) {
            lists.clear();
            listsPrefs = prefs;
        }
        return prefs;
    }

    private static String get(String key) {
        return prefs().getString(key, null);
    }

    private static void set(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> getList(String key) throws IOException, ClassNotFoundException {
        String stored = get(key);
        if (!lists.containsKey(key)) {
            ArrayList<?> list = null;
            if (stored != null) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)));
                list = (ArrayList<?>) in.readObject();
                in.close();
            }
            lists.put(key, list);
        }
        return (ArrayList<T>) lists.get(key);
    }

    /**
     * The list is kept in memory first, so it is what the getter returns even if storing it
     * fails.
     */
    private static void setList(String key, ArrayList<?> list) throws IOException {
        SharedPreferences.Editor editor = prefs().edit();
        lists.put(key, list);
        String stored = null;
        if (list != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(list);
            out.close();
            stored = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        }
        editor.putString(key, stored).apply();
    }

    public static String getUserId() {
        return get(USER_ID);
    }

    public static void setUserId(String userId) {
        set(USER_ID, userId);
    }

    public static String getUseremail() {
        return get(USER_EMAIL);
    }

    public static void setUseremail(String useremail) {
        set(USER_EMAIL, useremail);
    }

    public static String getRememberMe() {
        return get(REMEMBER_ME);
    }

    public static void setRememberMe(String rememberMe) {
        set(REMEMBER_ME, rememberMe);
    }

    public static String getProfileSetup() {
        return get(PROFILE_SETUP);
    }

    public static void setProfileSetup(String profileSetup) {
        set(PROFILE_SETUP, profileSetup);
    }

    /**
     * Non-null once the onboarding tour has been seen.
     */
    public static String getOnboardingtour() {
        return get(ONBOARDING_TOUR);
    }

    public static void setOnboardingtour(String onboardingtour) {
        set(ONBOARDING_TOUR, onboardingtour);
    }

    /**
     * "0" for a user who is not a printer admin.
     */
    public static String getIsPrinterAdmin() {
        return get(IS_PRINTER_ADMIN);
    }

    public static void setIsPrinterAdmin(String isPrinterAdmin) {
        set(IS_PRINTER_ADMIN, isPrinterAdmin);
    }

    public static String getInstantbyemail() {
        return get(INSTANT_BY_EMAIL);
    }

    public static void setInstantbyemail(String instantbyemail) {
        set(INSTANT_BY_EMAIL, instantbyemail);
    }

    public static String getInstantbypost() {
        return get(INSTANT_BY_POST);
    }

    public static void setInstantbypost(String instantbypost) {
        set(INSTANT_BY_POST, instantbypost);
    }

    public static String getSchedulebyemail() {
        return get(SCHEDULE_BY_EMAIL);
    }

    public static void setSchedulebyemail(String schedulebyemail) {
        set(SCHEDULE_BY_EMAIL, schedulebyemail);
    }

    public static String getSchedulebypost() {
        return get(SCHEDULE_BY_POST);
    }

    public static void setSchedulebypost(String schedulebypost) {
        set(SCHEDULE_BY_POST, schedulebypost);
    }

    public static String getOtherid() {
        return get(OTHER_ID);
    }

    public static void setOtherid(String otherid) {
        set(OTHER_ID, otherid);
    }

    public static void setPhoneNumber(String phoneNumber) {
        set(PHONE_NUMBER, phoneNumber);
    }

    public static String getAuthKey() {
        return get(AUTH_KEY);
    }

    public static void setAuthKey(String authKey) {
        set(AUTH_KEY, authKey);
    }

    public static String getAuthToken() {
        return get(AUTH_TOKEN);
    }

    public static void setAuthToken(String authToken) {
        set(AUTH_TOKEN, authToken);
    }

    /**
     * The recipients chosen for the letter being made.
     */
    public static ArrayList<AddressChildBean> getToList() throws IOException, ClassNotFoundException {
        return getList(TO_LIST);
    }

    public static void setTolist(ArrayList<AddressChildBean> toList) throws IOException {
        setList(TO_LIST, toList);
    }

    /**
     * The sender's address chosen for the letter being made.
     */
    public static ArrayList<AddressChildBean> getFromList() throws IOException, ClassNotFoundException {
        return getList(FROM_LIST);
    }

    public static void setFromlist(ArrayList<AddressChildBean> fromList) throws IOException {
        setList(FROM_LIST, fromList);
    }

    /**
     * The letter being made, kept while the user adds a recipient from the phone's contacts.
     */
    public static ArrayList<ContactDetails> getContactdatabundle() throws IOException, ClassNotFoundException {
        return getList(CONTACT_DATA_BUNDLE);
    }

    public static void setContactdatabundle(ArrayList<ContactDetails> contactdatabundle) throws IOException {
        setList(CONTACT_DATA_BUNDLE, contactdatabundle);
    }
}
