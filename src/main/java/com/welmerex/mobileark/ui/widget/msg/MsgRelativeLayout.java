/*
 * Builds a chat message input bar on top of a RelativeLayout. Once the layout is inflated,
 * onFinishInflate loads the emoji, more-action, favorite and huowa item lists, inflates
 * R.layout.mobark_im_msg into this view, and builds one paged grid per list page with a matching
 * row of page dots. It then wires the click, touch, key and text listeners. The bar switches
 * between a text field and a hold-to-record button, and between a three-tab emoji panel and a
 * more-actions panel, hiding the soft keyboard as panels open. User actions leave through listener
 * interfaces set from outside: send, record touches, more-item clicks, emoji picks, recent-photo
 * taps, and typing or '@' events.
 */
package com.welmerex.mobileark.ui.widget.msg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.widget.RecommendPhotoPop;
import com.welmerex.mobileark.ui.widget.RecommendPhotoPop.ImageOnClickListener;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.welmerex.util.YuntxImUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * MsgRelativeLayout
 * 消息输入控件
 * 
 */

public class MsgRelativeLayout extends RelativeLayout implements OnClickListener, OnTouchListener {
	// 共用变量
	private MsgRelativeLayout mInstance;
	/**
	 * Context given to the constructor; inflation, resources and the input method service all go
	 * through it, and showMoreView casts it to Activity.
	 */
	private Context mContext;
	// 第一排Layout变量
	private ImageView mIvVoice;
	/**
	 * Shown in place of mIvVoice while the record button is up; each mode switch sets the voice
	 * and keyboard icons as a pair.
	 */
	private ImageView mIvKeyboard;
	/**
	 * mIvMore and mBtnSend share one slot: the text watcher and the mode switches show the send
	 * button only when the input has text.
	 */
	private ImageView mIvMore;
	private ImageView mIvEmoji;
	private EditText mEtInput;
	private Button mBtnRecord;
	private Button mBtnSend;
	/**
	 * Container of the text field; it is hidden while the record button is shown.
	 */
	private RelativeLayout mRlInput;
	
	// 回复Layout变量
	private TextView replay_msg_text;
	
	// 更多Layout变量
	private LinearLayout mLlMore;
	private ViewPager mVpMore;
	private LinearLayout mLlMoreDots;
	
	// 表情Layout变量
	private RelativeLayout mAllRlEmoji;
	/**
	 * Tab strip holding the three emoji-kind buttons; showChoseEmojiLayout can reveal it but never
	 * hides it.
	 */
	private RelativeLayout mRlEmojiChose;
	private ImageView mEmojiEmoji;
	private ImageView mFavoriteEmoji;
	private ImageView mHuowaEmoji;
	
	// emoji layout
	private LinearLayout mLlEmoji;
	private ViewPager mVpEmoji;
	private LinearLayout mLlEmojiDots;
	
	// favorite emoji layout
	private LinearLayout mLlFavoriteEmoji;
	private ViewPager mVpFavoriteEmoji;
	private LinearLayout mLlFavoriteEmojiDots;
	
	// huowa emoji layout
	private LinearLayout mLlHuowaEmoji;
	private ViewPager mVpHuowaEmoji;
	private LinearLayout mLlHuowaEmojiDots;

	// 表情适配器(EmojiGridAdapter)所需变量
	private EmojiConfigUtil mEmojiConversionUtil;
	private List<List<Emoji>> mEmojis;
	private List<View> mEmojiViews;
	private List<ImageView> mEmojiDotViews;
	private ViewPagerAdapter favoriteEmojiAdapter;

	// 更多适配器(MoreGridAdapter)所需变量
	private List<List<More>> mMores;
	private List<View> mMoreViews;
	private List<ImageView> mMoreDotViews;
	/**
	 * Page last selected in the more pager. Its page-change listener keeps it current so that a
	 * grid click can turn a position on that page into an index in mOnMoreItemClickListeners.
	 */
	private int mCurrentMorePageIndex = 0; // 当前页数

	// 火蛙表情适配器
	private List<List<FhEmoji>> mFhEmojis;
	private List<View> mhuowaViews;
	private List<ImageView> mhuowaDotViews;

	// 用户收藏表情适配器：经常使用的gif图片
	private List<List<FavoriteEmoji>> mFavoriteEmojis;
	private List<View> mFavoriteViews;
	private List<ImageView> mFavoriteDotViews;
	
	// Listener
	private OnShowMoreViewListener mOnShowMoreViewListener;
	private OnSendClickListener mOnSendClickListener;
	private OnRecordTouchListener mOnRecordTouchListener;
	/**
	 * More-item listeners are a list, one per more item in display order. Every other listener
	 * field holds a single listener, and its add or set method replaces it.
	 */
	private List<OnMoreItemClickListener> mOnMoreItemClickListeners;
	private OnFhEmojiItemClickListener mOnFhEmojiItemClickListener;
	private OnFavoriteEmojiItemClickListener mOnFavoriteEmojiItemClickListener;
	private OnRecentPhotoClickListener mOnRecentPhotoClickListener;
	
