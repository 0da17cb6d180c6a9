/*
 * Binds a list of Shelf items into person cells, each with a localized title, an optional role
 * subtitle and a portrait 1.3 times as tall as it is wide. The adapter supplies the layout and
 * holders to its base class and passes binding on to the static bindCrewCell, which works from a
 * holder and a Shelf alone. CrewViewHolder fixes the cell size once at creation, and bindCrewCell
 * sizes and loads the image on each bind.
 */
package net.telmeria.rockettv.view.vod;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model.Shelf;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;

/**
 * Adapter used by the Crew related views.
 */
public class CrewAdapter extends SelectableRecyclerAdapter {
    private boolean compactMode;
    /**
     * Set to 2 only when compactMode is true; otherwise it stays 0, and bindCrewCell does not use
     * it.
     */
    private int spanCount;

    public CrewAdapter(List<Shelf> data, boolean compactMode) {
        super(data);

        this.compactMode = compactMode;

        if (compactMode) {
            spanCount = 2;
        }
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.crew_cell;
    }


    @Override
    public ItemHolder createViewHolder(View view) {
        return createHolder(view);
    }

    @Override
    protected void bindItem(ItemHolder holder, int position) {
        bindItemAt((CrewViewHolder) holder, position);
    }


    public void bindItemAt(CrewViewHolder holder, int position) {
        bindCrewCell(holder, (Shelf) getItem(position),
                compactMode, spanCount);

    }


    public CrewViewHolder createHolder(View view) {
        // Holders are always built with compactMode false here, so each cell gets the fixed
        // movie-cell width whatever the adapter's own compactMode.
        return new CrewViewHolder(view, false);
    }


    // Public methods
    public static void bindCrewCell(CrewViewHolder holder, Shelf crew,
                                    boolean compactMode, int spanCount) {

        holder.titleView.setText(Localization.getInstance().localize(crew.getHeading()));
        // A null or empty link hides the subtitle; otherwise the view is set back to VISIBLE,
        // because a recycled holder may have been hidden.
        if (TextUtils.isEmpty(crew.getLink())) {
            holder.subtitleView.setVisibility(View.GONE);

        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(UiUtils.getCastRoleLabel(crew.getLink()));
        }

        // Compact mode asks UiUtils for a width based on the span count; otherwise the holder's
        // layout width is used. For example, a width of 200 px gives an image 260 px tall.
        int imageWidth = (compactMode ? UiUtils.computeItemWidth(holder, spanCount)
                : holder.itemView.getLayoutParams().width);
        holder.imageView.getLayoutParams().height = (int) (1.3f * imageWidth);

        if (crew.getImage() != null) {
            ImageLoader.builder().withItem(crew.getImage())
                    .into(holder.imageView)
                    .withResizeWidth(imageWidth).load();

        } else {
            // Clearing the drawable keeps a recycled cell from showing the previous person's
            // image; the placeholder background set in the holder shows instead.
            holder.imageView.setImageDrawable(null);
        }
    }


    // Inner classes
    public static class CrewViewHolder extends ItemHolder {
        ImageView imageView;
        TextView titleView;
        TextView subtitleView;

        public CrewViewHolder(View itemView, boolean compactMode) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.crew_cell_image);
            titleView = (TextView) itemView.findViewById(R.id.crew_cell_title);
            subtitleView = (TextView) itemView.findViewById(R.id.crew_cell_subtitle);
            imageView.setBackgroundResource(R.drawable.placeholder_person);

            // Compact cells fill the column width, wrap their height and get cell_margin on all
            // four sides; the cast requires the parent to supply margin layout params.
            if (compactMode) {
                itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                int margin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.cell_margin);
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(margin, margin, margin, margin);

            } else {
                // Non-compact cells take the movie-cell width and the full height, and the image
                // is sized to that width and 1.3 times it in height, the same ratio bindCrewCell
                // uses.
                itemView.getLayoutParams().width = itemView.getContext().getResources().getDimensionPixelSize(
                        R.dimen.movie_cell_image_width);
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = itemView.getLayoutParams().width;
                layoutParams.height = (int) (layoutParams.width * 1.3f);
                imageView.setLayoutParams(layoutParams);
            }
        }

    }

}
