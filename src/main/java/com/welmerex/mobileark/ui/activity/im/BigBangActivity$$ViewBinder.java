/*
 * Binds the views of BigBangActivity's layout to its fields and attaches click handlers to four of
 * them, then returns an object that undoes this. bind looks up each required view by id and casts
 * it into the target's field. Each clickable view is also kept in the InnerUnbinder, so that
 * unbind can detach its listener before it clears the target's fields. An unbinder can be used
 * only once; its target reference is dropped afterwards.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmerex.mplus.R;

public class BigBangActivity$$ViewBinder<T extends BigBangActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so that each clickable view can be recorded in it as soon as
    // that view is bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is missing from the source, so every field set below is
    // non-null after bind returns; the quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.tag_flow_layout, "field 'mTagFlowLayout'");
    target.mTagFlowLayout = finder.castView(view, R.id.tag_flow_layout, "field 'mTagFlowLayout'");
    view = finder.findRequiredView(source, R.id.copy_text_view, "field 'mCopyTextView' and method 'onMCopyTextViewClicked'");
    target.mCopyTextView = finder.castView(view, R.id.copy_text_view, "field 'mCopyTextView'");
    // Keeping the view here lets unbind reach it directly to clear its listener.
    unbinder.copyTextView = view;
    // Butterknife's debouncing listener drops a repeated click that arrives before the previous
    // one has been handled, so a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMCopyTextViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.local_search_text_view, "field 'mLocalSearchTextView' and method 'onMLocalSearchTextViewClicked'");
    target.mLocalSearchTextView = finder.castView(view, R.id.local_search_text_view, "field 'mLocalSearchTextView'");
    unbinder.localSearchTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMLocalSearchTextViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.baidu_search_text_view, "field 'mBaiduSearchTextView' and method 'onMBaiduSearchTextViewClicked'");
    target.mBaiduSearchTextView = finder.castView(view, R.id.baidu_search_text_view, "field 'mBaiduSearchTextView'");
    unbinder.baiduSearchTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMBaiduSearchTextViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.close_image_view, "field 'mCloseImageView' and method 'onMCloseImageViewClicked'");
    target.mCloseImageView = finder.castView(view, R.id.close_image_view, "field 'mCloseImageView'");
    unbinder.closeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMCloseImageViewClicked();
      }
    });
    return unbinder;
  }

  /**
   * This method is protected so that a subclass binder can supply its own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends BigBangActivity> implements Unbinder {
    private T target;

    View copyTextView;

    View localSearchTextView;

    View baiduSearchTextView;

    View closeImageView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target already null and throws instead of clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * This overload is reached only through unbind(), which has already checked that target is
     * non-null.
     */
    protected void unbind(T target) {
      target.mTagFlowLayout = null;

      // Setting the listener to null stops the view from keeping the closure, which holds the
      // activity.
      copyTextView.setOnClickListener(null);
      target.mCopyTextView = null;

      localSearchTextView.setOnClickListener(null);
      target.mLocalSearchTextView = null;

      baiduSearchTextView.setOnClickListener(null);
      target.mBaiduSearchTextView = null;

      closeImageView.setOnClickListener(null);
      target.mCloseImageView = null;
    }
  }
}
