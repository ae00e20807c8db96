/*
 * Wraps the ContentResolver of the given Context, so subclasses can query content providers
 * through shorter overloads and close cursors without null checks. Every query overload funnels
 * into the four-argument form, which passes null selection arguments, so selections given here
 * must carry literal values and no ? placeholders.
 */
package com.coloros.weather.service.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class BaseDataHelper {

    public ContentResolver resolver;
    public Context context;

    public BaseDataHelper(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }


    public Cursor query(Uri uri) {
        return query(uri, null, null, null);
    }

    public Cursor query(Uri uri, String[] projection) {
        return query(uri, projection, null, null);
    }

    public Cursor query(Uri uri, String[] projection, String selection) {
        return query(uri, projection, selection, null);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String sortOrder) {
        return resolver.query(uri, projection, selection, null, sortOrder);
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

}
