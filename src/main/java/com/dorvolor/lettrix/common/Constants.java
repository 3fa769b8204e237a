/*
 * Holds the app's shared constants in one place: web-service endpoint URLs, request and response
 * field names, key strings, default values, file-name parts and network timeouts. Most endpoint
 * URLs are built by appending a script name to BASE_URL, so they share its host and path prefix.
 * The class has no methods and keeps no state beyond its static fields. Most fields are final
 * compile-time constants, but a group of plain public static Strings can be reassigned by any code
 * at run time. Several constants hold identical string values under different names, so either
 * name gives the same key.
 */
package com.dorvolor.lettrix.common;

/**
 * Only static members are declared and nothing here creates an instance. Callers read the fields
 * directly, for example Constants.LOGIN.
 */
public class Constants {
    /**
     * A full store-listing address for the app, kept separate from BASE_URL, so changing the
     * service host does not change it.
     */
    public static final String GET_APP_URL_OF_PLAY_STORE = "https://play.google.com/store/apps/details?id=com.dorvolor.lettrix";
    /**
     * Root of most web-service endpoints below, and it ends with a slash. Each endpoint appends a
     * bare script name, such as "login.php", so dropping the trailing slash here would break every
     * joined URL. Because this is a static final constant expression, the compiler folds each
     * BASE_URL + "..." into one string and inlines it into classes that use it, so those classes
     * must be recompiled after a change.
     */
    public static final String BASE_URL = "https://mailservice.example/webservice_new/";
    /**
     * AUTHKEY and AUTHTOKEN are header or field names, not credential values. The values they
     * label come from elsewhere.
     */
    public static final String AUTHKEY = "Auth-Key";
    public static final String AUTHTOKEN = "Auth-Token";
    /**
     * The URL_* page links from here to URL_SHARE are written out in full and do not use BASE_URL,
     * so moving the web service leaves them unchanged.
     */
    public static final String URL_ABOUT = "https://www.mailservice.example/";
    public static final String URL_FAQ = "https://www.mailservice.example/help/faq/";
    public static final String URL_BUY_CREDITS = "https://www.mailservice.example/buy-credits/";
    public static final String URL_TERMS = "https://www.mailservice.example/terms-of-use/";
    public static final String URL_REPORT_BUG = "https://www.mailservice.example/help/support-tickets/";
    public static final String URL_SHARE = "https://www.appmaker.example/";
    /**
     * Concatenation example: LOGIN evaluates to BASE_URL followed by "login.php". The same pattern
     * holds for every BASE_URL + "..." field in this class.
     */
    public static final String LOGIN = BASE_URL + "login.php";
    /**
     * KEYTOKEN points at the token script. It is a separate endpoint from LOGIN, not a header name
     * like AUTHTOKEN.
     */
    public static final String KEYTOKEN = BASE_URL + "get_token.php";
    public static final String REGISTER = BASE_URL + "signup.php";
    public static final String FORGOT_PASSWORD = BASE_URL + "forgot_password.php";
    public static final String CHANGE_PASSWORD = BASE_URL + "change_password.php";
    public static final String CHOOSE_TEMPLATE = BASE_URL + "retrieve_template_list.php";
    public static final String PLAN = BASE_URL + "plan.php";
    public static final String NEW_PLAN = BASE_URL + "new_plan.php";
    public static final String RETRIVE_PLAN_LIST = BASE_URL + "retrieve_plan_list.php";
    /**
     * USER_ID and DATA are plain key names, not URLs. They share their values with
     * KEY_USER_USERID, TAG_USERID and KEY_DATA further down.
     */
    public static final String USER_ID = "userid";
    public static final String DATA = "data";
    public static final String FIRST_SUBSCRIPTION = BASE_URL + "first_subscription.php";
    public static final String RETRIVE_STRIPE_PLAN_LIST = BASE_URL + "retrieve_stripe_plan_list.php";
    /**
     * Unlike the other endpoints, this one ends with an open query parameter, "?user_id=". A
     * caller must append the id value directly, e.g. RETRIVE_TO_ADDRESS + "42", and must not add
     * another "?" or "&".
     */
    public static final String RETRIVE_TO_ADDRESS = BASE_URL + "address_retrive.php?user_id=";
    public static final String CANCEL_CREDIT = BASE_URL + "cancel_credit.php";
    /**
     * The three subscription-lookup endpoints differ only by script name. Each is a separate
     * server script, so switching between them changes which script receives the request.
     */
    public static final String RETRIVE_SUBSCRIPTION_ACTIVE_BY_EMAIL = BASE_URL + "retrive_subscription_active_by_email.php";
    public static final String NEW_RETRIVE_SUBSCRIPTION_ACTIVE_BY_EMAIL = BASE_URL + "new_retrive_subscription_active_by_email.php";
    public static final String NEW_RETRIVE_SUBSCRIPTION_ACTIVE_BY_EMAIL_CLONE = BASE_URL + "new_retrieve_subscription_active_by_email_clone.php";
    public static final String DELETE_ACCOUNT = BASE_URL + "delete_user.php";
    public static final String URL_POST_CREATE_SUBSCRIPTION = BASE_URL + "create_subscription_email.php";
    public static final String NEW_URL_POST_CREATE_SUBSCRIPTION = BASE_URL + "new_create_subscription_email.php";
    public static final String STRIPE_CHARGE1 = BASE_URL + "stripe_charge1.php";
    public static final String UPDATE_PROFILE = BASE_URL + "update_profile.php";
    public static final String SET_PROFILE = BASE_URL + "set_profile.php";
    public static final String GET_CITY_STATE = BASE_URL + "get_city_state.php";
    public static final String GET_RETRIVE_LETTRIX_ADDRESS = BASE_URL + "get_lettrix_address.php";
    public static final String GET_TYPE_IMAGE = BASE_URL + "get_type_img.php";
    /**
     * From here the KEY_* fields are name strings for fields and map or bundle entries, not URLs.
     * A key must match exactly on both the writing and reading side.
     */
    public static final String KEY_WANT_SAVE = "want_save";
    /**
     * KEY_FNAME/KEY_LNAME ("fname", "lname") and KEY_PFNAME/KEY_PLNAME ("first_name", "last_name")
     * are different strings. Using one in place of the other writes or reads a different field.
     */
    public static final String KEY_FNAME = "fname";
    public static final String KEY_PFNAME = "first_name";
    public static final String KEY_LNAME = "lname";
    public static final String KEY_PLNAME = "last_name";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_DATE_OF_BIRTH = "date_of_birth";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_OLDPASS = "old_password";
    public static final String KEY_NEWPASS = "new_password";
    /**
     * KEY_ADDRESS1 and KEY_ADDREE1 both hold "address1". The same goes for
     * KEY_ADDRESS2/KEY_ADDREE2 and KEY_POSTAL_CODE/KEY_PCODE, so either name of each pair produces
     * the same key.
     */
    public static final String KEY_ADDRESS1 = "address1";
    public static final String KEY_ADDREE1 = "address1";
    public static final String KEY_ADDRESS2 = "address2";
    public static final String KEY_ADDREE2 = "address2";
    public static final String KEY_POSTAL_CODE = "postal_code";
    public static final String KEY_PCODE = "postal_code";
    public static final String KEY_CITY = "city";
    public static final String KEY_STATE = "state";
    public static final String KEY_COUNTRY = "country";

