/*
 * Exposes one content provider that hands every data operation to the first registered
 * DbDataAccess whose UriMatcher recognises the URI. onCreate builds a single DbHelper and
 * registers the EPG, catchup and VOD accessors in that order, all sharing that helper. delete,
 * insert, bulkInsert, query and update scan the list and return the chosen accessor's result
 * unchanged. A URI no accessor matches throws IllegalArgumentException, and getType always throws
 * UnsupportedOperationException.
 */
package tv.norvator.app.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.norvator.app.interfaces.DbDataAccess;

/**
 * Core for all data model locations in database related operations
 *
 */
public class DbContentProvider extends ContentProvider {

	/**
	 * Every accessor builds its content URIs and matcher entries on this authority, so it must
	 * equal the authority the provider is declared with.
	 */
	public static final String AUTHORITY = "tr.ixvoza.app.data";

	private DbHelper mDbHelper;
	/**
	 * Order matters here: when two matchers accept the same URI, the accessor added first handles
	 * it.
	 */
	private List<DbDataAccess> mDbAccesList;
	
  @Override
  public boolean onCreate() {
      // One helper is passed to all three accessors, so they read and write the same database.
      mDbHelper = new DbHelper(getContext());
      mDbAccesList = new ArrayList<DbDataAccess>();
      // for epg service access
      mDbAccesList.add(new EpgDataAccess(getContext(), mDbHelper));
      // for catchup service access
    	  mDbAccesList.add(new CatchupDataAccess(getContext(), mDbHelper));	
    	  
      // for vod service access
    	  mDbAccesList.add(new VodContentProvider(getContext(), mDbHelper));
      
      // Returning true reports successful start-up to the platform.
      return true;
  }

  
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
	  DbDataAccess acces;

	  for(Iterator<DbDataAccess> iterator = mDbAccesList.iterator(); iterator.hasNext();) {
		  acces = iterator.next();
		  // This matcher is asked only to pick an accessor, and the accessor then matches the URI
		  // again itself to choose the table.
		  int uriType = acces.getUriMatcher().match(uri);
		  if(uriType != UriMatcher.NO_MATCH) {
			  return acces.delete(uri, selection, selectionArgs);
		  }
	  }
	  
	  throw new IllegalArgumentException("Wrong DB content URI(query): " +  uri.toString());
  }



  @Override
  public String getType(Uri uri) {
      throw new UnsupportedOperationException("Not yet implemented");
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
	  
	  DbDataAccess acces;
	  for(Iterator<DbDataAccess> iterator = mDbAccesList.iterator(); iterator.hasNext();) {
		  acces = iterator.next();
		  if(acces.getUriMatcher().match(uri) != UriMatcher.NO_MATCH) {
			  return acces.insert(uri, values);
		  }
	  }
	  
	  throw new IllegalArgumentException("Unknown URI: " + uri);
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {

	  DbDataAccess acces;
	  for(Iterator<DbDataAccess> iterator = mDbAccesList.iterator(); iterator.hasNext();) {
		  acces = iterator.next();
		  if(acces.getUriMatcher().match(uri) != UriMatcher.NO_MATCH) {
			  return acces.bulkInsert(uri, values);
		  }
	  }
	  
	  throw new IllegalArgumentException("Unknown URI: " + uri);
  }

	@Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
	  DbDataAccess acces;
	  for(Iterator<DbDataAccess> iterator = mDbAccesList.iterator(); iterator.hasNext();) {
		  acces = iterator.next();
		  if(acces.getUriMatcher().match(uri) != UriMatcher.NO_MATCH) {
			  return acces.query(uri, projection, selection, selectionArgs, sortOrder);
		  }
	  }
	  
	  throw new IllegalArgumentException("Wrong EPG content URI(query): " +  uri.toString());
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
	  DbDataAccess acces;
	  for(Iterator<DbDataAccess> iterator = mDbAccesList.iterator(); iterator.hasNext();) {
		  acces = iterator.next();
		  if(acces.getUriMatcher().match(uri) != UriMatcher.NO_MATCH) {
			  return acces.update(uri, values, selection, selectionArgs);
		  }
	  }
	  
	  throw new IllegalArgumentException("Wrong EPG content URI(query): " +  uri.toString());
  }


}
