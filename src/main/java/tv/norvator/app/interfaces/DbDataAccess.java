/*
 * Declares the ContentProvider-style operations a data part serves, plus the UriMatcher used to
 * choose that part. A part answers query, insert, bulkInsert, update and delete only for the URIs
 * its matcher accepts.
 */
package tv.norvator.app.interfaces;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * One part of the data provider: DbContentProvider hands each call to the first part whose
 * UriMatcher knows the URI.
 */
public interface DbDataAccess {

	UriMatcher getUriMatcher();

	int delete(Uri uri, String selection, String[] selectionArgs);

	Uri insert(Uri uri, ContentValues values);

	int bulkInsert(Uri uri, ContentValues[] values);

	Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

	int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

}
