/*
 * Shows VOD cover images from a cursor with "vodIconUrl" and "vodId" columns, loading each through
 * AQuery with a fade-in. newView attaches an empty ViewHolder and bindView fills it with the VOD
 * id and image view, so the id can be read back from the row's tag.
 */
package tv.norvator.app.adapters.smartphone;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;

import tr.ixvoza.app.R;

public class VodHomeAdapter extends CursorAdapter {

    private AQuery mAQ;

    public VodHomeAdapter(Context context, Cursor c, boolean autoRequery, AQuery aq) {
        super(context, c, autoRequery);

        // The first constructor uses the caller's AQuery; the second creates its own from the
        // context.
        mAQ = aq;
    }

    public VodHomeAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mAQ = new AQuery(context);
    }

    public class ViewHolder{
        public String mVodId;
        ImageView coverImg;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        String url = cursor.getString(cursor.getColumnIndex("vodIconUrl"));

        ViewHolder holder = (ViewHolder)view.getTag();

        // The id is stored so a click handler can tell which VOD the row shows.
        holder.mVodId = cursor.getString(cursor.getColumnIndex("vodId"));

        holder.coverImg = (ImageView)view.findViewById(R.id.image);

        // Memory and file caching on, target width 100, and the default multimedia drawable if
        // loading fails.
        mAQ.id(holder.coverImg).image(url,
                true, true, 100,
                R.drawable.default_multimedia_img60x80, null, AQuery.FADE_IN);
    }

    @Override
    public View newView(Context ctx, Cursor cursor, ViewGroup parent) {

            View v = View.inflate(ctx, R.layout.vod_home_movie_single_element, null);

        v.setTag(new ViewHolder());

        return v;
    }
}
