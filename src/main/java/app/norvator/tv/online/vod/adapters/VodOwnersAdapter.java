/*
 * A list adapter with one row per owner. Each row has the owner's logo, a see-all button and a
 * horizontal RecyclerView of that owner's recommended movies, backed by a RecommendationAdapter.
 * Owners and recommendation groups are matched by position, and the row count comes from the
 * owners list alone. The holder stored in each recycled row remembers which owner it last showed
 * and which inner adapter it holds. populateView uses this to skip reloading the logo and to
 * rebuild the inner adapter only when the owner changes. Logo and see-all clicks both report the
 * owner id and flag to the callback.
 */
package app.norvator.tv.online.vod.adapters;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Owner;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.interfaces.RecommendationInterface;
import app.norvator.tv.online.vod.fragment.VodOwnersFragment;

import java.util.List;

public class VodOwnersAdapter extends BaseAdapter {

	private Context mCtx;
	private RecommendationInterface mCallback;
	private List<VodOwnersFragment.OwnersRecommends> mRecomContent;
	private List<Owner> mOwnersList;
	protected ImageLoadHelper mImageLoadHelper;
	private View.OnClickListener clickListener;

	public VodOwnersAdapter(Context context, List<Owner> ownersList, List<VodOwnersFragment.OwnersRecommends> recom, RecommendationInterface callback) {
		mCallback = callback;
		mCtx = context;
		mRecomContent = recom;
		mOwnersList = ownersList;
		mImageLoadHelper = new ImageLoadHelper();
	}

	@Override
	public int getCount() {
		return mOwnersList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the recommendation group at this position, not the owner, so both lists must
		// line up by index.
		return mRecomContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			if (!UIHelper.isTablet(mCtx)) {
				v = LayoutInflater.from(mCtx).inflate(R.layout.vod_owner_single_new_element, parent, false);
			} else {
				v = LayoutInflater.from(mCtx).inflate(R.layout.vod_owner_single_new_element_t, parent, false);
			}
			ViewHolder holder = new ViewHolder();
			holder.image = (CookieNetworkImageView) v.findViewById(R.id.ownerLogo);
			holder.seeAllBtn = (Button) v.findViewById(R.id.seeAllBtn);
			holder.recyclerView = (RecyclerView) v.findViewById(R.id.recommendationList);

			// Each row's inner list scrolls horizontally.
			LinearLayoutManager layoutManager = new LinearLayoutManager(mCtx);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			holder.recyclerView.setLayoutManager(layoutManager);

			// Height is set only when a row is first inflated, from that position's owner flag. A
			// recycled row keeps the height chosen then.
			adjustRecyclerView(holder, position);

			v.setTag(holder);
		}

		populateView(v, position);

		return v;
	}

	/**
	 * Catch-up owners, marked by the bit with value 2 in the flag, get shorter strips. On tablets
	 * the height is 290 dp for catch-up and 410 dp otherwise. On phones it is 200 dp and 240 dp.
	 * Utils.dip turns the dp values into the heights that are set.
	 */
	protected void adjustRecyclerView(ViewHolder holder, int position) {
		// set higher thumbnails on the tablet...
		if (UIHelper.isTablet(mCtx)) {
			boolean isCatchup = (mOwnersList.get(position).getFlag() & 2) != 0;
			if (isCatchup) {
				holder.recyclerView.getLayoutParams().height = Utils.dip(mCtx, 290);
			} else {
				holder.recyclerView.getLayoutParams().height = Utils.dip(mCtx, 410);
			}
		} else {
			boolean isCatchup = (mOwnersList.get(position).getFlag() & 2) != 0;
			if (isCatchup) {
				holder.recyclerView.getLayoutParams().height = Utils.dip(mCtx, 200);
			} else {
				holder.recyclerView.getLayoutParams().height = Utils.dip(mCtx, 240);
			}
		}
	}


	private void populateView(final View v, final int position) {
		final ViewHolder holder = (ViewHolder) v.getTag();
		boolean isSameOwner = false;

		final String ownerId = mOwnersList.get(position).getId();

		// A recycled row that already shows this owner keeps its logo, so the image is not loaded
		// again.
		if (ownerId != null && ownerId.equals(holder.mOwnerId)) {
			isSameOwner = true;
		}

		holder.mOwnerId = ownerId;

		// A new inner adapter is built when this position has a recommendation group and the row
		// has no adapter yet, or its adapter belongs to another owner. For example, a row recycled
		// from owner A to owner B finds getOwnerId() "A" not equal to "B" and rebuilds. When the
		// group list is shorter than the position, or the owner id is null, the existing adapter
		// stays.
		if (mRecomContent.size() > position && holder.mRecomAdapter == null) {
			holder.mRecomAdapter = new RecommendationAdapter(mCtx, mRecomContent.get(position).recomList, ownerId, mOwnersList.get(position).getFlag(), mCallback);
			holder.recyclerView.setAdapter(holder.mRecomAdapter);

		} else if (mRecomContent.size() > position && holder.mRecomAdapter != null && ownerId != null &&
				!ownerId.equals(holder.mRecomAdapter.getOwnerId())) {
			holder.mRecomAdapter = new RecommendationAdapter(mCtx, mRecomContent.get(position).recomList, ownerId, mOwnersList.get(position).getFlag(), mCallback);
			holder.recyclerView.setAdapter(holder.mRecomAdapter);
		}

		if (!isSameOwner) {
			mImageLoadHelper.image(holder.image).url(Utils.getImageForOwnerPage(mCtx, ownerId)).load(mCtx);
		}

		// The listener is rebuilt on each bind to capture this row's owner id and position. The
		// shared field only ever holds the listener from the latest bind.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null)
					mCallback.onOwnerClick(ownerId, mOwnersList.get(position).getFlag());
			}
		};
		holder.seeAllBtn.setOnClickListener(clickListener);
		holder.image.setOnClickListener(clickListener);
	}

	/**
	 * Per-row state. mOwnerId and mRecomAdapter let populateView detect when a recycled row
	 * switches to another owner.
	 */
	public class ViewHolder {

		public CookieNetworkImageView image;
		public Button seeAllBtn;
		public String mOwnerId;
		public RecommendationAdapter mRecomAdapter;
		public RecyclerView recyclerView;
	}

}
