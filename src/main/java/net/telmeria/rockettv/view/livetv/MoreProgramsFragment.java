/*
 * Shows a side drawer that slides horizontally between a closed and an open translation, listing
 * programs in a horizontal RecyclerView. initViews computes both offsets and builds the adapter,
 * so it must run before setCurrentProgram or openDrawer. setCurrentProgram refills the list for
 * the given program's title and marks that program as watching. Opening the drawer scrolls to the
 * current program. Choosing a previous or live program that has not expired notifies the host and
 * closes the drawer. The host context must implement MoreProgramsFragmentListener, which also
 * hears every open and close.
 */
package net.telmeria.rockettv.view.livetv;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.ProgramUtils;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.UiUtils;

/**
 * Drawer listing a channel's programs; notifies {@link MoreProgramsFragmentListener} when a program is selected
 */
public class MoreProgramsFragment extends BaseFragment
{
    public interface MoreProgramsFragmentListener
    {
        void onProgramSelected( Broadcast program );

        void onDrawerStateChanged();
    }

    /**
     * Set from the host context in onAttach and cleared in onDestroyView.
     */
    private MoreProgramsFragmentListener listener;

    @Bind(R.id.more_programs_recycler)
    RecyclerView moreProgramsRecyclerView;

    /**
     * The same list instance is handed to the adapter, and setCurrentProgram refills it in place.
     */
    private List<Broadcast> programs;
    private MoreProgramsAdapter adapter;
    private Broadcast currentProgram;
    private int closedTranslationX;
    private int openTranslationX;
    private boolean drawerOpen = false;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_more_programs;
    }

    @Override
    protected void initViews()
    {
        localizer = Localization.getInstance();
        // calculate translation offsets based on screen width
        int arrowWidth = getResources().getDimensionPixelSize(R.dimen.more_programs_drawer_arrow_width);
        int systemSpace = UiUtils.getNavigationBarSize(getContext()).x;
        Point screenSize = UiUtils.getRealDisplaySize(getContext());
        int screenWidth = (UiUtils.isTablet) ? screenSize.y : screenSize.x;
        // Example: a screen 1080 wide with a 48 px arrow gives 1032, so at the closed position
        // only the last 48 px, plus the subtracted system space, stay on screen.
        closedTranslationX = screenWidth - arrowWidth;
        if (!localizer.isArabic()) {
            closedTranslationX = closedTranslationX - systemSpace;
        }

        // With a 48 px arrow the drawer opens at -48, so its 1128 px width spans -48 to 1080 and
        // fills the screen.
        openTranslationX = -arrowWidth;

        // In right-to-left layouts the signs flip, giving -1032 closed and 48 open in the example
        // above, and no system space is subtracted.
        if( localizer.isArabic() )
        {
            // mirror the translation offsets for right-to-left layout
            closedTranslationX = -closedTranslationX;
            openTranslationX = -openTranslationX;
        }

        // The width exceeds the screen by one arrow width, so the open position can push the arrow
        // strip off the edge.
        rootView.getLayoutParams().width = screenWidth + arrowWidth;
        rootView.setTranslationX( closedTranslationX );

        LinearLayoutManager mgr = new LinearLayoutManager( getContext() );
        mgr.setOrientation( LinearLayoutManager.HORIZONTAL );
        moreProgramsRecyclerView.setLayoutManager( mgr );
        moreProgramsRecyclerView.setHasFixedSize(true);

        programs = new ArrayList<>();
        adapter = new MoreProgramsAdapter( programs );
        adapter.setSelectionListener(new SelectableRecyclerAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, SelectableRecyclerAdapter.ItemHolder holder) {
                Broadcast broadcast = (Broadcast) adapter.getItem(position);
                // Future programs do nothing when tapped. Expired ones only show a dialog, and the
                // drawer stays as it is.
                if (Broadcast.Status.FUTURE != broadcast.getStatus() ) {
                    if (ProgramUtils.isExpired(broadcast)) {
                        Localization localizer = Localization.getInstance();
                        UiUtils.showSimpleDialog(localizer.getString(R.string.content_not_available_dialog_title),
                                localizer.getString(R.string.content_not_available_dialog_message),
                                localizer.getString(R.string.content_not_available_dialog_dismiss),
                                getActivity());
                    } else {
                        listener.onProgramSelected(broadcast);
                        closeDrawer();
                    }
                }
            }
        });
        moreProgramsRecyclerView.setAdapter( adapter );

        // Cleared here so the watching mark and the scroll target come only from a later
        // setCurrentProgram call.
        currentProgram = null;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            listener = (MoreProgramsFragmentListener)context;
        }
        catch ( ClassCastException e )
        {
            // Rethrown with a message naming the host context that lacks the listener.
            throw new ClassCastException( context.toString() + " must implement MoreProgramsFragmentListener" );
        }
    }

    @Override
    public void onDestroyView()
    {
        localizer = null;
        listener = null;
        programs = null;

        super.onDestroyView();
    }

    @OnClick(R.id.mobile_live_tv_more_programs_button)
    public void onMoreProgramsArrowClicked()
    {
        openDrawer();
    }

    @OnClick(R.id.close_button)
    public void onCloseClicked()
    {
        closeDrawer();
    }

    public void openDrawer()
    {
        // drawerOpen and the listener change as soon as the animation starts, so isDrawerOpen
        // reports the new state while the drawer is still sliding.
        rootView.animate().translationX(openTranslationX).setInterpolator(new AccelerateInterpolator(2)).start();
        drawerOpen = true;
        listener.onDrawerStateChanged();
        scrollToCurrentProgram();
    }

    public void closeDrawer()
    {
        rootView.animate().translationX(closedTranslationX).setInterpolator(new DecelerateInterpolator(2)).start();
        drawerOpen = false;
        listener.onDrawerStateChanged();
    }

    public void setCurrentProgram( final Broadcast aProgram )
    {
        try {
            // The call does nothing while the fragment is not visible, so a program passed during
            // that time is dropped until it is passed again.
            if (!isVisible() || aProgram == null)
            {
                return;
            }

            // Set before loading, so currentProgram keeps the new program even when loading fails
            // and the list keeps its old contents.
            currentProgram = aProgram;

            // The copy means the clear on the next line acts on the fragment's own list, never on
            // a list held by the cache.
            final List<Broadcast> loaded = new ArrayList<>(loadPrograms());
            programs.clear();
            programs.addAll(loaded);
            if (adapter != null) {
                // The watching id is set after the items and before the notify, so the single
                // refresh shows both.
                adapter.replaceItems(programs);
                adapter.setWatchingId(aProgram.getId());
                adapter.notifyDataSetChanged();
            }
        } catch( Exception exception ){
            exception.printStackTrace();
        }
    }

    /**
     * Programs around the current one are looked up by title first. If none are found, it falls
     * back to the full schedule for that title. The result may be null, and then copying it
     * throws, which setCurrentProgram catches.
     */
    private List<Broadcast> loadPrograms()
    {

        List<Broadcast> result = ChannelCache.getInstance().getProgramsAround( currentProgram ).get( currentProgram.getTitle() );
        if ( AppUtils.isCollectionEmpty( result ) ) {
            result = ChannelCache.getInstance().getScheduleMap().get( currentProgram.getTitle() );
        }

        return result;
    }

    public boolean isDrawerOpen()
    {
        return drawerOpen;
    }

    private void scrollToCurrentProgram()
    {
        final int index = findCurrentProgramIndex();
        ((LinearLayoutManager)moreProgramsRecyclerView.getLayoutManager()).scrollToPositionWithOffset(
                index, (int)(getContext().getResources().getDimensionPixelSize(R.dimen.more_programs_cell_width) * 1.5) );
    }

    private int findCurrentProgramIndex()
    {
        // The first program with a matching id wins. With no match, or an empty list, the result
        // stays 0 and the list scrolls to its start.
        int rv = 0;
        for( int i = 0; i < programs.size(); i++ )
        {
            final Broadcast p = programs.get(i);
            if ( p.getId().equals(currentProgram.getId()) )
            {
                rv = i;
                break;
            }
        }
        return rv;
    }
}
