/*
 * Shows TrailerInfo entries in a RecyclerView, one row per trailer with title and image. Each bind
 * fills the row from the trailer at its position, or blanks the row when the trailer or its image
 * URL is missing. It also sets a click handler that reports the trailer at the row's current
 * position to the listener given through setClickListener.
 */
package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.TrailerInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;

public class VodContentDetailFilmAdapter extends RecyclerView.Adapter<VodContentDetailFilmAdapter.ViewHolder> {

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private List<TrailerInfo> items;
    private ItemSelectListener<TrailerInfo> clickListener;


    public VodContentDetailFilmAdapter(List<TrailerInfo> items) {
        this.items = items;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View vodContentDetailFilmItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_vod_content_detail_film, viewGroup, false);
        return new ViewHolder(vodContentDetailFilmItemView);
    }

    public void setClickListener(ItemSelectListener<TrailerInfo> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {

        if (items == null) return 0;

        return items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        final TrailerInfo trailerInfo = items.get(i);

        // The title is shown only together with an image; a trailer that has a title but no image
        // URL gets an empty row.
        if (trailerInfo != null && trailerInfo.getImageUrl() != null) {
            holder.textViewTitle.setText(trailerInfo.getTrailerTitle());

            ImageLoader imageLoader;
            imageLoader = ImageLoader.forContext(holder.imageViewPoster.getContext());

            imageLoader.setUrl(trailerInfo.getImageUrl());
            imageLoader.load(holder.imageViewPoster);
        } else {
            // Both views are cleared because a recycled row could still show the previous trailer;
            // resource id 0 removes the image.
            holder.textViewTitle.setText("");
            holder.imageViewPoster.setImageResource(0);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read again at click time so that a moved row reports its current
                // trailer; NO_POSITION skips the callback.
                if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onItemSelect(holder.itemView, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
                }
            }
        });
    }



    /**
     * Holds the poster and title views of a trailer row, filled by ButterKnife.bind.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view_vod_content_detail_film_poster)
        AppCompatImageView imageViewPoster;
        @BindView(R.id.text_view_vod_content_detail_film_title)
        VodafoneTVTextView textViewTitle;


        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }
}
