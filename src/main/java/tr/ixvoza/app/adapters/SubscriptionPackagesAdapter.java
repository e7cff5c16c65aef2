/*
 * Shows subscription packages in a RecyclerView, one inflated row per SubscriptionPackagesInfo.
 * onCreateViewHolder inflates the row, and the ViewHolder binds its child views. onBindViewHolder
 * then fills the texts and price, and sets the visibility of the purchase, cancel and
 * active-package parts and the row background from the item's state. Clicks on the purchase
 * button, the cancel button and the whole row go to listeners held in fields, which are read only
 * when a click happens. The list is held by reference, so the caller owns it and must notify the
 * adapter after changing it.
 */
package tr.ixvoza.app.adapters;

import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVButton;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.infos.SubscriptionPackagesInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;

public class SubscriptionPackagesAdapter extends RecyclerView.Adapter<SubscriptionPackagesAdapter.ViewHolder> {
    /**
     * Shared with the caller. Null is allowed, and getItemCount treats it as empty.
     */
    private List<SubscriptionPackagesInfo> packages;
    private ItemSelectListener<SubscriptionPackagesInfo> onPurchaseClickListener;
    private ItemSelectListener<SubscriptionPackagesInfo> onCancelClickListener;
    private ItemSelectListener<SubscriptionPackagesInfo> onSuggestedClickListener;

    public SubscriptionPackagesAdapter(List<SubscriptionPackagesInfo> packages) {
        this.packages = packages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_subscription_packages, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // RecyclerView only asks for positions below getItemCount, so the list is non-null here.
        SubscriptionPackagesInfo info = packages.get(position);

        holder.activePackage.setText(Translator.translate("AKT\u0130F PAKET\u0130N\u0130Z"));
        holder.textViewTitle.setText(Translator.translate(info.getTitle()));
        // Start and end dates are joined exactly as they come, so values a and b give "a / b". No
        // date parsing happens here.
        holder.textViewDate.setText(String.format("%s / %s", info.getStartDate(), info.getEndDate()));
        // %d needs getRentPeriod to return an integral type. For 12 the text is "12 " followed by
        // the translated label, which itself contains a line break.
        holder.textViewPeriodAndCurrency.setText(String.format("%d %s", info.getRentPeriod(), Translator.translate("Ayl\u0131k \u00dccret\n(TL)")));
        holder.textViewDescription.setText(Translator.translate(info.getOfferDescription()));
        // The suggested badge appears only for campaign items. GONE removes it from the layout, so
        // a recycled row does not keep it.
        holder.relativeLayoutSuggested.setVisibility(info.isCampaign() ? View.VISIBLE : View.GONE);
        // The number comes from the session, not from the item, so every row shows the same value.
        holder.textViewGsm.setText(String.format("GSM NO : %s", AppSession.getInstance().getMsisdn()));

        // With free months the price is rendered as HTML: the price, two line breaks, then an
        // underlined "<count> <translated label>" line. For price 19.9 and 3 free months the
        // source is "19.90<br/><br/><u ...>3 ...</u>".
        if (info.getFreeMonths() > 0) {
            String ayUcretsiz = Translator.translate("AY \u00dcCRETS\u0130Z");
            holder.textViewPrice.setText(
                    Html.fromHtml(
                            String.format("%.2f", info.getPrice()).replace(',', '.') +
                                    "<br/><br/>" +
                                    "<u style=\"font-size:8px\">" + info.getFreeMonths() + " " + ayUcretsiz + "</u>"
                    )
            );
        } else {
            // %.2f follows the default locale, which may print a comma as the decimal separator.
            // Replacing it with '.' shows 19.9 as 19.90 rather than 19,90. No grouping flag is
            // used, so the decimal separator is the only comma that can appear.
            holder.textViewPrice.setText(
                    String.format("%.2f", info.getPrice()).replace(',', '.')
            );
        }

        // isSubscribed drives four things together: the purchase button is hidden, both
        // active-package views are shown, and background_darken_gray is chosen. Unsubscribed rows
        // get the opposite, with background_darken_red.
        holder.buttonPurchase.setVisibility(info.isSubscribed() ? View.GONE : View.VISIBLE);
        holder.relativeLayoutActivePackage.setVisibility(info.isSubscribed() ? View.VISIBLE : View.GONE);
        holder.relativeLayoutActivePackageView.setVisibility(info.isSubscribed() ? View.VISIBLE : View.GONE);
        // Cancel is offered only when isCancelledByApplication is true. Once a cancel is
        // requested, the button stays visible but is disabled and drawn at alpha 0.5 instead of 1.
        holder.buttonCancel.setVisibility(info.isCancelledByApplication() ? View.VISIBLE : View.GONE);
        holder.buttonCancel.setEnabled(!info.isCancelRequested());
        holder.buttonCancel.setAlpha(info.isCancelRequested() ? 0.5f : 1);

        // setBackground exists only from API 16 (JELLY_BEAN). Older devices use
        // setBackgroundDrawable with the same drawable choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.linearLayoutBackground.setBackground(ContextCompat.getDrawable(holder.linearLayoutBackground.getContext(), info.isSubscribed() ? R.drawable.background_darken_gray : R.drawable.background_darken_red));
        } else {
            holder.linearLayoutBackground.setBackgroundDrawable(ContextCompat.getDrawable(holder.linearLayoutBackground.getContext(), info.isSubscribed() ? R.drawable.background_darken_gray : R.drawable.background_darken_red));
        }

