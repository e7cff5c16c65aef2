/*
 * Shows landscape banner images sized from the screen width. onCreateViewHolder gives each banner
 * a fixed width, height and right margin. onBindViewHolder loads the image, rewriting its URL on
 * tablets, and attaches a click handler. setClickListener stores the position and listener. The
 * handler reads them when a click happens and reports the click through onItemClick, without a
 * content type.
 */
package tr.ixvoza.app.adapters.landing;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.VodafoneTVApplication;
import tr.ixvoza.app.c.ViewUtils;
import tr.ixvoza.app.listeners.ContentClickListener;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.Landing.LandingContentInfo;

public class LandingLandscapeBannerItemAdapter extends RecyclerView.Adapter<LandingLandscapeBannerItemAdapter.ViewHolder> {
    private List<LandingContentInfo> items;
    private ContentClickListener<LandingContentInfo> listener;
    /**
     * Index stored by setClickListener and reported as the first argument of onItemClick.
     */
    private int position;

    /**
     * Used only to read the screen width when sizing each banner.
     */
    private Activity activity;

    public LandingLandscapeBannerItemAdapter(List<LandingContentInfo> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LandingContentInfo contentInfo = items.get(position);
        // Also set in onCreateViewHolder, so holders of this adapter stay out of the recycled
        // pool.
        holder.setIsRecyclable(false);

        // The tablet flag comes from a boolean resource read through the application context, not
        // the holder's context.
        if (VodafoneTVApplication.getAppContext().getResources().getBoolean(R.bool.is_tablet)) {
            // Tablets load the "1656-" prefixed variant of the image
            Uri originalUri = Uri.parse(contentInfo.getImageUrl());
            // Only the last path segment gets the prefix, so a segment poster.jpg becomes
            // 1656-poster.jpg; replace then substitutes that text within the full URL string.
            String lastSegment = "1656-" + originalUri.getLastPathSegment();
            String imageUrl = originalUri.toString().replace(originalUri.getLastPathSegment(), lastSegment);
            final ImageLoader loader = ImageLoader.forContext(holder.imageViewBanner.getContext());
            loader.setUrl(imageUrl);
            loader.load(holder.imageViewBanner);
        } else {
            final ImageLoader loader = ImageLoader.forContext(holder.imageViewBanner.getContext());
            loader.setUrl(contentInfo.getImageUrl());
            loader.load(holder.imageViewBanner);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Holders no longer tied to a data row (NO_POSITION) ignore clicks; the item is
                // read from items at click time.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(holder.itemView, LandingLandscapeBannerItemAdapter.this.position, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public LandingLandscapeBannerItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_landing_landscape_banner_item, parent, false);
        // Banner keeps a 585:300 aspect ratio
        int width = (int) (ViewUtils.getScreenRealWidth(activity) / 1.7F);
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(width, (int) (width / 585.0 * 300.0));
        // Only a right margin of 10 dp, converted to pixels, separates neighbouring banners.
        bannerParams.setMargins(0, 0, ViewUtils.dpToPx(parent.getContext(), 10), 0);
        v.setLayoutParams(bannerParams);
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    public void setClickListener(int position, ContentClickListener<LandingContentInfo> listener) {
        this.position = position;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view_banner)
        public AppCompatImageView imageViewBanner;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
