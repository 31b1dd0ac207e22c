/*
 * Reads the device's phone-contacts provider through the Context's ContentResolver. getPhoneInfo
 * walks every phone row and builds a ContactItem with name, number and a photo bitmap, falling
 * back to a bundled drawable when the row has no photo, and keeps the new list in a field as well
 * as returning it. getPhoneNum walks the same rows but collects only the numbers, with spaces and
 * hyphens stripped.
 */
package com.cyrevik.app.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.ContactItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactReader {

    /**
     * This is a field that holds the entries from the most recent getPhoneInfo call.
     */
    private List<ContactItem> contactList = new ArrayList<ContactItem>();
    private Context context;

    public ContactReader(Context context) {
        this.context = context;
    }

    /**
     * Produces one item per phone row, not per contact, so a contact with two numbers appears
     * twice. The field is replaced before reading, so a list returned by an earlier call is left
     * as it was.
     */
    public List getPhoneInfo() {
        contactList = new ArrayList<ContactItem>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Phone.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            ContactItem item = new ContactItem();
            item.setName(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
            item.setNumber(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));

            Long photoid = cursor.getLong(cursor.getColumnIndex(Phone.PHOTO_ID));
            Long contactid = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
            // A positive photo id sends the row to the contact's stored photo, looked up by
            // CONTACT_ID; zero or less uses the default drawable.
            if (photoid > 0) {
                Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
                InputStream avataristream = Contacts.openContactPhotoInputStream(cr, uri);
                // The stream is decoded before it is closed; if no photo stream was found,
                // decodeStream receives null and the item gets a null bitmap.
                Bitmap contactPhoto = BitmapFactory.decodeStream(avataristream);
                if (avataristream != null) {
                    try {
                        // A failure while closing is ignored, since the bitmap has already been
                        // decoded.
                        avataristream.close();
                    } catch (IOException e) {
                    }
                }
                item.setBitmap(contactPhoto);
            } else {
                item.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.find_defaut_user));
            }
            contactList.add(item);
        }
        cursor.close();
        return contactList;
    }

    public List getPhoneNum() {
        List<String> names = new ArrayList<String>();
        ContentResolver cr = context.getContentResolver();
        // 获取所有联系人
        Cursor phones = cr.query(Phone.CONTENT_URI, null, null, null, null);
        try {
            // 循环遍历
            while (phones.moveToNext()) {
                String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                // Normalises a formatted number, e.g. "12 34-56" becomes "123456"; other
                // characters such as parentheses or '+' are kept.
                phoneNumber = phoneNumber.replace(" ", "").replace("-", "");
                names.add(phoneNumber);
            }
        } catch (Exception e) {
            // Any failure during the loop yields null rather than a partial list; the finally
            // block still closes the cursor.
            return null;
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return names;
    }
}
