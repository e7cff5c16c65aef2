package app.norvator.tv.online.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.vod.VodUtils;

/**
 * Control has 2 textviews:
 * 
 * Current price:
 * hidden if the movie is free or its price is 0
 * 
 * Regular price:
 * shown only when there is a promotion
 */
public class PriceLabel extends LinearLayout{
    private TextView mPriceLabel;
    private TextView mRegularPrice;

    public PriceLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.price_label_layout, this, true);
        mPriceLabel = (TextView) findViewById(R.id.textPriceLabel);
        mRegularPrice = (TextView) findViewById(R.id.textPriceRegularLabel);
        setOrientation(HORIZONTAL);
    }

    public PriceLabel(Context context) {
        this(context, null);
    }

    /**
     *
     * @param price current price
     * @param regularPrice regular price; a promotion is assumed when it is higher than the current price
     * @param isFree whether the movie is free
     */
    public void setMoviePrice(int price, int regularPrice, boolean isFree){
        // Promotion is inferred when the current price is lower. For example, 299 against 399
        // shows both prices.
        setMoviePrice(price < regularPrice, price, regularPrice, isFree);
    }

    public void setMoviePrice(boolean promo, int price, int regularPrice, boolean isFree){
        // This method shows the regular price during a promotion and hides it otherwise.
        if (promo && (price != 0 || isFree)){
            mRegularPrice.setVisibility(View.VISIBLE);
            mRegularPrice.setText(VodUtils.getPriceString(getContext(), regularPrice, isFree));
        } else {
            mRegularPrice.setVisibility(View.GONE);
        }
        if ((!isFree) && (price != 0)){
            mPriceLabel.setVisibility(View.VISIBLE);
            mPriceLabel.setText(VodUtils.getPriceString(getContext(), price, isFree));
        }
        // Free or zero price always ends with the current price hidden, including a label shown by
        // an earlier call.
        if (isFree || price == 0){
            mPriceLabel.setVisibility(View.GONE);
        }
    }
}
