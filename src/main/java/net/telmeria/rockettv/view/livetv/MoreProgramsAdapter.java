/*
 * Binds Broadcast items into the cells of the more-programs list, each showing a name, a start and
 * end time, a status line, a poster and a watchlist button. A live program gets a green header and
 * a live indicator. A non-live program whose id matches the id given to setWatchingId gets a blue
 * header and a watching label instead. Holders come from createViewHolder and are filled by
 * bindItem through bindCell, and a status change on any watchlist button rebinds every cell.
 */
package net.telmeria.rockettv.view.livetv;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.model.ContentItem;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.TimeFormatter;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.watchlist.WatchlistButton;

public class MoreProgramsAdapter extends SelectableRecyclerAdapter {
    private Localization localizer = Localization.getInstance();
    /**
     * The locale is read once, when the adapter is built, so a later locale change does not alter
     * the time text of this adapter.
     */
    private TimeFormatter timeFormatter = new TimeFormatter( "h:mma", Localization.getCurrentLocale() );
    /**
     * Null means no cell is marked as watching; it is read on every bind, so it only shows once
     * the cells are rebound.
     */
    private String watchingId;

    public MoreProgramsAdapter( List<?> anItems ) {
        super( anItems );
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.more_programs_cell;
    }

    /**
     * Each view is set on every call because holders are recycled, and values from the item they
     * showed before would otherwise remain. Every item must be a Broadcast or the cast throws.
     */
    protected void bindCell( MoreProgramsViewHolder aCell, int aPosition ) {
        final Broadcast broadcast = (Broadcast)getItem( aPosition );
        final boolean showing = broadcast.getStatus() == Broadcast.Status.LIVE;
        aCell.nameView.setText( localizer.localize( broadcast.getName() ) );
        aCell.liveIndicator.setVisibility(showing ? View.VISIBLE : View.GONE);
        aCell.headerView.setBackgroundColor( ContextCompat.getColor(aCell.headerView.getContext(), showing ? R.color.button_green_color_pressed : android.R.color.transparent) );
        // The media times go to Date as milliseconds since the epoch, and the two results are
        // joined as "/ start - end".
        final String start = timeFormatter.format( new Date(broadcast.getMediaStartTime()) );
        final String end = timeFormatter.format( new Date(broadcast.getMediaEndTime()) );
        aCell.timingView.setText(String.format("/ %s - %s", start, end));
        // A status other than these three leaves statusView's text as it was.
        switch( broadcast.getStatus() )
        {
            case PREVIOUS:
                aCell.statusView.setText(localizer.getString(R.string.livetv_more_programs_on_previous));
                break;
            case LIVE:
                aCell.statusView.setText(localizer.getString(R.string.livetv_more_programs_on_now));
                break;
            case FUTURE:
                aCell.statusView.setText( localizer.getString(R.string.livetv_more_programs_on_next) );
                break;
        }

        // This runs after the switch so it overwrites the status text and header colour. A live
        // program keeps its green header and on-now text even when its id equals watchingId.
        if( !showing && watchingId != null )
        {
            if( broadcast.getId().equals(watchingId))
            {
                aCell.headerView.setBackgroundColor(ContextCompat.getColor(aCell.headerView.getContext(), R.color.colorBlue));
                aCell.statusView.setText(localizer.getString(R.string.livetv_more_programs_watching));
            }
        }

        // load poster image
        if( broadcast.hasPoster() )
        {
            Picture p = broadcast.getPosterImage();
            // The width comes from the layout parameters rather than a measured width, so it is
            // known before the cell is laid out.
            int cellWidth = aCell.contentView.getLayoutParams().width;
            ImageLoader.builder().withItem( p ).into( aCell.imageView )
                    .withResizeWidth( cellWidth )
                    .load();
        }
        else
        {
            // Clearing the image keeps a recycled cell from showing the poster of the item it held
            // before.
            aCell.imageView.setImageDrawable( null );
        }

        // Only future programs hide the button. Previous and live ones are bound as linear content
        // by their URL.
        if( broadcast.getStatus() == Broadcast.Status.FUTURE ) {
            aCell.watchlistButton.setVisibility( View.GONE );
        } else {
            aCell.watchlistButton.setVisibility( View.VISIBLE );
            aCell.watchlistButton.setContent( ContentItem.DeliveryType.LINEAR, broadcast.getUrl() );
        }
    }

    @Override
    public ItemHolder createViewHolder(View v) {
        return newViewHolder( v );
    }

    public MoreProgramsViewHolder newViewHolder( View aView )
    {
        return new MoreProgramsViewHolder( aView );
    }

    @Override
    protected void bindItem(ItemHolder itemHolder, int position) {
        // The cast holds as long as holders come from createViewHolder.
        bindCell( (MoreProgramsViewHolder) itemHolder, position );
    }

    /**
     * Nothing is redrawn here; the caller must notify the adapter afterwards, as setCurrentProgram
     * does.
     */
    public void setWatchingId( final String aWatchingId )
    {
        watchingId = aWatchingId;
    }

    public class MoreProgramsViewHolder extends ItemHolder {
        View contentView;
        TextView nameView;
        TextView statusView;
        TextView timingView;
        LinearLayout headerView;
        ImageView liveIndicator;
        ImageView imageView;
        WatchlistButton watchlistButton;

        public MoreProgramsViewHolder( final View aItemView ) {
            super( aItemView );
            contentView = aItemView.findViewById( R.id.more_programs_cell_content );
            nameView = (TextView)aItemView.findViewById( R.id.more_programs_cell_name );
            statusView = (TextView)aItemView.findViewById( R.id.more_programs_cell_showing_status );
            timingView = (TextView)aItemView.findViewById( R.id.more_programs_cell_timing );
            headerView = (LinearLayout)aItemView.findViewById( R.id.more_programs_cell_header );
            liveIndicator = (ImageView) aItemView.findViewById( R.id.more_programs_cell_live_indicator );
            imageView = (ImageView)aItemView.findViewById( R.id.more_programs_cell_image );
            watchlistButton = (WatchlistButton) aItemView.findViewById( R.id.watchlist_button );
            // Any watchlist change refreshes the whole enclosing adapter, not only this cell.
            watchlistButton.setStatusListener( new WatchlistButton.WatchlistStatusListener() {
                @Override
                public void onStatusChanged( boolean aIsNewStatus ) {
                    notifyDataSetChanged();
                }
            } );
        }
    }
}
