/*
 * Shows a per-message action menu as a PopupWindow whose items are TextViews, most of them paired
 * with a separator View, all from one inflated layout. initUI binds each item to a fixed integer
 * index, which is handed to the single OnItemOnClickListener set through setItemOnClickListener.
 * Each public show method is a preset for one kind of message. It switches items between VISIBLE
 * and GONE, sets the popup width as a multiple of the base width given to the constructor, and
 * opens the popup above the anchor view with showAsDropDown. All presets share the same inflated
 * views, so a later call starts from whatever state the previous call left on any item it does not
 * set itself; setViewGone, setmRevokeVisibile and setBigBangVisibility do most of that resetting
 * at the start of a preset.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;

public class ChatPopup extends PopupWindow
{
    /**
     * Holds the index sent to the listener for menu_bigbang. The other items send literal indices
     * 0 to 12, fixed in initUI, so a new constant here must not reuse one of those numbers or the
     * listener could not tell the items apart.
     */
    public static class MenuIndex
    {
        /**
         * 大秀一秀
         */
        public static final int MENU_BIGBANG = 13;
        
    }
    
    /**
     * Receives the index of the tapped item: menu_copy 0, menu_re_send 1, menu_delete 2,
     * menu_transmit 3, menu_transfile 4, menu_revoke 5, menu_transTv 6, menu_more 7, menu_addEmoji
     * 8, menu_decode 9, menu_copyto 10, menu_reply 11, menu_collect 12, menu_bigbang 13. The popup
     * does not dismiss itself on a tap, so closing it is left to the listener.
     */
    public interface OnItemOnClickListener
    {
        public void onItemClick(int index);
    }
    
    private TextView menu_copy;
    /**
     * Is toggled together with re_send in every preset that touches it. The two MyFriend presets
     * also relabel it with item_message_group and change its text size, and no method here puts
     * the original text or size back.
     */
    private TextView menu_re_send;
    private View menu_re_send_view;
    /**
     * menu_delete and menu_delete_view are only ever hidden, by the two MyFriend presets. No
     * method here sets them visible again, so after one of those calls the delete item stays
     * hidden for the rest of this instance's life.
     */
    private TextView menu_delete;
    
    private View menu_delete_view;
    private TextView menu_transmit;
    /**
     * Hidden only by the MyFriend presets; no method here shows it again.
     */
    private View menu_transmit_view;
    
    /**
     * Bound to R.id.menu_transdownload and always toggled with menu_transdownload_view. The file
     * presets switch its label between item_message_readtofile and item_message_savetofile
     * according to their isSaveCloud argument.
     */
    private TextView menu_transfile;
    private View menu_transdownload_view;
    private TextView menu_transTv;
    /**
     * Shown, together with menu_transTv, only by the voice preset, and only when
     * GlobalSet.policy.voicetotext equals "1"; setViewGone hides both again on every other preset.
     */
    private View menu_transTv_view;
    private View re_send;
    private View menu_revoke;
    /**
     * Apart from the MyFriend presets, which hide them directly, menu_revoke and this separator
     * change only through setmRevokeVisibile.
     */
    private View menu_revoke_view;
    
    // 表情新增
    private TextView menu_addEmoji;
    /**
     * Shown only by showVideoAsDropUpEmoji, for a message that is not in resend state and whose
     * isSussus flag is true; setViewGone hides it at the start of every preset.
     */
    private View menu_addEmoji_view;
    
    // 查看消息源
    private TextView menu_decode;
    /**
     * Shown only by showOnlyDeleteDecodeMore, after its second setViewGone call; every other
     * preset leaves it hidden through setViewGone.
     */
    private View menu_decode_view;
    
    // 更多
    private View menu_more;
    /**
     * setViewGone sets the default for menu_more and this separator from IMUtil.isPrivateMsg and
     * the pad check; showOnlyDelete hides them afterwards.
     */
    private View menu_more_view;
    
    // 回复
    private TextView menu_reply;
    /**
     * setViewGone shows the reply item only for a group message on a non-pad device when isLeft is
     * true. showOnlyDelete always hides it, and showFileAsDropUpPicReply replaces that default
     * with its showReReply argument.
     */
    private View menu_reply_view;
    
    // 大秀一秀
    private TextView menu_bigbang;
    /**
     * The only preset that can show menu_bigbang is showAsDropUp, and only when hasCollect is
     * true. Every other preset passes false to setBigBangVisibility.
     */
    private View menu_bigbang_view;
    
    private View menu_collect_view;
    /**
     * setViewGone sets the default for menu_collect with the same condition as menu_more. Many
     * presets then override it from a hasCollect argument or hide it outright.
     */
    private TextView menu_collect;
    
    private TextView menu_copyto;
    /**
     * Shown only by the nine-argument showFileAsDropUpPic, for a successful non-resend file on a
     * non-pad device; setViewGone hides it at the start of every preset.
     */
    private View menu_copyto_view;
    
    // 宽度
    private int width;
    
    // 高度
    private int height;
    
    protected final int LIST_PADDING = 10;
    
    /** Item点击监听 */
    private OnItemOnClickListener mItemOnClickListener;
    
    /**
     * 屏幕宽
     */
    private int mScreenWidth;
    
    /** Rect for getting dialog locaction */
    private Rect mRect = new Rect();
    
    /** Dialog location on screen */
    private final int[] mLocation = new int[2];
    
    /** 屏幕 高*/
    private int mScreenHeight;
    
    /** Popupwindow gravity */
    private int popupGravity = Gravity.TOP;
    
    /**
     * Used for inflation, display metrics, dp conversion and most pad checks. The licence checks,
     * the language preference, and the pad check tied to isSaveCloud use
     * Global.getInstance().getContext() instead.
     */
    private Context mContext;
    
    /**
     * Delegates with ViewGroup.LayoutParams.WRAP_CONTENT as both width and height. Those constants
     * become the stored base width and height that the show presets scale and that the placement
     * offsets read back.
     */
    public ChatPopup(Context context)
    {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
    }
    
    /**
     * 样式
     * @param context
     * @param width
     * @param height
     */
    public ChatPopup(Context context, int width, int height)
    {
        // Focus lets the popup take touches and keys while it is open. Outside touch, together
        // with the background set below, lets a touch outside the popup dismiss it; on older
        // platform versions PopupWindow needs a background drawable before outside touches dismiss
        // it.
        this.mContext = context;
        // make the menu get touch event.
        setFocusable(true);
        // make the menu dismiss when click outside
        setTouchable(true);
        setOutsideTouchable(true);
        // Screen size is read once, at construction, and never refreshed. mScreenWidth is the
        // value show() and showAsDropUpPicMyFriend use to centre the popup horizontally.
        mScreenWidth = AppConstant.getDisplayInfo(mContext).widthPixels;
        mScreenHeight = AppConstant.getDisplayInfo(mContext).heightPixels;
        // Stores the base width that every preset except the voice one multiplies. For example,
        // with 200 the factor width * 5 / 2 gives 500, width * 4 / 2 gives 400 and width * 5 / 4
        // gives 250. Integer division truncates, so a base of 201 gives 502, not 502.5.
        this.width = width;
        // The height is never changed after this, so every placement that uses getHeight() works
        // with this value rather than the measured height of the items that are actually visible.
        this.height = height;
        // Only the starting size: every preset replaces the width with its own multiple before
        // showing, while the height set on the next line stays for the life of the popup.
        setWidth(width);
        setHeight(height);
        // An empty drawable gives the window a background without drawing anything over the
        // layout's own styling, which lets the outside-touch dismissal set above take effect.
        setBackgroundDrawable(new BitmapDrawable());
        
        // Inflated with a null parent, so the root's layout_* attributes are not resolved against
        // any container. The window size therefore comes from setWidth and setHeight, not from the
        // layout file.
        View rootView =
            LayoutInflater.from(mContext).inflate(R.layout.mobark_popup_chatmsg,
                null);
        setContentView(rootView);
        // Must run after the content view exists, because it fills every item field that the show
        // presets dereference without null checks.
        initUI(rootView);
        
    }
    
    /***
     * 初始化
     */
    private void initUI(View rootView)
    {
        // Each cast assumes the id names a TextView in mobark_popup_chatmsg. If the layout changes
        // type or drops an id, the popup fails here at construction, not later when it is shown.
        menu_copy = (TextView) rootView.findViewById(R.id.menu_copy);
        menu_re_send = (TextView) rootView.findViewById(R.id.menu_re_send);
        menu_re_send_view = rootView.findViewById(R.id.menu_re_send_view);
        menu_delete = (TextView) rootView.findViewById(R.id.menu_delete);
        menu_delete_view = rootView.findViewById(R.id.menu_delete_view);
        menu_transmit = (TextView) rootView.findViewById(R.id.menu_transmit);
        menu_transmit_view = rootView.findViewById(R.id.menu_transmit_view);
        // menu_transfile is bound to the menu_transdownload id, while its separator uses
        // menu_transdownload_view, so its field name and its view id differ.
        menu_transfile =
            (TextView) rootView.findViewById(R.id.menu_transdownload);
        menu_transdownload_view =
            rootView.findViewById(R.id.menu_transdownload_view);
        // re_send is a plain View, separate from menu_re_send, and the presets toggle both
        // together. menu_re_send_view is a third view, which only the MyFriend presets touch.
        re_send = rootView.findViewById(R.id.re_send);
        menu_revoke = rootView.findViewById(R.id.menu_revoke);
        menu_revoke_view = rootView.findViewById(R.id.menu_revoke_view);
        menu_more_view = rootView.findViewById(R.id.menu_more_view);
        menu_more = rootView.findViewById(R.id.menu_more);
        
        menu_transTv_view = rootView.findViewById(R.id.menu_trans_tv_view);
        menu_transTv = (TextView) rootView.findViewById(R.id.menu_trans_tv);
        
        menu_addEmoji = (TextView) rootView.findViewById(R.id.menu_add_toemoji);
        // The separator for menu_addEmoji is R.id.add_toemoji, and the separator for menu_copyto,
        // further down, is R.id.copyto; neither follows the *_view id pattern of the others.
        menu_addEmoji_view = rootView.findViewById(R.id.add_toemoji);
        menu_decode = (TextView) rootView.findViewById(R.id.menu_decode_tv);
        menu_decode_view = rootView.findViewById(R.id.menu_decode_tv_view);
        
        menu_reply = (TextView) rootView.findViewById(R.id.menu_reply_tv);
        menu_reply_view = rootView.findViewById(R.id.menu_reply_view);
        menu_bigbang = (TextView) rootView.findViewById(R.id.menu_bigbang_tv);
        menu_bigbang_view = rootView.findViewById(R.id.menu_bigbang_view);
        menu_collect =
            (TextView) rootView.findViewById(R.id.menu_collect_tv);
        menu_collect_view = rootView.findViewById(R.id.menu_collect_view);
        
        menu_copyto =
            (TextView) rootView.findViewById(R.id.menu_copyto);
        menu_copyto_view = rootView.findViewById(R.id.copyto);
        
        // The handlers for indices 0 to 4 first check that a listener is set. The handlers from
        // menu_revoke onward call it directly, so setItemOnClickListener must be called before the
        // popup is shown, or tapping one of those items throws a NullPointerException.
        menu_copy.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (mItemOnClickListener != null)
                {
                    mItemOnClickListener.onItemClick(0);
                }
            }
        });
        
        menu_re_send.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (mItemOnClickListener != null)
                {
                    mItemOnClickListener.onItemClick(1);
                }
            }
        });
        
        menu_delete.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (mItemOnClickListener != null)
                {
                    mItemOnClickListener.onItemClick(2);
                }
            }
        });
        
        menu_transmit.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (mItemOnClickListener != null)
                {
                    mItemOnClickListener.onItemClick(3);
                }
            }
        });
        
        menu_transfile.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (mItemOnClickListener != null)
                {
                    mItemOnClickListener.onItemClick(4);
                }
            }
        });
        
        // From here on each handler calls the listener with no null check, as required by the
        // precondition stated on the menu_copy handler.
        menu_revoke.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                mItemOnClickListener.onItemClick(5);
            }
        });
        
        menu_transTv.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                mItemOnClickListener.onItemClick(6);
            }
        });
        
        menu_more.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                mItemOnClickListener.onItemClick(7);
            }
        });
        
        menu_addEmoji.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                mItemOnClickListener.onItemClick(8);
            }
        });
        
        menu_decode.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                mItemOnClickListener.onItemClick(9);
            }
        });
        
        // Registration order does not follow index order: reply sends 11, collect sends 12 and
        // copy-to sends 10, so the index table on the interface is the reference, not the order of
        // these blocks.
        menu_reply.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                mItemOnClickListener.onItemClick(11);
            }
        });
        menu_collect.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                mItemOnClickListener.onItemClick(12);
            }
        });
        
        menu_copyto.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                mItemOnClickListener.onItemClick(10);
            }
        });
        
        // Unlike the other items, which send literal indices, this one sends the named constant
        // from MenuIndex.
        menu_bigbang.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                mItemOnClickListener.onItemClick(MenuIndex.MENU_BIGBANG);
            }
        });
    }
    
    /**
     * Records the anchor's screen bounds in mRect, then shows the popup without changing any
     * item's visibility. showAsDropDown places the popup at the anchor's bottom-left, so a y
     * offset of minus the anchor height aligns the popup's top with the anchor's top. The x offset
     * uses the base width, not the width a previous preset set. For example, a 1080-pixel screen
     * and a base width of 400 give 340, which centres the popup on screen only when the anchor
     * starts at x 0.
     */
    public void show(View view)
    {
        // mLocation[0], mLocation[1]分别为该控件在屏幕的左上角位置
        view.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
            mLocation[1] + view.getHeight());
        
        showAsDropDown(view,
            mScreenWidth / 2 - width / 2,
            -view.getHeight());
    }
    
    public void showOnlyDeleteAndMore(View view, int deltaWidth, boolean isLeft)
    {
        
        // This preset hides bigbang, revoke, resend, copy, cloud-file and forward. Delete stays
        // visible, and more, collect and reply stay at whatever setViewGone decides. The width is
        // reset to the base value so that a wider earlier preset does not carry over.
        setBigBangVisibility(false);
        setmRevokeVisibile(false);
        
        menu_re_send.setVisibility(View.GONE);
        re_send.setVisibility(View.GONE);
        menu_copy.setVisibility(View.GONE);
        this.setWidth(this.width);
        
        menu_transfile.setVisibility(View.GONE);
        menu_transdownload_view.setVisibility(View.GONE);
        menu_transmit.setVisibility(View.GONE);
        
        setViewGone(isLeft);
        
        // For left-side messages the x offset is 0 and the y offset is minus the anchor height
        // plus the popup height, which puts the popup's bottom edge on the anchor's top. For
        // example, an anchor 120 high and a popup 90 high give a y offset of -210.
        if (isLeft)
        {
            showAsDropDown(view,
                0,
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            // For right-side messages, deltaWidth is the room available to the right of the
            // anchor's left edge. If the popup is wider than that room, the x offset becomes
            // deltaWidth minus the popup width, so the right edge lands deltaWidth from the
            // anchor's left. For example, deltaWidth 300 and width 500 give -200. Otherwise the
            // popup starts at the anchor's left edge.
            if (deltaWidth < this.getWidth())
            {
                showAsDropDown(view,
                    deltaWidth - this.getWidth(),
                    -(view.getHeight() + this.getHeight()));
            }
            else
            {
                showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
            }
        }
        
    }
    
    public void showOnlyDeleteDecodeMore(View view, int deltaWidth,
        boolean isLeft)
    {
        // setViewGone runs twice here. Only the second call matters for menu_decode, because the
        // decode item is set visible after it; moving the decode lines above that second call
        // would hide the item again.
        setBigBangVisibility(false);
        setmRevokeVisibile(false);
        setViewGone(isLeft);
        menu_re_send.setVisibility(View.GONE);
        re_send.setVisibility(View.GONE);
        menu_copy.setVisibility(View.GONE);
        this.setWidth(this.width);
        
        menu_transfile.setVisibility(View.GONE);
        menu_transdownload_view.setVisibility(View.GONE);
        menu_transmit.setVisibility(View.GONE);
        setViewGone(isLeft);
        menu_decode.setVisibility(View.VISIBLE);
        menu_decode_view.setVisibility(View.VISIBLE);
        // This hides collect even where setViewGone would have shown it. The base width set a few
        // lines earlier is then overwritten by the doubled width, so the final width is twice the
        // base value, for example 400 for a base of 200.
        menu_collect.setVisibility(View.GONE);
        menu_collect_view.setVisibility(View.GONE);
        this.setWidth(this.width * 2);
        if (isLeft)
        {
            showAsDropDown(view,
                0,
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            if (deltaWidth < this.getWidth())
            {
                showAsDropDown(view,
                    deltaWidth - this.getWidth(),
                    -(view.getHeight() + this.getHeight()));
            }
            else
            {
                showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
            }
        }
        
    }
    
    public void showOnlyDelete(View view, int deltaWidth, boolean isLeft)
    {
        // The strictest preset. After setViewGone it explicitly hides more, collect and reply as
        // well, so menu_delete is the only action item it leaves untouched. Delete is visible
        // unless a MyFriend preset hid it earlier.
        setBigBangVisibility(false);
        setViewGone(isLeft);
        setmRevokeVisibile(false);
        menu_more.setVisibility(View.GONE);
        menu_more_view.setVisibility(View.GONE);
        menu_re_send.setVisibility(View.GONE);
        re_send.setVisibility(View.GONE);
        menu_copy.setVisibility(View.GONE);
        this.setWidth(this.width);
        
        menu_transfile.setVisibility(View.GONE);
        menu_transdownload_view.setVisibility(View.GONE);
        menu_transmit.setVisibility(View.GONE);
        menu_collect.setVisibility(View.GONE);
        menu_collect_view.setVisibility(View.GONE);
        menu_reply.setVisibility(View.GONE);
        menu_reply_view.setVisibility(View.GONE);
        
        if (isLeft)
        {
            showAsDropDown(view,
                0,
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            if (deltaWidth < this.getWidth())
            {
                showAsDropDown(view,
                    deltaWidth - this.getWidth(),
                    -(view.getHeight() + this.getHeight()));
            }
            else
            {
                showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
            }
        }
        
    }
    
    public void showAsDropUp(View view, int deltaWidth, boolean re,
        boolean isLeft, boolean isRevoke)
    {
        // The five-argument form passes hasCollect as false, which also keeps menu_bigbang hidden,
        // because bigbang follows collect in the full form.
        showAsDropUp(view, deltaWidth, re, isLeft, isRevoke, false);
    }
    
    public void showAsDropUp(View view, int deltaWidth, boolean re,
        boolean isLeft, boolean isRevoke, boolean hasCollect)
    {
        // Text-message preset. Revoke and the setViewGone defaults are applied first, so the
        // explicit settings that follow can override them.
        setmRevokeVisibile(isRevoke);
        setViewGone(isLeft);
        // Both branches give the same width, for example 500 for a base of 200. Only the
        // non-resend branch makes menu_copy visible; the resend branch leaves copy in whatever
        // state an earlier preset left it.
        if (re)
        {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            this.setWidth(this.width * 5 / 2);
        }
        else
        {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.VISIBLE);
            this.setWidth(this.width * 5 / 2);
        }
        menu_transmit.setVisibility(View.VISIBLE);
        menu_transmit.setVisibility(View.VISIBLE);
        menu_transfile.setVisibility(View.GONE);
        menu_transdownload_view.setVisibility(View.GONE);
        
        // Collect and bigbang are tied together here, and this is the only place in the class
        // where bigbang can become visible.
        if (hasCollect)
        {
            menu_collect.setVisibility(View.VISIBLE);
            menu_collect_view.setVisibility(View.VISIBLE);
            setBigBangVisibility(true);
        }
        else
        {
            menu_collect.setVisibility(View.GONE);
            menu_collect_view.setVisibility(View.GONE);
            setBigBangVisibility(false);
        }
        int[] loca = new int[2];
        view.getLocationOnScreen(loca);
        
        // getHeight() returns the height set at construction, so y is that configured value, not
        // the measured height of the visible items.
        int y = getHeight();
        if (isLeft)
        {
            showAsDropDown(view,
                0,
                -(view.getHeight() + y));
        }
        else
        {
            if (deltaWidth < this.getWidth())
            {
                showAsDropDown(view,
                    deltaWidth - this.getWidth(),
                    -(view.getHeight() + y));
            }
            else
            {
                showAsDropDown(view, 0, -(view.getHeight() + y));
            }
        }
        
    }
    
    /**
     * 图片 文本Pic
     */
    public void showAsDropUpPic(View view, int deltaWidth, boolean re,
        boolean isLeft, boolean isRevoke)
    {
        // Image preset. Bigbang, revoke and the setViewGone defaults are settled first; after
        // that, the resend flag decides between the resend item and the forward item. Copy and the
        // cloud-file item are always hidden.
        setBigBangVisibility(false);
        setmRevokeVisibile(isRevoke);
        setViewGone(isLeft);
        // The resend state shows menu_re_send and hides forward, and otherwise forward is shown.
        // Both branches use twice the base width, for example 400 for a base of 200.
        if (re)
        {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.GONE);
            this.setWidth(this.width * 4 / 2);
        }
        else
        {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.VISIBLE);
            this.setWidth(this.width * 4 / 2);
        }
        menu_transfile.setVisibility(View.GONE);
        menu_transdownload_view.setVisibility(View.GONE);
        
        if (isLeft)
        {
            showAsDropDown(view,
                0,
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            if (deltaWidth < this.getWidth())
            {
                showAsDropDown(view,
                    deltaWidth - this.getWidth(),
                    -(view.getHeight() + this.getHeight()));
            }
            else
            {
                showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
            }
        }
        
    }
    
    /**
     * 语音
     */
    public void showVioceAsDropUpPic(View view, int deltaWidth, boolean re,
        boolean isLeft, boolean isRevoke)
    {
        // Voice preset. It ignores the base width and picks a fixed width in dp from the resend
        // and revoke flags, then converts it to pixels.
        setBigBangVisibility(false);
        setmRevokeVisibile(isRevoke);
        setViewGone(isLeft);
        int setWidth;
        // The width in dp is 280 for resend with revoke, 260 for resend without revoke, 250 for no
        // resend with revoke, and 230 for neither. Including revoke adds 20 dp to make room for
        // that item.
        if (re)
        {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.GONE);
            if (isRevoke)
            {
                setWidth = 280;
            }
            else
            {
                setWidth = 260;
            }
        }
        else
        {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.VISIBLE);
            if (isRevoke)
            {
                setWidth = 250;
            }
            else
            {
                setWidth = 230;
            }
        }
        
        menu_transfile.setVisibility(View.GONE);
        menu_transdownload_view.setVisibility(View.GONE);
        // The transcription item is shown only when the policy value is exactly "1". In every
        // other case, including a null value, the width shrinks by 30 dp. For example, 260 dp
        // becomes 230 dp when the item is left out.
        if ("1".equals(GlobalSet.policy.voicetotext))
        {
            menu_transTv_view.setVisibility(View.VISIBLE);
            menu_transTv.setVisibility(View.VISIBLE);
        }
        else
        {
            setWidth = setWidth - 30;
        }
        // Converts the dp value to pixels with the context's display metrics before it is applied,
        // so getWidth() in the placement below compares pixels with deltaWidth.
        setWidth = Utils.dp2px(setWidth, mContext);
        this.setWidth(setWidth);
        
        if (isLeft)
        {
            showAsDropDown(view,
                0,
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            if (deltaWidth < this.getWidth())
            {
                showAsDropDown(view,
                    deltaWidth - this.getWidth(),
                    -(view.getHeight() + this.getHeight()));
            }
            else
            {
                showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
            }
        }
        
    }
    
    /**
     * 图片 文本 Pic 通讯录
     */
    public void showAsDropUpPicMyFriend(View view, int deltaWidth)
    {
        // Contact-list variant. It repurposes the resend item as a group-message action with
        // item_message_group at 12 sp and hides resend's separators, copy, forward, cloud-file,
        // delete and revoke. None of those text, size or delete changes are undone by any other
        // preset.
        setBigBangVisibility(false);
        
        menu_re_send.setVisibility(View.VISIBLE);
        menu_re_send.setText(R.string.item_message_group);
        menu_re_send.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        re_send.setVisibility(View.GONE);
        
        menu_re_send_view.setVisibility(View.GONE);
        menu_copy.setVisibility(View.GONE);
        menu_transmit.setVisibility(View.GONE);
        menu_transfile.setVisibility(View.GONE);
        menu_transdownload_view.setVisibility(View.GONE);
        menu_delete.setVisibility(View.GONE);
        menu_delete_view.setVisibility(View.GONE);
        menu_transmit_view.setVisibility(View.GONE);
        menu_revoke.setVisibility(View.GONE);
        menu_revoke_view.setVisibility(View.GONE);
        
        // Passing true lets setViewGone show reply when the current context is a group message on
        // a non-pad device, and more and collect follow their usual flags.
        setViewGone(true);
        
        // Five quarters of the base width, for example 250 for a base of 200.
        setWidth(this.width * 5 / 4);
        
        // The x offset is half the screen width minus half the popup width, measured from the
        // anchor's left edge. For example, a 1080 screen and a popup 250 wide give 415. The
        // popup's bottom sits on the anchor's top, as in the other presets.
        showAsDropDown(view,
            mScreenWidth / 2 - this.getWidth() / 2,
            -(view.getHeight() + this.getHeight()));
        
    }
    
    public void showAsDropUpPicMyFriendPad(View view, int deltaWidth)
    {
        // Pad variant of the contact-list preset: the same items are hidden, but the relabelled
        // resend item uses 14 sp.
        setBigBangVisibility(false);
        menu_re_send.setVisibility(View.VISIBLE);
        menu_re_send.setText(R.string.item_message_group);
        menu_re_send.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        re_send.setVisibility(View.GONE);
        
        menu_re_send_view.setVisibility(View.GONE);
        menu_copy.setVisibility(View.GONE);
        menu_transmit.setVisibility(View.GONE);
        menu_transfile.setVisibility(View.GONE);
        menu_transdownload_view.setVisibility(View.GONE);
        menu_delete.setVisibility(View.GONE);
        menu_delete_view.setVisibility(View.GONE);
        menu_transmit_view.setVisibility(View.GONE);
        menu_revoke.setVisibility(View.GONE);
        menu_revoke_view.setVisibility(View.GONE);
        
        setViewGone(true);
        
        setWidth(this.width * 5 / 4);
        
        // Centres the popup within a span of deltaWidth that starts at the anchor's left edge. For
        // example, deltaWidth 800 and width 250 give an x offset of 275.
        showAsDropDown(view,
            deltaWidth / 2 - this.getWidth() / 2,
            -(view.getHeight() + this.getHeight()));
        
    }
    
    /**
     * 文件(fileTrans recvFile)
     */
    
    public void showFileAsDropUpPic(View view, int deltaWidth,
        boolean isSussus, boolean re, boolean isLeft, boolean isRevoke,
        boolean isencrypt)
    {
        // Delegates to the eight-argument overload with isSaveCloud false, which labels the
        // cloud-file item with item_message_savetofile. The bigbang reset is repeated inside the
        // callee.
        setBigBangVisibility(false);
        showFileAsDropUpPic(view, deltaWidth, isSussus, re, isLeft, isRevoke, isencrypt, false);
    }
    
    public void showFileAsDropUpPic(View view, int deltaWidth,
        boolean isSussus, boolean re, boolean isLeft, boolean isRevoke,
        boolean isencrypt, boolean isSaveCloud, boolean isHideYunpan)
    {
        // File preset with separate flags for saving to the cloud and for hiding the cloud-file
        // item. The later blocks overwrite the cloud-file and forward choices made in the resend
        // and isSussus branches, so those branches mainly fix the width.
        setBigBangVisibility(false);
        setmRevokeVisibile(isRevoke);
        setViewGone(isLeft);
        if (re)
        {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.VISIBLE);
            
            // The licence test passes when either MenuUtil check for "content" returns true. It
            // then shows the cloud-file item and widens the popup to 5/2 of the base instead of
            // 4/2, for example 500 instead of 400 for a base of 200.
            if (MenuUtil.isLicensePage(Global.getInstance().getContext(), "content") || MenuUtil.isLicenseModule(Global.getInstance().getContext(), "content"))
            {
                menu_transfile.setVisibility(View.VISIBLE);
                menu_transdownload_view.setVisibility(View.VISIBLE);
                this.setWidth(this.width * 5 / 2);
            }
            else
            {
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
                this.setWidth(this.width * 4 / 2);
            }
        }
        else
        {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.GONE);
            if (isSussus)
            {
                // Copy-to appears only on non-pad devices, for a successful file that is not in
                // resend state.
                if (!ActivityUtil.isPad(mContext))
                {
                    menu_copyto_view.setVisibility(View.VISIBLE);
                    menu_copyto.setVisibility(View.VISIBLE);
                }
                
                if (MenuUtil.isLicensePage(Global.getInstance().getContext(), "content") || MenuUtil.isLicenseModule(Global.getInstance().getContext(), "content"))
                {
                    menu_transmit.setVisibility(View.VISIBLE);
                    menu_transfile.setVisibility(View.VISIBLE);
                    menu_transdownload_view.setVisibility(View.VISIBLE);
                    this.setWidth(this.width * 5 / 2);
                }
                else
                {
                    menu_transmit.setVisibility(View.VISIBLE);
                    menu_transfile.setVisibility(View.GONE);
                    menu_transdownload_view.setVisibility(View.GONE);
                    this.setWidth(this.width * 4 / 2);
                }
            }
            else
            {
                menu_transmit.setVisibility(View.GONE);
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
                
                // Both language branches produce the same width, 5/2 of the base. The preference
                // read does not change the result here.
                String language =
                    com.welmerex.mos.contact.utils.ActivityUtil.getPreference(Global.getInstance().getContext(),
                        "language",
                        "",
                        false);
                
                if ("en".equals(language))
                {
                    this.setWidth(this.width * 5 / 2);
                }
                else
                {
                    this.setWidth(this.width * 5 / 2);
                }
            }
        }
        
        // This block decides the final visibility of the cloud-file item in every case.
        // isHideYunpan hides it; otherwise the same "content" licence test shows or hides it,
        // replacing whatever the branches above chose.
        if (isHideYunpan)
        {
            menu_transfile.setVisibility(View.GONE);
            menu_transdownload_view.setVisibility(View.GONE);
        }
        else
        {
            if (MenuUtil.isLicensePage(Global.getInstance().getContext(), "content") || MenuUtil.isLicenseModule(Global.getInstance().getContext(), "content"))
            {
                menu_transfile.setVisibility(View.VISIBLE);
                menu_transdownload_view.setVisibility(View.VISIBLE);
            }
            else
            {
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
            }
        }
        
        // With isSaveCloud on a pad, the cloud-file item is hidden. On other devices its label
        // becomes item_message_readtofile. Without isSaveCloud, the label is
        // item_message_savetofile even when the item is hidden.
        if (isSaveCloud)
        {
            if (ActivityUtil.isPad(Global.getInstance().getContext()))
            {
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
            }
            else
            {
                menu_transfile.setText(Utils.getString(R.string.item_message_readtofile));
            }
        }
        else
        {
            menu_transfile.setText(Utils.getString(R.string.item_message_savetofile));
        }
        
        // This is the final word on forward. An encrypted file hides forward and the cloud-file
        // item; otherwise forward is made visible, even for a file whose isSussus flag is false,
        // which the earlier branch had hidden.
        if (isencrypt)
        {
            menu_transmit.setVisibility(View.GONE);
            menu_transfile.setVisibility(View.GONE);
            menu_transdownload_view.setVisibility(View.GONE);
        }
        else
        {
            menu_transmit.setVisibility(View.VISIBLE);
        }
        
        if (isLeft)
        {
            showAsDropDown(view,
                0,
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            if (deltaWidth < this.getWidth())
            {
                showAsDropDown(view,
                    deltaWidth - this.getWidth(),
                    -(view.getHeight() + this.getHeight()));
            }
            else
            {
                showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
            }
        }
    }
    
    /***
     * 文件(fileTrans recvFile)
     * @param view
     * @param deltaWidth
     * @param isSussus
     * @param re
     * @param isLeft
     * @param isRevoke
     * @param isencrypt
     * @param isSaveCloud
     */
    public void showFileAsDropUpPic(View view, int deltaWidth,
        boolean isSussus, boolean re, boolean isLeft, boolean isRevoke,
        boolean isencrypt, boolean isSaveCloud)
    {
        // File preset without the cloud-hide flag. The cloud-file item is decided again after the
        // resend and isSussus branches, this time from the message side and the licence test.
        setBigBangVisibility(false);
        setmRevokeVisibile(isRevoke);
        setViewGone(isLeft);
        if (re)
        {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.GONE);
            // Resend hides forward here, unlike the nine-argument overload, which shows it. The
            // width follows the licence test: 5/2 of the base if the test passes, 4/2 if not.
            menu_transmit.setVisibility(View.GONE);
            if (MenuUtil.isLicensePage(Global.getInstance().getContext(), "content") || MenuUtil.isLicenseModule(Global.getInstance().getContext(), "content"))
            {
                menu_transfile.setVisibility(View.VISIBLE);
                menu_transdownload_view.setVisibility(View.VISIBLE);
                this.setWidth(this.width * 5 / 2);
            }
            else
            {
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
                this.setWidth(this.width * 4 / 2);
            }
        }
        else
        {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.GONE);
            if (isSussus)
            {
                // For a successful file, the width is narrower than in the nine-argument overload:
                // 4/2 of the base with the cloud-file item and 3/2 without it. For a base of 200
                // that is 400 or 300.
                if (MenuUtil.isLicensePage(Global.getInstance().getContext(), "content") || MenuUtil.isLicenseModule(Global.getInstance().getContext(), "content"))
                {
                    menu_transmit.setVisibility(View.VISIBLE);
                    menu_transfile.setVisibility(View.VISIBLE);
                    menu_transdownload_view.setVisibility(View.VISIBLE);
                    this.setWidth(this.width * 4 / 2);
                }
                else
                {
                    menu_transmit.setVisibility(View.VISIBLE);
                    menu_transfile.setVisibility(View.GONE);
                    menu_transdownload_view.setVisibility(View.GONE);
                    this.setWidth(this.width * 3 / 2);
                }
            }
            else
            {
                menu_transmit.setVisibility(View.GONE);
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
                
                String language =
                    com.welmerex.mos.contact.utils.ActivityUtil.getPreference(Global.getInstance().getContext(),
                        "language",
                        "",
                        false);
                
                // Only this overload gives the two language branches different widths. With "en"
                // the popup is 5/2 of the base; otherwise it is half the base. For a base of 200
                // that is 500 versus 100.
                if ("en".equals(language))
                {
                    this.setWidth(this.width * 5 / 2);
                }
                else
                {
                    this.setWidth(this.width / 2);
                }
            }
        }
        
        // Left-side messages never get the cloud-file item here. Right-side messages get it only
        // when isSussus is true and the "content" licence test passes, overriding the branch
        // choices above.
        if (isLeft)
        {
            menu_transfile.setVisibility(View.GONE);
            menu_transdownload_view.setVisibility(View.GONE);
        }
        else
        {
            if (isSussus)
            {
                if (MenuUtil.isLicensePage(Global.getInstance().getContext(), "content") || MenuUtil.isLicenseModule(Global.getInstance().getContext(), "content"))
                {
                    menu_transfile.setVisibility(View.VISIBLE);
                    menu_transdownload_view.setVisibility(View.VISIBLE);
                }
                else
                {
                    menu_transfile.setVisibility(View.GONE);
                    menu_transdownload_view.setVisibility(View.GONE);
                }
            }
            else
            {
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
            }
        }
        
        if (isSaveCloud)
        {
            if (ActivityUtil.isPad(Global.getInstance().getContext()))
            {
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
            }
            else
            {
                menu_transfile.setText(Utils.getString(R.string.item_message_readtofile));
            }
        }
        else
        {
            menu_transfile.setText(Utils.getString(R.string.item_message_savetofile));
        }
        
        // Encryption hides forward and the cloud-file item, but with no else branch, so a
        // non-encrypted file keeps the forward state chosen by the resend and isSussus branches.
        if (isencrypt)
        {
            menu_transmit.setVisibility(View.GONE);
            menu_transfile.setVisibility(View.GONE);
            menu_transdownload_view.setVisibility(View.GONE);
        }
        
        if (isLeft)
        {
            showAsDropDown(view,
                0,
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            if (deltaWidth < this.getWidth())
            {
                showAsDropDown(view,
                    deltaWidth - this.getWidth(),
                    -(view.getHeight() + this.getHeight()));
            }
            else
            {
                showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
            }
        }
    }
    
    /***
     * 文件(fileTrans recvFile)
     * @param view
     * @param deltaWidth
     * @param isSussus
     * @param re
     * @param isLeft
     * @param isRevoke
     */
    
    public void showFileAsDropUpPic(View view, int deltaWidth,
        boolean isSussus, boolean re, boolean isLeft, boolean isRevoke)
    {
        // Simplest file preset. No licence check is made and the cloud-file item is hidden in
        // every branch. Resend gives 4/2 of the base and every other path gives 5/2, because both
        // language branches match.
        setBigBangVisibility(false);
        setmRevokeVisibile(isRevoke);
        setViewGone(isLeft);
        if (re)
        {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.GONE);
            menu_transfile.setVisibility(View.GONE);
            menu_transdownload_view.setVisibility(View.GONE);
            this.setWidth(this.width * 4 / 2);
        }
        else
        {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.GONE);
            if (isSussus)
            {
                menu_transmit.setVisibility(View.VISIBLE);
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
                this.setWidth(this.width * 5 / 2);
            }
            else
            {
                menu_transmit.setVisibility(View.GONE);
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
                
                String language =
                    com.welmerex.mos.contact.utils.ActivityUtil.getPreference(Global.getInstance().getContext(),
                        "language",
                        "",
                        false);
                
                if ("en".equals(language))
                {
                    this.setWidth(this.width * 5 / 2);
                }
                else
                {
                    this.setWidth(this.width * 5 / 2);
                }
            }
            
        }
        
        if (isLeft)
        {
            showAsDropDown(view,
                0,
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            if (deltaWidth < this.getWidth())
            {
                showAsDropDown(view,
                    deltaWidth - this.getWidth(),
                    -(view.getHeight() + this.getHeight()));
            }
            else
            {
                showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
            }
        }
        
    }
    
    /***
     * 文件(fileTrans recvFile)
     * @param view
     * @param deltaWidth
     * @param isSussus
     * @param re
     * @param isLeft
     * @param isRevoke
     * @param showReReply
     * @param hasCollect
     */
    
    public void showFileAsDropUpPicReply(View view, int deltaWidth,
        boolean isSussus, boolean re, boolean isLeft, boolean isRevoke,
        boolean showReReply, boolean hasCollect)
        
    {
        // File preset that also takes explicit reply and collect flags. Both blocks run after
        // setViewGone, so they replace its group, pad and privacy defaults for those two items.
        setBigBangVisibility(false);
        setmRevokeVisibile(isRevoke);
        setViewGone(isLeft);
        
        if (showReReply)
        {
            menu_reply.setVisibility(View.VISIBLE);
            menu_reply_view.setVisibility(View.VISIBLE);
        }
        else
        {
            menu_reply.setVisibility(View.GONE);
            menu_reply_view.setVisibility(View.GONE);
        }
        
        if (hasCollect)
        {
            menu_collect.setVisibility(View.VISIBLE);
            menu_collect_view.setVisibility(View.VISIBLE);
        }
        else
        {
            menu_collect.setVisibility(View.GONE);
            menu_collect_view.setVisibility(View.GONE);
        }
        
        // Apart from the reply and collect overrides above, the branches match the six-argument
        // showFileAsDropUpPic: 4/2 of the base for resend, 5/2 otherwise, and the cloud-file item
        // is always hidden.
        if (re)
        {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.GONE);
            menu_transfile.setVisibility(View.GONE);
            menu_transdownload_view.setVisibility(View.GONE);
            this.setWidth(this.width * 4 / 2);
        }
        else
        {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.GONE);
            if (isSussus)
            {
                menu_transmit.setVisibility(View.VISIBLE);
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
                this.setWidth(this.width * 5 / 2);
            }
            else
            {
                menu_transmit.setVisibility(View.GONE);
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
                
                String language =
                    com.welmerex.mos.contact.utils.ActivityUtil.getPreference(Global.getInstance().getContext(),
                        "language",
                        "",
                        false);
                
                if ("en".equals(language))
                {
                    this.setWidth(this.width * 5 / 2);
                }
                else
                {
                    this.setWidth(this.width * 5 / 2);
                }
            }
            
        }
        
        if (isLeft)
        {
            showAsDropDown(view,
                0,
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            if (deltaWidth < this.getWidth())
            {
                showAsDropDown(view,
                    deltaWidth - this.getWidth(),
                    -(view.getHeight() + this.getHeight()));
            }
            else
            {
                showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
            }
        }
        
    }
    
    /***
     * 小视频(fileTrans recvFile)
     * @param view
     * @param deltaWidth
     * @param isSussus
     * @param re
     * @param isLeft
     * @param isRevoke
     */
    
    public void showVideoAsDropUpPic(View view, int deltaWidth,
        boolean isSussus, boolean re, boolean isLeft, boolean isRevoke)
    {
        setBigBangVisibility(false);
        // Delegates with hasCollect true, so the collect item is shown regardless of the
        // setViewGone default. The bigbang reset is repeated inside the callee.
        showVideoAsDropUpPic(view,
            deltaWidth,
            isSussus,
            re,
            isLeft,
            isRevoke,
            true);
    }
    
    public void showVideoAsDropUpPic(View view, int deltaWidth,
        boolean isSussus, boolean re, boolean isLeft, boolean isRevoke,
        boolean hasCollect)
    {
        // Video preset. The width is 5/2 of the base whatever the flags are, because it is set
        // once after all branches.
        setBigBangVisibility(false);
        setmRevokeVisibile(isRevoke);
        setViewGone(isLeft);
        if (re)
        {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.GONE);
            menu_transfile.setVisibility(View.GONE);
            menu_transdownload_view.setVisibility(View.GONE);
            
        }
        else
        {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.GONE);
            if (isSussus)
            {
                menu_transmit.setVisibility(View.VISIBLE);
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
            }
            else
            {
                menu_transmit.setVisibility(View.GONE);
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
                
                // This hide is always overwritten by the hasCollect block just below, which sets
                // collect in every case.
                menu_collect.setVisibility(View.GONE);
                menu_collect_view.setVisibility(View.GONE);
            }
        }
        if (hasCollect)
        {
            menu_collect.setVisibility(View.VISIBLE);
            menu_collect_view.setVisibility(View.VISIBLE);
        }
        else
        {
            menu_collect.setVisibility(View.GONE);
            menu_collect_view.setVisibility(View.GONE);
        }
        
        this.setWidth(this.width * 5 / 2);
        
        if (isLeft)
        {
            showAsDropDown(view,
                0,
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            if (deltaWidth < this.getWidth())
            {
                showAsDropDown(view,
                    deltaWidth - this.getWidth(),
                    -(view.getHeight() + this.getHeight()));
            }
            else
            {
                showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
            }
        }
    }
    
    /**
     * 大表情情新增
     * 
     * @param view
     * @param deltaWidth
     * @param isSussus
     * @param re
     * @param isLeft
     * @param isRevoke
     */
    public void showVideoAsDropUpEmoji(View view, int deltaWidth,
        boolean isSussus, boolean re, boolean isLeft, boolean isRevoke)
    {
        // Large-emoji preset. Collect is hidden right after setViewGone, whatever the privacy and
        // pad flags say.
        setBigBangVisibility(false);
        setmRevokeVisibile(isRevoke);
        setViewGone(isLeft);
        
        menu_collect.setVisibility(View.GONE);
        menu_collect_view.setVisibility(View.GONE);
        if (re)
        {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.GONE);
            menu_transfile.setVisibility(View.GONE);
            menu_transdownload_view.setVisibility(View.GONE);
            this.setWidth(this.width * 4 / 2);
        }
        else
        {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.GONE);
            // Only a successful non-resend emoji offers add-to-emoji and forward. The failed
            // branch hides copy and the cloud-file item but leaves forward in whatever state an
            // earlier preset set, and it still uses 5/2 of the base width.
            if (isSussus)
            {
                menu_addEmoji.setVisibility(View.VISIBLE);
                menu_transmit.setVisibility(View.VISIBLE);
                menu_addEmoji_view.setVisibility(View.VISIBLE);
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
                this.setWidth(this.width * 5 / 2);
            }
            else
            {
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
                this.setWidth(this.width * 5 / 2);
            }
            
        }
        
        if (isLeft)
        {
            showAsDropDown(view,
                0,
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            if (deltaWidth < this.getWidth())
            {
                showAsDropDown(view,
                    deltaWidth - this.getWidth(),
                    -(view.getHeight() + this.getHeight()));
            }
            else
            {
                showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
            }
        }
        
    }
    
    /**
     * 视频
     */
    public void showAsDropUpPicOnlyDelete(View view, int deltaWidth,
        boolean isLeft, boolean isRevoke)
    {
        setBigBangVisibility(false);
        // Delegates with isSaveCloud true, isHideYunpan true and isEncrypt false. The callee then
        // passes hasCollect true, so the result shows forward and collect, with the cloud-file
        // item hidden.
        showAsDropUpPicOnlyDelYunTrans(view,
            deltaWidth,
            isLeft,
            isRevoke,
            true,
            true,
            false);
    }
    
    public void showAsDropUpPicOnlyDelete(View view, int deltaWidth,
        boolean isLeft, boolean isRevoke, boolean hasCollect)
    {
        setBigBangVisibility(false);
        // Same fixed flags as the four-argument form, but collect follows the caller's hasCollect
        // instead of always being shown.
        showOnlyDelYunTransCollect(view,
            deltaWidth,
            isLeft,
            isRevoke,
            true,
            true,
            false,
            hasCollect);
    }
    
    public void showAsDropUpPicOnlyDelYunTrans(View view, int deltaWidth,
        boolean isLeft, boolean isRevoke, boolean isSaveCloud,
        boolean isHideYunpan, boolean isEncrypt)
    {
        setBigBangVisibility(false);
        // Fills in hasCollect as true, so this entry point always offers collect.
        showOnlyDelYunTransCollect(view,
            deltaWidth,
            isLeft,
            isRevoke,
            isSaveCloud,
            isHideYunpan,
            isEncrypt,
            true);
    }
    
    public void showOnlyDelYunTransCollect(View view, int deltaWidth,
        boolean isLeft, boolean isRevoke, boolean isSaveCloud,
        boolean isHideYunpan, boolean isEncrypt, boolean hasCollect)
    {
        // Shared end point for the delete-only media presets. Resend and copy are hidden, forward
        // follows isEncrypt, and the cloud-file item and collect follow their own flags.
        setBigBangVisibility(false);
        setmRevokeVisibile(isRevoke);
        setViewGone(isLeft);
        
        menu_re_send.setVisibility(View.GONE);
        re_send.setVisibility(View.GONE);
        menu_copy.setVisibility(View.GONE);
        if (isEncrypt)
        {
            menu_transmit.setVisibility(View.GONE);
        }
        else
        {
            menu_transmit.setVisibility(View.VISIBLE);
        }
        
        // This width is replaced by the doubled width set before the popup is shown, so the final
        // width is twice the base, for example 400 for a base of 200.
        this.setWidth(this.width);
        // A hidden cloud-file item wins outright. Otherwise the "content" licence test decides,
        // and isSaveCloud below can still hide it on a pad.
        if (isHideYunpan)
        {
            menu_transfile.setVisibility(View.GONE);
            menu_transdownload_view.setVisibility(View.GONE);
        }
        else
        {
            if (MenuUtil.isLicensePage(Global.getInstance().getContext(), "content") || MenuUtil.isLicenseModule(Global.getInstance().getContext(), "content"))
            {
                menu_transfile.setVisibility(View.VISIBLE);
                menu_transdownload_view.setVisibility(View.VISIBLE);
            }
            else
            {
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
            }
        }
        
        // On a pad, isSaveCloud hides the cloud-file item even if the licence test showed it. On
        // other devices it only changes the label.
        if (isSaveCloud)
        {
            if (ActivityUtil.isPad(Global.getInstance().getContext()))
            {
                menu_transfile.setVisibility(View.GONE);
                menu_transdownload_view.setVisibility(View.GONE);
            }
            else
            {
                menu_transfile.setText(Utils.getString(R.string.item_message_readtofile));
            }
        }
        else
        {
            menu_transfile.setText(Utils.getString(R.string.item_message_savetofile));
        }
        
        if (hasCollect)
        {
            menu_collect.setVisibility(View.VISIBLE);
            menu_collect_view.setVisibility(View.VISIBLE);
        }
        else
        {
            menu_collect.setVisibility(View.GONE);
            menu_collect_view.setVisibility(View.GONE);
        }
        
        this.setWidth(this.width * 2);
        
        if (isLeft)
        {
            showAsDropDown(view,
                0,
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            if (deltaWidth < this.getWidth())
            {
                showAsDropDown(view,
                    deltaWidth - this.getWidth(),
                    -(view.getHeight() + this.getHeight()));
            }
            else
            {
                showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
            }
        }
        
    }
    
    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener)
    {
        // Replaces any earlier listener; only one listener is held at a time.
        this.mItemOnClickListener = onItemOnClickListener;
    }
    
    /**
     * Revoke is shown only when the caller allows it and the policy value is not exactly "-1". A
     * null policy value does not equal "-1", so it leaves the choice to isRevoke.
     */
    private void setmRevokeVisibile(boolean isRevoke)
    {
        if (isRevoke && !"-1".equals(GlobalSet.policy.msgrevocationtime))
        {
            menu_revoke.setVisibility(View.VISIBLE);
            menu_revoke_view.setVisibility(View.VISIBLE);
        }
        else
        {
            menu_revoke.setVisibility(View.GONE);
            menu_revoke_view.setVisibility(View.GONE);
        }
    }
    
    /***
     * private 图片文本
     * @param view
     * @param deltaWidth
     * @param isSussus
     * @param re
     * @param isLeft
     * @param isRevoke
     */
    public void showPrivateImageAsDropUpPic(View view, int deltaWidth,
        boolean isSussus, boolean re, boolean isLeft, boolean isRevoke)
    {
        // Private image preset. It always places the popup with the right-side rule, whatever
        // isLeft is, and isLeft affects only the setViewGone defaults.
        setBigBangVisibility(false);
        setmRevokeVisibile(isRevoke);
        setViewGone(isLeft);
        if (re)
        {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.GONE);
            menu_transfile.setVisibility(View.GONE);
            menu_transdownload_view.setVisibility(View.GONE);
            this.setWidth(this.width * 4 / 2);
        }
        else
        {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.GONE);
            // Outside resend, every action item handled in this block is hidden. The popup is 5/2
            // of the base for "en" and 4/2 otherwise, so for a base of 200 that is 500 or 400.
            menu_transmit.setVisibility(View.GONE);
            menu_transfile.setVisibility(View.GONE);
            menu_transdownload_view.setVisibility(View.GONE);
            
            String language =
                com.welmerex.mos.contact.utils.ActivityUtil.getPreference(Global.getInstance().getContext(),
                    "language",
                    "",
                    false);
            
            if ("en".equals(language))
            {
                this.setWidth(this.width * 5 / 2);
            }
            else
            {
                this.setWidth(this.width * 4 / 2);
            }
        }
        
        // There is no isLeft branch here: if the popup is wider than deltaWidth it shifts left so
        // that its right edge lands deltaWidth from the anchor's left, otherwise it starts at the
        // anchor's left.
        if (deltaWidth < this.getWidth())
        {
            showAsDropDown(view,
                deltaWidth - this.getWidth(),
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
        }
    }
    
    /***
     * private 文本
     * @param view
     * @param deltaWidth
     * @param re
     * @param isLeft
     * @param isRevoke
     */
    public void showPrivateTextAsDropUp(View view, int deltaWidth, boolean re,
        boolean isLeft, boolean isRevoke)
    {
        // Private text preset. Copy, forward and the cloud-file item are always hidden, and both
        // resend branches use 3/2 of the base width, for example 300 for a base of 200.
        setBigBangVisibility(false);
        setmRevokeVisibile(isRevoke);
        setViewGone(isLeft);
        if (re)
        {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            this.setWidth(this.width * 3 / 2);
        }
        else
        {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            this.setWidth(this.width * 3 / 2);
        }
        menu_copy.setVisibility(View.GONE);
        menu_transmit.setVisibility(View.GONE);
        menu_transfile.setVisibility(View.GONE);
        menu_transdownload_view.setVisibility(View.GONE);
        
        if (deltaWidth < this.getWidth())
        {
            showAsDropDown(view,
                deltaWidth - this.getWidth(),
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
        }
        
    }
    
    /***
     * private 音频
     * @param view
     * @param deltaWidth
     * @param re
     * @param isLeft
     * @param isRevoke
     */
    public void showPrivateAudioAsDropUpPic(View view, int deltaWidth,
        boolean re, boolean isLeft, boolean isRevoke)
    {
        // Private audio preset with the base width and the same isLeft-independent placement as
        // the other private presets.
        setBigBangVisibility(false);
        setmRevokeVisibile(isRevoke);
        setViewGone(isLeft);
        if (re)
        {
            menu_re_send.setVisibility(View.VISIBLE);
            re_send.setVisibility(View.VISIBLE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.GONE);
            this.setWidth(this.width);
        }
        else
        {
            menu_re_send.setVisibility(View.GONE);
            re_send.setVisibility(View.GONE);
            menu_copy.setVisibility(View.GONE);
            menu_transmit.setVisibility(View.VISIBLE);
            
            this.setWidth(this.width);
        }
        
        // These lines run after both branches and hide copy and forward in every case, so the
        // forward shown in the non-resend branch never reaches the screen.
        menu_transfile.setVisibility(View.GONE);
        menu_transdownload_view.setVisibility(View.GONE);
        menu_copy.setVisibility(View.GONE);
        menu_transmit.setVisibility(View.GONE);
        
        if (deltaWidth < this.getWidth())
        {
            showAsDropDown(view,
                deltaWidth - this.getWidth(),
                -(view.getHeight() + this.getHeight()));
        }
        else
        {
            showAsDropDown(view, 0, -(view.getHeight() + this.getHeight()));
        }
        
    }
    
    /**
     * Resets the per-preset items to a common baseline and must run before a preset's own
     * overrides. Any item a preset makes visible before calling this is hidden again for
     * transcription, add-to-emoji, decode and copy-to.
     */
    private void setViewGone(boolean isLeft)
    {
        
        menu_transTv_view.setVisibility(View.GONE);
        menu_transTv.setVisibility(View.GONE);
        
        menu_addEmoji.setVisibility(View.GONE);
        menu_addEmoji_view.setVisibility(View.GONE);
        menu_decode.setVisibility(View.GONE);
        menu_decode_view.setVisibility(View.GONE);
        
        menu_copyto.setVisibility(View.GONE);
        menu_copyto_view.setVisibility(View.GONE);
        
        // 单聊不显示回复
        if (IMUtil.isGroupMsg && !ActivityUtil.isPad(mContext) && isLeft)
        {
            // Reply needs all three conditions: IMUtil.isGroupMsg is true, the device is not a
            // pad, and isLeft is true. A private chat, a pad, or a right-side message hides it.
            menu_reply.setVisibility(View.VISIBLE);
            menu_reply_view.setVisibility(View.VISIBLE);
            
        }
        else
        {
            menu_reply.setVisibility(View.GONE);
            menu_reply_view.setVisibility(View.GONE);
        }
        
        // more is shown unless IMUtil.isPrivateMsg equals 1 or the device is a pad. collect below
        // uses exactly the same test, so the two start out matching in every preset.
        if (IMUtil.isPrivateMsg != 1 && !ActivityUtil.isPad(mContext))
        {
            menu_more.setVisibility(View.VISIBLE);
            menu_more_view.setVisibility(View.VISIBLE);
        }
        else
        {
            menu_more.setVisibility(View.GONE);
            menu_more_view.setVisibility(View.GONE);
        }
        
        if (IMUtil.isPrivateMsg != 1 && !ActivityUtil.isPad(mContext))
        {
            menu_collect.setVisibility(View.VISIBLE);
            menu_collect_view.setVisibility(View.VISIBLE);
        }
        else
        {
            menu_collect.setVisibility(View.GONE);
            menu_collect_view.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Public, so callers can toggle bigbang directly. Each preset sets it again, so a value set
     * from outside lasts only until the next show call.
     */
    public void setBigBangVisibility(boolean visibility)
    {
        menu_bigbang.setVisibility(visibility == true ? View.VISIBLE : View.GONE) ;
        menu_bigbang_view.setVisibility(visibility == true ? View.VISIBLE : View.GONE) ;
    }
    
}
