/*
 * Builds the landing screen as a vertical list of category rows, each holding its own horizontal
 * RecyclerView whose inner adapter depends on the category type: banner, landscape banner, live TV
 * or any other. onBindViewHolder sets the title and the "all" link, then calls holder.bind, which
 * lays out the row and creates or refreshes the inner adapter, and then bindClickListener, which
 * hands that adapter the content listener and row position. Every holder is kept non-recyclable.
 * Banner rows run an auto-scroll in which a Timer posts a Runnable to the main-thread Handler at
 * an interval taken from the app parameters; it starts on bind or attach and stops on detach.
 */
package tr.ixvoza.app.adapters.landing;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kingfisher.easyviewindicator.RecyclerViewIndicator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.c.ViewUtils;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.infos.Landing.LandingContentCategoryInfo;
import tr.ixvoza.app.infos.Landing.LandingContentInfo;
import tr.ixvoza.app.listeners.ContentClickListener;
import tr.ixvoza.app.listeners.ItemSelectListener;

public class LandingAdapter extends RecyclerView.Adapter<LandingAdapter.ViewHolder>
{
    /**
     * The list is held by reference, not copied, and getItemCount reads it directly.
     */
    private List<LandingContentCategoryInfo> categories;
    private ItemSelectListener<LandingContentCategoryInfo> categoryClickListener;
    /**
     * Read when a row binds and passed into that row's inner adapter, so it must be set before
     * rows bind to reach them.
     */
    private ContentClickListener<LandingContentInfo>       contentClickListener;
    private Activity activity;

