/*
 * Displays a GCMMessage inside a RelativeLayout with an alert frame background. setMessage stores
 * the message, and for a non-null message it inflates the imc_popup layout into this view. It then
 * fills the title from the message's toString, the body from its text and the sender line from its
 * sender.
 */
package tv.norvator.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tr.ixvoza.app.R;

import tv.norvator.app.models.GCMMessage;

public class ImcPopupView extends RelativeLayout {
    /**
     * Holds the last message passed to setMessage, including null. init reads it to fill the
     * views.
     */
    GCMMessage mMessage;
    private TextView mTitle;
    private TextView mUserMessage;
    private TextView mSender;

    public ImcPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImcPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImcPopupView(Context context) {
        super(context);
    }


    /**
     * A null message only clears the reference and leaves any views already filled unchanged.
     */
    public void setMessage(GCMMessage msg) {
        this.mMessage = msg;
        if(msg != null) {
            init();
        }
    }


    public void setOnCancelButtonListener(View.OnClickListener l) {

    }

    private void init() {

        setClickable(true);
        setBackgroundResource(android.R.drawable.alert_dark_frame);
        // The layout is inflated with this view as parent but not attached, then given
        // WRAP_CONTENT parameters and added explicitly.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.imc_popup,this, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(lp);
        addView(v);

        mTitle = (TextView) v.findViewById(R.id.imcp_title);
        mUserMessage = (TextView) v.findViewById(R.id.imcp_msg);
        // When the message text is null, the body keeps the text from the layout. The title and
        // sender are set in every case.
        if(mMessage.getText() != null) {
            mUserMessage.setText(mMessage.getText());
        }
        mSender = (TextView) v.findViewById(R.id.imcp_sender);
        mTitle.setText(mMessage.toString());
        mSender.setText(mMessage.getSender());
    }
}
