/*
 * Shows a frequently-asked-questions page as an expandable list. fetchFaqs requests the FAQ groups
 * from the server and flattens them into faqInfoList, copying each group's title onto its first
 * question. It then binds a new inner adapter, which reads faqInfoList directly and keeps no items
 * of its own. Adapter positions run one ahead of faqInfoList indices because a fixed block sits in
 * front of the questions. Loading starts from onCreateView and again from onResume, and a tap on
 * an image opens a fixed web address.
 */
package tr.ixvoza.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.infos.FAQGroup;
import tr.ixvoza.app.infos.FAQInfo;

/**
 * The loading indicator, openMainPage and the dialog helper come from the inherited base class;
 * faqInfoList must be filled before bindAdapter runs, because the adapter has no list of its own.
 */
public class FAQFragment extends ChannelPlaybackFragment {

    //Widgets

    @BindView(R.id.faq_expandable_list_view)
    ExpandableListView expandableListView;

    //Fields

    List<FAQInfo> faqInfoList = new ArrayList<>();

    //Private methods

    private void fetchFaqs() {
        // Both callbacks stop the indicator before they do anything else, so a parse failure in
        // onSuccess still clears it.
        startLoadingIndicator();
        // DeviceType is always sent as 1; the double-brace map is an anonymous HashMap subclass
        // filled in its instance initializer.
        ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.FAQ_GROUPS, new HashMap<String, Object>() {{
            put("DeviceType", 1);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onError(final int code, final String error) {
                stopLoadingIndicator();
                // The server's error text goes into a one-button dialog; faqInfoList and the list
                // view keep whatever they showed before.
                final PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, error);
                dialog.show();
            }

            @Override
            public void onSuccess(final Object response) {
                stopLoadingIndicator();
                try {
                    final JSONObject jResponse = (JSONObject) response;
                    // FaqGroups holds a JSON string that Gson parses into the group list; if the
                    // key is missing, getString throws JSONException, which is handled below.
                    final List<FAQGroup> groupList = new Gson().fromJson(jResponse.getString("FaqGroups"), new TypeToken<List<FAQGroup>>() {}.getType());
                    // The list is rebuilt from scratch on each success, so the repeated fetches
                    // from onCreateView and onResume never duplicate entries.
                    faqInfoList = new ArrayList<>();
                    // Example: group A with two questions and group B with one give faqInfoList
                    // [A1, A2, B1], where A1 carries title A and B1 carries title B; the adapter
                    // then reports 4 groups.
                    for(int i = 0; i < groupList.size(); ++i) {
                        final FAQGroup faqGroup = groupList.get(i);
                        // A group with an empty contents list adds nothing, so its title is never
                        // shown.
                        for(int j = 0; j < faqGroup.getContents().size(); ++j) {
                            final FAQInfo faqInfo = faqGroup.getContents().get(j);
                            // The first entry of each group carries the group's section header
                            if(j == 0) {
                                faqInfo.hasSectionHeader = true;
                                faqInfo.sectionTitle = faqGroup.getTitle();
                            }
                            faqInfoList.add(faqInfo);
                        }
                    }
                    // A fresh adapter replaces the previous one on every successful load.
                    bindAdapter();
                } catch (final JSONException e) {
                    // A response without FaqGroups ends here, before faqInfoList is reassigned, so
                    // the previously bound list stays on screen.
                    final PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                    dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                    dialog.show();
                }
            }
        });
    }

    /**
     * Only delegates to fetchFaqs and adds no state of its own.
     */
    private void reloadFaqs(){
        fetchFaqs();
    }

    /**
     * The adapter reads the outer faqInfoList field on every call, so it always sees the field's
     * current list.
     */
    private void bindAdapter() {
        final FAQAdapter adapter = new FAQAdapter(getActivity());
        expandableListView.setAdapter(adapter);
    }

    //Override methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The views are inflated and bound before the fetch starts, because the fetch callbacks
        // later use expandableListView.
        final View view = inflater.inflate(R.layout.fragment_f_a_q, container, false);
        ButterKnife.bind(this, view);
        openMainPage(Translator.translate(getString(R.string.faq_top_title)), false);
        // onResume fetches again right after this, and because each success rebuilds faqInfoList,
        // whichever response arrives last decides what is shown.
        reloadFaqs();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refetched on every return to the foreground, so server changes appear
        // without recreating the view.
        fetchFaqs();
    }

    //Action methods

    @OnClick(R.id.faq_tobichat_image_view)
    public void openTobiChat(final View view) {
        // The address opens in whatever app handles ACTION_VIEW for it; startActivity throws
        // ActivityNotFoundException if no app can.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://chat.example/support")));
    }

    //Inner classes

    // Group 0 is the page header; each following group is one question with its answer as the only child
    private class FAQAdapter extends BaseExpandableListAdapter {

        /**
         * Used only to reach the layout inflater and drawables; the fragment passes in its
         * activity.
         */
        private Context context;

        public FAQAdapter(final Context context){
            this.context = context;
        }

        @Override
        public Object getChild(final int groupPosition, final int childPosition) {
            // Returns a label string, not the FAQInfo; getChildView reads faqInfoList itself and
            // never calls this.
            return "Child " + childPosition;
        }

        @Override
        public long getChildId(final int groupPosition, final int childPosition) {
            // The ids are plain positions, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition,final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {
            // Subtracting one maps the list position back to faqInfoList: position 3 shows
            // faqInfoList[2]. Position 0 never reaches here because it has no children.
            final FAQInfo faqInfo = faqInfoList.get(groupPosition-1);
            final LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated on every call and convertView is ignored; with a null parent,
            // the layout's root layout params are not applied.
            final View view = layoutInflater.inflate(R.layout.faq_answer_layout,null);
            final TextView textView = view.findViewById(R.id.faq_answer_text_view);
            textView.setText(faqInfo.getBody());
            return view;
        }

        @Override
        public int getChildrenCount(final int groupPosition) {
            return groupPosition == 0 ? 0 : 1;
        }

        @Override
        public Object getGroup(final int groupPosition) {
            return "Header " + groupPosition;
        }

        @Override
        public int getGroupCount() {
            // The extra group is the leading header, so an empty faqInfoList still gives 1 group
            // and the header stays visible.
            return faqInfoList.size() + 1;
        }

        @Override
        public long getGroupId(final int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view;
            // Both branches build a new view, so recycled views are never reused.
            if(groupPosition == 0) {
                view = layoutInflater.inflate(R.layout.faq_top_header_layout, null);
            } else {
                view = layoutInflater.inflate(R.layout.faq_question_layout, null);
            }
            // Both header texts go through Translator before display, and the title is also set
            // bold.
            if(groupPosition == 0) {
                final TextView titleTextView = view.findViewById(R.id.faq_title_text_view);
                titleTextView.setTypeface(null, Typeface.BOLD);
                titleTextView.setText(Translator.translate("Vodafone TV Nedir?"));
                ((TextView) view.findViewById(R.id.faq_description_text_view)).setText(Translator.translate("application.faq.pagetitle"));
            } else {
                // This uses the same shift as getChildView: position 1 shows faqInfoList[0].
                final FAQInfo faqInfo = faqInfoList.get(groupPosition - 1);
                final TextView titleTextView = view.findViewById(R.id.faq_question_text_view);
                final TextView sectionTextView = view.findViewById(R.id.faq_section_text_view);
                final ImageView imageView = view.findViewById(R.id.faq_question_arrow_image_view);
                // Only the title view is null-checked; sectionTextView and imageView are used
                // directly, so faq_question_layout must contain them.
                if (titleTextView != null) {
                    titleTextView.setTypeface(null, Typeface.BOLD);
                    titleTextView.setText(faqInfo.getTitle());
                }
                // GONE removes the section row's space for every question except the first of its
                // group.
                if (faqInfo.hasSectionHeader) {
                    sectionTextView.setText(faqInfo.sectionTitle);
                    sectionTextView.setVisibility(View.VISIBLE);
                } else {
                    sectionTextView.setVisibility(View.GONE);
                }
                // isExpanded picks the arrow: up while the answer is open, down while it is
                // collapsed.
                imageView.setImageDrawable(ContextCompat.getDrawable(context, isExpanded ? R.drawable.arrow_white_up : R.drawable.arrow_white_down));
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, and their meaning changes whenever faqInfoList is replaced.
            return false;
        }

        @Override
        public boolean isChildSelectable(final int groupPosition, final int childPosition) {
            return groupPosition == 0 ? false : true;
        }
    }
}
