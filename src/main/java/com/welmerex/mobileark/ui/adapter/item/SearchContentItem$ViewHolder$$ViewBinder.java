/*
 * Fills a search-content row holder with six child views and returns an unbinder that later clears
 * them. bind finds each view by id, casts it to its field's type (including the nine-grid image
 * view) and stores it on the holder. The InnerUnbinder keeps that holder and nulls the same six
 * fields when unbound. The "field '...'" text names the field in the error raised when a view is
 * missing or has the wrong type.
 */
package com.welmerex.mobileark.ui.adapter.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmerex.mobileark.ui.widget.NineGridImageView;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mplus.R;

public class SearchContentItem$ViewHolder$$ViewBinder<T extends SearchContentItem.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder comes from createUnbinder, which a subclass may override to supply its own
    // type.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.search_image_view, "field 'searchImageView'");
    target.searchImageView = (ImageView) finder.castView(view, R.id.search_image_view, "field 'searchImageView'");
    view = (View) finder.findRequiredView(source, R.id.search_circle_view, "field 'searchCircleView'");
    target.searchCircleView = (RoundCornerTextView) finder.castView(view, R.id.search_circle_view, "field 'searchCircleView'");
    view = (View) finder.findRequiredView(source, R.id.search_circular_image_view, "field 'searchCircularImageView'");
    target.searchCircularImageView = (NineGridImageView) finder.castView(view, R.id.search_circular_image_view, "field 'searchCircularImageView'");
    view = (View) finder.findRequiredView(source, R.id.search_num, "field 'searchNum'");
    target.searchNum = (TextView) finder.castView(view, R.id.search_num, "field 'searchNum'");
    view = (View) finder.findRequiredView(source, R.id.search_name, "field 'searchName'");
    target.searchName = (TextView) finder.castView(view, R.id.search_name, "field 'searchName'");
    view = (View) finder.findRequiredView(source, R.id.search_department, "field 'searchDepartment'");
    target.searchDepartment = (TextView) finder.castView(view, R.id.search_department, "field 'searchDepartment'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Keeps the bound holder until unbind; a null target means the bindings were already cleared.
   */
  protected static class InnerUnbinder<T extends SearchContentItem.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding twice throws, so each unbinder is good for one unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Releasing the holder reference also arms the check above against repeat calls.
      target = null;
    }

    /**
     * Clears exactly the six fields bind assigned; both lists must change together.
     */
    protected void unbind(T target) {
      target.searchImageView = null;
      target.searchCircleView = null;
      target.searchCircularImageView = null;
      target.searchNum = null;
      target.searchName = null;
      target.searchDepartment = null;
    }
  }
}
