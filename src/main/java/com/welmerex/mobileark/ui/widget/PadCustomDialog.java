/*
 * Builds and shows a themed dialog whose layout holds a title bar, a text field and two text
 * buttons, and on pads it widens and centers the window. Callers chain Builder setters, call
 * create(), then call show() on the result. create() reads the stored texts and listeners once, so
 * setter calls made after it do not change a dialog it has already built. Button taps call the
 * stored DialogInterface listeners with the dialog and -1 or -2 but do not close it, so each
 * listener must dismiss it. A negative tap also copies the text field into the Builder, where
 * getInputString() reads it.
 */
package com.welmerex.mobileark.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.apache.commons.lang.StringUtils;

public class PadCustomDialog extends Dialog {
	
	/**
	 * Kept for the pad check in show() and the input method lookup in dismiss().
	 */
	private Context mContext;
	
	public PadCustomDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		
	}
	
	public PadCustomDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	public void show() {
		// On pads the window is fixed at 500 dp, converted to pixels for this screen, and
		// centered; elsewhere the window attributes are left as they are. The attributes are set
		// before super.show(), so the first layout already uses them.
		if(ActivityUtil.isPad(mContext)) {
			Window window = this.getWindow();
			WindowManager.LayoutParams lays = window.getAttributes();
			lays.width = ActivityUtil.dip2px(mContext, 500);// 设置宽度     
			lays.gravity = Gravity.CENTER; //设置对话框位置居中     
			window.setAttributes(lays); //设置属性
		} 
		super.show();
	}
	
	@Override
	public void dismiss() {
		// The soft keyboard is hidden only when a view holds focus, and before super.dismiss(),
		// while that view's window token still belongs to a live window.
		if(this.getCurrentFocus() != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.dismiss();
	}
	
	/**
	 * Holds the values that create() reads when it builds the dialog; each setter returns this so
	 * calls can be chained.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;

		private OnClickListener positiveButtonClickListener;

		private OnClickListener negativeButtonClickListener;

		private int msgGravity = Gravity.LEFT;

		private String inputName;
		/**
		 * The text field's contents as captured by the last negative button tap; null until such a
		 * tap happens.
		 */
		private String inputString;
		
		protected ImageLoader imageLoader;
		private DisplayImageOptions options;

		public String getInputName() {
			return inputName;
		}

		public Builder setInputName(String inputName) {
			this.inputName = inputName;
			return this;
		}

		public Builder(Context context) {
			this.context = context;
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.icon)
					.showImageForEmptyUri(R.drawable.icon)
					.cacheInMemory().cacheOnDisc()
					.displayer(new RoundedBitmapDisplayer(10)).build();
			imageLoader = ImageLoader.getInstance();

		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessageTxtGravity(int gravity) {
			this.msgGravity = gravity;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set a custom content view for the Dialog.
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		@SuppressLint("NewApi")
		public PadCustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final PadCustomDialog dialog = new PadCustomDialog(context,
					R.style.mobark_custom_dialog);
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate(R.layout.mobark_pad_dialog_in_layout, null);
			View title_bar = layout.findViewById(R.id.mobark_pad_d_bar);
			if(title_bar != null){
				// Reuses the plain fill color that the layout gives the title bar, which must be a
				// ColorDrawable for this cast, and redraws it with rounded corners.
				ColorDrawable colorDrawable = (ColorDrawable)title_bar.getBackground();
				int fillColor = colorDrawable.getColor();
				GradientDrawable gdDrawable = new GradientDrawable();
				gdDrawable.setColor(fillColor);
				//左上和右上圆角设为使用10
				float cornerRedius = 10f;
				// The eight radii are x/y pairs for top-left, top-right, bottom-right and
				// bottom-left, so only the two top corners get 10 px and the bottom edge stays
				// square.
				gdDrawable.setCornerRadii(new float[]{cornerRedius,cornerRedius,cornerRedius,cornerRedius,0f,0f,0f,0f});
				title_bar.setBackgroundDrawable(gdDrawable);			
			}
			
			// Width comes from the pad dialog dimension resource, and height wraps the content.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.pad_activity_dialog_size_width), ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.addContentView(layout, layoutParams);
			final EditText mobark_filenewname_txt = (EditText) layout
					.findViewById(R.id.mobark_filenewname_txt);
			// The field is prefilled only for a non-empty name; null or empty leaves the layout's
			// default text.
			if (StringUtils.isNotEmpty(inputName)) {
				mobark_filenewname_txt.setText(inputName);
			}
			// set button text if exists else hide it
			TextView tv = (TextView) layout
					.findViewById(R.id.mobark_pad_d_text_backmenu);
			// A null text hides the button with GONE, so it takes no space; text without a
			// listener shows a button that does nothing when tapped.
			if (positiveButtonText != null) {
				tv.setText(positiveButtonText);
				// notify the listener when button clicked
				if (positiveButtonClickListener != null) {
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// -1 is the value of DialogInterface.BUTTON_POSITIVE.
							positiveButtonClickListener.onClick(dialog, -1);
						}
					});
				}
			} else {
				tv.setVisibility(View.GONE);
			}

			// set button text if exists else hide it
			tv = (TextView) layout.findViewById(R.id.mobark_pad_d_text_ok);
			// Same rule as the positive button: no text hides it, and text without a listener
			// gives a button with no action.
			if (negativeButtonText != null) {
				tv.setText(negativeButtonText);
				// keep the input and notify the listener when button clicked
				if (negativeButtonClickListener != null) {
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The field is read before the listener runs, so the listener can call
							// getInputString() on this Builder and get the text as typed; -2 is
							// DialogInterface.BUTTON_NEGATIVE.
							inputString = mobark_filenewname_txt.getText()
									.toString();
							negativeButtonClickListener.onClick(dialog, -2);
						}

					});
				}
			} else {
				tv.setVisibility(View.GONE);
			}
			dialog.setContentView(layout, layoutParams);
			return dialog;
		}

		/**
		 * Returns the text captured by the last negative tap, or null before any tap.
		 */
		public String getInputString() {
			return inputString;
		}

	}
}
