/*
 * Lists catch-up genres from a cursor with "genreName" and "genreNumPrograms" columns, showing
 * each as the name followed by its program count. newView attaches an empty ViewHolder and
 * bindView stores the genre name in it for later lookup from the row view.
 */
package tv.norvator.app.adapters.smartphone;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tr.ixvoza.app.R;

public class CatchupGenresListAdapter extends CursorAdapter {

	public CatchupGenresListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	public class ViewHolder{
		public String genreName;
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		
		TextView programTitle =(TextView)view.findViewById(R.id.textGenre);
		
		String gen = cursor.getString(cursor.getColumnIndex("genreName"));
		// A genre "Sport" with 12 programs shows as "Sport (12)".
		programTitle.setText(gen + " ("+cursor.getInt(cursor.getColumnIndex("genreNumPrograms")) +")");
		
		ViewHolder holder = (ViewHolder)view.getTag();
		holder.genreName = gen;
	}
	
	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		
		View v = View.inflate(ctx, R.layout.catchup_genre_single_element_s, null);
		
		v.setTag(new ViewHolder());
		
		return v;
	}
}
