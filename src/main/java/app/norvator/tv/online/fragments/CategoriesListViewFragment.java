/*
 * Lists channel genres in a simple ListView: onCreateView wires the adapter to the mGenres list
 * and the tap handler, then onActivityCreated loads the genres and refreshes that same list. A tap
 * starts CategoryActivity with the genre's grid category and its name as the title.
 */
package app.norvator.tv.online.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.CategoryActivity;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.transactions.GenreTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * First page of the live TV pager: the channel categories (genres). A tap opens the channel grid
 * of that category. Genre n of the list is category n + 3 of ProgramsGrid (0, 1 and 2 are all,
 * available and favourite channels).
 */
public class CategoriesListViewFragment extends Fragment {
	private static final int FIRST_GENRE = 3;

	/**
	 * The adapter keeps this list object, so it is refilled in place and never reassigned.
	 */
	private List<String> mGenres = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.list_view_fragment, container, false);
		ListView list = (ListView) root.findViewById(R.id.listView);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mGenres);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), CategoryActivity.class);
				// Example: the first genre, position 0, opens grid category 3.
				intent.putExtra(CategoryActivity.GENRE, position + FIRST_GENRE);
				intent.putExtra(CategoryActivity.TITLE, mGenres.get(position));
				startActivity(intent);
			}
		});
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mAdapter is normally set when the reply comes.
		GenreTransaction.getGenres(getActivity(), new AQueryOnCompleteListener<String>() {
			@Override
			public void onCompleted(List<String> result) {
				// Clear then addAll replaces the contents while the adapter keeps its reference;
				// the notify makes the list redraw.
				mGenres.clear();
				mGenres.addAll(result);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

			// Genres arriving through this overload are ignored.
			@Override
			public void onCompleted(Object result) {
			}
		});
	}
}
