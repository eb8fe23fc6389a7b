/*
 * Fills a search-contact row holder with its seven child views and returns an unbinder that later
 * clears them. bind looks up each view by id, casts it to the field's declared type and stores it
 * on the holder. The returned InnerUnbinder keeps a reference to that same holder and nulls
 * exactly the fields bind set. The "field '...'" text passed with each lookup names the field in
 * the error raised when a view is missing or has the wrong type.
 */
package com.welmerex.mobileark.ui.adapter.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mplus.R;

public class SearchContactItem$ViewHolder$$ViewBinder<T extends SearchContactItem.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made through the overridable createUnbinder hook, so a subclass can return
    // its own unbinder type.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.search_circle_view, "field 'searchCircleView'");
    target.searchCircleView = (RoundCornerTextView) finder.castView(view, R.id.search_circle_view, "field 'searchCircleView'");
    view = (View) finder.findRequiredView(source, R.id.search_image_view, "field 'searchImageView'");
    target.searchImageView = (ImageView) finder.castView(view, R.id.search_image_view, "field 'searchImageView'");
    view = (View) finder.findRequiredView(source, R.id.search_name, "field 'searchName'");
    target.searchName = (TextView) finder.castView(view, R.id.search_name, "field 'searchName'");
    view = (View) finder.findRequiredView(source, R.id.search_department, "field 'searchDepartment'");
    target.searchDepartment = (TextView) finder.castView(view, R.id.search_department, "field 'searchDepartment'");
    view = (View) finder.findRequiredView(source, R.id.search_time, "field 'searchTime'");
    target.searchTime = (TextView) finder.castView(view, R.id.search_time, "field 'searchTime'");
    view = (View) finder.findRequiredView(source, R.id.search_content, "field 'searchContent'");
    target.searchContent = (TextView) finder.castView(view, R.id.search_content, "field 'searchContent'");
    view = (View) finder.findRequiredView(source, R.id.search_file_size, "field 'searchFileSize'");
    target.searchFileSize = (TextView) finder.castView(view, R.id.search_file_size, "field 'searchFileSize'");
    // The returned unbinder keeps a reference to the holder until unbind is called on it.
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound holder until it is unbound; a null target marks the bindings as already
   * cleared.
   */
  protected static class InnerUnbinder<T extends SearchContactItem.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind on the same unbinder throws, so each unbinder can be unbound only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference lets the holder be released and makes any repeat call fail at the
      // check above.
      target = null;
    }

    /**
     * Clears the same seven fields that bind assigned, so a field added to bind needs a matching
     * line here.
     */
    protected void unbind(T target) {
      target.searchCircleView = null;
      target.searchImageView = null;
      target.searchName = null;
      target.searchDepartment = null;
      target.searchTime = null;
      target.searchContent = null;
      target.searchFileSize = null;
    }
  }
}