    /**
     * Starts a second block of key names. Some of them repeat values defined above, for example
     * KEY_USER_FNAME equals KEY_FNAME.
     */
    public static final String KEY_R_ID = "r_id";
    public static final String KEY_ADDRESS = "address";
    public static final String ZIPCODE = "zipcode";
    public static final String KEY_CANCELLED = "cancelled";
    public static final String KEY_USED = "used";
    public static final String KEY_EMAIL_ID = "email_id";
    public static final String KEY_USER_ID = "user_id";
    /**
     * The value is "rmFlag", which is mixed-case, unlike most keys here. Lookups in maps and JSON
     * are case-sensitive, so it must be used exactly as written.
     */
    public static final String KEY_REMINDER_FLAG = "rmFlag";
    public static final String KEY_SCHEDULE_DATE = "schedule_date";
    /**
     * The name says the stored value is a time in milliseconds, while KEY_SCHEDULE_DATE is a
     * separate key. The two are distinct strings and do not alias each other.
     */
    public static final String KEY_SCHEDULE_DATE_TIME_MILLISECONDS = "schedule_date_time_milliseconds";
    /**
     * The name is spelled DRFAT, but the value is "draft_save_disable". Callers must use the
     * constant as named.
     */
    public static final String KEY_DRFAT_SAVE_DISABLE = "draft_save_disable";
    public static final String KEY_DRAFT_ID = "draft_id";
    public static final String KEY_RESULT = "result";
    public static final String KEY_LETTER_ID = "letter_id";
    public static final String KEY_TEMPLATE_CONFIGURATION = "template_configuration";
    public static final String KEY_FLAG_ALLOW_SKIP = "flag_allow_skip";
    public static final String KEY_CARD_DATA = "card_data";
    /**
     * The constant is named KEY_STAMP, but its value is the mixed-case "showStamp".
     */
    public static final String KEY_STAMP = "showStamp";
    public static final String KEY_LIST_ADDRESS_TO = "list_address_to";
    public static final String KEY_LIST_ADDRESS_FROM = "list_address_from";
    public static final String KEY_LIST_LETTER_PDF = "list_letter_pdf";
    public static final String KEY_LIST_ADDRESS_PDF = "list_address_pdf";
    public static final String KEY_LIST_LETTER_IMAGES = "list_letter_images";
    public static final String KEY_LETTER_NAME = "letter_name";
    public static final String KEY_TEMPLATE_ID = "template_id";
    /**
     * KEY_TEMPLATE_2_* and KEY_TEMPLATE_0_* embed template numbers in their names, while their
     * values use the same numbers in lowercase form, e.g. "template_2_image_page1_uri".
     */
    public static final String KEY_TEMPLATE_2_PAGE1_ATTACHMENT_URI = "template_2_image_page1_uri";
    public static final String KEY_TEMPLATE_2_PAGE2_ATTACHMENT_URI = "template_2_image_page2_uri";
    public static final String KEY_TEMPLATE_0_SIGN_ATTACHMENT_URI = "template_0_sign_uri";
    public static final String KEY_TEMPLATE_SCREENSHOT_IMAGE_URI = "template_image_uri";
    public static final String KEY_TEMPLATE_SCREENSHOT_IMAGE_PAGE2_URI = "template_image_page2_uri";
    public static final String KEY_IMAGE_URI = "image_uri";
    public static final String KEY_FILE_URI = "file_uri";
    public static final String KEY_ATTACHMENTS = "attachments";
    public static final String KEY_NAME_AND_DESIGNATION = "name_and_designation";
    public static final String KEY_ID = "id";
    public static final String KEY_ADDRESS_JSON = "address_json";
    public static final String KEY_ADDRESS_COUNT_TOTAL = "address_count_total";
    public static final String KEY_TEMPLATE_TITLE = "template_title";
    public static final String KEY_TEMP_ID = "temp_id";
    /**
     * Keys from KEY_LIVEMODE through KEY_CURRENCY name fields of payment responses and requests.
     * KEY_EXPIRY_MONTH and KEY_EXPIRY_YEAR hold the same values as the non-final EXP_MONTH and
     * EXP_YEAR below.
     */
    public static final String KEY_LIVEMODE = "livemode";
    public static final String KEY_METADATA = "metadata";
    public static final String KEY_OBJECT = "object";
    public static final String KEY_EXPIRY_MONTH = "exp_month";
    public static final String KEY_EXPIRY_YEAR = "exp_year";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_PAYMENT_ID = "payment_id";
    public static final String KEY_PAYMENT_CHARGE_ID = "charge_id";
    public static final String KEY_CARD_NUMBER = "card_number";
    public static final String KEY_PRODUCT = "product";
    /**
     * The KEY_FINAL_AMOUNT, KEY_COST_PER_PAGE, KEY_COST_PER_ADDRESS, KEY_BONUS and KEY_AMOUNT
     * names label price-related values. Only the key strings are defined here; no arithmetic takes
     * place in this class.
     */
    public static final String KEY_FINAL_AMOUNT = "final_amount";
    public static final String KEY_COST_PER_PAGE = "cost_per_page";
    public static final String KEY_COST_PER_ADDRESS = "cost_per_address";
    public static final String KEY_BONUS = "bonus";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_STATEMENT_DESCRIPTOR = "statement_descriptor";
    public static final String KEY_TOTAL = "total";
    /**
     * KEY_USER_FNAME and KEY_USER_LNAME repeat the values of KEY_FNAME and KEY_LNAME, and
     * TAG_FNAME and TAG_LNAME repeat them again.
     */
    public static final String KEY_USER_FNAME = "fname";
    public static final String KEY_USER_LNAME = "lname";
    public static final String KEY_BCC = "bcc";
    public static final String KEY_EMAIL_LIST = "email_list";
    public static final String KEY_RECIPIENT_LIST = "recipient_list";
    public static final String KEY_FROM_ADDRESS_LIST = "from_address_list";
    public static final String KEY_TO_ADDRESS_LIST = "to_address_list";
    public static final String KEY_STATUS = "status";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TITLE = "title";
    public static final String KEY_NAME = "name";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_SENT = "sent";
    public static final String KEY_PENDING = "pending";
    public static final String KEY_RECIPIENT = "recipient";
    public static final String KEY_FROM_ADDRESS = "from_address";
    public static final String KEY_TO = "to";
    public static final String KEY_CREATED = "created";
    public static final String KEY_SCHEDULE = "schedule";
    public static final String KEY_DRAFT_JSON_DATA = "draft_json_data";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_CARD_ID = "card_id";
    public static final String KEY_CVV = "cvv";
    public static final String KEY_SIGNATURE = "signature";
    /**
     * KEY_DATA holds "data", the same value as DATA above.
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_DRAFT = "draft";
    /**
     * The constant is named KEY_TEMP_PDF_PATH, but its value is "template_file".
     */
    public static final String KEY_TEMP_PDF_PATH = "template_file";
    public static final String KEY_PLAN_ID = "plan_id";
    public static final String KEY_PLAN = "plan";
    public static final String KEY_INTERVAL = "interval";
    public static final String KEY_INTERVAL_COUNT = "interval_count";
    public static final String KEY_PRICE = "price";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_TRIAL_PERIOD_DAYS = "trial_period_days";
    public static final String KEY_GREETING = "greeting";
    /**
     * The names and values are crossed: KEY_BDATE holds "dob", while KEY_DOB holds "datetime". Go
     * by the value when matching a server field.
     */
    public static final String KEY_BDATE = "dob";
    public static final String KEY_DOB = "datetime";
    public static final String KEY_MEMBERSHIP = "membership";
    public static final String KEY_USER_USERID = "userid";
    public static final String KEY_DATE = "date";
    public static final String KEY_CLOSING = "closing";
    public static final String KEY_INITIAL = "initial";
    public static final String KEY_CONTENTS = "contents";
    /**
     * KEY_COUPAN_CODE and the non-final COUPONCODE both hold "couponcode", despite their different
     * spellings.
     */
    public static final String KEY_COUPAN_CODE = "couponcode";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_VIA_TYPE = "via_type";
    public static final String KEY_BUNDLE = "bundle";
    public static final String KEY_OBJECT_INTENT = "object_intent";
    public static final String KEY_WANT_REMINDER = "want_reminder";
    public static final String KEY_CURRENT_PERIOD_END = "current_period_end";
    public static final String KEY_STRIPE_OBJECT = "stripe_object";
    public static final String KEY_STRIPE_OBJECT_ID = "stripe_object_id";
    public static final String KEY_STRIPE_CUSTOMER_ID = "stripe_customer_id";
    public static final String KEY_LAST_SUBSCRIPTION_ID = "last_subscription_id";
    public static final String KEY_STRIPE_SUBSCRIPTION_ID = "stripe_subscription_id";
    public static final String KEY_CC = "cc";
    /**
     * KEY_FLAG_ERROR is "error", KEY_ERROR_CODE is "error_code" and KEY_ERROR_MESSSAGE is
     * "error_msg". ERROR_MSG below also holds "error_msg", but ERROR_MESSAGE holds
     * "error_message", which is a different key.
     */
    public static final String KEY_FLAG_ERROR = "error";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MESSSAGE = "error_msg";
    /**
     * The value starts with a capital letter, "Deleted". A case-sensitive comparison against
     * "deleted" will not match.
     */
    public static final String KEY_DELETED = "Deleted";
    /**
     * The KEY_TYPE_* values are status or category words. KEY_TYPE_SCHEDULE, KEY_TYPE_SENT,
     * KEY_TYPE_PENDING, KEY_TYPE_DRAFT and KEY_TYPE_CANCELLED equal KEY_SCHEDULE, KEY_SENT,
     * KEY_PENDING, KEY_DRAFT and KEY_CANCELLED, so both sets compare equal.
     */
    public static final String KEY_TYPE_SCHEDULE = "schedule";
    public static final String KEY_TYPE_SENT = "sent";
    public static final String KEY_TYPE_PENDING = "pending";
    public static final String KEY_TYPE_DRAFT = "draft";
    public static final String KEY_TYPE_CANCELLED = "cancelled";
    public static final String KEY_TYPE_OTHER = "other";
    public static final String KEY_TYPE_RETURNED = "returned";
    public static final String KEY_TYPE_ID = "type_id";
    /**
     * The text style keys come in pairs, a single value and its "_list". The last pair breaks the
     * pattern: KEY_TEXT_BACKGROUND_COLOR_LIST is "text_backgroundcolor_list", with no underscore
     * between "background" and "color".
     */
    public static final String KEY_TEXT_SIZE = "text_size";
    public static final String KEY_TEXT_SIZE_LIST = "text_size_list";
    public static final String KEY_TEXT_FONT_STYLE = "text_font_style";
    public static final String KEY_TEXT_FONT_STYLE_LIST = "text_font_style_list";
    public static final String KEY_TEXT_COLOR = "text_color";
    public static final String KEY_TEXT_COLOR_LIST = "text_color_list";
    public static final String KEY_TEXT_BACKGROUND_COLOR = "text_background_color";
    public static final String KEY_TEXT_BACKGROUND_COLOR_LIST = "text_backgroundcolor_list";
    /**
     * The value is the string "999", not a number, so a comparison needs equals with a String, not
     * == with an int.
     */
    public static final String KEY_UNKNOWN_TEMPLATE_ID = "999";
    public static final String KEY_UPLOAD_PDF = "upload_pdf";
    /**
     * The value is spelled "listner", matching the constant name. A lookup must use this exact
     * spelling.
     */
    public static final String KEY_OBJECT_ON_PLAN_SUBSCRIPTION_LISTNER = "on_plan_subscription_listner";
    public static final String KEY_REFUND_AMOUNT = "refund_amount";
    public static final String KEY_REFUND_ID = "refund_id";
    public static final String KEY_REFUND_ALL = "refund_all";
    public static final String KEY_CODE = "code";
    public static final String KEY_FRONT_PAGE = "front_page";
    public static final String KEY_LIST = "list";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_VALUE = "value";

