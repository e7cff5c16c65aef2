/*
 * Compound layout that inflates drawer_layout into itself and adds press feedback to its dashboard
 * and remote icon buttons. Pressing a button plays a scale animation and reveals its caption with
 * a fade-in. On release, cancel or an outside touch, the caption is hidden again and the scale
 * animation replays. A fade-out also runs, but only if the caption was nearly opaque. Each button
 * uses its own Animation instances, so the two buttons never share one animation's running state.
 */
package app.norvator.tv.online.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.norvator.tv.online.R;

public class DrawerX extends RelativeLayout {

	public DrawerX(Context context) {
		super(context);
		init(context);
	}

	public DrawerX(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawerX(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context ctx){
		
		// Inflating with this as root attaches the layout's views as children, so the findViewById
		// calls below search them; all three constructors go through here.
		inflate(getContext(), R.layout.drawer_layout, this);

	    final ImageView btnScale= (ImageView)findViewById(R.id.dashboard_button);
	    final ImageView btnRemote= (ImageView)findViewById(R.id.remote_button);
	    final TextView textDash= (TextView)findViewById(R.id.dashboard_text);
	    final TextView textRemote= (TextView)findViewById(R.id.remote_text);
	    
	    // Two scale animations come from the same resource so that each button gets its own
	    // instance.
	    final Animation animScale = AnimationUtils.loadAnimation(ctx, R.anim.anim_scale);
	    final Animation animScale2 = AnimationUtils.loadAnimation(ctx, R.anim.anim_scale);
	    final Animation animAlfa = AnimationUtils.loadAnimation(ctx, R.anim.anim_alpha);
	    final Animation animAlfa2 = AnimationUtils.loadAnimation(ctx, R.anim.anim_alpha2);
	    final Animation animAlfaR = AnimationUtils.loadAnimation(ctx, R.anim.anim_alpha_remote);
	    final Animation animAlfaR2 = AnimationUtils.loadAnimation(ctx, R.anim.anim_alpha_remote2);
	    
	    btnScale.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_DOWN shows the caption and restarts both animations even if the caption
                // is already visible.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                	textDash.setVisibility(View.VISIBLE);
                	v.startAnimation(animScale);
                	textDash.startAnimation(animAlfa);
                } else if(textDash.getVisibility() == View.VISIBLE && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                	textDash.setVisibility(View.GONE);
                	v.startAnimation(animScale);
                	// getAlpha reads the view's alpha property, not the progress of the running
                	// fade-in animation.
                	if(textDash.getAlpha() > 0.9)
                		textDash.startAnimation(animAlfa2);
                }
                // Returning false leaves the event unconsumed, so the button's own touch and click
                // handling still receives it.
                return false;
            }
        });
	    
	    // Same press and release handling as the dashboard button, using the remote caption and
	    // the remote fade animations.
	    btnRemote.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                	textRemote.setVisibility(View.VISIBLE);
                	v.startAnimation(animScale2);
                	textRemote.startAnimation(animAlfaR);
                } else if(textRemote.getVisibility() == View.VISIBLE && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                	textRemote.setVisibility(View.GONE);
                	v.startAnimation(animScale2);
                	if(textRemote.getAlpha() > 0.9)
                		textRemote.startAnimation(animAlfaR2);
                }
                return false;
            }
        });
	}

}
