/*
 * Shows one image per banner content in a horizontal list used by a landing row. On tablets it
 * loads a variant URL whose last path segment carries a "1656-" prefix; on other devices it loads
 * the content URL unchanged. A click reports the outer row index set through setClickListener
 * together with the item's adapter position and content. Holders are kept non-recyclable, as in
 * the outer landing adapter.
 */
package tr.ixvoza.app.adapters.landing;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.VodafoneTVApplication;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.Landing.LandingContentInfo;
import tr.ixvoza.app.listeners.ContentClickListener;

/**
 * Slider ın içindeki her bir banner ımıza işlem yapıldığı adapter "recycleView" içinde dönmesi için.
 */

public class LandingBannerItemAdapter extends RecyclerView.Adapter<LandingBannerItemAdapter.ViewHolder>
{
    private List<LandingContentInfo>    contents;
    private ContentClickListener<LandingContentInfo> clickListener;
    /**
     * The outer row index passed back on every click; it stays 0 until setClickListener is called.
     */
    private int                         clickPosition;

    public LandingBannerItemAdapter(List<LandingContentInfo> contents)
    {
        this.contents = contents;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_landing_banner_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
	    viewHolder.setIsRecyclable(false);
	    return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position)
    {
        final LandingContentInfo content = contents.get(position);
	    holder.setIsRecyclable(false);
	    final ImageLoader imageLoader;
	    // The tablet flag comes from a boolean resource, so the device class is fixed by the
	    // resource set in use.
	    if(VodafoneTVApplication.getAppContext().getResources().getBoolean(R.bool.is_tablet))
	    {
	    	Uri uri = Uri.parse(content.getImageUrl());
	    	// For a URL ending in ".../banners/a.jpg", the segment "a.jpg" becomes "1656-a.jpg"
	    	// and the replace yields ".../banners/1656-a.jpg".
	    	String imagePath = "1656-" + uri.getLastPathSegment();
		    String imageUrl = uri.toString().replace(uri.getLastPathSegment(), imagePath);
		    imageLoader = ImageLoader.forContext(holder.imageViewBanner.getContext());
		    imageLoader.setUrl(imageUrl);
		    imageLoader.load(holder.imageViewBanner);
	    }
	    else
	    {
		    imageLoader = ImageLoader.forContext(holder.imageViewBanner.getContext());
		    imageLoader.setUrl(content.getImageUrl());
		    imageLoader.load(holder.imageViewBanner);
	    }
        // A new click listener is attached on every bind, replacing the previous one on that item
        // view.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks before setClickListener do nothing. The item index comes from holder.getAdapterPosition()
                // at click time.
                if(clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                {
                    clickListener.onItemClick(holder.itemView, clickPosition, holder.getAdapterPosition(), contents.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    /**
     * The listener is read at click time, so setting it after items are bound still applies to
     * them.
     */
    public void setClickListener(int clickPosition, ContentClickListener<LandingContentInfo> clickListener)
    {
        this.clickPosition = clickPosition;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount()
    {
        // A null content list gives an empty banner row instead of throwing.
        return contents == null ? 0 : contents.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.image_view_banner)
        AppCompatImageView imageViewBanner;

        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