    /**
     * The value begins with "key_", unlike the other KEY_* values.
     */
    public static final String KEY_POSTALCODE_CITY_STATE = "key_postalcode_city_state";

    /**
     * From here, many fields are public static but not final. Any class can reassign them at run
     * time, and the compiler does not inline them, so readers see the current value.
     */
    public static String STRIPE_CUSTOMER_ID = "stripe_customer_id";
    public static String CARD_NUMBER = "card_number";
    public static String EXP_YEAR = "exp_year";
    public static String EXP_MONTH = "exp_month";
    public static String CVV = "cvv";
    public static String AMOUNT = "amount";
    /**
     * RESPONSEDATA holds "responseData" with an internal capital, so it is case-sensitive like
     * KEY_REMINDER_FLAG.
     */
    public static String RESPONSEDATA = "responseData";
    public static String COUPONCODE = "couponcode";
    public static final String TAG_LNAME = "lname";
    public static final String TAG_FNAME = "fname";
    public static final String TAG_USERID = "userid";
    /**
     * TAG_JSON_ARRAY holds "result", the same value as KEY_RESULT.
     */
    public static final String TAG_JSON_ARRAY = "result";
    /**
     * These endpoints follow the same BASE_URL pattern as those above, even though they are
     * declared among key names.
     */
    public static final String TIMEZONE_LIST = BASE_URL + "timezone_list.php";
    public static final String TRANSACTION_LIST = BASE_URL + "new_transaction_list.php";
    public static final String GET_USER_CREDIT = BASE_URL + "get_user_credit.php";
    public static final String FROM_SCREEN = "from_screen";
    public static final String VERIFY_CREDIT = BASE_URL + "verify_credit.php";
    public static final String URL_RETRIEVE_PRINTS = BASE_URL + "retrieve_all_print.php";

