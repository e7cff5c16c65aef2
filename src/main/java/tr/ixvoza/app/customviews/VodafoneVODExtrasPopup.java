/*
 * Dialog with two tabbed pages, audio and subtitles, that lets the user pick track languages for
 * the video player activity and hands the choice back on OK. newInstance builds parallel name and
 * code lists, each starting with a translated placeholder at index 0, and records the display
 * names of the current selections. The pager adapter turns each name list into a
 * DialogListFragment page with the matching click listener, which writes the chosen code back into
 * this popup's fields. closeDialog sends those codes to VodVideoPlayerActivity and dismisses.
 */
package tr.ixvoza.app.customviews;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.VodVideoPlayerActivity;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.fragments.DialogListFragment;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.infos.TextTrack;

/**
 * Custom class for custom popup to show VOD Audio and Subtitle selections.
 */
public class VodafoneVODExtrasPopup extends DialogFragment {
    @BindView(R.id.button_vod_extras_ok)
    VodafoneTVButton vodOKButton;
    private ViewPager viewPager;
    TabLayout tabLayout;
    ExtrasPagerAdapter pagerAdapter;
    /**
     * Names and codes are parallel: a list position means the same entry in both, which the click
     * listeners rely on.
     */
    ArrayList<String> subtitleNames;
    ArrayList<String> subtitleCodes;
    ArrayList<String> audioNames;
    ArrayList<String> audioCodes;
    /**
     * Null means subtitles off; otherwise it is the code passed in or taken from subtitleCodes.
     */
    String selectedSubtitleCode;
    /**
     * Display name of the current subtitle, handed to its page as the selected item; stays null
     * when no track matches.
     */
    String selectedSubtitle;
    /**
     * Null means automatic audio selection.
     */
    String selectedAudioCode;
    String selectedAudio;

    AdapterView.OnItemClickListener audioClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the automatic placeholder, so it clears the code; e.g. clicking row 2
            // stores audioCodes.get(2), the second distinct language found.
            if (position > 0) {
                selectedAudioCode = audioCodes.get(position);
            } else {
                selectedAudioCode = null;
            }

        }
    };

    AdapterView.OnItemClickListener subtitleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the off placeholder and maps to a null code.
            if (position > 0) {
                selectedSubtitleCode = subtitleCodes.get(position);
            } else {
                selectedSubtitleCode = null;
            }
        }
    };

    public static VodafoneVODExtrasPopup newInstance(TrackGroupArray trackGroups, String selectedAudioCode, List<TextTrack> subLanguages, String selectedSubtitleCode) {
        VodafoneVODExtrasPopup fragment = new VodafoneVODExtrasPopup();
        fragment.audioNames = new ArrayList<>();
        fragment.subtitleNames = new ArrayList<>();
        fragment.audioCodes = new ArrayList<>();
        fragment.subtitleCodes = new ArrayList<>();

        // Stored as given, so pressing OK without clicking a row sends these codes back unchanged.
        fragment.selectedAudioCode = selectedAudioCode;
        fragment.selectedSubtitleCode = selectedSubtitleCode;

        fragment.audioNames.add(0, Translator.translate("Otomatik"));
        fragment.audioCodes.add(0, Translator.translate("Otomatik"));

        //Create Audio List
        if (trackGroups != null) {
            for (int i = 0; i < trackGroups.length; i++) {
                try {
                    // Only the first format of each track group is checked for its language.
                    Format currentAudioFormat = trackGroups.get(i).getFormat(0);

                    String audioLangName = Translator.translate(currentAudioFormat.language);
                    // Groups whose language Translator.translate maps to null are left out.
                    if (audioLangName == null) {
                        continue;
                    }

                    // Deduplicates by language code; the name is added together with the code so
                    // both lists stay aligned, e.g. two English groups give one entry.
                    if (!fragment.audioCodes.contains(currentAudioFormat.language)) {
                        String audioLangCode = currentAudioFormat.language;
                        fragment.audioCodes.add(audioLangCode);
                        fragment.audioNames.add(audioLangName);

                    }
                    if (selectedAudioCode != null && currentAudioFormat.language.equals(selectedAudioCode)) {
                        fragment.selectedAudio = audioLangName;
                    }
                } catch (Exception ex) {
                    // A failure in one group is reported and the loop goes on with the next group.
                    CrashHandler.reportException(ex);
                }
            }
        }

        fragment.subtitleNames.add(0, Translator.translate("Kapalı"));
        fragment.subtitleCodes.add(0, Translator.translate("Kapalı"));

        //Create Subtitle List
        if (subLanguages != null) {
            // Subtitles are not deduplicated; every track adds one name and one code.
            for (TextTrack currentSubFormat : subLanguages) {
                String subLanguageFullName = Translator.translate((currentSubFormat.getName()));
                fragment.subtitleNames.add(subLanguageFullName);
                fragment.subtitleCodes.add(currentSubFormat.getLanguageCode());

                // The selected code may carry a _vt suffix, e.g. tr_vt is compared as tr against
                // the track code, while the field keeps the suffixed form.
                if (selectedSubtitleCode != null && currentSubFormat.getLanguageCode().equals(selectedSubtitleCode.replace("_vt", ""))) {
                    fragment.selectedSubtitle = subLanguageFullName;
                }
            }
        }

        return fragment;
    }

    /**
     * Wired to the OK button by the generated binding; the hosting activity must be
     * VodVideoPlayerActivity or the cast fails.
     */
    @OnClick(R.id.button_vod_extras_ok)
    public void closeDialog() {
        ((VodVideoPlayerActivity) getActivity()).changeTrackLanguages(selectedSubtitleCode, selectedAudioCode);
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View dialogView = inflater.inflate(R.layout.dialog_vodafone_vod_extras, container, false);
        // Binds vodOKButton and its click handler; this must come before the setText call below,
        // which needs the field set.
        ButterKnife.bind(this, dialogView);

        //Initiate viewpager
        viewPager = dialogView.findViewById(R.id.vod_dialog_pager);
        tabLayout = dialogView.findViewById(R.id.vod_dialog_tablayout);
        // Tabs take their titles from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // The child fragment manager is used because the pages are nested inside this dialog
        // fragment.
        pagerAdapter = new ExtrasPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        vodOKButton.setText(Translator.translate("TAMAM"));

        return dialogView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Pages share the popup's lists and listeners, so a pick on either page updates the same
     * fields that closeDialog later reads.
     */
    class ExtrasPagerAdapter extends FragmentStatePagerAdapter {

        public ExtrasPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Tab title for each page
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return Translator.translate("SES");
            else if (position == 1)
                return Translator.translate("ALTYAZI");
            else
                return "";
        }

        // Page fragment: audio list first, subtitle list second
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // A fresh array is built each time the page is created, from the lists filled in
                // newInstance.
                String[] audioArray = audioNames.toArray(new String[0]);
                return DialogListFragment.newInstance(audioArray, selectedAudio, DialogListFragment.DialogListType.DIALOG_LIST_AUDIO, audioClickListener);
            } else if (position == 1) {
                String[] subtitleArray = subtitleNames.toArray(new String[0]);
                return DialogListFragment.newInstance(subtitleArray, selectedSubtitle, DialogListFragment.DialogListType.DIALOG_LIST_SUBTITLE, subtitleClickListener);
            }

            return null;
        }

        // Page count
        @Override
        public int getCount() {
            // Fixed at two, so getItem is only asked for positions 0 and 1.
            return 2;
        }
    }
}