	/**
	 * Told before each text change and when an '@' should open the mention picker; it may stay
	 * null.
	 */
	private MessageInputingListener mMessageInputingListener;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public MsgRelativeLayout(Context context) {
		// Each constructor only stores the context for the init methods; the child views are
		// created later, in onFinishInflate.
		super(context);
		mInstance = this;
		mContext = context;
	}

	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public MsgRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInstance = this;
		mContext = context;
	}

	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MsgRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInstance = this;
		mContext = context;
	}

	/**
	 * 控件被填充时方法，初始化操作
	 */
	@Override
	protected void onFinishInflate() {
		// initData must run first, because the builders called from initLayout page through the
		// lists it loads. initEvent needs the views that initLayout looks up.
		super.onFinishInflate();
		initData();
		initLayout();
		initEvent();
	}

	/**
	 * 变量初始化
	 */
	private void initData() {
		// Each view list starts empty and is filled with one GridView per page in initLayout; each
		// dot list gets one dot per page.
		mEmojiConversionUtil = EmojiConfigUtil.getInstance(mContext);
		mEmojiViews = new ArrayList<View>();
		mEmojiDotViews = new ArrayList<ImageView>();
		mEmojis = mEmojiConversionUtil.getEmojiLists();

		mMoreViews = new ArrayList<View>();
		mMoreDotViews = new ArrayList<ImageView>();
		// In the layout editor the more list is left empty, so no more pages or dots are built
		// there. At runtime the list depends on the IMUtil private and group flags as they stand
		// at inflate time.
		if(!isInEditMode()){
			mMores = new MoreConfigUtil().getMoreLists(mContext,false,IMUtil.isPrivateMsg,IMUtil.isGroupMsg);
		}else{
			mMores = new ArrayList<List<More>>();
		}
		
		mhuowaViews = new ArrayList<View>();
		mhuowaDotViews = new ArrayList<ImageView>();
		mFhEmojis = new FhEmojiConfigUtil().getFhEmojiLists(mContext);
		
		mFavoriteViews = new ArrayList<View>();
		mFavoriteDotViews = new ArrayList<ImageView>();
		mFavoriteEmojis = new FavoriteEmojiConfigUtil().getFavoriteEmojiLists(mContext);
		
		mOnMoreItemClickListeners = new ArrayList<OnMoreItemClickListener>();
	}

	/**
	 * 界面布局初始化
	 */
	private void initLayout() {
		// Inflates the bar with this view as parent and attachToRoot true, so the returned view is
		// this layout and every lookup below searches its new children.
		View view = LayoutInflater.from(mContext).inflate(R.layout.mobark_im_msg, mInstance, true);
		mIvVoice = (ImageView) view.findViewById(R.id.iv_msg_voice);
		mIvKeyboard = (ImageView) view.findViewById(R.id.iv_msg_keyboard);
		mIvMore = (ImageView) view.findViewById(R.id.iv_msg_more);
		mIvEmoji = (ImageView) view.findViewById(R.id.iv_msg_emoji);
		mEtInput = (EditText) view.findViewById(R.id.et_msg_input);
		mRlInput = (RelativeLayout) view.findViewById(R.id.rl_msg_input);
		replay_msg_text=(TextView) view.findViewById(R.id.replay_msg_text);
		mBtnRecord = (Button) view.findViewById(R.id.btn_msg_record);
		mBtnSend = (Button) view.findViewById(R.id.btn_msg_send);

		//表情选择的layout
		mAllRlEmoji = (RelativeLayout) view.findViewById(R.id.rl_allmsg_emoji);
		mRlEmojiChose = (RelativeLayout) view.findViewById(R.id.rl_emoji_chose);
		mEmojiEmoji = (ImageView) view.findViewById(R.id.im_emoji_emoji);
		mFavoriteEmoji = (ImageView) view.findViewById(R.id.im_emoji_favorite);
		mHuowaEmoji = (ImageView) view.findViewById(R.id.im_emoji_huowa);
		
		//普通表情布局
		mLlEmoji = (LinearLayout) view.findViewById(R.id.ll_msg_emoji);
		mVpEmoji = (ViewPager) view.findViewById(R.id.vp_msg_emoji);
		mLlEmojiDots = (LinearLayout) view.findViewById(R.id.ll_msg_emoji_dots);
		
		//更多内容布局
		mLlMore = (LinearLayout) view.findViewById(R.id.ll_msg_more);
		mVpMore = (ViewPager) view.findViewById(R.id.vp_msg_more);
		mLlMoreDots = (LinearLayout) view.findViewById(R.id.ll_msg_more_dots);
		
		//收藏表情布局
		mLlFavoriteEmoji = (LinearLayout) view.findViewById(R.id.ll_msg_favorite);
		mVpFavoriteEmoji = (ViewPager) view.findViewById(R.id.vp_msg_favorite);
		mLlFavoriteEmojiDots = (LinearLayout) view.findViewById(R.id.ll_msg_favorite_dots);
		
		//火蛙表情布局
		mLlHuowaEmoji = (LinearLayout) view.findViewById(R.id.ll_msg_huowa);
		mVpHuowaEmoji = (ViewPager) view.findViewById(R.id.vp_msg_huowa);
		mLlHuowaEmojiDots = (LinearLayout) view.findViewById(R.id.ll_msg_huowa_dots);
		
		// Each panel builder adds pages and dots to lists that initData created empty. Only
		// initFavoriteEmoji clears its lists first, so it is the one builder that can safely run
		// again.
		initEmoji();
		initMore();
		initFhEmoji();
		initFavoriteEmoji();
	}

	/**
	 * 界面事件初始化
	 */
	private void initEvent() {
		// This view is the click and touch handler for every control; onClick and onTouch dispatch
		// on the view id.
		mIvVoice.setOnClickListener(mInstance);
		mIvKeyboard.setOnClickListener(mInstance);
		mIvMore.setOnClickListener(mInstance);
		mIvEmoji.setOnClickListener(mInstance);
		mEtInput.setOnClickListener(mInstance);
		mBtnRecord.setOnTouchListener(mInstance);
		mBtnSend.setOnClickListener(mInstance);
		mEmojiEmoji.setOnClickListener(mInstance);
		mFavoriteEmoji.setOnClickListener(mInstance);
		mHuowaEmoji.setOnClickListener(mInstance);

		//不支持gif时，隐藏收藏、火蛙表情的选择按钮
		if("0".equals(GlobalSet.policy.supportgif)){
			mFavoriteEmoji.setVisibility(View.INVISIBLE);
			mHuowaEmoji.setVisibility(View.INVISIBLE);
		}
		
		// Keeps the more/send slot in step with the text. When needInputAt is set, it also detects
		// a newly typed '@' that should open the mention picker. beforeTextChanged records where
		// the change starts and how many characters it adds, and afterTextChanged uses those
		// values to locate the inserted character.
		mEtInput.addTextChangedListener(new TextWatcher()
		{
			private	int startLength = 0;
			private	int afterLength = 0;
			int countTest =0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				countTest = count;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// The typing callback fires before the change, so it receives the old text.
				if (mMessageInputingListener != null) {
					mMessageInputingListener.meIsInputing(s);
				}
				startLength = start;
				afterLength = after;
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Length is checked without trimming, so a field of spaces shows the send button
				// here; the mode switches in onClick trim first.
				if (s.length() == 0)
				{// 如果输入框为空
					mIvMore.setVisibility(View.VISIBLE);
					mBtnSend.setVisibility(View.GONE);
				}
				else
				{// 如果输入框有内容
					mIvMore.setVisibility(View.GONE);
					mBtnSend.setVisibility(View.VISIBLE);
					if (needInputAt)
					{
						// A lone '@' counts only when this change added characters and the field
						// has focus, so a deletion that leaves just '@' does not open the picker.
						if (s.length() == 1)
						{// 如果只有一个字符
							if (afterLength > 0 && ("@".equals(s.toString())) && mEtInput.hasFocus())
							{
			                   //@绘制
								hideKeyboard();
								if (mMessageInputingListener != null) {
									mMessageInputingListener.isInputat(s);
								}
							}
						}
						else
						{
							String last ;
							String lastSecond ;
							// With focus and the change start inside the text, the inserted
							// character is at startLength and its neighbour is just before it; an
							// insert at position 0 falls back to the last two characters. Example:
							// typing '@' after "hi " gives startLength 3 and length 4, so last is
							// "@" and lastSecond is " ".
							if(mEtInput.hasFocus() && startLength>0 && startLength < s.length())
							{
								last = s.toString().substring(startLength, startLength + 1);
								lastSecond = s.toString().substring(startLength-1, startLength);
							}else
							{
								last = s.toString().substring(s.length() - 1, s.length());
								lastSecond = s.toString().substring(s.length() - 2, s.length() - 1);
							}

							//新输入一个字符@，且前一个字符不是字母、数字或下划线时，弹出@选择
							if (afterLength == 1)
							{// 如果新输入一个字符
								if("@".equals(last))
								{
									// The picker opens only when the previous character is not '_'
									// and fails both the Util.isNumeric and Util.isEnglish checks.
									if (!"_".equals(lastSecond) && !Util.isNumeric(lastSecond) && !Util.isEnglish(lastSecond) && mEtInput.hasFocus())
									{
										//@绘制
										hideKeyboard();
										if (mMessageInputingListener != null) {
											mMessageInputingListener.isInputat(s);
										}
									}
								}
							}
						}
					}
				}
			}
		});
		
		// Handles delete key events on ACTION_DOWN. It hides the reply preview when the field is
		// already empty. When the character before the cursor is U+2005, it removes everything
		// after the nearest earlier '@' up to the cursor. Returning false lets the field's default
		// delete handling run afterwards.
		mEtInput.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_DEL){
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						int index=mEtInput.getSelectionStart();
						
						String text=mEtInput.getText().toString();
						
						if(TextUtils.isEmpty(text)){
							hideReplyView();
						}
						String endchar = "";
						// A cursor at index 0 has nothing before it, so endchar stays empty and no
						// mention is removed.
						if(StringUtils.areNotEmpty(text)&&index!=0){
							endchar=text.substring(index-1, index);
						}
						
						// Example: "hi @Tom" followed by U+2005, with the cursor at 8. endchar is
						// U+2005, the last '@' before index 7 is at 3, and delete(4, 8) leaves "hi
						// @" for the default delete to act on.
						if(endchar.equals("\u2005")){
							
							int indexat=text.substring(0, index-1).lastIndexOf("@");
							 if(indexat>=0){
								 Editable editable = mEtInput.getText();
								 editable.delete(indexat+1, index);
							 }
						}
					}
				}
				return false;
			}
		});

		// Losing focus hides the keyboard, so it does not stay up once another control takes
		// focus.
		mEtInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					hideKeyboard();
				}
			}
		});
	}

	/**
	 * 初始化表情区域
	 */
	private void initEmoji() {
		// Seven emoji columns, or twelve on a device that ActivityUtil.isPhoneHD accepts; every
		// page gets the same grid settings below.
		int numColuns = 7;
		if(ActivityUtil.isPhoneHD(Global.getInstance().getContext()))
			numColuns = 12;
		for (int i = 0; i < mEmojis.size(); i++) {
			GridView gvPage = new GridView(mContext);
			EmojiGridAdapter adapter = new EmojiGridAdapter(mContext, mEmojis.get(i));
			gvPage.setAdapter(adapter);
			gvPage.setVerticalScrollBarEnabled(false);
			gvPage.setNumColumns(numColuns);
			gvPage.setBackgroundColor(Color.TRANSPARENT);
			gvPage.setHorizontalSpacing(1);
			gvPage.setVerticalSpacing(1);
			gvPage.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gvPage.setCacheColorHint(Color.TRANSPARENT);
			gvPage.setPadding(5, 5, 5, 5);
			gvPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gvPage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			gvPage.setGravity(Gravity.CENTER);
			// The delete item removes a whole bracketed code when the cursor sits right after ']',
			// and otherwise removes one character. Example: "hi[smile]" with the cursor at 9 finds
			// ']' and a '[' at 2, then deletes 2..9, leaving "hi".
			gvPage.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Emoji item = (Emoji) parent.getItemAtPosition(position);
					int selection = mEtInput.getSelectionStart();
					Editable editable = mEtInput.getText();

					if (item.getId() == R.drawable.mobark_face_del_ico_dafeult) { // 点击删除键
						String text = editable.toString();
						if (selection > 0) {
							String temp = text.substring(selection - 1, selection); // 删除整个表情
							int start = text.lastIndexOf("[", selection - 1);
							if ("]".equals(temp) && start >= 0) {
								int end = selection;
								editable.delete(start, end);
								// Returning here skips the insert step below after a whole-code
								// delete.
								return;
							}
							editable.delete(selection - 1, selection); // 往左退一格
						}
					}
					// Items with text are inserted as a span built by EmojiConfigUtil, at the
					// cursor position read at the start of the click.
					if (!TextUtils.isEmpty(item.getTxt())) {
						SpannableString spannableString = mEmojiConversionUtil.addEmoji(item.getId(), item.getTxt());
						editable.insert(selection, spannableString);
					}
				}
			});
			mEmojiViews.add(gvPage);
		}

		// Pager pages are the grids built above, in list order, so page i corresponds to dot i.
		mVpEmoji.setAdapter(new ViewPagerAdapter(mEmojiViews));
		mVpEmoji.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// With one page or none the dots are left alone, since the dot row is hidden in
				// that case.
				int size = mEmojiDotViews.size();
				if (size > 1) {
					for (int i = 0; i < mEmojiDotViews.size(); i++) {
						if (i == position) {
							mEmojiDotViews.get(i).setSelected(true);
						} else {
							mEmojiDotViews.get(i).setSelected(false);
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Page 0 is shown first, matching the first dot that initEmojiDots marks as selected.
		mVpEmoji.setCurrentItem(0);
		initEmojiDots();
	}

	/**
	 * 初始化收藏表情区域
	 */
	private void initFavoriteEmoji() {
		// Clears the old pages first so that setSelfEmojiManagerChange can rebuild this panel; a
		// new ViewPagerAdapter replaces the old one each time.
		mFavoriteViews.clear();
		
		// Five columns, or nine on an HD phone, with 8dp gaps between cells.
		int numColuns = 5;
		if(ActivityUtil.isPhoneHD(Global.getInstance().getContext()))
			numColuns = 9;
		
		for (int i = 0; i < mFavoriteEmojis.size(); i++) {
			GridView gvPage = new GridView(mContext);
			FavoriteEmojiGridAdapter adapter = new FavoriteEmojiGridAdapter(mContext, mFavoriteEmojis.get(i));
			gvPage.setAdapter(adapter);
			gvPage.setVerticalScrollBarEnabled(false);
			gvPage.setNumColumns(numColuns);
			gvPage.setBackgroundColor(Color.TRANSPARENT);
			gvPage.setHorizontalSpacing(ViewUtil.dip2px(mContext, 8));
			gvPage.setVerticalSpacing(ViewUtil.dip2px(mContext, 8));
			gvPage.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gvPage.setCacheColorHint(Color.TRANSPARENT);
			gvPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gvPage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			gvPage.setGravity(Gravity.CENTER);
			gvPage.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Favorite picks are not put into the text. They go to the listener as whole
					// items and are dropped when no listener is set.
					if (mOnFavoriteEmojiItemClickListener != null) {
						FavoriteEmoji item = (FavoriteEmoji) parent.getItemAtPosition(position);
						mOnFavoriteEmojiItemClickListener.onFavoriteEmojiItemClick(item);
					}
				}
			});
			mFavoriteViews.add(gvPage);
		}

		mVpFavoriteEmoji.setAdapter(new ViewPagerAdapter(mFavoriteViews));
		mVpFavoriteEmoji.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				int size = mFavoriteDotViews.size();
				if (size > 1) {
					for (int i = 0; i < size; i++) {
						if (i == position) {
							mFavoriteDotViews.get(i).setSelected(true);
						} else {
							mFavoriteDotViews.get(i).setSelected(false);
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mVpFavoriteEmoji.setCurrentItem(0);
		initFavoriteDots();
	}

	/**
	 * 初始化表情正（.）和反（_）区域
	 */
	private void initEmojiDots() {
		// Inflates one dot per emoji page and selects the first. With at most one page it sets the
		// row GONE, while the other panels use INVISIBLE and keep the row's height.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		int size = mEmojiViews.size();
		for (int i = 0; i < size; i++) {
			ImageView dot = (ImageView) inflater.inflate(R.layout.mobark_im_dot, null);
			mLlEmojiDots.addView(dot);
			mEmojiDotViews.add(dot);
		}
		if (size > 0) {
			mEmojiDotViews.get(0).setSelected(true);
		}
		if (size <= 1) {
			mLlEmojiDots.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化更多区域
	 */
	private void initMore() {
		for (int i = 0; i < mMores.size(); i++) {
			GridView gvPage = new GridView(mContext);
			MoreGridAdapter adapter = new MoreGridAdapter(mContext, mMores.get(i));
			gvPage.setAdapter(adapter);
			gvPage.setVerticalScrollBarEnabled(false);
			gvPage.setNumColumns(4); // 一行四个显示
			gvPage.setBackgroundColor(Color.TRANSPARENT);
			gvPage.setHorizontalSpacing(ViewUtil.dip2px(mContext, 7));
			gvPage.setVerticalSpacing(ViewUtil.dip2px(mContext, 7));
			gvPage.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gvPage.setCacheColorHint(Color.TRANSPARENT);
			gvPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gvPage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			gvPage.setGravity(Gravity.CENTER);
			gvPage.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The listener index is page times eight plus position, so listeners must be
					// added in item order, eight per page. Example: the third item on the second
					// page uses index 1*8+2 = 10. A null entry does nothing and leaves the panel
					// open; otherwise the panel closes after the listener runs.
					OnMoreItemClickListener listener = mOnMoreItemClickListeners.get(mCurrentMorePageIndex * 8
							+ position);
					if (listener != null) {
						listener.onMoreItemClick(view);
						hideMoreView();
					}
				}
			});
			mMoreViews.add(gvPage);
		}

		mVpMore.setAdapter(new ViewPagerAdapter(mMoreViews));
		mVpMore.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Stored before the dots update, so the next grid click maps to this page.
				mCurrentMorePageIndex = position;

				int size = mMoreDotViews.size();
				if (size > 1) {
					for (int i = 0; i < size; i++) {
						if (i == position) {
							mMoreDotViews.get(i).setSelected(true);
						} else {
							mMoreDotViews.get(i).setSelected(false);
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
		mVpMore.setCurrentItem(0);
		initMoreDots();
	}

	/**
	 * 初始化更多正（.）和反（_）区域
	 */
	private void initMoreDots() {
		// Same dot scheme as the emoji row, except that with one page the row is INVISIBLE and
		// keeps its height.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		int size = mMoreViews.size();
		for (int i = 0; i < size; i++) {
			ImageView dot = (ImageView) inflater.inflate(R.layout.mobark_im_dot, null);
			mLlMoreDots.addView(dot);
			mMoreDotViews.add(dot);
		}
		if (size > 0) {
			mMoreDotViews.get(0).setSelected(true);
		}
		if (size <= 1) {
			mLlMoreDots.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始化火蛙表情区域
	 */
	private void initFhEmoji() {
		// Huowa grids use five columns, or nine on an HD phone, with 10dp gaps. Picks go to the
		// huowa listener rather than into the text.
		int numColuns = 5;
		if(ActivityUtil.isPhoneHD(Global.getInstance().getContext()))
			numColuns = 9;
		for (int i = 0; i < mFhEmojis.size(); i++) {
			GridView gvPage = new GridView(mContext);
			FhEmojiGridAdapter adapter = new FhEmojiGridAdapter(mContext, mFhEmojis.get(i));
			gvPage.setAdapter(adapter);
			gvPage.setVerticalScrollBarEnabled(false);
			gvPage.setNumColumns(numColuns);
			gvPage.setBackgroundColor(Color.TRANSPARENT);
			gvPage.setHorizontalSpacing(ViewUtil.dip2px(mContext, 10));
			gvPage.setVerticalSpacing(ViewUtil.dip2px(mContext, 10));
			gvPage.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gvPage.setCacheColorHint(Color.TRANSPARENT);
			gvPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gvPage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			gvPage.setGravity(Gravity.CENTER);
			gvPage.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mOnFhEmojiItemClickListener != null) {
						FhEmoji item = (FhEmoji) parent.getItemAtPosition(position);
						mOnFhEmojiItemClickListener.onFhEmojiItemClick(item);
					}
				}
			});
			mhuowaViews.add(gvPage);
		}

		mVpHuowaEmoji.setAdapter(new ViewPagerAdapter(mhuowaViews));
		mVpHuowaEmoji.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				int size = mhuowaDotViews.size();
				if (size > 1) {
					for (int i = 0; i < size; i++) {
						if (i == position) {
							mhuowaDotViews.get(i).setSelected(true);
						} else {
							mhuowaDotViews.get(i).setSelected(false);
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mVpHuowaEmoji.setCurrentItem(0);
		initHuowaDots();
	}

	/**
	 * 初始化火蛙表情正（.）和反（_）区域
	 */
	private void initHuowaDots() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		int size = mhuowaViews.size();
		for (int i = 0; i < size; i++) {
			ImageView dot = (ImageView) inflater.inflate(R.layout.mobark_im_dot, null);
			mLlHuowaEmojiDots.addView(dot);
			mhuowaDotViews.add(dot);
		}
		if (size > 0) {
			mhuowaDotViews.get(0).setSelected(true);
		}
		if (size <= 1) {
			mLlHuowaEmojiDots.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始化收藏表情正（.）和反（_）区域
	 */
	private void initFavoriteDots() {
		// Removes the previous dots before rebuilding, and sets visibility in both directions.
		// This runs again whenever favorites are reloaded, and the page count may grow or shrink.
		mLlFavoriteEmojiDots.removeAllViews();
		mFavoriteDotViews.clear();
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		int size = mFavoriteViews.size();
		for (int i = 0; i < size; i++) {
			ImageView dot = (ImageView) inflater.inflate(R.layout.mobark_im_dot, null);
			mLlFavoriteEmojiDots.addView(dot);
			mFavoriteDotViews.add(dot);
		}
		if (size > 0) {
			mFavoriteDotViews.get(0).setSelected(true);
		}
		if (size <= 1) {
			mLlFavoriteEmojiDots.setVisibility(View.INVISIBLE);
		}else{
			mLlFavoriteEmojiDots.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 各类控件点击事件响应
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked control; each case sets the bar's mode, panels and
		// keyboard together.
		switch (v.getId()) {

		case R.id.iv_msg_voice: // 语音小图标
			// When MenuUtil.isLicenseModule is true for "disableimfile", a toast is shown and the
			// bar stays in text mode. Otherwise the bar switches to record mode: keyboard and
			// panels close, and the more icon shows because the field and send button are hidden.
			if(MenuUtil.isLicenseModule(mContext,"disableimfile")){
				Toast.makeText(mContext,
						Utils.getString(R.string.im_chatmessage_toast_novoice),
						Toast.LENGTH_SHORT).show();
			}else{
			hideKeyboard();
			hideEmojiAndMoreView();
			mIvVoice.setVisibility(View.GONE);
			mIvKeyboard.setVisibility(View.VISIBLE);
			mRlInput.setVisibility(View.GONE);
			mBtnRecord.setVisibility(View.VISIBLE);
			mIvMore.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_msg_keyboard: // 键盘小图标
			hideKeyboard();
			hideEmojiAndMoreView();
			mIvVoice.setVisibility(View.VISIBLE);
			mIvKeyboard.setVisibility(View.GONE);
			mRlInput.setVisibility(View.VISIBLE);
			mBtnRecord.setVisibility(View.GONE);
			// Back in text mode, the more/send slot follows the trimmed text, so whitespace-only
			// input shows the more icon.
			if (TextUtils.isEmpty(mEtInput.getText().toString().trim())) { // 如果输入框为空
				mIvMore.setVisibility(View.VISIBLE);
				mBtnSend.setVisibility(View.GONE);
			} else {
				mIvMore.setVisibility(View.GONE);
				mBtnSend.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_msg_more: // 加号(更多)小图标
			hideKeyboard();
			hideAllEmojiView();
			hideOrShowMoreView();
			break;
		case R.id.btn_msg_send: // 发送按钮
			String text = mEtInput.getText().toString().trim();
			// Send passes the trimmed text. Empty text or a missing listener does nothing, and the
			// field is not cleared here.
			if (!TextUtils.isEmpty(text) && mOnSendClickListener != null) {
				mOnSendClickListener.onSendClick(v, text);
			}
			break;
		case R.id.et_msg_input: // 输入框
			// Tapping the field closes both panels. mOnShowMoreViewListener is called here without
			// a null check, so it must be set beforehand.
			mOnShowMoreViewListener.onShowMoreView();
			hideEmojiAndMoreView();
			break;
		case R.id.iv_msg_emoji: // 笑脸小图标
			hideKeyboard();
			hideMoreView();
			// The smiley toggles the panel: an open emoji panel closes and the keyboard returns,
			// and a GONE panel opens. An INVISIBLE panel matches neither branch.
			if (mAllRlEmoji.getVisibility() == View.VISIBLE) { // 如果表情区域布局是可见的
				hideAllEmojiView();
				showKeyboard();
			} else if (mAllRlEmoji.getVisibility() == View.GONE) { // 如果表情区域布局是不可见的
				mOnShowMoreViewListener.onShowMoreView();
				showAllEmojiView();
			}
			break;
		case R.id.im_emoji_emoji://点击普通表情按钮
			
			// Each tab marks the selected kind with a white background and the others with
			// emoji_bg_color, then shows only that kind's panel.
			mEmojiEmoji.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			mFavoriteEmoji.setBackgroundColor(mContext.getResources().getColor(R.color.emoji_bg_color));
			mHuowaEmoji.setBackgroundColor(mContext.getResources().getColor(R.color.emoji_bg_color));
			showEmojiView();
			hideFavoriteEmojiView();
			hideHuowaEmojiView();
			break;
		case R.id.im_emoji_favorite://点击收藏按钮
			mEmojiEmoji.setBackgroundColor(mContext.getResources().getColor(R.color.emoji_bg_color));
			mFavoriteEmoji.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			mHuowaEmoji.setBackgroundColor(mContext.getResources().getColor(R.color.emoji_bg_color));
			
			showFavoriteEmojiView();
			hideEmojiView();
			hideHuowaEmojiView();
			
			break;
		case R.id.im_emoji_huowa://点击火蛙表情按钮
			mEmojiEmoji.setBackgroundColor(mContext.getResources().getColor(R.color.emoji_bg_color));
			mFavoriteEmoji.setBackgroundColor(mContext.getResources().getColor(R.color.emoji_bg_color));
			mHuowaEmoji.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			showHuawaEmojiView();
			hideEmojiView();
			hideFavoriteEmojiView();
			break;
		default:
			break;
		}

	}

	/**
	 * Clearing the text runs the text watcher, which brings back the more icon in place of send.
	 */
	public void hideEtinput(){
		if(mEtInput!=null){
			mEtInput.setText("");
		}
	}
	/**
	 * 隐藏普通表情布局
	 */
	public void hideEmojiView() {
		// Each hide helper acts only on a VISIBLE panel, so repeated calls do nothing.
		if (mLlEmoji.getVisibility() == View.VISIBLE) {
			mLlEmoji.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏收藏表情布局
	 */
	public void hideFavoriteEmojiView() {
		if (mLlFavoriteEmoji.getVisibility() == View.VISIBLE) {
			mLlFavoriteEmoji.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏火蛙表情布局
	 */
	public void hideHuowaEmojiView() {
		if (mLlHuowaEmoji.getVisibility() == View.VISIBLE) {
			mLlHuowaEmoji.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏所有表情区域
	 */
	public void hideAllEmojiView() {
		if (mAllRlEmoji.getVisibility() == View.VISIBLE) {
			mAllRlEmoji.setVisibility(View.GONE);
			// The push-out animation is attached after the view is set GONE.
			mAllRlEmoji.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.mobark_im_push_bottom_out));
		}
	}
	
	/**
	 * 显示普通表情布局
	 */
	public void showEmojiView() {
		// Each show helper acts only from GONE; a panel that is INVISIBLE stays as it is.
		if (mLlEmoji.getVisibility() == View.GONE) {
			mLlEmoji.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * 显示火蛙表情布局
	 */
	public void showHuawaEmojiView() {
		if (mLlHuowaEmoji.getVisibility() == View.GONE) {
			mLlHuowaEmoji.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示收藏表情布局
	 */
	public void showFavoriteEmojiView() {
		if (mLlFavoriteEmoji.getVisibility() == View.GONE) {
			mLlFavoriteEmoji.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 显示所有表情区域
	 */
	public void showAllEmojiView() {
		if (mAllRlEmoji.getVisibility() == View.GONE) {
			mAllRlEmoji.setVisibility(View.VISIBLE);
			mAllRlEmoji.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.mobark_im_push_bottom_in));
		}
	}
	
	/**
	 * 显示表情选择Layout
	 */
	public void showChoseEmojiLayout(boolean isShow) {
		// This only ever reveals the tab strip; passing false leaves it unchanged.
		if (isShow && mRlEmojiChose.getVisibility() == View.GONE) {
			mRlEmojiChose.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 是否需要@提示
	 */
	private boolean needInputAt = false;
	
	/**
	 * Turns on the '@' detection in the text watcher, which is off by default.
	 */
	public void setNeedInputAt(boolean needInputAt) {
		this.needInputAt = needInputAt;
	}
	
	/**
	 * 重新加载收藏表情并刷新收藏表情界面
	 */
	public void setSelfEmojiManagerChange(){
		// Reloads favorites and rebuilds their pages and dots in place; the pager returns to page
		// 0.
		mFavoriteEmojis = new FavoriteEmojiConfigUtil().getFavoriteEmojiLists(mContext);
		initFavoriteEmoji();
	};
	
	/**
	 * 隐藏或显示表情区域
	 */
	public void hideOrShowEmojiView() {
		if (mAllRlEmoji.getVisibility() == View.VISIBLE) { //如果表情区域布局是是可见的
			hideAllEmojiView();
		} else if (mAllRlEmoji.getVisibility() == View.GONE) { //如果表情区域布局是不可见的
			showAllEmojiView();
		}
	}
	
	/**
	 * 隐藏表情、更多布局，显示普通表情布局
	 */
	public void hideAllView(){
		// Resets without animation: both panels become GONE and the plain emoji tab is
		// preselected, so the next opening of the emoji panel starts on that tab.
		mLlMore.setVisibility(View.GONE);
		mAllRlEmoji.setVisibility(View.GONE);
		mLlEmoji.setVisibility(View.VISIBLE);
		mLlFavoriteEmoji.setVisibility(View.GONE);
		mLlHuowaEmoji.setVisibility(View.GONE);
		mEmojiEmoji.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		mFavoriteEmoji.setBackgroundColor(mContext.getResources().getColor(R.color.emoji_bg_color));
		mHuowaEmoji.setBackgroundColor(mContext.getResources().getColor(R.color.emoji_bg_color));
	}
	
	/**
	 * 隐藏更多选项区域
	 */
	public void hideMoreView() {
		if (mLlMore.getVisibility() == View.VISIBLE) {
			mLlMore.setVisibility(View.GONE);
			mLlMore.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.mobark_im_push_bottom_out));
		}
	}
	
	/**
	 * 显示更多选项区域，并推荐最近的照片
	 */
	public void showMoreView() {
		// Opening the more panel also starts a background thread that looks up the most recent
		// photo. If one is found, the thread waits 200 ms, then shows a RecommendPhotoPop anchored
		// to mIvMore on the UI thread. mContext must be an Activity for the runOnUiThread cast,
		// and mOnRecentPhotoClickListener must be set before the suggested photo is tapped.
		if (mLlMore.getVisibility() == View.GONE) {
			mLlMore.setVisibility(View.VISIBLE);
			mLlMore.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.mobark_im_push_bottom_in));
			new Thread() {
				@Override
				public void run() {
					super.run();
					final String imagePath = YuntxImUtil.getRecentlyPhotoPath(mContext);
					if (!TextUtils.isEmpty(imagePath)) {
						try {
							// An interrupted sleep is ignored and the suggestion is still shown.
							sleep(200);
						} catch (Exception e) {
						}
						
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RecommendPhotoPop.recommendPhoto(mContext,
										mIvMore, imagePath,
										new ImageOnClickListener() {
											@Override
											public void onImageClick(String imagePath) {
												mOnRecentPhotoClickListener.OnonRecentPhotoClick(imagePath);
											}
										});
							}
						});
					}
				};
			}.start();
		}
	}
	
	/**
	 * 隐藏或显示更多选项区域
	 */
	public void hideOrShowMoreView() {
		// The show-more listener runs before the panel opens, and it is called without a null
		// check.
		if (mLlMore.getVisibility() == View.VISIBLE) { //如果更多区域布局是可见的
			hideMoreView();
		} else if (mLlMore.getVisibility() == View.GONE) { //如果更多区域布局是不可见的
			mOnShowMoreViewListener.onShowMoreView();
			showMoreView();
		}
	}

	/**
	 * 隐藏更多选项及表情区域
	 */
	public void hideEmojiAndMoreView() {
		// Closes both panels with the push-out animation, each one only if it is visible.
		if (mAllRlEmoji.getVisibility() == View.VISIBLE) {
			mAllRlEmoji.setVisibility(View.GONE);
			mAllRlEmoji.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.mobark_im_push_bottom_out));
		}
		if (mLlMore.getVisibility() == View.VISIBLE) {
			mLlMore.setVisibility(View.GONE);
			mLlMore.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.mobark_im_push_bottom_out));
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideKeyboard() {
		ViewUtil.hideKeyboard(mEtInput);
	}

	/**
	 * 显示软键盘
	 */
	public void showKeyboard() {
		// Focus is requested first so the soft keyboard attaches to this field. SHOW_FORCED asks
		// the input method to show it even without an explicit user request.
		mEtInput.requestFocus();
		InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(mEtInput, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 获取消息输入框控件中的内容
	 * @return
	 */
	public Editable getMsgContent() {
		// Returns the field's live Editable, so edits made to it change the input directly.
		return mEtInput.getText();
	}

	/**
	 * 设定消息输入框的内容
	 * @param content
	 */
	public void setMsgContent(String content) {
		// Moves the cursor to the end; content must not be null, since its length is read.
		mEtInput.setText(content);
		mEtInput.setSelection(content.length());
	}
	
	public void setMsgContentAppend(String content){
		// A cursor strictly inside the text gets the insert at that spot. A cursor at the end, or
		// -1 when there is no selection, falls through to append. Example: with "hello" and the
		// cursor at 5, the content is appended.
		int index = mEtInput.getSelectionStart();
		if (index >= 0 && index < mEtInput.length()) {
			mEtInput.getEditableText().insert(index, content);
		}else{
			mEtInput.getEditableText().append(content);
		}
		
	}
	
	/*
	 * 设置带表情的消息输入框内容
	 */
	public void setMsgContent(SpannableString content) {
		mEtInput.setText(content);
		mEtInput.setSelection(content.length());// 这里是设置光标的位置
	}

	public void showReplyView() {
		replay_msg_text.setVisibility(View.VISIBLE);
	}

	public void hideReplyView() {
		replay_msg_text.setVisibility(View.GONE);
	}

	public boolean isReplyShow() {
		return replay_msg_text.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 设置回复内容
	 */
	public void setReplyViewContent(YuntxBaseMsg item) {
		// Wraps the reply text in curly quotes after cutting one trailing newline. Text containing
		// '[' goes through EmojiConfigUtil so emoji codes render as images, unless the reply
		// equals the encrypt-failed message string, which is shown as plain text.
		String replyText = YuntxImUtil.getMsgReplyText(item);
		String showContent = "\u201c" + (replyText != null && replyText.endsWith("\n") ? replyText.substring(0, replyText.length()-1) : replyText) + "\u201d";
		if (showContent != null && showContent.contains("[") 
				&& !Utils.getString(R.string.im_encrypt_message_failed).equals(replyText)) {
			EmojiConfigUtil instance = EmojiConfigUtil.getInstance(mContext);
			//去掉多余的换行
			if(showContent.endsWith("\n")){
				showContent = showContent.substring(0, showContent.length()-1);
			}
			SpannableString spannableString = instance.getEmojiString(showContent, 1, 22);
			replay_msg_text.setText(spannableString);
		} else {
			//去掉多余的换行
			replay_msg_text.setText(showContent.endsWith("\n") ? showContent.substring(0, showContent.length()-1) : showContent);
		}
	}
	/**
	 * Returns the quoted text as displayed, not the original reply text.
	 */
	public String getReplyText(){
		return replay_msg_text.getText().toString();
	}
	
	/**
	 * 隐藏录音按钮，显示输入框
	 */
	public void showInputEdit() {
		// Performs the same switch to text mode as the keyboard icon, but leaves the keyboard
		// state unchanged.
		hideEmojiAndMoreView();
		mIvVoice.setVisibility(View.VISIBLE);
		mIvKeyboard.setVisibility(View.GONE);
		mRlInput.setVisibility(View.VISIBLE);
		mBtnRecord.setVisibility(View.GONE);
		if (TextUtils.isEmpty(mEtInput.getText().toString().trim())) { // 如果输入框为空
			mIvMore.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.GONE);
		} else {
			mIvMore.setVisibility(View.GONE);
			mBtnSend.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 录音按下、松开、移动响应方法
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every event, so the record button keeps receiving MOVE and UP
		// for the whole gesture. DOWN and UP swap the button label. CANCEL is also reported
		// through onRecordTouchUp, so the listener sees one end call either way.
		switch (v.getId()) {
		case R.id.btn_msg_record:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 录音按下状态
				if (mOnRecordTouchListener != null) {
					mOnRecordTouchListener.onRecordTouchDown(v, event);
				}
				mBtnRecord.setText(R.string.btn_msg_record_pressed);
				break;
			case MotionEvent.ACTION_MOVE: // 录音手指移动状态
				if (mOnRecordTouchListener != null) {
					mOnRecordTouchListener.onRecordTouchMove(v, event);
				}
				break;
			case MotionEvent.ACTION_UP: // 录音手指松开状态
			case MotionEvent.ACTION_CANCEL: // 录音手指取消状态
				if (mOnRecordTouchListener != null) {
					mOnRecordTouchListener.onRecordTouchUp(v, event);
				}
				mBtnRecord.setText(R.string.btn_msg_record_normal);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * 显示更多区域或表情区域时的Listener
	 */
	public void setOnShowMoreViewListener(OnShowMoreViewListener l) {
		// This listener is called before an emoji or more panel opens from a tap. It is required,
		// because those paths invoke it without a null check.
		mOnShowMoreViewListener = l;
	}

	public interface OnShowMoreViewListener {
		public void onShowMoreView();
	}
	
	/**
	 * 发送按钮的Listener
	 */
	public void setOnSendClickListener(OnSendClickListener l) {
		mOnSendClickListener = l;
	}
	public interface OnSendClickListener {
		public void onSendClick(View v, String text);
	}
	/**
	 * 录音按钮的响应Listener
	 */
	public void setOnRecordTouchListener(OnRecordTouchListener l) {
		mOnRecordTouchListener = l;
	}

	public interface OnRecordTouchListener {
		public void onRecordTouchDown(View v, MotionEvent event);

		public void onRecordTouchMove(View v, MotionEvent event);

		public void onRecordTouchUp(View v, MotionEvent event);

		public void onRecordTouchCancel(View v, MotionEvent event);
	}

	/**
	 * 加号(更多)按钮上的相关功能响应Listener
	 */
	public void addOnMoreItemClickListener(OnMoreItemClickListener l) {
		// Each call appends, and the order must match the more items' order, since clicks look
		// listeners up by index.
		mOnMoreItemClickListeners.add(l);
	}
	public interface OnMoreItemClickListener {
		public void onMoreItemClick(View view);
	}
	/**
	 * 火蛙表情点击响应Listener
	 */
	public void addOnFhEmojiItemClickListener(OnFhEmojiItemClickListener l) {
		// Despite the name, this replaces any previous listener; the favorite and recent-photo
		// setters below work the same way.
		mOnFhEmojiItemClickListener = l;
	}

	public interface OnFhEmojiItemClickListener {
		public void onFhEmojiItemClick(FhEmoji fhEmoji);
	}
	
	/**
	 * 收藏表情点击响应Listener
	 */
	public void addOnFavoriteEmojiItemClickListener(OnFavoriteEmojiItemClickListener l) {
		mOnFavoriteEmojiItemClickListener = l;
	}

	public interface OnFavoriteEmojiItemClickListener {
		public void onFavoriteEmojiItemClick(FavoriteEmoji favoriteEmoji);
	}
	
	/**
	 * 推荐的最近照片点击响应Listener
	 */
	public void addonRecentPhotoClickListener(OnRecentPhotoClickListener l) {
		mOnRecentPhotoClickListener = l;
	}

	public interface OnRecentPhotoClickListener {
		public void OnonRecentPhotoClick(String imagePath);
	}
	
	/**
	 * meIsInputing receives the text before each change; isInputat receives the text after an '@'
	 * that should open the mention picker.
	 */
	public interface MessageInputingListener {
		public void meIsInputing(CharSequence s);
		public void isInputat(CharSequence s);
	}
	
	/**
	 * 正在输入及输入@的监听事件
	 */
	public void setMessageInputingListener(MessageInputingListener l) {
		mMessageInputingListener = l;
	}

}