    /**
     * POSTCARDACTIVITY, GREETINGCARD, TYPELETTER and BUSINESSLETTER hold PascalCase words. Unlike
     * the lowercase keys, they must be compared with matching case.
     */
    public static final String POSTCARDACTIVITY = "PostCardActivity";
    /**
     * Every TXT* field holds "txt" plus a lowercase word, and all of them are non-final.
     */
    public static String TXTVIDEOID = "txtvideoid";
    public static String TXTUID = "txtuid";
    public static String TXTUSERNAME = "txtusername";
    public static String TXTCOMMENT = "txtcomment";
    public static String TXTWATCH = "txtwatch";
    public static String TXTRATE = "txtrate";
    public static String TXTPARTICIPATING = "txtparticipating";
    public static String TXTFAV = "txtfav";
    public static String TXTICON = "txticon";
    public static String TXTDISTANCE = "txtdistance";
    public static String TXTSLAT = "txtslat";
    public static String TXTSLONG = "txtslong";
    public static String TXTNLAT = "txtnlat";
    public static String TXTNLONG = "txtnlong";
    public static String TXTEMAIL = "txtemail";
    public static String TXTFNAME = "txtfname";
    public static String TXTLNAME = "txtlname";
    public static String TXTHOTELNAME = "txthotelname";
    public static String TXTPASSWORD = "txtpassword";
    public static String TXTADDRESS = "txtaddress";
    public static String TXTADDRESS1 = "txtaddress1";
    public static String TXTADDRESS2 = "txtaddress2";
    public static String TXTCITY = "txtcity";
    public static String TXTSTATE = "txtstate";
    public static String TXTCOUNTRY = "txtcountry";
    public static String TXTPOSTALCODE = "txtpostalcode";
    public static String TXTHOTEL = "txthotel";
    public static String TXTDOB = "txtdob";
    public static String TXTGENDER = "txtgender";
    public static String TXTHID = "txthid";
    public static String TXTOTHERID = "txtotherid";
    public static String TXTDEVICEID = "txtdeviceid";
    /**
     * The stored value is "txtlattitude", with a double t, which does not match the constant name.
     * Callers receive exactly this string.
     */
    public static String TXTLATITUDE = "txtlattitude";
    public static String TXTLONGITUDE = "txtlongitude";
    /**
     * The value is "txtlocatione", with a trailing "e" that is also in the constant name.
     */
    public static String TXTLOCATIONE = "txtlocatione";
    public static String TXTPLACEID = "txtplaceid";
    public static String TXTTOKEN = "txttoken";
    public static String TXTUSERID = "txtuserid";
    public static String TXTPHONE = "txtphone";
    public static String TXTPOSTAL_CODE = "txtpostal_code";
    /**
     * LATITUDE/LONGITUDE ("latitude", "longitude") and ULATITUDE/ULONGITUDE ("ulatitude",
     * "ulongitude") are separate keys.
     */
    public static String LATITUDE = "latitude";
    public static String LONGITUDE = "longitude";
    public static final String GREETINGCARD = "GreetingCard";
    public static final String TYPELETTER = "TypeLetter";
    public static final String BUSINESSLETTER = "BusinessLetter";
    public static String ULATITUDE = "ulatitude";
    public static String ULONGITUDE = "ulongitude";
    /**
     * USERID holds "userID" with a capital ID. It is distinct from "userid" in USER_ID,
     * KEY_USER_USERID and TAG_USERID, and from "user_id" in KEY_USER_ID.
     */
    public static String USERID = "userID";
    public static String VIDEO_ID = "video_id";
    public static String WANT_SAVE = "want_save";
    public static String STATUS = "status";
    public static String ERROR = "error";
    public static String ERROR_MESSAGE = "error_message";
    /**
     * DEFAULT_YES and DEFAULT_NO are capitalized words, "Yes" and "No", so comparisons are
     * case-sensitive.
     */
    public static final String DEFAULT_YES = "Yes";
    public static final String DEFAULT_NO = "No";
    /**
     * DEFAULT_ERROR_EMPTY and DEFAULT_ERROR_PARAMETER are int codes, 102 and 103. They are
     * distinct values, so a caller can tell the two cases apart with ==.
     */
    public static final int DEFAULT_ERROR_EMPTY = 102;
    public static final int DEFAULT_ERROR_PARAMETER = 103;
    /**
     * A user-facing message string, not a key.
     */
    public static final String ERROR_NETWORK_NOT_AVAIALBLE = "Network not available";
    /**
     * ERROR_MSG uses "static public" without final, so it can be reassigned like the TXT* fields.
     * Its value equals KEY_ERROR_MESSSAGE.
     */
    static public String ERROR_MSG = "error_msg";
    final static public String ADD_TO_DETAILS = BASE_URL + "address_json.php";
    final static public String AUTHORITY_FILE = "file://";
    /**
     * Each extension already includes the leading dot, so a base name is joined directly:
     * DEFAULT_LETTER_SIGN_FILE_NAME + DEFAULT_EXTENTION_PNG gives "signature.png".
     */
    final static public String DEFAULT_EXTENTION_PDF = ".pdf";
    final static public String DEFAULT_EXTENTION_JPG = ".jpg";
    final static public String DEFAULT_EXTENTION_PNG = ".png";
    final static public String DEFAULT_EXTENTION_TEXT = ".txt";
    final static public String DEFAULT_LETTER_SIGN_FILE_NAME = "signature";
    final static public String DEFAULT_LETTER_ADDRESS_IMAGE = "address";
    /**
     * The gender defaults are lowercase, "male" and "female".
     */
    final static public String DEFAULT_GENDER_MALE = "male";
    final static public String DEFAULT_GENDER_FEMALE = "female";
    final static public String URL_GET_DYNAMICREFUND = BASE_URL + "dynamicrefund.php";
    final static public String ADD_CONTACT_DETAILS = BASE_URL + "other_sender_address.php";
    final static public String URL_RETRIEVE_TO_ADDRESS = BASE_URL + "new_address_retrieve.php";
    final static public String URL_UPDATE_TO_ADDRESS = BASE_URL + "new_address_json.php";
    /**
     * KEY_JSON_METADATA ("json_metadata") is a different key from KEY_METADATA ("metadata").
     */
    final static public String KEY_JSON_METADATA = "json_metadata";
    final static public String RETRIVE_PROFILE = BASE_URL + "retrieve_profile.php";
    /**
     * DEFAULT_SEND_TYPE_EMAIL ("email") and DEFAULT_SEND_TYPE_POST ("post") are values for the
     * send type. KEY_SEND_VIA_TYPE ("send_via_type") and KEY_VIA_TYPE ("via_type") are two
     * different key names.
     */
    final static public String DEFAULT_SEND_TYPE_EMAIL = "email";
    final static public String DEFAULT_SEND_TYPE_POST = "post";
    final static public String KEY_SEND_VIA_TYPE = "send_via_type";
    final static public String URL_POST_IMAGE_UPLOAD = BASE_URL + "image_upload.php";
    /**
     * UPLOAD_SIGNATURE_SIZE is an int constant, 10000. No unit is stated in this class.
     */
    final static public int UPLOAD_SIGNATURE_SIZE = 10000;
    final static public String URL_POST_LETTER_DETAILS = BASE_URL + "multipledata.php";
    final static public String URL_USER_LETTER_DETAILS = BASE_URL + "new_multipledata.php";
    /**
     * KEY_LOGGED and KEY_PATH are key names declared with "final static public", which is the same
     * as public static final.
     */
    final static public String KEY_LOGGED = "logged";
    final static public String KEY_PATH = "path";
    /**
     * EMAIL is non-final. It holds "email", the same as KEY_EMAIL and DEFAULT_SEND_TYPE_EMAIL.
     */
    public static String EMAIL = "email";
    /**
     * All three POST timeouts are 60000 ms, which is 60 seconds each. They are ints, so they fit
     * any API that takes an int millisecond value.
     */
    public static final int CONNECT_TIMEOUT_MILLIS_POST = 60000; //in milliseconds.
    public static final int WRITE_TIMEOUT_MILLIS_POST = 60000; //in milliseconds.
    public static final int READ_TIMEOUT_MILLIS_POST = 60000; //in milliseconds
    /**
     * DEFAULT_LOG_FILE_NAME is a base name without an extension, and DEFAULT_EXTENTION_TEXT would
     * add ".txt".
     */
    final static public String DEFAULT_LOG_FILE_NAME = "log";
    final static public String INSERT_TEMP_TEMPLATE = BASE_URL + "insert_temp_template.php";
    final static public String DEFAULT_LETTER_SCREENSHOT_IMAGE_FILE_NAME = "letter";
    /**
     * DEFAULT_LETTER_SCREENSHOT_PAGE1_FILE_NAME holds "front_page", the same value as
     * KEY_FRONT_PAGE.
     */
    final static public String DEFAULT_LETTER_SCREENSHOT_PAGE1_FILE_NAME = "front_page";
    final static public String DEFAULT_LETTER_SCREENSHOT_PAGE2_FILE_NAME = "letter_page2";
    final static public String KEY_DATA_JSON = "data_json";
    final static public String URL_POST_TEMPLATE_DATA = BASE_URL + "template_data.php";
    final static public String URL_POST_MOVE_TEMP_TO_PERMANENT = BASE_URL + "move_temp_to_permanent.php";
    final static public String URL_DELETE_TEMP = BASE_URL + "delete_temp.php";
    final static public String URL_POST_UPLOAD_TEMP_ATTACHMENT = BASE_URL + "upload_temp_attachment.php";
    final static public String URL_POST_TEMPLATE_UPLOAD = BASE_URL + "template_upload.php";
    final static public String URL_CAPTURE_IMAGE_UPLOAD = BASE_URL + "capture_image_upload.php";
    final static public String URL_TEMP_IMAGE_UPLOAD = BASE_URL + "temp_image_upload.php";
    final static public String URL_POST_SEND_INSTANT_EMAIL = BASE_URL + "send_instant_email.php";
    final static public String URL_POST_GET_TEMPLATE_DRAFT = BASE_URL + "post_template_draft.php";
    final static public String URL_POST_DRAFT_UPDATE = BASE_URL + "draft_update.php";
    final static public String URL_POST_DELETE_DRAFT = BASE_URL + "delete_draft.php";
    final static public String URL_ENVELOPE_STATUS_LIST = BASE_URL + "envelope_status_list.php";
    final static public String URL_UPDATE_ENVELOPE_STATUS = BASE_URL + "update_envelope_status.php";
    final static public String KEY_STATUS_NOTE = "status_note";
    final static public String URL_POST_DELETE_LETTER = BASE_URL + "delete_letter.php";
    final static public String URL_RETRIEVE_ENVELOPE_DETAILS = BASE_URL + "retrieve_envelope_detail.php";
    final static public String URL_POST_GET_PDF_PRICE = BASE_URL + "get_pdf_price.php";
    final static public String URL_POST_DRAFT_IMAGE_UPLOAD = BASE_URL + "draft_image_upload.php";
    final static public String URL_POST_VERIFY_APPLY_COUPAN = BASE_URL + "verify_apply_coupon.php";
    final static public String URL_POST_VERIFY_APPLY_COUPAN_WITHOUT_CARD = BASE_URL + "apply_coupon.php";
    final static public String URL_POST_STRIPE_CHARGE = BASE_URL + "stripe_charge.php";
    final static public String URL_POST_STRIPE_CHARGE_FOR_CREDIT_COUPON = BASE_URL + "stripe_charge_credit_coupon.php";
    final static public String URL_POST_GET_STRIPE_CUSTOMER_ID = BASE_URL + "get_stripe_customer_id.php";
    final static public String URL_RETRIEVE_PENDING_ENVELOPE = BASE_URL + "retrieve_pending_envelope.php";
    final static public String URL_POST_DELETE_STRIPE_CARD_DETAILS = BASE_URL + "delete_stripe_card_details.php";
    /**
     * The *_CLONE endpoints point to separate scripts from their non-clone counterparts, so
     * choosing one changes the server target.
     */
    final static public String URL_POST_GET_STRIPE_CUSTOMER_ID_CLONE = BASE_URL + "getstripecustidclone2.php";
    final static public String URL_POST_DELETE_STRIPE_CARD_DETAILS_CLONE = BASE_URL + "delete_stripe_card_details_clone.php";
    final static public String RETRIVE_SAVE_CARD_LIST = BASE_URL + "retrieve_save_card_list.php";
    final static public String RETRIVE_SAVE_CARD_LIST_CLONE = BASE_URL + "retrieve_save_card_list_clone.php";
    final static public String URL_POST_GET_UNKNOWN_PDF_CHARGE = BASE_URL + "get_unknown_pdf_charge.php";
    /**
     * URL_FETCH_URL follows the BASE_URL pattern. The script name it carries differs from the
     * constant name.
     */
    final static public String URL_FETCH_URL = BASE_URL + "webservice_fetchurl.php";
    final static public String URL_POST_CREATE_TEMP_PDF = BASE_URL + "create_temp_pdf.php";
    final static public String URL_POST_GREETING_TYPE = BASE_URL + "get_greeting_type.php";
    final static public String URL_POST_UPDATE_SUBSCRIPTION = BASE_URL + "update_subscription.php";
    final static public String KEY_FLAG_REMINDER = "flag_reminder";
    public static final String KEY_PAGE_COUNT = "page_count";
    public static final String KEY_FLAG_LAUNCH_HOME_SCREEN = "flag_launch_home_screen";
    public static final String KEY_FLAG_INSTANT = "flag_instant";
    public static final String KEY_THROWABLE_OBJ = "throwable_obj";
    public static final String KEY_TEMPLATE_NAME = "template_name";
    /**
     * This URL is written out in full rather than as BASE_URL + "crashlog.php". Changing BASE_URL
     * does not move it, so the two must be kept in step by hand.
     */
    public static final String URL_CRASH_LOG = "https://mailservice.example/webservice_new/crashlog.php";
    public static final String KEY_TEMPLATE_TYPE = "template_type";

