/*
 * Adapter for the navigation drawer that shows each tab name with an icon. The icon is picked by
 * comparing the name against localized string resources. A convertView is reused when offered, but
 * the icon and text views are looked up again on every bind.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.norvator.tv.online.R;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {
    private Context mCtx;
    private List<String> mContentList;

    public DrawerAdapter(Context ctx, List<String> contentList) {
        mCtx = ctx;
        this.mContentList = contentList;
    }

    @Override
    public int getCount() {
        return mContentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(mCtx, R.layout.drawer_list_item, null);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView text = (TextView) view.findViewById(R.id.text);

        String tabName = mContentList.get(position);
        text.setText(tabName);

        // Names are matched by exact text against the current string resources. A name that
        // matches none leaves the icon untouched, so a recycled row keeps its previous icon.
        if (tabName.equals(mCtx.getString(R.string.watch_tv))) {
            icon.setImageResource(R.drawable.drawer_live);
        } else if (tabName.equals(mCtx.getString(R.string.settings_my_account))) {
            icon.setImageResource(R.drawable.drawer_account);
        } else if (tabName.equals(mCtx.getString(R.string.tv_guide))) {
            icon.setImageResource(R.drawable.drawer_tvguide);

        } else if (tabName.equals(mCtx.getString(R.string.catchup_tv))) {
            icon.setImageResource(R.drawable.drawer_catchup);

        } else if (tabName.equals(mCtx.getString(R.string.recordings))) {
            icon.setImageResource(R.drawable.drawer_pvr);
        } else if (tabName.equals(mCtx.getString(R.string.vod))) {
            icon.setImageResource(R.drawable.drawer_vod);
        } else if (tabName.equals(mCtx.getString(R.string.home))) {
            icon.setImageResource(R.drawable.drawer_home);
        } else if(tabName.equals(mCtx.getString(R.string.remote))) {
            icon.setImageResource(R.drawable.drawer_remote);
        }
        return view;
    }
}
