/*
 * Binds the group call screen's views to fields of IMGroupVoIPCallActivity and wires six of them
 * to its onViewClicked method, using ButterKnife's Finder to look each view up by resource id.
 * bind returns an InnerUnbinder that keeps the six clickable views, so unbind can detach their
 * listeners and null every bound field on the target. Unbinding works once; a second call throws
 * because the unbinder has dropped its target reference.
 */
package com.welmerex.mobileark.ui.activity.im.voip;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welmerex.mobileark.ui.widget.grid.CallingGroupView;
import com.welmerex.mplus.R;

public class IMGroupVoIPCallActivity$$ViewBinder<T extends IMGroupVoIPCallActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Each required lookup fails at bind time if the id is absent from source, and the description
    // string names the field, so a layout missing any of these ids does not leave a null field to
    // fail later.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.calling_group_view, "field 'mCallingGroupView'");
    target.mCallingGroupView = finder.castView(view, R.id.calling_group_view, "field 'mCallingGroupView'");
    view = finder.findRequiredView(source, R.id.silence_text_view, "field 'mSilenceTextView' and method 'onViewClicked'");
    target.mSilenceTextView = finder.castView(view, R.id.silence_text_view, "field 'mSilenceTextView'");
    // Only views with a click listener are kept on the unbinder, because unbind has to clear those
    // listeners; display-only views such as the status text and surface are just nulled on the
    // target.
    unbinder.silenceTextView = view;
    // Every clickable control forwards to the same onViewClicked, which tells them apart by view
    // id; DebouncingOnClickListener suppresses rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.camera_text_view, "field 'mCameraTextView' and method 'onViewClicked'");
    target.mCameraTextView = finder.castView(view, R.id.camera_text_view, "field 'mCameraTextView'");
    unbinder.cameraTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.speaker_text_view, "field 'mSpeakerTextView' and method 'onViewClicked'");
    target.mSpeakerTextView = finder.castView(view, R.id.speaker_text_view, "field 'mSpeakerTextView'");
    unbinder.speakerTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.switch_image_view, "field 'mSwitchImageView' and method 'onViewClicked'");
    target.mSwitchImageView = finder.castView(view, R.id.switch_image_view, "field 'mSwitchImageView'");
    unbinder.switchImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.close_image_view, "field 'mCloseImageView' and method 'onViewClicked'");
    target.mCloseImageView = finder.castView(view, R.id.close_image_view, "field 'mCloseImageView'");
    unbinder.closeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_image_view, "field 'mAddImageView' and method 'onViewClicked'");
    target.mAddImageView = finder.castView(view, R.id.add_image_view, "field 'mAddImageView'");
    unbinder.addImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.status_text_view, "field 'mStatusTextView'");
    target.mStatusTextView = finder.castView(view, R.id.status_text_view, "field 'mStatusTextView'");
    view = finder.findRequiredView(source, R.id.video_surface_view, "field 'surfaceView'");
    target.surfaceView = finder.castView(view, R.id.video_surface_view, "field 'surfaceView'");
    return unbinder;
  }

  /**
   * Subclasses can return their own unbinder here; bind fills in the saved views on whatever
   * object comes back.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target and the clickable views from bind until unbind.
   */
  protected static class InnerUnbinder<T extends IMGroupVoIPCallActivity> implements Unbinder {
    /**
     * Cleared after the first unbind, which is how a repeat call is detected.
     */
    private T target;

    View silenceTextView;

    View cameraTextView;

    View speakerTextView;

    View switchImageView;

    View closeImageView;

    View addImageView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // unbind(target) runs before the field is cleared so the overridable method still receives
      // the activity.
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mCallingGroupView = null;

      // Listener removal uses the references saved in bind, since the target's own fields are
      // nulled in the same pass.
      silenceTextView.setOnClickListener(null);
      target.mSilenceTextView = null;

      cameraTextView.setOnClickListener(null);
      target.mCameraTextView = null;

      speakerTextView.setOnClickListener(null);
      target.mSpeakerTextView = null;

      switchImageView.setOnClickListener(null);
      target.mSwitchImageView = null;

      closeImageView.setOnClickListener(null);
      target.mCloseImageView = null;

      addImageView.setOnClickListener(null);
      target.mAddImageView = null;

      target.mStatusTextView = null;
      target.surfaceView = null;
    }
  }
}
