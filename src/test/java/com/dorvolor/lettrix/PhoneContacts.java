/*
 * Fakes the device's contacts provider for Robolectric tests: set() stores contact rows in a
 * static list and registers this class under the contacts authority, and query() answers from that
 * list. A contact's position in the list serves as its id. A query on the contacts URI lists every
 * id with its name, and any other URI reads the contact whose position is the first selection
 * argument and returns its e-mail or its postal address. Inserts, updates and deletes change
 * nothing.
 */
package com.dorvolor.lettrix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's contacts in a test: a contacts provider that answers the queries of the app's contact
 * pickers (the contacts, then each one's postal address or e-mail address).
 */
public class PhoneContacts extends ContentProvider {

    /** Each contact: name, street, city, region, postal code, country, e-mail (null: none). */
    private static final List<String[]> CONTACTS = new ArrayList<>();

    /** Puts these contacts on the phone. */
    public static void set(String[]... contacts) {
        // Clearing first means that each call replaces the earlier contacts, so ids are always
        // positions in the latest set.
        CONTACTS.clear();
        CONTACTS.addAll(Arrays.asList(contacts));
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The contact list is answered before args is read, so this query may pass no selection
        // arguments.
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME});
            for (int i = 0; i < CONTACTS.size(); i++) {
                contacts.addRow(new Object[]{String.valueOf(i), CONTACTS.get(i)[0]});
            }
            return contacts;
        }
        // The first argument must be a decimal list position; a non-numeric one throws
        // NumberFormatException, and one past the end throws IndexOutOfBoundsException.
        String[] contact = CONTACTS.get(Integer.parseInt(args[0]));
        if (uri.equals(Email.CONTENT_URI)) {
            MatrixCursor emails = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME, Email.DATA});
            // A contact with no e-mail gets an empty cursor rather than a row with a null address.
            if (contact[6] != null) {
                emails.addRow(new Object[]{contact[0], contact[6]});
            }
            return emails;
        }
        MatrixCursor addresses = new MatrixCursor(new String[]{StructuredPostal.POBOX, StructuredPostal.STREET,
                StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY,
                StructuredPostal.TYPE});
        // There is a row only if the contact has a city and the second argument asks for postal
        // items, so "Bob, 1 Main St, null, ..." yields an empty cursor.
        if (contact[2] != null && args[1].equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
            addresses.addRow(new Object[]{null, contact[1], contact[2], contact[3], contact[4], contact[5], "1"});
        }
        return addresses;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
