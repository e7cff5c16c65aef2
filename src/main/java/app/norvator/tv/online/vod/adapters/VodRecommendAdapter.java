/*
 * A RecyclerView adapter that shows a fixed list of movies as poster cells with their title, price
 * and genre. onCreateViewHolder inflates the phone movie-cell layout and the holder looks up its
 * views once. onBindViewHolder fills them for each position and wires a poster click that reports
 * only the position to RecomListener. The listener must be non-null, because it is called without
 * a check.
 */
package app.norvator.tv.online.vod.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.vod.VodUtils;

import java.util.List;

public class VodRecommendAdapter extends RecyclerView.Adapter<VodRecommendAdapter.ViewHolder> {

    protected ImageLoadHelper mImageLoadHelper = new ImageLoadHelper();
    private RecomListener mListener;
    private List<VODMovie> mContentList;
    private Context mCtx;

    /**
     * Caches the four views of a movie cell so binds skip findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CookieNetworkImageView img;
        TextView title;
        TextView price;
        TextView genre;

        public ViewHolder(View v) {
            super(v);
            img = (CookieNetworkImageView) v.findViewById(R.id.image);
            title = (TextView) v.findViewById(R.id.title);
            price = (TextView) v.findViewById(R.id.textPrice);
            genre = (TextView) v.findViewById(R.id.textGenre);
        }

    }

    public VodRecommendAdapter(Context context, List<VODMovie> value, RecomListener listener) {
        mCtx = context;
        mContentList = value;
        mListener = listener;
    }

    @Override
    public VodRecommendAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mCtx).inflate(R.layout.vod_home_movie_single_element, viewGroup, false);
        ViewHolder holder = new VodRecommendAdapter.ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The listener captures the position at bind time and passes it to the listener, which
        // must map it back to the movie.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClick(position);
            }
        });
        // The multimedia placeholder shows both while the poster loads and if it fails to load.
        int resId = ImageArtHelper.resIdMultimedia(false);
        int defaultResId = resId;
        int errorResId = defaultResId;
        mImageLoadHelper.image(holder.img).url(mContentList.get(position).getPoster()).defaultResId(defaultResId).errorResId(errorResId).load(mCtx);

        holder.title.setText(mContentList.get(position).getTitle());

        int price = mContentList.get(position).getPrice();
        mContentList.get(position).getRegularPrice();
        int offers = mContentList.get(position).getOffers();
        // The movie counts as free only when both its price and its offers are zero. For example,
        // price 0 with 1 offer is not free and is formatted as getPriceString(0, false).
        boolean isFree = price == 0 && offers == 0;
        holder.price.setText(VodUtils.getPriceString(mCtx, price, isFree));

        holder.genre.setText(mContentList.get(position).getCategories());

    }

    @Override
    public int getItemCount() {
        return mContentList.size();
    }

    /**
     * Receives the position of the movie whose poster was clicked.
     */
    public interface RecomListener {
        void onItemClick(int position);
    }

}
