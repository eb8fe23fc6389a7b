/*
 * Binds a SearchMoreItem.ViewHolder to its row layout with Butter Knife. bind finds the image and
 * name views by id, casts them and assigns them to the holder fields. It returns an unbinder that
 * later sets those same fields to null.
 */
package com.welmerex.mobileark.ui.adapter.item;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmerex.mobileark.ui.widget.RoundCornerImageView;
import com.welmerex.mplus.R;

public class SearchMoreItem$ViewHolder$$ViewBinder<T extends SearchMoreItem.ViewHolder>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if source has no view with this id, so a layout without it fails at
    // bind time instead of leaving the field null.
    view = (View) finder.findRequiredView(source, R.id.search_image_view, "field 'searchImageView'");
    target.searchImageView = (RoundCornerImageView) finder.castView(view, R.id.search_image_view, "field 'searchImageView'");
    view = (View) finder.findRequiredView(source, R.id.search_name, "field 'searchName'");
    target.searchName = (TextView) finder.castView(view, R.id.search_name, "field 'searchName'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SearchMoreItem.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call finds target already null and throws, so each unbinder can be used
      // only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.searchImageView = null;
      target.searchName = null;
    }
  }
}
