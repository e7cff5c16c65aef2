/*
 * Lists an array of GCMMessage objects, showing the sender, the text and a title that depends on
 * the message subtype. A null array behaves as an empty list.
 */
package tv.norvator.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tr.ixvoza.app.R;

import tv.norvator.app.models.GCMMessage;

public class MessagesAdapter extends BaseAdapter {
    private GCMMessage[] mMsgs;

    public MessagesAdapter(GCMMessage[] msgs) {
        this.mMsgs = msgs;
    }

    @Override
    public int getCount() {
        return mMsgs != null ? mMsgs.length : 0;
    }

    @Override
    public GCMMessage getItem(int position) {
        // The caller must pass a position below getCount; nothing checks the bounds beyond the
        // null test.
        return mMsgs != null ? mMsgs[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the message rather than the position; with a null array getCount is 0,
        // so the -1 branch serves no row.
        return mMsgs != null ? mMsgs[position].getMessageId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Views are looked up once for each inflated row and kept in the holder; recycled rows get
        // them back through the tag.
        if (convertView == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.message = (TextView) v.findViewById(R.id.message);
            vh.title = (TextView) v.findViewById(R.id.title);
            vh.sender = (TextView) v.findViewById(R.id.sender);
            v.setTag(vh);
        } else {
            v = convertView;
        }
        ViewHolder vh = (ViewHolder) v.getTag();
        GCMMessage msg = getItem(position);
        vh.sender.setText(msg.getSender());
        vh.message.setText(msg.getText());
        // Programme messages format the programme title and channel into the message_format
        // string; video messages use their own title.
        if (msg instanceof GCMMessage.EpgGcm) {
            vh.title.setText(String.format(parent.getContext().getString(R.string.message_format),
                    ((GCMMessage.EpgGcm) msg).getProgramTitle(), ((GCMMessage.EpgGcm) msg).getChannelName()));
        } else if (msg instanceof GCMMessage.VodGcm) {
            vh.title.setText(((GCMMessage.VodGcm) msg).getTitle());
        }

        return v;
    }

    private static class ViewHolder {
        TextView message;
        TextView title;
        TextView sender;
    }
}