        // Listeners are replaced on every bind and look up the item at click time through
        // holder.getAdapterPosition(), not the bound position. Without a listener the click does nothing.
        holder.buttonPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPurchaseClickListener != null) {
                    onPurchaseClickListener.onItemSelect(holder.buttonPurchase, holder.getAdapterPosition(), packages.get(holder.getAdapterPosition()));
                }
            }
        });

        holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelClickListener != null) {
                    onCancelClickListener.onItemSelect(holder.buttonCancel, holder.getAdapterPosition(), packages.get(holder.getAdapterPosition()));
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSuggestedClickListener != null) {
                    onSuggestedClickListener.onItemSelect(holder.itemView, holder.getAdapterPosition(), packages.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    /**
     * Setters may be called at any time. The new listener takes effect on the next click without a
     * rebind, because onClick reads the field.
     */
    public void setOnCancelClickListener(ItemSelectListener<SubscriptionPackagesInfo> listener) {
        onCancelClickListener = listener;
    }

    public void setOnPurchaseClickListener(ItemSelectListener<SubscriptionPackagesInfo> listener) {
        onPurchaseClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called against it.
        return packages == null ? 0 : packages.size();
    }

    /**
     * The fields are package-private and never assigned in this code. ButterKnife.bind in the
     * constructor fills them through the matching _ViewBinding class.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.linear_layout_subscription_packages_background)
        LinearLayout linearLayoutBackground;

        @BindView(R.id.relative_layout_subscription_packages_suggested)
        RelativeLayout relativeLayoutSuggested;

        @BindView(R.id.text_view_subscription_packages_title)
        VodafoneTVTextView textViewTitle;

        @BindView(R.id.text_view_subscription_packages_date)
        VodafoneTVTextView textViewDate;

        @BindView(R.id.text_view_subscription_packages_period_and_currency)
        VodafoneTVTextView textViewPeriodAndCurrency;

        @BindView(R.id.text_view_subscription_packages_description)
        VodafoneTVTextView textViewDescription;

        @BindView(R.id.text_view_subscription_packages_gsm)
        VodafoneTVTextView textViewGsm;

        @BindView(R.id.text_view_subscription_packages_price)
        VodafoneTVTextView textViewPrice;

        @BindView(R.id.relative_layout_subscription_packages_active_package)
        RelativeLayout relativeLayoutActivePackage;

        @BindView(R.id.button_subscription_packages_purchase)
        VodafoneTVButton buttonPurchase;

        @BindView(R.id.button_subscription_packages_cancel)
        VodafoneTVButton buttonCancel;

        @BindView(R.id.relative_layout_subscription_packages_active_package_view)
        RelativeLayout relativeLayoutActivePackageView;

        @BindView(R.id.activePackage)
        VodafoneTVTextView activePackage;

        public ViewHolder(View view) {
            super(view);
            // Binding happens here, before onBindViewHolder touches any field. Otherwise every
            // view field would still be null.
            ButterKnife.bind(this, view);
        }
    }
}
