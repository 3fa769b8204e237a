package com.dorvolor.lettrix.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.dorvolor.lettrix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: text checks, toasts, files behind Uris, bitmaps, dates,
 * amounts and the JSON pieces that go into a letter's data.
 */
public class ApplicationHelper {

    private static Typeface appTypeFace;

    /**
     * False for null, blank text and the text "null", which is what String.valueOf gives for a
     * null value.
     */
    /** Closes the stream if there is one; a failure to close is only printed. */
    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isStringValid(String text) {
        return !isEmpty(text) && !text.equals("null");
    }

    public static boolean isEmpty(String text) {
        return Utils.isEmpty(text);
    }

    /**
     * Shows a short toast. Callers on a worker thread get it posted to the main thread.
     */
    public static void showToast(final Context context, final String message) {
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isNetworkAvailable(Activity activity) {
        return Utils.isNetworkAvailable(activity, true, false);
    }

    /**
     * A plain file path for the Uri. A file:// Uri gives its path, and a Uri with no scheme (a
     * path already) or a web address is returned as it is. A content:// Uri is copied into the
     * cache folder under its display name, so the copy keeps the extension, and the copy's path
     * is returned; null if the copy fails.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.toString();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = uri.getLastPathSegment();
        Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File file = new File(context.getCacheDir(), new File(name).getName());
        try {
            InputStream in = resolver.openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    public static String getPath(Context context, Uri uri) {
        return getRealPathFromURI(context, uri);
    }

    public static File getFileFromUri(Context context, Uri uri) {
        String path = getRealPathFromURI(context, uri);
        return path == null ? null : new File(path);
    }

    /**
     * The content type of a file path, from its extension ("application/pdf", "image/png");
     * null when the extension is unknown.
     */
    public static String getMimeType(Context context, String path) {
        return URLConnection.guessContentTypeFromName(path);
    }

    /**
     * The picture behind the Uri, or null if it can't be read.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        String path = getRealPathFromURI(context, uri);
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Saves the bitmap as PNG in dirPath/fileName, replacing any file there, and returns its
     * file:// Uri; null if it can't be written.
     */
    public static Uri writeBitmapToFile(Bitmap bitmap, String dirPath, String fileName) {
        File dir = new File(dirPath);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * The device as the server records it with a login or a payment, as JSON text, e.g.
     * {"manufacturer":"Google","model":"Pixel 8","os_version":"14","app_version":"1.0"}.
     */
    public static String getDevice_Config(Context context) {
        JSONObject config = new JSONObject();
        try {
            config.put("manufacturer", Build.MANUFACTURER);
            config.put("model", Build.MODEL);
            config.put("os_version", Build.VERSION.RELEASE);
            config.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return config.toString();
    }

    /**
     * The installed versionName, e.g. "1.0"; null if it can't be read.
     */
    public static String getCurrentVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Milliseconds since 1970 formatted with the pattern, in the device's time zone.
     */
    public static String getDateTimeString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * The device's current offset from GMT, e.g. "GMT +05:30" or "GMT -03:30", daylight saving
     * included; the same text RegisterActivity looks for in the server's time zone names.
     */
    public static String getTimeZoneShortName() {
        TimeZone tz = TimeZone.getDefault();
        int millis = tz.getOffset(GregorianCalendar.getInstance(tz).getTimeInMillis());
        return String.format(Locale.ENGLISH, "GMT %s%02d:%02d", millis >= 0 ? "+" : "-",
                Math.abs(millis / 3600000), Math.abs((millis / 60000) % 60));
    }

    /**
     * The ids as JSON array text, e.g. "[12,15]".
     */
    public static String getLettterIdJsonArray(ArrayList<Integer> ids) {
        return new JSONArray(ids).toString();
    }

    /**
     * Cents as dollars with two decimals and no grouping, e.g. 1250 gives "12.50", so the text
     * can be shown before " USD" and also parsed back as a number.
     */
    public static String getAmountInString(int cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    /**
     * A letter's text settings in the form the letter JSON and its drafts carry them:
     * {"template_configuration":{"text_size":size,"text_color":color,"text_font_style":font,
     * "text_background_color":bgColor}}, all four as text.
     */
    public static String getTemplateConfigurationJsonData(String size, String color, String font, String bgColor) {
        JSONObject json = new JSONObject();
        try {
            JSONObject configuration = new JSONObject();
            configuration.put(Constants.KEY_TEXT_SIZE, size);
            configuration.put(Constants.KEY_TEXT_COLOR, color);
            configuration.put(Constants.KEY_TEXT_FONT_STYLE, font);
            configuration.put(Constants.KEY_TEXT_BACKGROUND_COLOR, bgColor);
            json.put("template_configuration", configuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * How many addresses an email letter goes to, from its recipient JSON
     * {"email":{"to":[..],"cc":[..],"bcc":[..]}}: the three lists together, 0 if the text can't
     * be read.
     */
    public static int getEmailRecipientCountFromJsonData(String jsonData) {
        int count = 0;
        try {
            JSONObject email = new JSONObject(jsonData).getJSONObject("email");
            for (String key : new String[]{"to", "cc", "bcc"}) {
                JSONArray addresses = email.optJSONArray(key);
                if (addresses != null) {
                    count += addresses.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Offers the app's share text (Constants.SHARE_TEXT, with the store links) to any app that
     * sends text.
     */
    public static void shareTextUrl(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, Constants.SHARE_TEXT);
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.app_name)));
    }

    /**
     * The app's regular font, assets/font/segoeui.ttf, loaded once.
     */
    public static Typeface getAppTypeFace(Context context) {
        if (appTypeFace == null) {
            appTypeFace = Typeface.createFromAsset(context.getAssets(), Constants.textsegoeui_regular);
        }
        return appTypeFace;
    }
}
