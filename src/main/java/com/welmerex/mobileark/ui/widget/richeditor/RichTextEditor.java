/*
 * A compound view that wraps a RichEditor with a formatting toolbar for undo and redo, bold,
 * italic, headings, divider and picture insertion. onFinishInflate inflates the layout, binds the
 * buttons and configures the editor; a delayed message then puts focus in the editor. The is*
 * flags and the selected state of the buttons mirror the current formatting. They are refreshed
 * both from the editor's decoration callback and from local taps. Inserting a picture runs
 * MediaSelector for one image, shows a progress dialog, uploads the image through
 * MAWorkGroupManager and inserts the resulting URL. A back press on that dialog sets canceled so
 * that late callbacks are ignored.
 */
package com.welmerex.mobileark.ui.widget.richeditor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.ProgressDialogWithBackEvent;
import com.welmerex.mos.contact.net.Constants;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.UploadFileinfo;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

public class RichTextEditor extends FrameLayout implements View.OnClickListener, ProgressDialogWithBackEvent.OnBackPressedListener {
	/**
	 * The constructors cast the context to Activity, and insertPic further casts it to
	 * BaseActivity, so the view must be created inside a BaseActivity.
	 */
	private Activity mContext;
	private View btn_undo, btn_redo, btn_font, btn_pic, btn_divide, ll_font, btn_b, btn_i, btn_h1, btn_h2, btn_h3;

	/**
	 * A heading implies bold, so each heading branch also forces isBold and the bold button on.
	 */
	private boolean isBold, isItalic, isH1, isH2, isH3;

	private RichEditor editor;

	public RichTextEditor(Context context) {
		super(context);
		mContext = (Activity) context;
	}

