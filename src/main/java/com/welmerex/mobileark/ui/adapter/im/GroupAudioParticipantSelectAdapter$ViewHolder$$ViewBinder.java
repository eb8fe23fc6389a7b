/*
 * Fills the five view fields of the participant row's ViewHolder by finding each id in the source
 * and casting it to the field's type. It returns an unbinder that later clears the same five
 * fields. findRequiredView fails when an id is absent, so every layout bound through this holder
 * must contain all five ids.
 */
package com.welmerex.mobileark.ui.adapter.im;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mplus.R;

public class GroupAudioParticipantSelectAdapter$ViewHolder$$ViewBinder<T extends GroupAudioParticipantSelectAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup and keeps the target so it can clear the fields
    // later.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.participant_item_layout, "field 'mParticipantItemLayout'");
    target.mParticipantItemLayout = finder.castView(view, R.id.participant_item_layout, "field 'mParticipantItemLayout'");
    view = finder.findRequiredView(source, R.id.photo_circle_view, "field 'mPhotoCircleView'");
    target.mPhotoCircleView = finder.castView(view, R.id.photo_circle_view, "field 'mPhotoCircleView'");
    view = finder.findRequiredView(source, R.id.photo_image_view, "field 'mPhotoImageView'");
    target.mPhotoImageView = finder.castView(view, R.id.photo_image_view, "field 'mPhotoImageView'");
    view = finder.findRequiredView(source, R.id.check_box, "field 'mCheckBox'");
    target.mCheckBox = finder.castView(view, R.id.check_box, "field 'mCheckBox'");
    view = finder.findRequiredView(source, R.id.name_text_view, "field 'mNameTextView'");
    target.mNameTextView = finder.castView(view, R.id.name_text_view, "field 'mNameTextView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends GroupAudioParticipantSelectAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding works once; the first call nulls target, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * This list must name the same fields that bind sets, or a view reference is left behind after
     * unbinding.
     */
    protected void unbind(T target) {
      target.mParticipantItemLayout = null;
      target.mPhotoCircleView = null;
      target.mPhotoImageView = null;
      target.mCheckBox = null;
      target.mNameTextView = null;
    }
  }
}
