/*
 * Runs a search screen for the trimmed text in the search field. The search fires on the keyboard
 * action, after speech recognition, or once at setup. The JSON array response becomes header
 * groups, each holding a list of items: the headers fill a horizontal list, and the selected
 * header's items fill a vertical one. searchHeaderInfoList is shared state, rebuilt on each
 * successful search, and both adapters are created on first use and updated afterwards. Tapping an
 * item returns it, wrapped with Parceler and paired with the header title, to the caller through
 * setResult and finishes.
 */
package tr.ixvoza.app.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.adapters.SearchHeaderAdapter;
import tr.ixvoza.app.adapters.VodafoneTVAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.c.ViewUtils;
import tr.ixvoza.app.customviews.VodafoneTVEditText;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.AppLogger;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.DividerItemDecoration;
import tr.ixvoza.app.infos.BaseInfo;
import tr.ixvoza.app.infos.SearchHeaderInfo;
import tr.ixvoza.app.infos.SearchInfo;

public class SearchActivity extends BaseActivity implements TextWatcher {

    @BindView(R.id.edit_text_search)
    VodafoneTVEditText editTextSearch;
    @BindView(R.id.recycler_view_search_header)
    RecyclerView recyclerViewHeader;
    @BindView(R.id.recycler_view_search)
    RecyclerView recyclerView;

    /**
     * Created by the first showSearchResults call and later given new data through setSearchInfo
     * rather than rebuilt.
     */
    private VodafoneTVAdapter searchAdapter;
    private SearchHeaderAdapter searchHeaderAdapter;
    /**
     * Null until the first successful search and replaced wholesale after each one. An error
     * leaves it unchanged, so the previous headers are redrawn.
     */
    private List<SearchHeaderInfo> searchHeaderInfoList;

    private void setUpViews() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        recyclerViewHeader.setHasFixedSize(true);
        recyclerViewHeader.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        editTextSearch.addTextChangedListener(this);
        editTextSearch.setHint(Translator.translate("Arama"));
        editTextSearch.setHintTextColor(getResources().getColor(R.color.white));
        // Handles any editor action id and returns true to consume it, so the keyboard action
        // never falls through to default handling.
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ViewUtils.hideKeyboard(SearchActivity.this, v);
                performSearch();
                return true;
            }
        });

        // Sends a request only if the field already holds non-blank text when the screen is set
        // up.
        performSearch();
    }

    private void performSearch() {
        // Blank or whitespace-only text does nothing: no progress, no request. Otherwise the text
        // is trimmed before sending, so "  news " is sent as "news".
        if (editTextSearch.getText().toString().trim().length() > 0) {
            showProgressDelayed();

            HashMap<String, Object> params = new HashMap<String, Object>() {
                {
                    put("Msisdn", AppSession.getInstance().getMsisdn());
                    put("DeviceType", 1);
                    put("SearchText", editTextSearch.getText().toString().trim());
                }
            };

            ApiRequester.getInstance(this).requestAuthenticated(ApiEndpoints.SEARCH, params, new ApiRequester.ApiCallback() {
                @Override
                public void onSuccess(Object responseObject) {
                    hideProgress();

                    // The list is created before parsing. If a JSONException occurs partway, the
                    // list stays partly filled and showSearchHeaders is skipped.
                    searchHeaderInfoList = new ArrayList<>();
                    try {
                        JSONArray response = (JSONArray) responseObject;
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject object = response.getJSONObject(i);
                            Gson gson = new Gson();

                            Type listType = new TypeToken<List<SearchInfo>>() {}.getType();
                            // Contents is read with getString, which yields its JSON text, and
                            // Gson then parses that text into the item list.
                            List<SearchInfo> searchInfoList = gson.fromJson(object.getString("Contents"), listType);

                            SearchHeaderInfo headerInfo = new SearchHeaderInfo();
                            headerInfo.setTitle(object.getString("Title"));
                            headerInfo.setSearchInfoList(searchInfoList);

                            searchHeaderInfoList.add(headerInfo);
                        }

                        showSearchHeaders();
                    } catch (JSONException ex) {
                        CrashHandler.reportException(ex);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    hideProgress();

                    // Redraws the headers from the earlier list, which is still null if no search
                    // has succeeded yet.
                    showSearchHeaders();
                }
            });
        }
    }

    private void showSearchResults(SearchHeaderInfo item) {
        if (searchAdapter == null) {
            searchAdapter = new VodafoneTVAdapter(item);
            searchAdapter.setOnItemClickListener(new ItemSelectListener<BaseInfo>() {
                @Override
                public void onItemSelect(View view, int position, BaseInfo info) {
                    Intent intent = new Intent();
                    intent.putExtra("tr.ixvoza.appSEARCH_INFO", org.parceler.Parcels.wrap(info));
                    // The title is read from the adapter when the item is tapped, not when the
                    // adapter was created.
                    intent.putExtra("SearchHeaderTitle", searchAdapter.title);

                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            recyclerView.setAdapter(searchAdapter);
        } else {
            searchAdapter.setSearchInfo(item);
        }
    }

    private void showSearchHeaders() {
        if (searchHeaderAdapter == null) {
            searchHeaderAdapter = new SearchHeaderAdapter(searchHeaderInfoList);
            searchHeaderAdapter.setListener(new ItemSelectListener<SearchHeaderInfo>() {
                @Override
                public void onItemSelect(View view, int position, SearchHeaderInfo item) {
                    showSearchResults(item);
                }
            });
            recyclerViewHeader.setAdapter(searchHeaderAdapter);
        } else {
            searchHeaderAdapter.setItems(searchHeaderInfoList);
        }

        // Finds the first header with items, posts a tap on it, and stops. Each empty header
        // before it calls showSearchResults with header 0. For example, with headers [empty,
        // empty, full], header 0's items are shown twice, then header 2 is tapped after 100 ms. If
        // header 0 has items, only the delayed tap happens.
        if (searchHeaderInfoList != null && searchHeaderInfoList.size() > 0) {
            for (int i = 0; i < searchHeaderInfoList.size(); i++) {
                if (searchHeaderInfoList.get(i).getSearchInfoList().size() > 0) {
                    final int position = i;

                    // Select the first header with results once its view has been laid out
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A null holder means the position is not laid out or not visible, so
                            // the tap is skipped.
                            if (recyclerViewHeader.findViewHolderForAdapterPosition(position) != null) {
                                recyclerViewHeader.findViewHolderForAdapterPosition(position).itemView.performClick();
                            }
                        }
                    }, 100);
                    break;
                }

                showSearchResults(searchHeaderInfoList.get(0));
            }
        } else {
            AppLogger.verbose("Dev", "Empty");
        }
    }

    @OnClick(R.id.relative_layout_search_cancel)
    public void cancelTapped() {
        finish();
    }

    @OnClick(R.id.image_speech_search)
    public void activateS2T(View view) {
        // Launches the speech recognizer with a Turkish locale and request code 1, which
        // onActivityResult matches. If no activity can handle the intent, a toast appears instead.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "tr_TR");

        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException ex) {
            Toast t = Toast.makeText(this, "Oops! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT);
            t.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1:
                // Acts only on RESULT_OK with data. The first recognition result replaces the
                // field text and starts a search.
                if (resultCode == RESULT_OK && null != intent) {
                    ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String inSpeech = result.get(0);
                    editTextSearch.setText(inSpeech);
                    performSearch();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ButterKnife.bind(this);
        setUpViews();
    }

    /**
     * The three TextWatcher callbacks are empty, so typing alone never searches.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
