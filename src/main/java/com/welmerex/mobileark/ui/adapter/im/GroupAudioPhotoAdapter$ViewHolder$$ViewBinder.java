/*
 * Fills the photo item's ViewHolder with its circle text view and image view found by id, and
 * returns an unbinder that nulls both fields.
 */
package com.welmerex.mobileark.ui.adapter.im;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mplus.R;

public class GroupAudioPhotoAdapter$ViewHolder$$ViewBinder<T extends GroupAudioPhotoAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder keeps the target so the two fields can be cleared later.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.photo_circle_view, "field 'mPhotoCircleView'");
    target.mPhotoCircleView = finder.castView(view, R.id.photo_circle_view, "field 'mPhotoCircleView'");
    view = finder.findRequiredView(source, R.id.photo_image_view, "field 'mPhotoImageView'");
    target.mPhotoImageView = finder.castView(view, R.id.photo_image_view, "field 'mPhotoImageView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends GroupAudioPhotoAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding works once; target is nulled afterwards, so a repeat call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mPhotoCircleView = null;
      target.mPhotoImageView = null;
    }
  }
}
