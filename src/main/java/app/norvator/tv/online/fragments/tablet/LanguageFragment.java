/*
 * Tablet language picker: it inflates three buttons and gives each one a LangOnClickListener for
 * French ("fr"), Flemish ("nl") or English ("en"). Each tap sets that locale, opens
 * SettingsActivity and finishes the host activity.
 */
package app.norvator.tv.online.fragments.tablet;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.smartphone.SettingsActivity;

public class LanguageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.language_fragment_layout_t, container, false);
		View btnFr = view.findViewById(R.id.btnFrench);
		View btnFl = view.findViewById(R.id.btnFlemish);
		View btnEn = view.findViewById(R.id.btnEnglish);

		// Each button gets its own Intent, built when the view is created.
		btnFr.setOnClickListener(new LangOnClickListener(getActivity(), "fr", new Intent(getActivity(), SettingsActivity.class)));
		btnFl.setOnClickListener(new LangOnClickListener(getActivity(), "nl", new Intent(getActivity(), SettingsActivity.class)));
		btnEn.setOnClickListener(new LangOnClickListener(getActivity(), "en", new Intent(getActivity(), SettingsActivity.class)));
		return view;
	}
}
