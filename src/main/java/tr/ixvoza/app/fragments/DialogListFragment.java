/*
 * Shows a list of strings with one row highlighted in gray as the current choice. newInstance
 * stores the items, the current value and a click listener on the fragment. onCreateView finds the
 * index of the current value, and each click moves the highlight and then forwards the click to
 * the listener.
 */
package tr.ixvoza.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import tr.ixvoza.app.R;

public class DialogListFragment extends Fragment {
    private String[] items;
    public OnItemClickListener itemClickListener;
    private ArrayAdapter adapter;
    private String selectedValue;
    /**
     * Index of the highlighted row; 0 until a match or a click sets it.
     */
    int selectedIndex = 0;

    public enum DialogListType {
        DIALOG_LIST_AUDIO,
        DIALOG_LIST_SUBTITLE
    }

    /**
     * Values are assigned straight to fields rather than through an arguments bundle.
     */
    public static DialogListFragment newInstance(String[] items, String selectedValue, DialogListType type, OnItemClickListener listener) {
        DialogListFragment fragment = new DialogListFragment();
        fragment.items = items;
        fragment.itemClickListener = listener;
        fragment.selectedValue = selectedValue;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.dialog_list_view);

        List<String> list = new ArrayList<String>();

        // Reset and recomputed each time the view is created. The last item equal to selectedValue
        // wins, and with no match, or a null selectedValue, the first row is highlighted.
        selectedIndex = 0;
        for (int i = 0; i < items.length; i++) {
            list.add(items[i]);
            if (items[i].equals(selectedValue)) {
                selectedIndex = i;
            }
        }

        adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Passing null instead of convertView builds a fresh row each time, so a gray
                // background from a recycled row never lingers on an unselected one.
                View view = super.getView(position, null, parent);

                if (position == selectedIndex) {
                    view.setBackgroundColor(getResources().getColor(R.color.gray));
                }

                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updates the highlight and redraws before notifying the caller's listener, which
                // must have been set.
                selectedIndex = position;
                adapter.notifyDataSetChanged();

                itemClickListener.onItemClick(parent, view, position, id);
            }
        });

        return view;
    }
}
