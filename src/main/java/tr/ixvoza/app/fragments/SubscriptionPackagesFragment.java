/*
 * Lists the packages on each resume and routes every server answer through showPackages, which
 * builds a fresh adapter. List, purchase and cancel all answer the same way. A purchase takes two
 * passes: first it is sent without a code; if the answer has OtpRequired set, the OTP popup
 * collects a code and purchase runs again with it. The toolbar title is set through whichever host
 * activity is showing the fragment.
 */
package tr.ixvoza.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.activities.SubscriptionPackagesActivity;
import tr.ixvoza.app.adapters.SubscriptionPackagesAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.infos.SubscriptionPackagesInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;

/**
 * The subscription packages: each with its price, its active badge and a Purchase or Cancel
 * button. A purchase is confirmed with the code the server sends (OTP popup); a cancel with a
 * yes/no popup. Hosted by MainActivity and by SubscriptionPackagesActivity (after registration).
 */
public class SubscriptionPackagesFragment extends ChannelPlaybackFragment {

    /**
     * Assigned in onCreateView and used by showPackages, which needs the view to exist.
     */
    private RecyclerView recyclerView;
    /**
     * Replaced by each successful answer; the click listeners are attached to each new instance.
     */
    private SubscriptionPackagesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_subscription_packages, container, false);
        recyclerView = layout.findViewById(R.id.recycler_view_subscription_packages_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            // Both known hosts get the title "Paketler"; any other host gets no title, but the
            // list still loads.
            openMainPage("Paketler", false);
        } else if (getActivity() instanceof SubscriptionPackagesActivity) {
            ((SubscriptionPackagesActivity) getActivity()).setToolbarTitle("Paketler");
        }
        // Reloaded on every resume, so the active badges are current after returning from another
        // screen.
        loadPackages();
    }

    private void loadPackages() {
        startLoadingIndicator();
        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.SUBSCRIPTION_PACKAGES, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
        }}, packagesCallback());
    }

    /**
     * List, purchase and cancel all answer with the packages as they now stand.
     */
    private ApiRequester.ApiCallback packagesCallback() {
        return new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();
                // The cast expects an object. ApiRequester turns a missing or scalar Data into an
                // empty JSONObject, and showPackages leaves the list as it is when that object has
                // no "Packages".
                showPackages((JSONObject) response);
            }

            @Override
            public void onError(int code, String message) {
                stopLoadingIndicator();
                showError(message);
            }
        };
    }

    private void showPackages(JSONObject response) {
        // Without "Packages" the current list stays on screen; isAdded stops an answer that
        // arrives after detach from touching the view.
        if (!isAdded() || !response.has("Packages")) {
            return;
        }
        // The Packages array is turned back into text and parsed by Gson into the package list.
        List<SubscriptionPackagesInfo> packages = new Gson().fromJson(response.optJSONArray("Packages").toString(), new TypeToken<List<SubscriptionPackagesInfo>>() {
        }.getType());
        // A new adapter on each answer means the list is redrawn from its start.
        adapter = new SubscriptionPackagesAdapter(packages);
        adapter.setOnPurchaseClickListener(new ItemSelectListener<SubscriptionPackagesInfo>() {
            @Override
            public void onItemSelect(View view, int position, SubscriptionPackagesInfo item) {
                // The first pass never carries a code; the server decides whether one is needed.
                purchase(item, null);
            }
        });
        adapter.setOnCancelClickListener(new ItemSelectListener<SubscriptionPackagesInfo>() {
            @Override
            public void onItemSelect(View view, int position, SubscriptionPackagesInfo item) {
                confirmCancel(item);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Without a code the server sends one and the OTP popup asks for it; with the code the
     * purchase is made.
     */
    private void purchase(final SubscriptionPackagesInfo item, final String otpCode) {
        startLoadingIndicator();
        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.PACKAGE_PURCHASE, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("OfferId", item.getId());
            // Only the second pass sends OtpCode, and whatever the popup held is sent, even an
            // empty string.
            if (otpCode != null) {
                put("OtpCode", otpCode);
            }
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();
                JSONObject json = (JSONObject) response;
                // optBoolean gives false when the key is missing. On OtpRequired the list is not
                // refreshed; otherwise the answer carries the updated packages, which are shown
                // together with a success message.
                if (json.optBoolean("OtpRequired")) {
                    askOtp(item);
                } else {
                    showPackages(json);
                    showMessage(R.string.success, "Paketiniz tanımlanmıştır.");
                }
            }

            @Override
            public void onError(int code, String message) {
                stopLoadingIndicator();
                showError(message);
            }
        });
    }

    private void askOtp(final SubscriptionPackagesInfo item) {
        if (!isAdded()) {
            return;
        }
        // A static field shared by all popups, set to -1 before each OTP popup is built.
        PopupDialogBuilder.remainingSeconds = -1;
        final PopupDialogBuilder otpBuilder = new PopupDialogBuilder(getActivity(), this);
        otpBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.OTP, R.string.warning, "Telefonunuza gönderilen onay kodunu girin.");
        otpBuilder.setYesText("Onayla");
        otpBuilder.setNoText("Vazgeç");
        otpBuilder.setYesListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view is cast to a TextView and its text is taken as the code; a view
                // of any other type would throw ClassCastException.
                String code = ((android.widget.TextView) view).getText().toString();
                // The popup closes before the second pass, so if the server asks again, askOtp
                // opens a new one.
                otpBuilder.dismissAndReport();
                purchase(item, code);
            }
        });
        otpBuilder.setNoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otpBuilder.dismissAndReport();
            }
        });
        otpBuilder.show();
    }

    private void confirmCancel(final SubscriptionPackagesInfo item) {
        final PopupDialogBuilder builder = new PopupDialogBuilder(getActivity(), this);
        // The only guard against an accidental cancel is the Multiple popup with yes and no; no
        // request is sent until yes.
        builder.setupWithMessageRes(PopupDialogBuilder.DialogType.Multiple, R.string.warning, "Paket aboneliğinizi iptal etmek istediğinize emin misiniz?");
        builder.setYesListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismissAndReport();
                startLoadingIndicator();
                // Cancel shares packagesCallback, so its answer is shown as the updated list, with
                // no success message, unlike a purchase.
                ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.PACKAGE_CANCEL, new HashMap<String, Object>() {{
                    put("Msisdn", AppSession.getInstance().getMsisdn());
                    put("OfferId", item.getId());
                }}, packagesCallback());
            }
        });
        builder.setNoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismissAndReport();
            }
        });
        builder.show();
    }

    private void showError(String message) {
        // PopupDialogBuilder is given getActivity(), which is only usable while the fragment is
        // attached.
        if (isAdded()) {
            PopupDialogBuilder builder = new PopupDialogBuilder(getActivity(), this);
            builder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
            builder.show();
        }
    }

    private void showMessage(int title, String message) {
        if (isAdded()) {
            // The title is a string resource id, passed on unchanged.
            PopupDialogBuilder builder = new PopupDialogBuilder(getActivity(), this);
            builder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, title, message);
            builder.show();
        }
    }
}
