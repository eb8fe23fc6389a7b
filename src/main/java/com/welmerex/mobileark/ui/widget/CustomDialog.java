/*
 * Builds the app's styled dialog in two steps. The Builder's setters only record texts, flags,
 * colours and listeners. create() then inflates a single layout, shows or hides each part of it
 * from those records, and returns a new dialog on every call. After create() returns, the only
 * Builder state still in use is the public editText field, which create() points at the new
 * dialog's input line. The dialog itself adds only a dismiss() that closes the soft keyboard
 * before the window goes away.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mplus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * The app's confirmation dialog: icon and title, a message or a custom view, an optional input
 * line, and up to two buttons. The positive button stands on the left, the negative one on the
 * right; a button without text is hidden.
 */
public class CustomDialog extends Dialog {

	/**
	 * Needed only by dismiss() to reach the input method service; both constructors keep the
	 * context they were given.
	 */
	private Context mContext;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public CustomDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void dismiss() {
		// The input line may have the keyboard up; hide it while the window still has a token.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS hides the keyboard only when the user did not open it explicitly, so
			// a keyboard the user brought up by hand stays open.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.dismiss();
	}

	/**
	 * Collects texts and listeners; create() builds the dialog from them.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private Drawable icon;
		private String hrefIcon;
		/**
		 * Both default to true, so a builder that sets neither title nor icon still shows the head
		 * with the app icon and an empty title.
		 */
		private boolean iconVisible = true;
		private boolean titleVisible = true;
		private boolean titleInCenter = false;
		/**
		 * Used only when the message view is shown; a custom content view ignores it.
		 */
		private int msgGravity = Gravity.LEFT;
		/**
		 * 0 means the layout's own colour is kept, because bindButton skips setTextColor when
		 * colorRes is 0.
		 */
		private int positiveButtonTextColor = 0;
		private int negativeButtonTextColor = 0;
		private boolean editTextVisible = false;
		private String editTextInit;
		/**
		 * 0 or a negative value leaves the input line without a length filter.
		 */
		private int titleLimit = 0;

		/**
		 * A null listener makes its button simply dismiss the dialog (see bindButton).
		 */
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		/**
		 * The input line of a dialog made with usedByGroup(true, ...); set by create(), so it is
		 * read in the button listeners.
		 */
		public EditText editText;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			// The id is resolved here with the builder's context, so a missing resource throws at
			// this call rather than in create().
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitleVisible(boolean visible) {
			this.titleVisible = visible;
			return this;
		}

		public Builder setTitleInCenter(boolean inCenter) {
			this.titleInCenter = inCenter;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessageTxtGravity(int gravity) {
			this.msgGravity = gravity;
			return this;
		}

		public Builder setIconVisible(boolean visible) {
			this.iconVisible = visible;
			return this;
		}

		public Builder setIcon(Drawable icon) {
			this.icon = icon;
			return this;
		}

		/**
		 * Icon loaded from an address; shown instead of the app icon when the load succeeds.
		 */
		public Builder setHrefIcon(String hrefIcon) {
			this.hrefIcon = hrefIcon;
			return this;
		}

		/**
		 * Replaces the message with a view of the caller's.
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Shows the input line (for naming or renaming a group), filled with text when given.
		 */
		public Builder usedByGroup(boolean used, String text) {
			// Passing false also hides a line that setEditTextVisible(true) turned on. The text is
			// stored either way but is only applied when the line is visible.
			this.editTextVisible = used;
			this.editTextInit = text;
			return this;
		}

		public Builder setEditTextVisible(boolean visible) {
			this.editTextVisible = visible;
			return this;
		}

		/**
		 * Most characters the input line takes; 0 for no limit.
		 */
		public Builder setTitlelimit(int limit) {
			this.titleLimit = limit;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(positiveButtonText), listener);
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(negativeButtonText), listener);
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Colour resource for the positive button's text.
		 */
		public Builder setPositiveButtonTextColor(int colorRes) {
			this.positiveButtonTextColor = colorRes;
			return this;
		}

		public Builder setNegativeButtonTextColor(int colorRes) {
			this.negativeButtonTextColor = colorRes;
			return this;
		}

