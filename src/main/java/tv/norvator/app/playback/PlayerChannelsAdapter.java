/*
 * Binds a cursor of channels to tiles that show each channel's logo and highlights the tile whose
 * stationId matches the selected station. setSelection stores that id and triggers a rebind of the
 * visible rows. getItemId returns the stationId column rather than the cursor row id, so list
 * callbacks receive station ids.
 */
package tv.norvator.app.playback;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;

import tr.ixvoza.app.R;

import tv.norvator.app.misc.Utils;

public class PlayerChannelsAdapter extends CursorAdapter {

    private int mWidth;
    private AQuery mAq;
    
    /**
     * The value -1 means that no station is selected.
     */
    private long mSelectedStationId = -1;

    public PlayerChannelsAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mAq = new AQuery(context);
        // 80 dp converted to pixels, used as the target width when logos are loaded.
        mWidth = Utils.dip(context, 80);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View itemView;
        final LayoutInflater mInflater = LayoutInflater.from(context);

        itemView = mInflater.inflate(R.layout.item_player_channel, parent, false);

        return itemView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
		ImageView image = (ImageView) view.findViewById(R.id.image);
        String channelName = cursor.getString(cursor.getColumnIndex("channelName"));
		String url = Utils.getUrlToImageForChannel(channelName);
		// Memory and file caching are both on, the logo is scaled to mWidth, def_channel_img is
		// the fallback, and the image fades in only when fetched from the network.
		mAq.id(image).image(url, true, true, mWidth, R.drawable.def_channel_img, null, AQuery.FADE_IN_NETWORK);
		
		// A background is set in both branches because recycled views keep whatever background
		// they had before.
		if (mSelectedStationId == cursor.getLong(cursor.getColumnIndex("stationId"))) {
		    view.setBackgroundColor(context.getResources().getColor(R.color.base_color));
		} else {
            view.setBackgroundResource(R.drawable.selectable_background_norvator);
		}
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 when the cursor cannot move to the requested position.
        long id = -1;
        
        Cursor c = getCursor();
        if (c.moveToPosition(position)) {
            id = c.getLong(c.getColumnIndex("stationId"));
        }
        
        return id;
    }
    
    public void setSelection(long stationId) {
        mSelectedStationId = stationId;
        notifyDataSetChanged();
    }
    
}
