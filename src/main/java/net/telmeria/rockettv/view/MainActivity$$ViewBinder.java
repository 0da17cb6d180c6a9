/*
 * Binds MainActivity's toolbar and navigation drawer fields to views found in the source, and
 * clears both fields on unbind. findRequiredView throws if either id is absent, so bind must run
 * before MainActivity reads these fields.
 */
package net.telmeria.rockettv.view;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'navigationDrawer'");
    target.navigationDrawer = finder.castView(view, R.id.drawer_layout, "field 'navigationDrawer'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.navigationDrawer = null;
  }
}