    public LandingAdapter(List<LandingContentCategoryInfo> categories, Activity activity)
    {
        this.categories = categories;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_landing, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // A non-recyclable holder stays out of RecyclerView's recycled pool, so each holder keeps
        // one category's inner adapter and banner timer instead of being reused for another row.
        viewHolder.setIsRecyclable(false);
        viewHolder.activity = activity;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
    {
		holder.setIsRecyclable(false);
        final LandingContentCategoryInfo category = categories.get(position);
        holder.textViewName.setText(Translator.translate(category.getTitle()));
	    // The "all" link and arrow show for LIVE_TV and CONTINUE_WATCH, or for any category whose
	    // content id parses to a non-zero number; for example, a banner category with id "0" hides
	    // them. A content id that is not an integer throws NumberFormatException here.
	    if((category.getType() == LandingContentCategoryInfo.ContentType.LIVE_TV)
			    || (category.getType() == LandingContentCategoryInfo.ContentType.CONTINUE_WATCH)
			    || (Integer.parseInt(category.getContentId()) != 0))
	    {
		    holder.textViewAll.setVisibility(View.VISIBLE);
			holder.rightArrowImageView.setVisibility(View.VISIBLE);
		    holder.titleRelativeLayout.setOnClickListener(new View.OnClickListener()
		    {
			    @Override
			    public void onClick(View v)
			    {
				    // The category listener is read at click time, so setting it after binding
				    // still takes effect.
				    if(categoryClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
				    {
					    // The category is looked up at click time by holder.getAdapterPosition(), not by the
					    // position captured at bind time.
					    categoryClickListener.onItemSelect(holder.itemView, holder.getAdapterPosition(), categories.get(holder.getAdapterPosition()));
				    }
			    }
		    });
	    }
	    else
	    {
			holder.textViewAll.setVisibility(View.GONE);
			holder.rightArrowImageView.setVisibility(View.GONE);
	    }
        // bind must run first: it creates the inner adapter that bindClickListener then uses for
        // this category type.
        holder.bind(position, category.getContents(), category.getType());
        holder.bindClickListener(contentClickListener);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder)
    {
        // Every attach and detach call reasserts the holder as non-recyclable before delegating to super.
        if(holder instanceof ViewHolder)
        {
            holder.setIsRecyclable(false);
        }

        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder)
    {
        if(holder instanceof ViewHolder)
        {
            holder.setIsRecyclable(false);
        }

        super.onViewDetachedFromWindow(holder);
    }

    public void setCategoryClickListener(ItemSelectListener<LandingContentCategoryInfo> categoryClickListener)
    {
        this.categoryClickListener = categoryClickListener;
    }

    public void setContentClickListener(ContentClickListener<LandingContentInfo> contentClickListener)
    {
        this.contentClickListener = contentClickListener;
    }

    @Override
    public int getItemCount()
    {
        // A null category list shows an empty screen instead of throwing.
        return categories == null
                ? 0
                : categories.size();
    }

    /**
     * Recycler view ın içinde auto scroll yapılabilmesi ve banner leri tutabilmesi için.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.landing_linear_layout)
        LinearLayout landingLinearLayout;

        @BindView(R.id.title_relative_layout)
        RelativeLayout titleRelativeLayout;

        @BindView(R.id.divider_view)
        View dividerView;

        @BindView(R.id.divider_bottom_view)
        View dividerBottomView;

        @BindView(R.id.recycler_view_landing_item)
        RecyclerView recyclerView;

        @BindView(R.id.circle_indicator)
        RecyclerViewIndicator indicator;

        @BindView(R.id.text_view_landing_name)
        VodafoneTVTextView textViewName;

        @BindView(R.id.text_view_landing_all)
        VodafoneTVTextView textViewAll;

        @BindView(R.id.image_view_landing_right_arrow_image)
        AppCompatImageView rightArrowImageView;

        /**
         * Set in onCreateViewHolder; used to convert the live TV height to pixels and to build the
         * landscape banner adapter.
         */
        public Activity activity;

        /**
         * The same list reference is handed to the inner adapter, and the scroll task locks and
         * reads it.
         */
        private List<LandingContentInfo>    contents;
        private LandingContentCategoryInfo.ContentType contentType;

        /**
         * Each inner adapter is created at most once by updateAdapter and refreshed on later
         * binds, apart from the landscape branch.
         */
        private LandingItemAdapter itemAdapter;
        private LandingTVItemAdapter tvItemAdapter;
        private LandingBannerItemAdapter bannerItemAdapter;
        private LandingLandscapeBannerItemAdapter landscapeBannerItemAdapter;

        /**
         * The row index in the outer list, passed to the inner adapter so item clicks can report
         * which row they came from.
         */
        private int position;

        private int scrollIndex = 0;
        /**
         * Created while the holder is built in onCreateViewHolder on the UI thread, so posted
         * tasks run there, where RecyclerView may be touched.
         */
        private Handler handler = new Handler();
        /**
         * Non-null only while a banner auto-scroll is scheduled; the attach listener uses this to
         * avoid starting a second timer.
         */
        private Timer autoScrollTimer;

        private Runnable autoScrollTask = new Runnable()
        {
            @Override
            public void run()
            {
                // Locks the list set in bind(). startAutoScroll is only reached after bind has
                // assigned contents, but a null list there throws NullPointerException.
                synchronized(contents)
                {
                    scrollToNextItem();
                }
            }
        };

        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
            setupRecyclerView();
            // Ties auto-scroll to window attachment: detaching always stops it, and reattaching
            // restarts it only for banner rows not already running.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
            {
                @Override
                public void onViewAttachedToWindow(View v)
                {
                    if(contentType == LandingContentCategoryInfo.ContentType.BANNER && autoScrollTimer == null)
                    {
                        startAutoScroll();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v)
                {
                    stopAutoScroll();
                }
            });
        }

        /**
         * Cancelling the timer stops future ticks, and removeCallbacks drops a tick already posted
         * but not yet run. It can be called repeatedly.
         */
        private void stopAutoScroll()
        {
            if(autoScrollTimer != null)
            {
                autoScrollTimer.cancel();
                autoScrollTimer = null;
            }
            handler.removeCallbacks(autoScrollTask);
        }

        /**
         * Recycler view config ayarları yapılıyor.
         */
        private void setupRecyclerView()
        {
            recyclerView.setHasFixedSize(true);
            // A horizontal grid with a span of 1 lays out a single row; GridLayoutManager is a
            // LinearLayoutManager, which the cast in scrollToNextItem depends on.
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
            // Keeps up to 20 off-screen item views so scrolling back shows them without rebinding.
            recyclerView.setItemViewCacheSize(20);
        }

        /**
         * Sonraki item a scroll ediliyor.
         */
        private void scrollToNextItem()
        {
            if(recyclerView != null)
            {
                if(landscapeBannerItemAdapter != null)
                {
	                // The step is 2 with a landscape banner adapter and 1 otherwise. For example,
	                // findFirstVisibleItemPosition() returning 4 gives index 6 or 5.
	                scrollIndex = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() + 2;
	            }
	            else
	            {
	        	    scrollIndex = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() + 1;
	            }

                // Wraps only on exact equality with the list size; with 5 items and the first
                // visible at 4, the index becomes 5 and resets to 0.
                if(scrollIndex == contents.size())
                {
                    scrollIndex = 0;
                }

                // Animates the move instead of jumping, so each tick shows a slide.
                recyclerView.smoothScrollToPosition(scrollIndex);
            }
        }

        /**
         * Adapter yeni ise tekrar render edilmediği için adapter oluşturuluyor yeni ise yenileniyor.
         */
        private void updateAdapter()
        {
            // Branches are tested in order: a missing adapter for the type is created, and
            // otherwise the existing one for the same type is told its data changed.
            if(bannerItemAdapter == null && contentType == LandingContentCategoryInfo.ContentType.BANNER)
            {
                // Overrides the snap target so a fling moves exactly one item from the snapped
                // view, in the direction of the velocity sign; with the snap view at 2, velocityX
                // of -300 gives 1 and +300 gives 3, and zero velocity counts as forward.
                LinearSnapHelper snapHelper = new LinearSnapHelper()
                {
                    @Override
                    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY)
                    {
                        View snapView = findSnapView(layoutManager);
                        if(snapView == null)
                        {
                            return RecyclerView.NO_POSITION;
                        }

                        int position = layoutManager.getPosition(snapView);
                        int targetPosition = RecyclerView.NO_POSITION;

                        if(layoutManager.canScrollHorizontally())
                        {
                            targetPosition = velocityX < 0
                                             ? position - 1
                                             : position + 1;
                        }

                        // If both directions can scroll, this vertical result overwrites the horizontal
                        // one.
                        if(layoutManager.canScrollVertically())
                        {
                            targetPosition = velocityY < 0
                                             ? position - 1
                                             : position + 1;
                        }

                        // Clamped to the range 0 to getItemCount() - 1. For example, position 0 flung back
                        // gives -1 and becomes 0, and with 5 items a forward fling from 4 gives 5
                        // and becomes 4. NO_POSITION (-1) also becomes 0 here.
                        return Math.min(layoutManager.getItemCount() - 1, Math.max(targetPosition, 0));
                    }
                };
                snapHelper.attachToRecyclerView(recyclerView);
                // The adapter receives this holder's contents list, the same object the scroll
                // task locks.
                bannerItemAdapter = new LandingBannerItemAdapter(contents);
                recyclerView.setAdapter(bannerItemAdapter);
            }
            else if(bannerItemAdapter == null && contentType == LandingContentCategoryInfo.ContentType.BANNER_LANDSCAPE)
            {
                landscapeBannerItemAdapter = new LandingLandscapeBannerItemAdapter(contents, activity);
                recyclerView.setAdapter(landscapeBannerItemAdapter);
            }
            else if(tvItemAdapter == null && contentType == LandingContentCategoryInfo.ContentType.LIVE_TV)
            {
                tvItemAdapter = new LandingTVItemAdapter(contents);
                recyclerView.setAdapter(tvItemAdapter);
            }
            else if(contentType == LandingContentCategoryInfo.ContentType.LIVE_TV)
            {
                tvItemAdapter.notifyDataSetChanged();
            }
            else if(contentType == LandingContentCategoryInfo.ContentType.BANNER)
            {
                bannerItemAdapter.notifyDataSetChanged();
            }
            else if(itemAdapter == null)
            {
                itemAdapter = new LandingItemAdapter(contents, contentType);
                recyclerView.setAdapter(itemAdapter);
            }
            else
            {
                itemAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Banner için belli aralıklarla auto scroll başlatılıyor.
         */
        private void startAutoScroll()
        {
            // Stopping first ensures each holder has at most one live timer, even when bind runs
            // again.
            stopAutoScroll();
            autoScrollTimer = new Timer();
            // Timer callbacks run on the timer's own thread, so the task only posts to the
            // main-thread handler. With bannerChangeSecond of 5, the first tick comes after 5000
            // ms and then every 5000 ms; a value of 0 or less makes schedule throw
            // IllegalArgumentException, since the period must be positive.
            autoScrollTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    handler.post(autoScrollTask);
                }
            }, 0 + (AppSession.getInstance().getAppParameters().bannerChangeSecond * 1000), AppSession.getInstance().getAppParameters().bannerChangeSecond * 1000); // İlk delay başlama için, ikinci delay belli aralıklarla auto scroll başlaması için
        }

        /**
         * The three fields are stored first because updateAdapter, bindClickListener and the
         * scroll task all read them.
         */
        public void bind(int position, List<LandingContentInfo> contents, LandingContentCategoryInfo.ContentType contentType)
        {
            this.position = position;
            this.contents = contents;
            this.contentType = contentType;

            if(contentType == LandingContentCategoryInfo.ContentType.BANNER)
            {
                titleRelativeLayout.setVisibility(View.GONE);
                textViewName.setVisibility(View.GONE);
                textViewAll.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                dividerBottomView.setVisibility(View.GONE);
                indicator.setVisibility(View.VISIBLE);
                // Banner rows drop the row padding and the list margins so the banner spans the
                // full width.
                landingLinearLayout.setPadding(0, 0, 0, 0);
	            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                marginLayoutParams.setMargins(0,0,0,0);
                recyclerView.setLayoutParams(marginLayoutParams);
                // Scheduling before the adapter exists works because the first tick only comes
                // after a full interval.
                startAutoScroll();
                updateAdapter();
				// The indicator is attached after updateAdapter, so the RecyclerView already has
				// its banner adapter when the item count is refreshed.
				indicator.setRecyclerView(recyclerView);
                indicator.forceUpdateItemCount();
            }
            else if(contentType == LandingContentCategoryInfo.ContentType.BANNER_LANDSCAPE)
            {
		        titleRelativeLayout.setVisibility(View.GONE);
		        textViewName.setVisibility(View.GONE);
		        textViewAll.setVisibility(View.GONE);
		        dividerView.setVisibility(View.GONE);
		        dividerBottomView.setVisibility(View.GONE);
		        indicator.setVisibility(View.GONE);
		        updateAdapter();
		        indicator.setRecyclerView(recyclerView);
		        indicator.forceUpdateItemCount();
	        }
	        else if(contentType == LandingContentCategoryInfo.ContentType.LIVE_TV)
            {
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                // The live TV list height is fixed at 140 dp, converted to pixels for the
                // activity's display.
                layoutParams.height = ViewUtils.dpToPx(activity, 140);
                recyclerView.setLayoutParams(layoutParams);
                dividerBottomView.setVisibility(View.GONE);
                updateAdapter();
            }
            else
            {
                dividerBottomView.setVisibility(View.GONE);
                updateAdapter();
            }
        }

        /**
         * Depends on bind having run for the same content type, since it calls the adapter that
         * bind created for that type.
         */
        public void bindClickListener(ContentClickListener<LandingContentInfo> contentClickListener)
        {
            if(contentType == LandingContentCategoryInfo.ContentType.BANNER)
            {
                bannerItemAdapter.setClickListener(position, contentClickListener);
            }
            else if(contentType == LandingContentCategoryInfo.ContentType.BANNER_LANDSCAPE)
            {
                landscapeBannerItemAdapter.setClickListener(position, contentClickListener);
            }
            else if(contentType == LandingContentCategoryInfo.ContentType.LIVE_TV)
            {
                tvItemAdapter.configure(position, contentClickListener, contentType);
            }
            else
            {
                itemAdapter.configure(position, contentClickListener, contentType);
            }
        }
    }
}
