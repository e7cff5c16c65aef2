/*
 * Shows contracts as pager pages, one or two contracts per page, records the user's answer to each
 * and posts all answers before going on to MainActivity. onCreate reads the entry source and login
 * response from the intent extras, then either builds pages from the static contracts list
 * (SPLASH) or fetches the list from the server. buildPages groups the contracts into
 * contractGroups, which the adapter reads to create each ContractPageFragment. Page buttons call
 * the static approveCurrent, which marks the current group, advances the pager and on the last
 * page calls sendAnswers, whose success leads to finishToMain. Because this state lives in static
 * fields, instance, viewPager and contractGroups must be set before any page button is pressed.
 */
package tr.ixvoza.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.infos.Contract;

public class ContractsActivity extends BaseActivity {
    /**
     * Static handle on the live activity so the static approveCurrent can reach sendAnswers;
     * assigned in onCreate.
     */
    static ContractsActivity instance;
    static ViewPager2 viewPager;
    static ContractPagerAdapter adapter;
    /**
     * Pager pages: each inner list holds one contract, or two when buildPages merged two EkOnayli
     * contracts in a row.
     */
    static List<List<Contract>> contractGroups;
    /**
     * Flat list of contracts as received; approveCurrent sets flags on these same objects through
     * contractGroups, and sendAnswers reports every entry. In the SPLASH flow it is read without
     * being fetched here.
     */
    public static List<Contract> contracts;


    public enum SourceType {LOGIN, WATCH_TV, MENU, SPLASH}
    /**
     * Set in onCreate from the intent extra; decides back navigation, swiping, whether approve
     * controls show and whether the login response is saved.
     */
    public static SourceType sourceType;

    @BindView(R.id.image_view_toolbar_logo) AppCompatImageView imageViewLogo;
    @BindView(R.id.image_view_toolbar_menu) AppCompatImageView imageViewToolbarMenu;
    @BindView(R.id.text_view_toolbar_title) VodafoneTVTextView textViewToolbarTitle;
    @BindView(R.id.relative_layout_toolbar_search) RelativeLayout relativeLayoutToolbarSearch;
    @BindView(R.id.contracts_tablayout) TabLayout tablayout;

    /**
     * Raw login JSON from the intent; parsed only in finishToMain when sourceType is LOGIN.
     */
    private String loginResponse;


    @OnClick(R.id.linear_layout_toolbar_back)
    public void toolbarBackTapped(){
        onBackPressed();
    }