    public static final String URL_CHECKPRINTER_ADMIN = BASE_URL + "check_printer_admin.php";

    /**
     * LIVE_USER is the string "1", not an int, so it must be compared with equals.
     */
    public static final String LIVE_USER = "1";
    /**
     * These defaults are fixed protocol or status words. DEFAULT_CURRENCY_USD is uppercase, and
     * DEFAULT_GET_METHOD and DEFAULT_POST_METHOD are uppercase HTTP method names.
     */
    public static final String DEFAULT_STRIPE_OBJECT_CHARGE = "charge";
    public static final String DEFAULT_CURRENCY_USD = "USD";
    public static final String DEFAULT_GET_METHOD = "GET";
    public static final String DEFAULT_POST_METHOD = "POST";
    public static final String DEFAULT_STATUS_ACTIVE = "active";
    /**
     * A multi-line share message. The "\n" escapes split it into lines, and it embeds store links
     * for both phone platforms.
     */
    public static final String SHARE_TEXT = "I'm using the LETTRIX app. I think you'll see how it can be very useful!\nCreate postcards (from your pics) or letters, from anywhere in the world, and send a printed version in the USA.\n LETTRIX prints, posts, and mails to USA addresses, from their USA locations.\nANDROID:  https://play.google.com/store/apps/details?id=com.dorvolor.lettrix\niPhone & iPad:  https://itunes.apple.com/us/app/lettrix-we-mail-it/id0000000000?mt=8";
    /**
     * textsegoeui_regular is a relative font path under a "font" folder. It is non-final and is
     * the only field here named in lowercase.
     */
    public static String textsegoeui_regular = "font/segoeui.ttf";

}
