/*
 * Copies the list view and the empty-text view, found by id in the given source, into a
 * ClassifyActivity's fields. It then returns an unbinder that keeps the activity and later sets
 * both fields back to null.
 */
package com.welmerex.mobileark.ui.activity.im.remind;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmerex.mplus.R;

public class ClassifyActivity$$ViewBinder<T extends ClassifyActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the id is missing, so castView
    // only ever receives a found view.
    view = finder.findRequiredView(source, R.id.list_view_classify, "field 'mListViewClassify'");
    target.mListViewClassify = finder.castView(view, R.id.list_view_classify, "field 'mListViewClassify'");
    view = finder.findRequiredView(source, R.id.text_view_empty, "field 'mTextViewEmpty'");
    target.mTextViewEmpty = finder.castView(view, R.id.text_view_empty, "field 'mTextViewEmpty'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ClassifyActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is cleared after the first unbind, so a second call throws instead of nulling
      // the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mListViewClassify = null;
      target.mTextViewEmpty = null;
    }
  }
}
