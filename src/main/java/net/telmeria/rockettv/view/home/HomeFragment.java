/*
 * Builds the home screen by stacking one nested fragment per configured section. For each home
 * section, in UI config order, it checks visibility and asks HomeSectionFactory for a fragment. It
 * then creates a FrameLayout with the factory's id, appends it to allFragmentsHolder, and adds the
 * fragment into it through the child fragment manager.
 */
package net.telmeria.rockettv.view.home;

import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;

import java.lang.reflect.Field;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.model2.AccessLevel;
import net.telmeria.rockettv.model2.Program;
import net.telmeria.rockettv.view.base.BaseFragment;

public class HomeFragment extends BaseFragment {

    @Bind(R.id.home_fragments_holder)
    LinearLayout allFragmentsHolder;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {
        addSectionFragments();
    }

    private void addSectionFragments() {
        List<Program> homeSections = ConfigManager.getInstance().getUiConfig().getHomeSections();
        // Read once per build, so a login change while this view exists does not add or remove
        // sections.
        boolean loggedOut = SessionManager.getInstance().isLoggedOut();
        for (int i = 0; i < homeSections.size(); i++) {
            Program section = homeSections.get(i);
            // A section shows only when it is live, and a SECURE section also needs a logged-in
            // user. Example: a live SECURE section is skipped while logged out; a live non-secure
            // section always shows.
            if (section.getLive()
                    && (section.getAccess() != AccessLevel.SECURE || !loggedOut)) {
                BaseFragment sectionFragment = HomeSectionFactory.createSectionFragment(section);
                // don't add section if it can't be instantiated
                if (sectionFragment != null) {
                    // do the nested fragment transaction with a special container
                    FrameLayout container = createSectionContainer(section);
                    // The container is attached first, so the id passed to add matches a view
                    // inside this fragment's hierarchy.
                    allFragmentsHolder.addView(container);
                    // commitAllowingStateLoss lets the commit go through even after state has been
                    // saved, at the cost of that change not being restored.
                    getChildFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            .add(container.getId(), sectionFragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    private FrameLayout createSectionContainer(Program section) {
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Bottom margin only, which spaces consecutive sections apart.
        params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.home_fragment_padding));
        FrameLayout container = new FrameLayout(getContext());
        container.setLayoutParams(params);
        container.setId(HomeSectionFactory.getSectionViewId(section));
        return container;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child manager by reflection after detach. This
            // depends on the field keeping that exact name; a missing field becomes a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
