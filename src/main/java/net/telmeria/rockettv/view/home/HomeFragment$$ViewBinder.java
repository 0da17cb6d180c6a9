/*
 * Sets HomeFragment's allFragmentsHolder from the required home_fragments_holder id in bind.
 * Binding fails if the view is missing or is not a LinearLayout. unbind clears the field.
 */
package net.telmeria.rockettv.view.home;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.allFragmentsHolder = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.home_fragments_holder, "field 'allFragmentsHolder'"), R.id.home_fragments_holder, "field 'allFragmentsHolder'");
  }

  @Override
  public void unbind(T target) {
    target.allFragmentsHolder = null;
  }
}