    /**
     * Fetches contracts for the session's MSISDN and builds the pages on success; on error only
     * the progress is hidden, so the pager stays empty.
     */
    private void requestContracts(boolean validateStatus) {
        showProgressDelayed();
        ApiRequester.getInstance(this).requestAuthenticated(ApiEndpoints.CONTRACTS, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("validateStatus", validateStatus);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int code, String codeMessage) {
                hideProgress();
            }

            @Override
            public void onSuccess(Object response) {
                hideProgress();
                // The response must be a JSONArray; its text is re-parsed by Gson into Contract
                // objects, and the same list is kept in the static field for sendAnswers.
                List<Contract> itemList = contracts = new Gson().fromJson(((JSONArray) response).toString(), new TypeToken<List<Contract>>() {}.getType());
                buildPages(itemList);
            }
        });
    }

    /**
     * Only the first contract's type is checked. Zorunlu approves that contract; EkOnayli approves
     * both contracts on the page, since the approve button is enabled only once every visible
     * checkbox is ticked; Opsiyonel takes the flag, true from the approve button and false from
     * the continue button. Other types leave the flags unchanged.
     */
    static void approveCurrent(boolean checkSecondContract) {
        int currentPage = viewPager.getCurrentItem();

        List<Contract> contracts = contractGroups.get(currentPage);
        if (contracts.get(0).getApprovalType() == Contract.ApprovalType_Zorunlu)
            contracts.get(0).approved = true;
        else if (contracts.get(0).getApprovalType() == Contract.ApprovalType_EkOnayli) {
            contracts.get(0).approved = true;
            if (contracts.size() > 1) {
                contracts.get(1).approved = true;
            }
        } else if (contracts.get(0).getApprovalType() == Contract.ApprovalType_Opsiyonel) {
            contracts.get(0).approved = checkSecondContract;
        }

        // Example: with 3 groups, pages 0 and 1 move to the next page and page 2 submits through
        // the activity instance.
        if (currentPage < contractGroups.size() - 1)
            viewPager.setCurrentItem(currentPage + 1);
        else {
            instance.sendAnswers();
        }
    }


    /**
     * Example: types [EkOnayli, EkOnayli, EkOnayli, Zorunlu] give pages [[E,E],[E],[Z]]; the third
     * EkOnayli starts its own page because the previous group already holds two. A null list
     * throws in the loop.
     */
    private void buildPages(List<Contract> contracts) {
        contractGroups = new ArrayList<>();
        for (Contract contract : contracts) {
            // two consecutive EkOnayli contracts share one page
            if (contract.getApprovalType() == Contract.ApprovalType_EkOnayli && contractGroups.size() > 0) {
                List<Contract> previousContracts = contractGroups.get(contractGroups.size() - 1);
                if (previousContracts.size() == 1 && previousContracts.get(0).getApprovalType() == Contract.ApprovalType_EkOnayli) {
                    previousContracts.add(contract);
                    continue;
                }
            }
            List<Contract> list = new ArrayList<>();
            list.add(contract);
            contractGroups.add(list);
        }

        // The adapter reads contractGroups when it creates fragments, so grouping must be complete
        // before it is set.
        adapter = new ContractPagerAdapter(this);
        viewPager.setAdapter(adapter);

        // Tabs get no text; the mediator only keeps the tab indicator in step with the pager, and
        // the strip is visible only for MENU.
        new TabLayoutMediator(tablayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            }
        }).attach();
    }


    /**
     * Posts one entry per contract with its id and approved flag, plus DeviceTypeId 1. On success
     * it moves to finishToMain; on error only the progress is hidden and the user stays on the
     * last page.
     */
    public void sendAnswers() {
        showProgressDelayed();

        List<Object> answerList = new ArrayList<>();
        for (Contract contract : contracts) {
            answerList.add(new HashMap<String, Object>() {{
                put("ContractId", contract.getId());
                put("Approved", contract.approved);
            }});
        }

        Map<String, Object> body = new HashMap<String, Object>() {{
            put("DeviceTypeId", 1);
            put("ContractAnswers", answerList);
        }};

        lastUserInfoFetchTime = 0;

        ApiRequester.getInstance(this).requestSession(ApiEndpoints.CONTRACT_ANSWERS, body, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int code, String codeMessage) {
                hideProgress();
            }

            @Override
            public void onSuccess(Object response) {
                hideProgress();
                finishToMain();
            }
        });
    }



    /**
     * Opens MainActivity and, when entered from LOGIN, saves the login time, response and MSISDN
     * to private preferences and then applies the login's channel list to the session.
     */
    public void finishToMain() {
        instance.startActivity(new Intent(instance, MainActivity.class));
        instance.finish();

        try {
            if (sourceType == SourceType.LOGIN) {
                // loginResponse must be valid JSON with a Channels string; a JSONException here is
                // reported and skips the rest of the block.
                JSONObject response = new JSONObject(loginResponse);
                SharedPreferences settings = getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("tr.ixvoza.appLOGIN_TIME", new Date().getTime());
                editor.putString("tr.ixvoza.appLOGIN_RESPONSE", response.toString());
                editor.putString("tr.ixvoza.appMSISDN", AppSession.getInstance().getMsisdn());
                // commit writes synchronously, so the values are stored before the re-login call
                // starts.
                editor.commit();

                List<ChannelInfo> channels = new Gson().fromJson(response.getString("Channels"), new TypeToken<List<ChannelInfo>>() {}.getType());
                ApiRequester.getInstance(this).resetCacheAndLogin(new ApiRequester.ApiCallback() {
                    @Override
                    public void onError(int code, String codeMessage) {
                        // Channels are applied on both outcomes, so the session gets them even
                        // when the re-login fails.
                        AppSession.getInstance().setChannels(channels);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        AppSession.getInstance().setChannels(channels);
                    }
                });
            }
            // Clearing the task means going back from the main screen does not return here or to
            // login.
            Intent goMainIntent = new Intent(this, MainActivity.class);
            goMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goMainIntent);
        } catch (JSONException e) {
            CrashHandler.reportException(e);
        }
    }


    /**
     * Only the MENU flow returns to the previous screen; every other flow leaving without
     * answering restarts at LoginActivity in a fresh task.
     */
    @Override
    public void onBackPressed() {
        if (sourceType == SourceType.MENU) {
            super.onBackPressed();
        } else {
            Intent goLoginIntent = new Intent(this, LoginActivity.class);
            goLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goLoginIntent);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_contracts);
        ButterKnife.bind(this);

        textViewToolbarTitle.setText("");
        imageViewLogo.setVisibility(View.GONE);
        imageViewToolbarMenu.setVisibility(View.GONE);
        relativeLayoutToolbarSearch.setVisibility(View.GONE);
        tablayout.setVisibility(View.GONE);

        // No callback is given, so onCreate goes on without waiting for the result.
        ApiRequester.getInstance(this).resetCacheAndLogin(null);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Presence of the extra decides: value 1 is WATCH_TV, 2 MENU, 3 SPLASH, anything else
            // LOGIN. Without the extra, sourceType keeps whatever the static field already held,
            // null on first use.
            if (extras.get("tr.ixvoza.appTERMS_FROM_TYPE") != null) {
                sourceType = SourceType.LOGIN;
                if (extras.getInt("tr.ixvoza.appTERMS_FROM_TYPE") == 1) sourceType = SourceType.WATCH_TV;
                else if (extras.getInt("tr.ixvoza.appTERMS_FROM_TYPE") == 3) sourceType = SourceType.SPLASH;
                else if (extras.getInt("tr.ixvoza.appTERMS_FROM_TYPE") == 2) {
                    sourceType = SourceType.MENU;
                    tablayout.setVisibility(View.VISIBLE);
                }
            }
            if (extras.get("tr.ixvoza.appLOGIN_RESPONSE") != null) {
                loginResponse = extras.getString("tr.ixvoza.appLOGIN_RESPONSE");
            }
        }

        viewPager = findViewById(R.id.contracts_view_pager);
        // Swiping is allowed only in MENU; the other flows advance only through approveCurrent.
        viewPager.setUserInputEnabled(sourceType == SourceType.MENU);

        // SPLASH reuses the static contracts list; MENU fetches with validateStatus false, every
        // other source with true.
        if (sourceType == SourceType.SPLASH) {
            buildPages(contracts);
        } else
            requestContracts(sourceType == SourceType.MENU ? false : true);
    }



    /**
     * One pager page built from its arguments, showing one or two contracts with checkboxes and
     * buttons that feed approveCurrent.
     */
    public static class ContractPageFragment extends Fragment {
        TextView detailsTextView;
        TextView details2TextView;
        TextView titleTextView;
        TextView title2TextView;
        CheckBox checkBox;
        CheckBox checkBox2;
        Button approveButton;
        Button nextButton;
        LinearLayout container;

        /**
         * Enabled when the first checkbox is hidden, when the second is hidden and the first
         * ticked, or when both are ticked; otherwise dimmed to half alpha and disabled. Example: a
         * merged EkOnayli page with only the first box ticked stays disabled.
         */
        void updateApproveState() {
            if (checkBox.getVisibility() == View.GONE || (checkBox2.getVisibility() == View.GONE && checkBox.isChecked())) {
                approveButton.setAlpha(1);
                approveButton.setEnabled(true);
            } else if (checkBox2.isChecked() && checkBox.isChecked()) {
                approveButton.setAlpha(1);
                approveButton.setEnabled(true);
            } else {
                approveButton.setAlpha(0.5f);
                approveButton.setEnabled(false);
            }
        }


       @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_contract, container, false);
        }


        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            detailsTextView = view.findViewById(R.id.contract_details_text_view);
            details2TextView = view.findViewById(R.id.contract_details_2_text_view);
            titleTextView = view.findViewById(R.id.contract_title_text_view);
            title2TextView = view.findViewById(R.id.contract_title_2_text_view);
            checkBox = view.findViewById(R.id.contract_checkbox);
            checkBox2 = view.findViewById(R.id.contract_checkbox2);
            approveButton = view.findViewById(R.id.contract_approve_button);
            nextButton = view.findViewById(R.id.contract_next_button);
            container = view.findViewById(R.id.contract_container_2_linear_layout);

            detailsTextView.setText(arguments.getString("CONTRACT_BODY"));
            titleTextView.setText(arguments.getString("CONTRACT_TITLE"));
            checkBox.setText("Kabul Ediyorum: " + arguments.getString("CONTRACT_TITLE"));
            approveButton.setText(Translator.translate("Onaylıyorum"));
            nextButton.setText(Translator.translate("Devam Et"));
            nextButton.setPaintFlags(nextButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // Zorunlu shows approve only; EkOnayli needs its checkbox ticked; Opsiyonel shows
            // approve and continue with no checkboxes.
            if (arguments.getInt("CONTRACT_APPROVAL_TYPE") == Contract.ApprovalType_Zorunlu) {
                checkBox.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            } else if (arguments.getInt("CONTRACT_APPROVAL_TYPE") == Contract.ApprovalType_EkOnayli) {
                checkBox.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            } else if (arguments.getInt("CONTRACT_APPROVAL_TYPE") == Contract.ApprovalType_Opsiyonel) {
                checkBox.setVisibility(View.GONE);
                checkBox2.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }

            // A second contract appears only on merged EkOnayli pages; its checkbox is shown here
            // whatever the first contract's type.
            if (arguments.getString("CONTRACT_BODY_2") != null) {
                container.setVisibility(View.VISIBLE);
                details2TextView.setText(arguments.getString("CONTRACT_BODY_2"));
                title2TextView.setText(arguments.getString("CONTRACT_TITLE_2"));
                titleTextView.setText(arguments.getString("CONTRACT_TITLE"));
                checkBox2.setVisibility(View.VISIBLE);
                checkBox2.setText("Kabul Ediyorum: " + arguments.getString("CONTRACT_TITLE_2"));
            } else {
                container.setVisibility(View.GONE);
                checkBox2.setVisibility(View.GONE);
            }

            // Continue records a decline for Opsiyonel pages, approve records acceptance.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    approveCurrent(false);
                }
            });

            approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    approveCurrent(true);
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updateApproveState();
                }
            });

            checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updateApproveState();
                }
            });

            // Runs after the type-based setup, so in MENU every control is hidden and pages are
            // read-only.
            if (sourceType == SourceType.MENU) {
                checkBox.setVisibility(View.GONE);
                checkBox2.setVisibility(View.GONE);
                approveButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }

            // Sets the initial button state, since the checkbox listeners fire only on later
            // changes.
            updateApproveState();
        }
    }


    /**
     * Inner class; creates one fragment per group, reading contractGroups at creation time.
     */
    public class ContractPagerAdapter extends FragmentStateAdapter {
        public ContractPagerAdapter(BaseActivity activity) {
            super(activity);
        }

        /**
         * Zero pages until buildPages has run.
         */
        @Override public int getItemCount() { return contractGroups != null ? contractGroups.size(): 0; }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = new ContractPageFragment();
            Bundle args = new Bundle();
            args.putString("CONTRACT_TITLE", contractGroups.get(position).get(0).getTitle());
            args.putString("CONTRACT_BODY", contractGroups.get(position).get(0).getBody());
            args.putInt("CONTRACT_APPROVAL_TYPE", contractGroups.get(position).get(0).getApprovalType());
            // The fragment tests CONTRACT_BODY_2 for null to decide its layout, so a second
            // contract with a null body is shown as a single page.
            if (contractGroups.get(position).size() > 1) {
                args.putString("CONTRACT_TITLE_2", contractGroups.get(position).get(1).getTitle());
                args.putString("CONTRACT_BODY_2", contractGroups.get(position).get(1).getBody());
            }
            fragment.setArguments(args);
            return fragment;
        }
    }
}
