/*
 * Full-screen translucent dialog that holds a remote control split into two child fragments, one
 * per frame. A tap on the background dismisses it, while taps inside either frame are absorbed.
 */
package app.norvator.tv.online.fragments.tablet;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.R;
import app.norvator.tv.online.fragments.RemotePart1Fragment;
import app.norvator.tv.online.fragments.RemotePart2Fragment;

public class RemoteFragment extends DialogFragment {

	private RemotePart1Fragment mRemote1;
	private RemotePart2Fragment mRemote2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.remote_fragment_layout_t, container, false);
		// A click on the root view closes the dialog.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The empty listeners make the frames clickable, so taps inside them are consumed and
		// never reach the root's dismiss handler.
		view.findViewById(R.id.remote1Frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		view.findViewById(R.id.remote2Frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// New child fragments are created on each view creation and placed with replace, so each
		// frame holds one remote part.
		mRemote1 = new RemotePart1Fragment();
		mRemote2 = new RemotePart2Fragment();
		getChildFragmentManager().beginTransaction().replace(R.id.remote1Frame, mRemote1).commit();
		getChildFragmentManager().beginTransaction().replace(R.id.remote2Frame, mRemote2).commit();

		return view;
	}
}
