/*
 * A bottom comment and reply bar that, once inflated, switches between a collapsed row and an
 * input row. The input row holds a text editor, a send button, an emoji pager, an optional picture
 * button and an optional row of menu buttons. onFinishInflate builds the shared emoji data,
 * inflates the child layout, wires listeners and builds the slide animations, in that order, so
 * the public setters work only after inflation. Flags set by the enable and set methods (at-mode,
 * chat mode, picture mode, reply, nickname) steer every handler, and isAt picks which of the two
 * editors gets emoji, focus, keyboard and send text. Sending hands the text to the registered
 * listeners, clears the editor and collapses the bar unless chat mode is on, while on tablets
 * opening the editor launches a separate activity through the fragment given to setFragment.
 */
package com.welmerex.mobileark.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.channel.object.ChannelMenuInfo;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.activity.message.ChannelCommentInputPadActivity;
import com.welmerex.mobileark.ui.widget.circleat.RichEditText;
import com.welmerex.mobileark.ui.widget.msg.Emoji;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mobileark.ui.widget.msg.EmojiGridAdapter;
import com.welmerex.mobileark.ui.widget.msg.ViewPagerAdapter;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelInputLinearlayout extends LinearLayout{
	private LinearLayout llCommentNormal;	 //布局容器，正常模式的布局
	private LinearLayout llCommentInput;	 //布局容器，显示输入框的布局
	private LinearLayout llInputWithText;	 //布局容器，含输入框的布局
	private LinearLayout llInputWithMenu;	 //布局容器，含菜单栏的布局
	private TextView  tvCommentWrite;	 //填写评论文字的容器
	private LinearLayout llCommentRight;	 //菜单栏按钮
	private ImageView ivCommentRight;	 //右按钮图片
	private TextView   tvCommentRight;	 //右菜单栏的文字
	private EditText   etWrite;
	/**
	 * Editor used in place of etWrite after setAtType; it is also the target of the 200-character
	 * watcher and of every hint that enableCircleButtons sets.
	 */
	private RichEditText   work_cirle_edit;
	
	private ImageView ivEmoji;   //表情按钮
	private ImageView ivPic;    //图片发送按钮
	private LinearLayout llEmoji;   //布局容器，显示表情的那个view
	private ViewPager vpEmoji;      //表情的viewPager
	private LinearLayout llEmojiDots;    //表情的小点
	private FrameLayout flInputHead;     //需要添加的头部（目前用来显示圈子昵称选择）
	private View flCircleButton;           //显示头像的按钮
	private ImageView ivCircleImage;       //头像图片显示
	private TextView    tvCircleText;      //头像文字显示
	private ImageView  ivCircleArrow;      //昵称选择箭头
	/**
	 * Mask shown behind the open editor; it comes from setViewMask or, if still null when the
	 * layout is inflated, from the default view in the child layout.
	 */
	private View   vGray;
	private TextView tvSend;     //发送按钮
	private View ivShowMenu;    //由文字切换到菜单
	private View ivShowText;   
	/**
	 * Both animations slide llCommentInput vertically by its own height over 500 ms; see initAnim.
	 */
	private TranslateAnimation mShowAnim;
	private TranslateAnimation mHideAnim;
	private LinearLayout llMenu;

	private boolean isReply = false;   //标识是回复还是评论
	private String acceptorName;  //回复对象的姓名
	private boolean chatMod = false;  //是否是私聊模式，不是的话，输入后要隐藏页面
	private boolean picEnabled = false;  //是否设置发送图片
	private boolean isNickname = false; //标识是否选择实名或者昵称
	private boolean isAt = false; //是否使用可@的输入框
	
	/**
	 * Emoji pages from EmojiConfigUtil; each inner list becomes one GridView page in vpEmoji.
	 */
	private List<List<Emoji>> mEmojis;
	private List<View> mEmojiViews;
	private EmojiConfigUtil mEmojiConversionUtil;
	/**
	 * One dot per page, at the same index as its page in mEmojiViews, so the pager position
	 * selects the matching dot.
	 */
	private List<ImageView> mEmojiDotViews; 

	public ChannelInputLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public ChannelInputLinearlayout (Context context) {
		super(context); 
		mContext=context;

	}

	@SuppressLint("NewApi")
	public ChannelInputLinearlayout (Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle); 
		mContext=context;

	}
	/**
	 * Context used for inflating, resources, toasts and the input method service; every
	 * constructor sets it before onFinishInflate runs.
	 */
	private Context mContext;
	/**
	 * Used only on tablets: showEditText starts the pad input activity from this fragment with
	 * mRequestCode, and does nothing there if no fragment was set.
	 */
	private BasePadFragment mFragment;
	private int mRequestCode;
	
	public void setFragment(BasePadFragment fragment, int requestCode) {
		mFragment = fragment;
		mRequestCode = requestCode;
	}
	/**
	 * 设置关闭编辑框时点击的灰色遮挡
	 * @param v
	 */
	public void setViewMask(View v){
		vGray = v;
	}

	/**
	 * llCommentRight is found in initLayout, so this must be called after inflation finishes.
	 */
	public void setRightButtonListener(OnClickListener listener){
		llCommentRight.setOnClickListener(listener);
	}

	//消耗掉左、上、右的系统窗口padding，只保留底部
	protected boolean fitSystemWindows(Rect insets) {  
		// From API 19 on, the left, top and right insets are zeroed, so only the bottom inset pads
		// this view.
		if (Build.VERSION.SDK_INT >= 19){
			insets.left = 0; 
			
			insets.top = 0;  
			insets.right = 0;  
		}
		return super.fitSystemWindows(insets);  
	} 

	@SuppressLint("NewApi")
	@RequiresApi (api=20)
	public WindowInsets onApplyWindowInsets(WindowInsets insets){  
		// Same rule on the WindowInsets path: the system window insets are rebuilt as (0, 0, 0,
		// bottom) before default handling; below API 19 the insets are returned as they are,
		// without calling the superclass.
		return Build.VERSION.SDK_INT  >= 19?super.onApplyWindowInsets(insets.replaceSystemWindowInsets ( 0,0, 0, insets.getSystemWindowInsetBottom())):insets;   
	}  

	@Override
	protected void onFinishInflate() {
		// Order matters: initData creates the emoji lists that initEvent reads through initEmoji,
		// and initLayout must find the child views before initEvent attaches listeners to them.
		super.onFinishInflate();
		initData();
		
		initLayout();
		
		initEvent();
		initAnim();
	}

	private void initEvent() {
		tvCommentWrite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A write listener that returns true takes over the tap; with no listener or a
				// false return, the inline editor opens.
				if(writeListener==null||!writeListener.onWriteClick()){
					showEditText();
				}
			}
		});
		etWrite.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty. In picture mode the picture button and
				// send button swap places; otherwise the send button stays visible and is only
				// enabled or disabled.
				if(etWrite.getText().toString().trim().length()<1){
					if(picEnabled){
						tvSend.setVisibility(View.GONE);
						ivPic.setVisibility(View.VISIBLE);
					}else{
						tvSend.setEnabled(false);
					}
				}else{
					if(picEnabled){
						tvSend.setVisibility(View.VISIBLE);
						ivPic.setVisibility(View.GONE);
					}else{
						tvSend.setEnabled(true);
					}
				}
			}
		});
		onTextWatchListener = new RichEditText.OnTextWatchListener(){
			@Override
			public void afterTextChanged(Editable s) {
				// Caps the at-capable editor at 200 characters. With 205 characters, replace(200,
				// 205, "") cuts the tail from the editable, the text is set back and the cursor
				// moves to the end at 200.
				if(s.length()>200){
					Toast.makeText(mContext, "评论字数不能超过200", Toast.LENGTH_SHORT).show();
		        	work_cirle_edit.setText(s.replace(200, s.length(), ""));
		        	work_cirle_edit.setSelection(s.length());
				}
				// Same blank check and send/picture swap as the plain editor's watcher.
				if(work_cirle_edit.getText().toString().trim().length()<1){
					if(picEnabled){
						tvSend.setVisibility(View.GONE);
						ivPic.setVisibility(View.VISIBLE);
					}else{
						tvSend.setEnabled(false);
					}
				}else{
					if(picEnabled){
						tvSend.setVisibility(View.VISIBLE);
						ivPic.setVisibility(View.GONE);
					}else{
						tvSend.setEnabled(true);
					}
				}
			}
		};
		// The watcher is also kept in onTextWatchListener so getOnTextWatchListener can return it.
		work_cirle_edit.setOnTextWatchListener(onTextWatchListener);
		
		// Emoji pages are built before ivEmoji gets its listener, so the pager is filled before
		// the panel can first be shown.
		initEmoji();
		ivEmoji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is closed first in both branches. If the panel was open, it closes
				// and the keyboard comes back, so the two never show together.
				hideKeyboard();
				if(llEmoji.getVisibility()==View.VISIBLE){
					hideEmojiView();
					showKeyboard();
				}else if(llEmoji.getVisibility()==View.GONE){
					showEmojiView();
				}
			}
		});
		tvSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both send listeners may be registered, and each gets the same untrimmed text
				// from the editor that isAt selects.
				if(sendListener!=null){
					if(isAt){
						sendListener.onSendInput(work_cirle_edit.getText().toString(),isReply);
					}else{
						sendListener.onSendInput(etWrite.getText().toString(),isReply);
					}
				}
				if(circleSendListener!=null){
					if(isAt){
						circleSendListener.onCircleSendInput(work_cirle_edit.getText().toString(),isReply, isNickname);
					}else{
						circleSendListener.onCircleSendInput(etWrite.getText().toString(),isReply, isNickname);
					}
					
				}
				// When etWrite is cleared, its TextWatcher runs with empty text, which disables
				// send or restores the picture button.
				if(isAt){
					work_cirle_edit.setText("");
				}else{
					etWrite.setText("");
				}
				resetLayout();
				// In chat mode the input row stays open after sending; otherwise the mask, emoji
				// panel and keyboard go away as well.
				if(!chatMod){
					hideEditText();
				}
			}
		});
		etWrite.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching an editor closes the emoji panel so the keyboard can take its place;
				// returning false lets the editor still handle the touch for focus and cursor
				// placement.
				if(llEmoji.getVisibility()==View.VISIBLE){
					hideEmojiView();
				}
				return false;
			}
		});
		work_cirle_edit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(llEmoji.getVisibility()==View.VISIBLE){
					hideEmojiView();
				}
				return false;
			}
		});
		ivShowMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the menu row in place of the text row, then closes the emoji panel,
				// keyboard and mask and resets the layout as a send does.
				llCommentInput.startAnimation(mHideAnim);
				llInputWithText.setVisibility(View.GONE);
				llCommentInput.startAnimation(mShowAnim);
				llInputWithMenu.setVisibility(View.VISIBLE);
				hideEditText();
				resetLayout();
			}
		});
		ivShowText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverse switch: the menu row goes and the text row comes back; the keyboard is
				// not opened here.
				llCommentInput.startAnimation(mHideAnim);
				llInputWithMenu.setVisibility(View.GONE);
				llCommentInput.startAnimation(mShowAnim);
				llInputWithText.setVisibility(View.VISIBLE);
			}
		});
		ivPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				picListener.onSendPic(v);
			}
		});
	}
	private void showEmojiView() {
		// The visibility check stops a repeated call from restarting the push-in animation.
		if(llEmoji.getVisibility()==View.GONE){
			llEmoji.setVisibility(View.VISIBLE);
			llEmoji.setAnimation(AnimationUtils.loadAnimation(mContext,R.anim.mobark_im_push_bottom_in));
		}
	}
	private void hideEmojiView() {
		// Same guard for the push-out animation.
		if(llEmoji.getVisibility()==View.VISIBLE){
			llEmoji.setVisibility(View.GONE);
			llEmoji.setAnimation(AnimationUtils.loadAnimation(mContext,R.anim.mobark_im_push_bottom_out));
		}
	}
	private void hideKeyboard() {
		if(isAt){
			ViewUtil.hideKeyboard(work_cirle_edit);
		}else{
			ViewUtil.hideKeyboard(etWrite);
		}
	}
	private void showKeyboard() {
		// SHOW_FORCED is passed so the keyboard opens on this programmatic request, not only after
		// a tap on the editor.
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(isAt){
			imm.showSoftInput(work_cirle_edit, InputMethodManager.SHOW_FORCED);
		}else{
			imm.showSoftInput(etWrite, InputMethodManager.SHOW_FORCED);
		}
	}
	private void initEmoji() {
		// Builds one GridView of 7 columns per emoji page, with a transparent background and
		// selector, and collects the pages in mEmojiViews for the pager adapter.
		for (int i = 0; i < mEmojis.size(); i++) {
			GridView gvPage = new GridView(mContext);
			EmojiGridAdapter adapter = new EmojiGridAdapter(mContext, mEmojis.get(i));

			gvPage.setAdapter(adapter);
			gvPage.setVerticalScrollBarEnabled(false);
			gvPage.setNumColumns(7);
			gvPage.setBackgroundColor(Color.TRANSPARENT);
			gvPage.setHorizontalSpacing(1);
			gvPage.setVerticalSpacing(1);
			gvPage.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gvPage.setCacheColorHint(0);
			gvPage.setPadding(5, 0, 5, 0);
			gvPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gvPage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

			gvPage.setGravity(Gravity.CENTER);

			gvPage.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped emoji applies at the cursor of the editor that isAt selects.
					Emoji item = (Emoji) parent.getItemAtPosition(position);
					int selection;
					Editable editable;
					if(isAt){
						selection = work_cirle_edit.getSelectionStart();
						editable = work_cirle_edit.getText();
					}else{
						selection = etWrite.getSelectionStart();
						editable = etWrite.getText();
					}

					// Delete key example: text "ab[smile]" with the cursor at 9 gives substring(8)
					// = "]" and lastIndexOf("[") = 2, so delete(2, 9) leaves "ab". In other cases
					// one character before the cursor is removed, and nothing when the cursor is
					// at 0.
					if(item.getId() == R.drawable.mobark_face_del_ico_dafeult){
						// 删除键：光标在"]"后时整段删除表情，否则删除一个字符
						String text = editable.toString();
						if (selection > 0) {
							String temp = text.substring(selection - 1);
							if ("]".equals(temp)) {
								int start = text.lastIndexOf("[");
								int end = selection;
								if (start != -1) {
									editable.delete(start, end);
									return;
								}
							}
							editable.delete(selection - 1, selection);
						}
					}
					// Only emojis with text are inserted. The cap of 200 characters counts the
					// emoji code, so a 7-character code goes in only while the text has at most
					// 193 characters; past that a "full" toast is shown.
					if(!TextUtils.isEmpty(item.getTxt())){
						if (editable.length() <= 200-item.getTxt().length()){
							SpannableString spannableString = mEmojiConversionUtil.addEmoji(item.getId(), item.getTxt());
							editable.insert(selection, spannableString);
						} else {
							Toast.makeText(mContext, getResources().getString(R.string.channel_comment_input_full), Toast.LENGTH_SHORT).show();
						}
					}
				}

			});

			mEmojiViews.add(gvPage);
		}
		// On a page change the dot at the new position lights and the rest clear; with one page or
		// none this does nothing, in line with initEmojiDots hiding the dots then.
		vpEmoji.setAdapter(new ViewPagerAdapter(mEmojiViews));
		vpEmoji.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int size = mEmojiDotViews.size();
				if (size > 1) {
					for (int i = 0; i < mEmojiDotViews.size(); i++) {
						if (i == position) {// 点亮当前结点
							mEmojiDotViews.get(i).setSelected(true);
						} else {
							mEmojiDotViews.get(i).setSelected(false); 
						}
					}
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		vpEmoji.setCurrentItem(0);

		// Dots are created after the pages, so their count equals mEmojiViews.size().
		initEmojiDots();
	}
	private void initEmojiDots() {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		int size = mEmojiViews.size();
		for (int i = 0; i < size; i++) {
			ImageView ivDot = (ImageView) layoutInflater.inflate(R.layout.mobark_im_dot, llEmojiDots, false); 
			llEmojiDots.addView(ivDot);
			//添加每一个view到ArrayList
			mEmojiDotViews.add(ivDot); 
		}

		// When there are pages, the first dot starts selected; with one page or none the dot row
		// is hidden again, so it shows only for two or more pages.
		if (size > 0) {
			llEmojiDots.setVisibility(View.VISIBLE);
			mEmojiDotViews.get(0).setSelected(true);
		}
				
		if (size <= 1) {
			llEmojiDots.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Listeners live in plain fields and are read when events happen, so they can be replaced at
	 * any time; either send listener may be null, because the send handler checks each one.
	 */
	public void setOnCircleSendListener(OnCircleSendListener listener){
		circleSendListener = listener;
	}
	public void setOnSendInputListener(OnSendInputListener listener){
		sendListener = listener;
	}
	public void setOnWtriteListener(OnWriteClickListener listener){
		writeListener = listener;
	}
	public void setOnMenuClickListener(OnMemuClickListener listener){
		menuListener = listener;
	}
	public void setOnSendPicListener(OnSendPicListener listener){
		picListener = listener;
	}
	
	/**
	 * These accessors return views of the collapsed row, all null until inflation finishes.
	 */
	public TextView getTvWrite() {
		return tvCommentWrite;
	}
	public TextView getTvRight(){
		return tvCommentRight;
	}
	public ImageView getIvRight(){
		return ivCommentRight;
	}
	public LinearLayout getLlMenu(){
		return llMenu;
	}

	public void showEditText(){
		  // On tablets no inline editor opens: with a fragment set, the pad input activity is
		  // started for a result with isReply false; with none, the call has no effect.
		  if(ActivityUtil.isPad(mContext)){
			  if(mFragment!=null){
				     Intent it= new Intent();
					 it.putExtra("isReply", false);
					 it.setClass(mContext, ChannelCommentInputPadActivity.class);
					 mFragment.startActivityForResult(it, mRequestCode);
					 isReply = false;
			  }
		  }else{
			// On phones the input row replaces the collapsed row, the mask shows in the gray
			// overlay color, and the active editor gets focus, the reply hint and the keyboard.
			llCommentInput.setVisibility(View.VISIBLE);
			llCommentNormal.setVisibility(View.GONE);
			vGray.setBackgroundColor(getResources().getColor(R.color.gray_upper_view));
			vGray.setVisibility(View.VISIBLE);
			if(isAt){
				work_cirle_edit.requestFocus();
				work_cirle_edit.setHint(mContext.getString(R.string.work_circle_reply));
			}else{
				etWrite.requestFocus();
				etWrite.setHint(mContext.getString(R.string.work_circle_reply));
			}
			// Clears reply mode, so the next send reports a comment, not a reply; acceptorName is
			// left as it was.
			isReply = false;
			showKeyboard();
		  }
	}
	/**
	 * Switches to the at-capable editor. Because isAt is read on every focus, keyboard, emoji and
	 * send path, call this before the editor is opened.
	 */
	public void setAtType(){
		etWrite.setVisibility(View.GONE);
		work_cirle_edit.setVisibility(View.VISIBLE);
		isAt = true;
	}
	public void showEditText(String acceptorName){
		if(ActivityUtil.isPad(mContext)){
			if(mFragment!=null){
				Intent it= new Intent();
				// The reply flag and target name go to the pad activity as intent extras.
				it.putExtra("isReply", true);
				it.putExtra("accepterName", acceptorName);
				it.setClass(mContext, ChannelCommentInputPadActivity.class);
				mFragment.startActivityForResult(it, mRequestCode);
				isReply = true;
			}
		}else{
			llCommentInput.setVisibility(View.VISIBLE);
			llCommentNormal.setVisibility(View.GONE);
			// Unlike a new comment, a reply shows a transparent mask. The hint becomes the reply
			// prefix, the name and a colon, and the name is kept for the hints in
			// enableCircleButtons.
			vGray.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			vGray.setVisibility(View.VISIBLE);
			if(isAt){
				work_cirle_edit.requestFocus();
				work_cirle_edit.setHint(mContext.getResources().getString(R.string.channal_comment_reply)+acceptorName+":");
			}else{
				etWrite.requestFocus();
				etWrite.setHint(mContext.getResources().getString(R.string.channal_comment_reply)+acceptorName+":");
			}
			this.acceptorName = acceptorName;
			isReply = true;
			showKeyboard();
		}
	}
	public void resetLayout(){
		// In picture mode this brings the picture button back; unless chat mode keeps the input
		// row open, it also collapses to the normal row.
		if(picEnabled){
			tvSend.setVisibility(View.GONE);
			ivPic.setVisibility(View.VISIBLE);
		}
		if(!chatMod){
			llCommentInput.setVisibility(View.GONE);
			llCommentNormal.setVisibility(View.VISIBLE);
		}
	}
	public void hideEditText(){
		// Closes the emoji panel and keyboard and hides the mask but leaves the rows as they are;
		// resetLayout switches the rows.
		hideEmojiView();
		hideKeyboard();
		vGray.setVisibility(View.GONE);
	}
	/**
	 * Chat mode keeps the input row showing: it is opened here, and resetLayout no longer
	 * collapses it.
	 */
	public void enableChatMod(){
		chatMod = true;
		llCommentInput.setVisibility(View.VISIBLE);
		llCommentNormal.setVisibility(View.GONE);
	}
	/**
	 * In picture mode send starts enabled but hidden, and the text watchers show it only while the
	 * text is not blank.
	 */
	public void enablePic(){
		picEnabled = true;
		tvSend.setEnabled(true);
		tvSend.setVisibility(View.GONE);
		ivPic.setVisibility(View.VISIBLE);
	}
	public void enableMenus(final List<ChannelMenuInfo> menus){
		// Each menu takes an equal share of the row through zero width and weight 1. Its list
		// index is stored as the view's tag, and the click handler looks the menu up by that tag.
		ivShowMenu.setVisibility(View.VISIBLE);
		for(int i=0;i<menus.size();i++){
			TextView tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setText(menus.get(i).menuname);
			LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT,1);
			
			// A contentype other than "0" gives a plain text button; "0" gives a button with an
			// icon before the text.
			if(!menus.get(i).contentype.equals("0")){//固定文字按钮
				tv.setLayoutParams(params);
				tv.setTag(i);
				tv.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						menuListener.onMenuClicked(v, menus.get((Integer) v.getTag()));
					}
					
				});
				tv.setSingleLine(true);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setTextSize(14);
				
				tv.setBackgroundResource(R.drawable.mobark_btn_fa_gray);
				llMenu.addView(tv);
			}else{//下拉选择型按钮
				LinearLayout ll = new LinearLayout(mContext);
				ll.setGravity(Gravity.CENTER);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setLayoutParams(params);
				LayoutParams _tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(_tvParams);
				tv.setSingleLine(true);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setTextSize(14);
				tv.setPadding(Utils.dp2px(3, mContext), 0, 0, 0);
				
				ImageView iv = new ImageView(mContext);
				iv.setLayoutParams(_tvParams);
				iv.setImageResource(R.drawable.mobark_dyh_list);
				
				ll.addView(iv);
				ll.addView(tv);
				
				ll.setTag(i);
				ll.setBackgroundResource(R.drawable.mobark_btn_fa_gray);
				ll.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						menuListener.onMenuClicked(v, menus.get((Integer) v.getTag()));
					}
				});
				llMenu.addView(ll);
			}
			
			// A divider goes between buttons but not after the last, so n menus add n - 1
			// dividers. Its width is half the pixel value Utils.dp2px gives for 1dp, truncated by
			// integer division.
			if(i!=menus.size()-1){
				View v = new View(mContext);
				LayoutParams vParams = new LayoutParams(Utils.dp2px(1, mContext)/2, LayoutParams.MATCH_PARENT);
				v.setLayoutParams(vParams);
				v.setBackgroundResource(R.color.m_divider_line_color);
				llMenu.addView(v);
			}
		}
	}
	/**
	 * Set up by enableCircleButtons and reused by its click handlers for later avatar loads.
	 */
	private ImageLoader imageLoader; 
	private DisplayImageOptions options;
	/**
	 * 启用圈子按钮(实名，昵称)部分设置
	 * @param info  用户信息
	 * @param isCanNickname 是否可选择昵称
	 * @param isThisNickname 当前是否使用昵称
	 */
	public void enableCircleButtons(final WorkGroupPersoninfo info,boolean isCanNickname,
            boolean isThisNickname){
		// Clears any selector added by an earlier call, so calling this again does not stack
		// nickname choices.
		flInputHead.removeAllViews();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.mobark_icon_default)
		.showImageOnLoading(R.drawable.mobark_icon_default)
		.showImageOnFail(R.drawable.mobark_icon_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
		// isNickname is reset here and then set from isThisNickname; send passes it to
		// OnCircleSendListener.
		isNickname = false;
		flCircleButton.setVisibility(View.VISIBLE);
		// Nickname mode shows the nickname image resource and the arrow. Name mode shows the
		// initials text at once and, when a photo URL exists, switches to the photo only after it
		// finishes loading.
		if (isThisNickname) {
			if(TextUtils.isEmpty(info.photo)){
				IMUtil.setIconText(tvCircleText, info.jianpin, info.name);
			}
			ivCircleImage.setVisibility(View.VISIBLE);
			tvCircleText.setVisibility(View.GONE);
			ivCircleImage.setImageResource(info.nickNamePhoto);
			isNickname = true;
			// Hints use isReply and acceptorName as they stand at this call, and are always set on
			// the at-capable editor.
			if (!isReply) {
				work_cirle_edit.setHint(mContext.getString(R.string.work_circle_comment_nickname));
			} else {
				work_cirle_edit.setHint(mContext.getString(R.string.work_circle_reply_nickname)+acceptorName);
			}
			ivCircleArrow.setVisibility(View.VISIBLE);
		} else {
			if(TextUtils.isEmpty(info.photo)){
				IMUtil.setIconText(tvCircleText, info.jianpin, info.name);
				tvCircleText.setVisibility(View.VISIBLE);
				ivCircleImage.setVisibility(View.GONE);
			}else{
				IMUtil.setIconText(tvCircleText, info.jianpin, info.name);
				tvCircleText.setVisibility(View.VISIBLE);
				ivCircleImage.setVisibility(View.GONE);
				imageLoader.displayImage(info.photo, ivCircleImage,options,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								tvCircleText.setVisibility(View.GONE);
								ivCircleImage.setVisibility(View.VISIBLE);
					}});
			}
			if (!isReply) {
				work_cirle_edit.setHint(mContext.getString(R.string.work_circle_comment_name));
			} else {
				work_cirle_edit.setHint(mContext.getString(R.string.work_circle_reply_name)+acceptorName);
			}
			ivCircleArrow.setVisibility(View.GONE);
		}
		// The selector starts collapsed. With isCanNickname it is inflated, filled with both
		// identities, and shown or hidden by taps on the avatar button.
		flInputHead.setVisibility(View.GONE);
		if (isCanNickname) {// 展开显示两个头像的选择
			View view = inflate(mContext,R.layout.mobark_layout_circle_nickname_select, null);
			final TextView headTV = (TextView) view.findViewById(R.id.mobark_circle_tv_name);
			final ImageView headIV = (ImageView) view.findViewById(R.id.mobark_circle_iv_name);
			((TextView)view.findViewById(R.id.mobark_circle_nickname)).setText(info.nickName);
			((ImageView)view.findViewById(R.id.fl_circle_input_button_image)).setImageResource(info.nickNamePhoto);
			((TextView)view.findViewById(R.id.mobark_circle_name)).setText(info.name);
			ivCircleArrow.setVisibility(View.VISIBLE);
			
			if(TextUtils.isEmpty(info.photo)){
				headTV.setVisibility(View.VISIBLE);
				IMUtil.setIconText(headTV, info.jianpin, info.name);
			}else{
				headTV.setVisibility(View.VISIBLE);
				IMUtil.setIconText(headTV, info.jianpin, info.name);
				imageLoader.displayImage(info.photo, headIV,options,new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						headTV.setVisibility(View.GONE);
						headIV.setVisibility(View.VISIBLE);
					}});
			}
			flCircleButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(flInputHead.getVisibility()==View.VISIBLE){
						flInputHead.setVisibility(View.GONE);
					}else{
						flInputHead.setVisibility(View.VISIBLE);
					}
				}
			});
			
			view.findViewById(R.id.mobark_circle_nickname_layout).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Picking the nickname hides the selector, shows the nickname image and
					// changes the hint; the flag takes effect on the next send.
					flInputHead.setVisibility(View.GONE);
					ivCircleImage.setVisibility(View.VISIBLE);
					tvCircleText.setVisibility(View.GONE);
					ivCircleImage.setImageResource(info.nickNamePhoto);
					isNickname = true;
					if (!isReply) {
						work_cirle_edit.setHint(mContext.getString(R.string.work_circle_comment_nickname));
					} else {
						work_cirle_edit.setHint(mContext.getString(R.string.work_circle_reply_nickname)+acceptorName);
					}
				}
			});
			view.findViewById(R.id.mobark_circle_name_layout).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Picking the real name mirrors name mode above, loading the photo through
					// imageLoader again each time it is chosen.
					flInputHead.setVisibility(View.GONE);
					isNickname = false;
					if(TextUtils.isEmpty(info.photo)){
						tvCircleText.setVisibility(View.VISIBLE);
						ivCircleImage.setVisibility(View.GONE);
					}else{
						tvCircleText.setVisibility(View.VISIBLE);
						ivCircleImage.setVisibility(View.GONE);
						imageLoader.displayImage(info.photo, ivCircleImage,options,
								new SimpleImageLoadingListener() {

									@Override
									public void onLoadingComplete(String imageUri, View view,
											Bitmap loadedImage) {
										tvCircleText.setVisibility(View.GONE);
										ivCircleImage.setVisibility(View.VISIBLE);
							}});
					}
					if (!isReply) {
						work_cirle_edit.setHint(mContext.getString(R.string.work_circle_comment_name));
					} else {
						work_cirle_edit.setHint(mContext.getString(R.string.work_circle_reply_name)+acceptorName);
					}
				}
			});
			flInputHead.addView(view);
		}
	}

	//监听类
	private  OnSendPicListener picListener;
	private  OnSendInputListener sendListener;
	private  OnCircleSendListener circleSendListener;
	private  OnWriteClickListener writeListener;
	
	private OnMemuClickListener menuListener;
	private  RichEditText.OnTextWatchListener onTextWatchListener;
	
	/**
	 * Returns the watcher built in initEvent; it is null until inflation finishes.
	 */
	public RichEditText.OnTextWatchListener getOnTextWatchListener() {
		return onTextWatchListener;
	}
	public RichEditText getCircleEdit(){
		return work_cirle_edit;
	}
	public interface OnSendInputListener {
		void onSendInput(String text,boolean isReply);
	}
	public interface OnCircleSendListener {
		void onCircleSendInput(String text,boolean isReply, boolean isNickname);
	}
	/**
	 * Returning true means the caller handled the tap, and the inline editor stays closed.
	 */
	public interface OnWriteClickListener {
		boolean onWriteClick();
	}
	public interface OnMemuClickListener {
		void onMenuClicked(View view ,ChannelMenuInfo info);
	}
	public interface OnSendPicListener {
		void onSendPic(View view);
	}
	
	private void initLayout() {
		// Inflating with attachToRoot true returns this view itself, so view.findViewById and
		// findViewById search the same tree.
		View view = LayoutInflater.from(mContext).inflate(R.layout.mobark_linearlayout_channel_input, this, true);
		llCommentNormal = (LinearLayout) view.findViewById(R.id.ll_comment_normal);
		llCommentInput = (LinearLayout) view.findViewById(R.id.ll_comment_input);
		ivShowMenu = findViewById(R.id.iv_channel_input_menu);
		ivShowText = findViewById(R.id.iv_channel_input_text);
		llMenu = (LinearLayout) findViewById(R.id.ll_channal_menu);
		llInputWithText = (LinearLayout) findViewById(R.id.ll_channel_input_text);
		llInputWithMenu = (LinearLayout) findViewById(R.id.ll_channel_input_menu);
		tvCommentWrite = (TextView) view.findViewById(R.id.tv_comment_write);
		llCommentRight = (LinearLayout) view.findViewById(R.id.ll_comment_right);
		ivCommentRight = (ImageView) view.findViewById(R.id.iv_comment_right);
		tvCommentRight = (TextView) view.findViewById(R.id.tv_comment_right);
		tvSend = (TextView) view.findViewById(R.id.tv_comment_send);
		// Send starts disabled because the editor starts empty.
		tvSend.setEnabled(false);
		etWrite = (EditText) view.findViewById(R.id.et_comment_write);
		work_cirle_edit = (RichEditText) view.findViewById(R.id.work_cirle_edit);
		ivEmoji = (ImageView) view.findViewById(R.id.iv_comment_emoji);
		ivPic = (ImageView) view.findViewById(R.id.iv_comment_pic);
		llEmoji = (LinearLayout) view.findViewById(R.id.ll_comment_emoji);
		vpEmoji = (ViewPager) view.findViewById(R.id.vp_comment_emoji);
		llEmojiDots = (LinearLayout) view.findViewById(R.id.ll_comment_emoji_dots); 
		flInputHead = (FrameLayout) view.findViewById(R.id.ll_comment_input_head);
		flCircleButton = view.findViewById(R.id.fl_circle_input_button);
		ivCircleImage = (ImageView) view.findViewById(R.id.fl_circle_input_button_image);
		tvCircleText = (TextView) view.findViewById(R.id.fl_circle_input_button_text);
		ivCircleArrow = (ImageView) view.findViewById(R.id.fl_circle_input_button_arrow);
		// A mask set through setViewMask before inflation is kept; otherwise the default one from
		// the layout is used.
		if(vGray==null){
			vGray = view.findViewById(R.id.view_gray_default);
		}
	}
	private void initData() {
		// Emoji data comes from the EmojiConfigUtil instance for this context; the two view lists
		// start empty and are filled by initEmoji and initEmojiDots.
		mEmojiConversionUtil = EmojiConfigUtil.getInstance(mContext);
		mEmojis = mEmojiConversionUtil.getEmojiLists();
		
		mEmojiViews = new ArrayList<View>();
		mEmojiDotViews = new ArrayList<ImageView>();
	}
	private void initAnim() {
		// The show animation starts one own height below (y delta 1.0, relative to self) and ends
		// in place; the hide animation does the reverse. Both last 500 ms.
		mShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,  Animation.RELATIVE_TO_SELF,  0,  Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,  0);
		mShowAnim.setDuration(500);
		mHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,  Animation.RELATIVE_TO_SELF,  0,  Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,  1);
		mHideAnim.setDuration(500);
	}
	

}
