/*
 * Binds the group voice-call participant screen's fields to views found by id, casting each to its
 * field type. The OK text view also gets a debounced click listener that calls onViewClicked. bind
 * returns an InnerUnbinder that holds the target and the OK view; unbind clears all five fields
 * and that listener, and a second unbind throws.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmerex.mobileark.ui.widget.grid.PhotoGridGroupView;
import com.welmerex.mplus.R;

public class IMGroupAudioSelectActivity$$ViewBinder<T extends IMGroupAudioSelectActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so the OK view can be stored on it as soon as it
    // is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.group_photo_group_view, "field 'mPhotoGridGroupView'");
    target.mPhotoGridGroupView = (PhotoGridGroupView) finder.castView(view, R.id.group_photo_group_view, "field 'mPhotoGridGroupView'");
    view = finder.findRequiredView(source, R.id.participant_list_view, "field 'mParticipantListView'");
    target.mParticipantListView = (ListView) finder.castView(view, R.id.participant_list_view, "field 'mParticipantListView'");
    // The description names both the field and the click method because this one view backs both
    // bindings.
    view = finder.findRequiredView(source, R.id.ok_text_view, "field 'mOkTextView' and method 'onViewClicked'");
    target.mOkTextView = (TextView) finder.castView(view, R.id.ok_text_view, "field 'mOkTextView'");
    // The raw view is kept on the unbinder so unbind can detach the listener without relying on
    // the target field it is about to null.
    unbinder.okTextView = view;
    // The debouncing listener drops rapid repeat taps, so one burst of taps runs onViewClicked
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.search_groupchat_select_dele, "field 'mSearchGroupchatSelectDele'");
    target.mSearchGroupchatSelectDele = (TextView) finder.castView(view, R.id.search_groupchat_select_dele, "field 'mSearchGroupchatSelectDele'");
    view = finder.findRequiredView(source, R.id.search_groupchat_select_input, "field 'mSearchGroupchatSelectInput'");
    target.mSearchGroupchatSelectInput = (EditText) finder.castView(view, R.id.search_groupchat_select_input, "field 'mSearchGroupchatSelectInput'");
    return unbinder;
  }

  /**
   * Protected factory, so a subclass binder can return its own InnerUnbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends IMGroupAudioSelectActivity> implements Unbinder {
    private T target;

    View okTextView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Target is nulled after the first unbind, so this check makes a second call fail.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mPhotoGridGroupView = null;
      target.mParticipantListView = null;
      // The listener is removed through the stored view, so the detached view no longer calls back
      // into the activity.
      okTextView.setOnClickListener(null);
      target.mOkTextView = null;
      target.mSearchGroupchatSelectDele = null;
      target.mSearchGroupchatSelectInput = null;
    }
  }
}
