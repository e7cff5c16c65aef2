/*
 * Lists program guide entries in a RecyclerView, each row showing a poster loaded from a URL, a
 * start time reduced to hours and minutes, a title, and either a play or an arrow icon depending
 * on when the program began. Rows for entries without a program id are blanked and made invisible
 * but keep their slot in the list. Clicks go to the listener set by setOnItemClickListener,
 * together with the entry at the clicked position.
 */
package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.DateUtils2;
import tr.ixvoza.app.c.ViewUtils;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.EpgInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;

public class ProgramFlowAdapter extends RecyclerView.Adapter<ProgramFlowAdapter.ViewHolder> {

    private List<EpgInfo> programs;
    private ItemSelectListener<EpgInfo> onItemClickListener;


    public ProgramFlowAdapter(List<EpgInfo> programs) {
        // The constructor keeps the given list itself, while setPrograms stores a copy; a null
        // list counts as zero rows in getItemCount.
        this.programs = programs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_program_flow, viewGroup, false);
        return new ViewHolder(v);
    }

    public void setPrograms(List<EpgInfo> programs) {
        this.programs = new ArrayList<>(programs);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemSelectListener<EpgInfo> itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        if (programs == null) return 0;
        return programs.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Entries with a null program id take the else branch, which clears every field so the row
        // shows nothing and stays invisible.
        final EpgInfo program = programs.get(position);

        if(program.getProgramId()!= null) {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = ImageLoader.forContext(viewHolder.imageViewPoster.getContext());
            imageLoader.setUrl(program.getThumbnail());
            imageLoader.load(viewHolder.imageViewPoster);
            try {
                // A start date in yyyy-MM-dd HH:mm form is cut to its HH:mm part; any failure
                // leaves the time empty and is reported instead of stopping the bind.
                viewHolder.textViewTime.setText(DateUtils2.reformatDate(program.getStartDate(), "yyyy-MM-dd HH:mm", "HH:mm"));
            } catch (Exception e) {
                viewHolder.textViewTime.setText("");
                CrashHandler.reportException(e);
            }
            viewHolder.textViewTitle.setText(program.getTitle());
            viewHolder.viewDivider.setVisibility(View.VISIBLE);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = viewHolder.getAdapterPosition();
                    // The position is read at click time and checked, because a row being removed
                    // reports NO_POSITION, which would index outside the list.
                    if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemSelect(viewHolder.itemView, adapterPosition, programs.get(adapterPosition));
                    }
                }
            });

            // Both icons are hidden first, so if either date fails to parse the row shows neither.
            viewHolder.imageViewArrow.setVisibility(View.GONE);
            viewHolder.imageViewPlay.setVisibility(View.GONE);

            try {
                Date startCurrentDate = DateUtils2.parseDate(program.getStartDate(),"yyyy-MM-dd HH:mm");
                // The result is unused, but an unparsable end date still aborts the check
                DateUtils2.parseDate(program.getEndDate(),"yyyy-MM-dd HH:mm");
                Date currentDate = new Date();
                // Programs that started within the last 24 hours are playable
                if( (( currentDate.getTime()- startCurrentDate.getTime())) <= (1000*60*60*24) && ( currentDate.getTime()- startCurrentDate.getTime()) >= 0){
                    viewHolder.imageViewPlay.setVisibility(View.VISIBLE);

                }else{
                    viewHolder.imageViewArrow.setVisibility(View.VISIBLE);

                }



            } catch (ParseException e) {
                CrashHandler.reportException(e);
            }

        }else{
            viewHolder.imageViewPoster.setImageResource(0);
            viewHolder.textViewTime.setText("");
            viewHolder.textViewTitle.setText("");
            viewHolder.viewDivider.setVisibility(View.INVISIBLE);
            viewHolder.itemView.setVisibility(View.INVISIBLE);

        }
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view_program_flow_poster)
        AppCompatImageView imageViewPoster;

        @BindView(R.id.text_view_program_flow_time)
        VodafoneTVTextView textViewTime;

        @BindView(R.id.text_view_program_flow_title)
        VodafoneTVTextView textViewTitle;

        @BindView(R.id.view_program_flow_divider)
        View viewDivider;

        @BindView(R.id.image_view_program_flow_right_play_image)
        AppCompatImageView imageViewPlay;

        @BindView(R.id.image_view_program_flow_right_arrow_image)
        AppCompatImageView imageViewArrow;

        public ViewHolder(View v) {
            super(v);

            ButterKnife.bind(this, v);
            // The default font is applied to the title once, when the holder is created, not on
            // each bind.
            ViewUtils.applyDefaultFont(textViewTitle);
        }
    }
}