		/**
		 * Every call inflates a fresh layout and dialog and reassigns editText, so that field
		 * always refers to the dialog created last.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = LayoutInflater.from(context);
			final CustomDialog dialog = new CustomDialog(context, R.style.mobark_custom_dialog);
			View layout = inflater.inflate(R.layout.mobark_dialog_custom, null);

			View head = layout.findViewById(R.id.mobark_dialog_head);
			ImageView iconView = (ImageView) layout.findViewById(R.id.mobark_dialog_icon);
			TextView titleView = (TextView) layout.findViewById(R.id.mobark_dialog_title);
			// For example, a null title with setIconVisible(false) hides the head, while a null
			// title with the default icon shows the icon next to an empty title.
			if (titleVisible && (title != null || iconVisible)) {
				head.setVisibility(View.VISIBLE);
				titleView.setText(title == null ? "" : title);
				if (titleInCenter) {
					titleView.setGravity(Gravity.CENTER);
				}
				if (iconVisible) {
					iconView.setVisibility(View.VISIBLE);
					// An explicit drawable wins, and hrefIcon is consulted only when no drawable
					// was set.
					if (icon != null) {
						iconView.setImageDrawable(icon);
					} else {
						// The app icon is set first so something shows at once. It also stays in
						// place when the address is empty, and the options below reuse it for the
						// loading, empty-address and failed states.
						iconView.setImageResource(R.drawable.icon);
						if (!TextUtils.isEmpty(hrefIcon)) {
							// Rounded corners with radius 10, cached in memory and on disk so
							// reopening a dialog with the same address need not fetch it again.
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.icon)
									.showImageForEmptyUri(R.drawable.icon)
									.showImageOnFail(R.drawable.icon)
									.cacheInMemory(true).cacheOnDisk(true)
									.displayer(new RoundedBitmapDisplayer(10)).build();
							// The load runs asynchronously. ImageLoader must have been initialised
							// with a configuration before this call, or it throws.
							ImageLoader.getInstance().displayImage(hrefIcon, iconView, options);
						}
					}
				} else {
					iconView.setVisibility(View.GONE);
				}
			} else {
				head.setVisibility(View.GONE);
			}

			TextView messageView = (TextView) layout.findViewById(R.id.mobark_dialog_message);
			FrameLayout contentLayout = (FrameLayout) layout.findViewById(R.id.mobark_dialog_content);
			// A custom view takes precedence, so with both a view and a message set, the message
			// is never shown.
			if (contentView != null) {
				messageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				// addView throws if contentView already has a parent, so the view must be detached
				// before it is handed to the builder.
				contentLayout.removeAllViews();
				contentLayout.addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (!TextUtils.isEmpty(message)) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(message);
				messageView.setGravity(msgGravity);
			} else {
				messageView.setVisibility(View.GONE);
			}

			editText = (EditText) layout.findViewById(R.id.mobark_dialog_edit);
			if (editTextVisible) {
				editText.setVisibility(View.VISIBLE);
				if (titleLimit > 0) {
					// The filter is installed before the initial text is set, so that text is cut
					// too: with a limit of 10, a 15-character name shows as its first 10.
					// setFilters replaces any filters the layout gave the field.
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(titleLimit)});
				}
				if (editTextInit != null) {
					editText.setText(editTextInit);
					// The caret goes to the end of the text so that typing appends to the given
					// name.
					editText.setSelection(editText.getText().length());
				}
			} else {
				editText.setVisibility(View.GONE);
			}

			TextView positive = (TextView) layout.findViewById(R.id.mobark_dialog_positive);
			TextView negative = (TextView) layout.findViewById(R.id.mobark_dialog_negative);
			View divider = layout.findViewById(R.id.mobark_dialog_btn_divider);
			// A null text hides its button, but an empty string still shows an empty, clickable
			// button.
			bindButton(dialog, positive, positiveButtonText, positiveButtonTextColor,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, negative, negativeButtonText, negativeButtonTextColor,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			// The divider appears only when both buttons are shown. With one button there is no
			// divider, and with none the whole button row is gone.
			divider.setVisibility(positiveButtonText != null && negativeButtonText != null ? View.VISIBLE : View.GONE);
			layout.findViewById(R.id.mobark_dialog_buttons).setVisibility(
					positiveButtonText == null && negativeButtonText == null ? View.GONE : View.VISIBLE);

			// The width is fixed at 80% of the screen width in pixels (864 on a 1080-pixel
			// screen), and the height follows the content.
			dialog.setContentView(layout, new LinearLayout.LayoutParams(
					(int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		/**
		 * Hides the button when text is null. Otherwise it sets the text, applies the colour when
		 * colorRes is non-zero, and wires a click that passes this dialog and which
		 * (BUTTON_POSITIVE or BUTTON_NEGATIVE) to the listener. When a listener is given, the
		 * dialog stays open unless that listener dismisses it.
		 */
		private void bindButton(final CustomDialog dialog, TextView button, String text, int colorRes,
								final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			if (colorRes != 0) {
				// colorRes is a colour resource id and is resolved here, not used as a raw colour
				// value.
				button.setTextColor(context.getResources().getColor(colorRes));
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