	public RichTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (Activity) context;
	}

	public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = (Activity) context;
	}
	
	/**
	 * Like getText and getTextCount, this needs onFinishInflate to have run, since editor is
	 * assigned in initLayout.
	 */
	public void setText(String text){
		editor.setHtml(text);
	}
	
	public void getText(RichEditor.GetHtmlListener listener){
		editor.getHtml(listener);
	}

	public void getTextCount(RichEditor.TextCountListener listener){
		editor.getTextCount(listener);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initData();
		// initLayout must come before initEditor, because initEditor uses the views it finds.
		initLayout();
		initEditor();
	}

	private void initEditor() {
		editor.setEditorFontSize(15);
		editor.setPadding(10, 10, 10, 50);
		editor.setPlaceholder(mContext.getString(R.string.work_circle_rich_editor_holder));

		editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the editor loses focus, message 1 is posted after 300 ms to take focus
				// back.
				if (!hasFocus) {
					mhandler.sendEmptyMessageDelayed(1, 300);
				}
			}
		});
		editor.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {

			@Override
			public void onStateChangeListener(String text, List<RichEditor.Type> types) {
				// Bold is computed first, so a heading found later can still force isBold true.
				// For example, with types=[H2], H1 is cleared, H2 and bold are selected, and H3 is
				// cleared.
				if (types.contains(RichEditor.Type.BOLD)) {
					btn_b.setSelected(true);
					isBold = true;
				} else {
					btn_b.setSelected(false);
					isBold = false;
				}
				if (types.contains(RichEditor.Type.ITALIC)) {
					btn_i.setSelected(true);
					isItalic = true;
				} else {
					btn_i.setSelected(false);
					isItalic = false;
				}
				if (types.contains(RichEditor.Type.H1)) {
					btn_h1.setSelected(true);
					btn_h2.setSelected(false);
					btn_h3.setSelected(false);
					btn_b.setSelected(true);
					isH1 = true;
					isBold = true;
				} else {
					btn_h1.setSelected(false);
					isH1 = false;
				}
				if (types.contains(RichEditor.Type.H2)) {
					btn_h1.setSelected(false);
					btn_h2.setSelected(true);
					btn_h3.setSelected(false);
					btn_b.setSelected(true);
					isH2 = true;
					isBold = true;
				} else {
					btn_h2.setSelected(false);
					isH2 = false;
				}
				if (types.contains(RichEditor.Type.H3)) {
					btn_h1.setSelected(false);
					btn_h2.setSelected(false);
					btn_h3.setSelected(true);
					btn_b.setSelected(true);
					isH3 = true;
					isBold = true;
				} else {
					btn_h3.setSelected(false);
					isH3 = false;
				}
			}
		});

		btn_undo.setOnClickListener(this);
		btn_redo.setOnClickListener(this);
		btn_font.setOnClickListener(this);
		btn_pic.setOnClickListener(this);
		btn_divide.setOnClickListener(this);
		btn_b.setOnClickListener(this);
		btn_i.setOnClickListener(this);
		btn_h1.setOnClickListener(this);
		btn_h2.setOnClickListener(this);
		btn_h3.setOnClickListener(this);

		mhandler.sendEmptyMessageDelayed(1, 300);
	}

	/**
	 * Ignores msg.what and always focuses the editor; both senders use a 300 ms delay.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			editor.focusEditor();
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_rich_editor_undo:
			editor.undo();
			break;
		case R.id.iv_rich_editor_redo:
			editor.redo();
			break;
		case R.id.iv_rich_editor_font:
			if (ll_font.getVisibility() == View.VISIBLE) {
				ll_font.setVisibility(View.GONE);
				btn_font.setSelected(false);
			} else {
				ll_font.setVisibility(View.VISIBLE);
				btn_font.setSelected(true);
				return;
			}
			break;
		case R.id.iv_rich_editor_pic:
			insertPic();
			break;
		case R.id.iv_rich_editor_divide:
			editor.insertHr();
			break;
		case R.id.iv_rich_editor_b:
			// While any heading is active, the bold tap is ignored, because the heading already
			// forces bold.
			if (isH1 || isH2 || isH3) {

			} else {
				if (isBold) {
					btn_b.setSelected(false);
					isBold = false;
				} else {
					btn_b.setSelected(true);
					isBold = true;
				}
				editor.setBold();
			}
			break;
		case R.id.iv_rich_editor_i:
			if (isItalic) {
				btn_i.setSelected(false);
				isItalic = false;
			} else {
				btn_i.setSelected(true);
				isItalic = true;
			}
			editor.setItalic();
			break;
		case R.id.iv_rich_editor_h1:
			if (isH1) {
				btn_h1.setSelected(false);
				if (!isBold) { // 字体加粗的话就不取消加粗
					btn_b.setSelected(false);
				}
				isH1 = false;
			} else {
				btn_b.setSelected(true);
				btn_h1.setSelected(true);
				btn_h2.setSelected(false);
				btn_h3.setSelected(false);
				isH1 = true;
				isH2 = false;
				isH3 = false;
			}
			// The second argument is true if any heading remains active after the toggle. Tapping
			// H1 while H2 is active gives setHeading(1, true); tapping it again gives
			// setHeading(1, false).
			editor.setHeading(1, (isH1 || isH2 || isH3));
			break;
		case R.id.iv_rich_editor_h2:
			if (isH2) {
				btn_h2.setSelected(false);
				if (!isBold) {
					btn_b.setSelected(false);
				}
				isH2 = false;
			} else {
				btn_b.setSelected(true);
				btn_h1.setSelected(false);
				btn_h2.setSelected(true);
				btn_h3.setSelected(false);
				isH1 = false;
				isH2 = true;
				isH3 = false;
			}
			editor.setHeading(2, (isH1 || isH2 || isH3));
			break;
		case R.id.iv_rich_editor_h3:
			if (isH3) {
				btn_h3.setSelected(false);
				if (!isBold) {
					btn_b.setSelected(false);
				}
				isH3 = false;
			} else {
				btn_b.setSelected(true);
				btn_h1.setSelected(false);
				btn_h2.setSelected(false);
				btn_h3.setSelected(true);
				isH1 = false;
				isH2 = false;
				isH3 = true;
			}
			editor.setHeading(3, (isH1 || isH2 || isH3));
			break;

		default:
			break;
		}
	}
	/**
	 * Reset at each insertPic call and set by onBackPressed; each later callback checks it before
	 * touching the UI.
	 */
	private boolean canceled = false;
	/**
	 * 插入图片   选取图片然后压缩 再上传
	 */
	private void insertPic() {
		canceled = false;
		// At most one item is selected, so onFinish reads only items.get(0), sending its
		// thumbnailPath and not the original file.
		MediaSelector.create(mContext).showOriginal(false).setMaxSize(1).setSendingString(mContext.getString(R.string.item_ok)).setCallBack(new MediaSelector.MediaSelectCallback() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onCompressStart() {
				((BaseActivity)mContext).showProgressBarWithCallBack(RichTextEditor.this);
			}

			@Override
			public void onFinish(boolean isVideo, List<MediaItem> items) {
				// If the user backed out during compression, the upload is never started.
				if (canceled)return;
				ArrayList<String> paths = new ArrayList<>();
				paths.add(items.get(0).thumbnailPath);
				Handler responshandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (canceled)return;
						// The first uploaded file's path is appended to Constants.WGFILEURL to
						// form the image source inserted into the editor.
						List<UploadFileinfo> uFiles = (ArrayList<UploadFileinfo>) msg.obj;
						editor.insertImage(Constants.WGFILEURL + uFiles.get(0).path, "图片");
						((BaseActivity)mContext).hideProgressBar();
					};
				};
				final Handler failenshandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (canceled)return;
						Toast.makeText(mContext, R.string.mcmsdk_upload_failed,
								Toast.LENGTH_SHORT).show();
						((BaseActivity)mContext).hideProgressBar();
					};
				};

				// Both handlers are created on the calling thread and check canceled again,
				// because the user may back out while the upload runs.
				MAWorkGroupManager.groupMultiFileUploadfornet(responshandler, failenshandler,paths);

			}
		}).show();
	}

	private void initLayout() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.mobark_rich_editor, this, true);
		btn_undo = view.findViewById(R.id.iv_rich_editor_undo);
		btn_redo = view.findViewById(R.id.iv_rich_editor_redo);
		btn_font = view.findViewById(R.id.iv_rich_editor_font);
		btn_pic = view.findViewById(R.id.iv_rich_editor_pic);
		btn_divide = view.findViewById(R.id.iv_rich_editor_divide);
		ll_font = view.findViewById(R.id.ll_rich_editor_font);
		btn_b = view.findViewById(R.id.iv_rich_editor_b);
		btn_i = view.findViewById(R.id.iv_rich_editor_i);
		btn_h1 = view.findViewById(R.id.iv_rich_editor_h1);
		btn_h2 = view.findViewById(R.id.iv_rich_editor_h2);
		btn_h3 = view.findViewById(R.id.iv_rich_editor_h3);

		editor = (RichEditor) view.findViewById(R.id.wv_rich_editor);
	}

	private void initData() {

	}


	@Override
	public void onBackPressed() {
		// Nothing here stops the upload call itself; marking canceled only makes its result
		// handlers do nothing.
		canceled = true;
		((BaseActivity)mContext).hideProgressBar();
	}
}
