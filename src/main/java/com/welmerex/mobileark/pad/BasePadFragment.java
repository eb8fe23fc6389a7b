package com.welmerex.mobileark.pad;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

/**
 * Base of the fragments shown in a pad's left pane. Besides what BaseFragment offers, it can open
 * a page in the right pane of the two-pane screen it sits in, and round its page's left corners.
 */
public abstract class BasePadFragment extends BaseFragment {

	/** Radius of the rounded left corners of a pad page, in dp. */
	private static final float LEFT_CORNER_RADIUS_DP = 8;

	/**
	 * Rounds the left corners of the fragment's page, where it meets the tab bar of the pad's main
	 * screen: the root view keeps its background colour (white when it has none) with the top and
	 * bottom left corners rounded, and its children are clipped to that outline. Call it once the
	 * view exists (onViewCreated).
	 */
	protected void setLeftRoundCorner() {
		View root = getView();
		if (root == null) {
			return;
		}
		Drawable old = root.getBackground();
		int color = old instanceof ColorDrawable ? ((ColorDrawable) old).getColor() : Color.WHITE;
		float r = Utils.dip2px(root.getContext(), LEFT_CORNER_RADIUS_DP);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.RECTANGLE);
		background.setColor(color);
		// top-left, top-right, bottom-right, bottom-left (x, y each)
		background.setCornerRadii(new float[] { r, r, 0, 0, 0, 0, r, r });
		root.setBackground(background);
		root.setClipToOutline(true);
	}

	/**
	 * Shows the fragment in the right pane (R.id.mobark_pad_right_frame) of the enclosing two-pane
	 * fragment, or of the activity when there is none; back returns to the previous page.
	 */
	public void pushToRightFrame(Fragment fragment) {
		FragmentManager fm = null;
		Fragment parent = getParentFragment();
		while (parent != null) {
			View view = parent.getView();
			if (view != null && view.findViewById(R.id.mobark_pad_right_frame) != null) {
				fm = parent.getChildFragmentManager();
				break;
			}
			parent = parent.getParentFragment();
		}
		if (fm == null && getActivity() != null && getActivity().findViewById(R.id.mobark_pad_right_frame) != null) {
			fm = getActivity().getSupportFragmentManager();
		}
		if (fm == null) {
			return;
		}
		fm.beginTransaction().replace(R.id.mobark_pad_right_frame, fragment)
				.addToBackStack(null).commitAllowingStateLoss();
	}
}
