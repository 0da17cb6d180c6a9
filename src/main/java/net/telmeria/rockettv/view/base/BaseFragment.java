/*
 * Gives every fragment one fixed creation path. onCreateView inflates the subclass's layout
 * without attaching it, binds its annotated views with ButterKnife, runs initViews, and returns
 * the root. onDestroyView unbinds the views before the view is torn down. rootView is first set in
 * onCreateView, so findView works from initViews onward, and all text comes from the one shared
 * Localization instance.
 */
package net.telmeria.rockettv.view.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import net.telmeria.rockettv.util.Localization;

/**
 * Base for app fragments: inflates and binds the layout, then runs the subclass's view setup.
 * Mirrors BaseActivity's text helpers.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    /**
     * Every fragment shares the single instance from getInstance.
     */
    protected Localization localizer = Localization.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give it two parents.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Views are bound before initViews, so subclasses can use bound fields inside it.
        ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding comes before super, so the bound view references are released while the
        // fragment itself may live on.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Called by the host activity on Back; true means the fragment handled it.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected View findView(int id) {
        // Before the first onCreateView, rootView is null, so this throws NullPointerException.
        return rootView.findViewById(id);
    }

    protected String translate(String key) {
        return localizer.translate(key);
    }

    protected String translateRes(int key) {
        return localizer.getString(key);
    }
}
