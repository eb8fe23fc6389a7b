/*
 * Shows a small popup menu of up to three text buttons, inflated from a layout. Each button
 * reports a fixed position (0, 1 or 2) to OnItemOnClickListener. Buttons 2 and 3 can be hidden
 * together with their dividers, and their labels can be set from strings or resource ids. show
 * lays the popup over the anchor view, horizontally centred from screen-width arithmetic, with a
 * different offset on pads.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;

public class TitlePopup extends PopupWindow {
    
    protected final int LIST_PADDING = 10;//列表座右边的间距
    
    private Rect mRect = new Rect(); //用于存放矩形的4个顶点的坐标位置
    private final int[] mLocation = new int[2]; //用于存放左上角的坐标位置
    private Context mContext;
    private OnItemOnClickListener mItemOnClickListener;
    
    /**
     * Width requested at construction; 0 or WRAP_CONTENT makes show measure the content to find
     * the real width.
     */
    private int width = 0;
    private int height = 0; 
    
    /**
     * Screen size read once at construction and used for the horizontal offset in show.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private TextView menu_btn1;
    private TextView menu_btn2;
    private TextView menu_btn3;
    private View div1,div2;
    
    private int popupGravity = Gravity.TOP;

    public TitlePopup(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    public TitlePopup(Context context, int width, int height) {
    	
        this.mContext = context;
        
        //设置弹出窗体可点击
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        
        this.mScreenWidth = AppConstant.getDisplayInfo(mContext).widthPixels;
        this.mScreenHeight = AppConstant.getDisplayInfo(mContext).heightPixels;

        this.width = width;
        this.height = height; 
        //设置弹出窗体的宽和高
        this.setWidth(width);
        this.setHeight(height);

        // A non-null background lets touches outside the window and the back key dismiss the popup
        // on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());

        View view = LayoutInflater.from(mContext).inflate(R.layout.mobark_popup_sysmsg, null);

	    this.setContentView(view);
	    // initUI must run here, before any setBtn or show/hide call, since those use the views it
	    // finds.
	    initUI(view);  

    }
    
    private void initUI(View root){
    	menu_btn1 = (TextView) root.findViewById(R.id.menu1_del_op);
        menu_btn2 = (TextView) root.findViewById(R.id.menu1_delall_op);
        menu_btn3 = (TextView) root.findViewById(R.id.menu1_resend);
        div1 = root.findViewById(R.id.divide_1);
        div2 = root.findViewById(R.id.divide_2);
        // Positions are fixed per button, so hiding button 2 still leaves button 3 reporting 2.
        menu_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(0);
                }
            }
        });
        
        menu_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(1);
                }
            }
        });
        
        menu_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(2);
                }
            }
        });
    }
    public void setBtn1Text(String str)
    {
    	menu_btn1.setText(str);
    }
    public void setBtn2Text(String str)
    {
    	menu_btn2.setText(str);
    }
    public void setBtn3Text(String str)
    {
    	menu_btn3.setText(str);
    }
    public void setBtn1Text(int str)
    {
    	menu_btn1.setText(str);
    }
    public void setBtn2Text(int str)
    {
    	menu_btn2.setText(str);
    }
    public void setBtn3Text(int str)
    {
    	menu_btn3.setText(str);
    }
    public void showBtn3(){
    	div2.setVisibility(View.VISIBLE);
    	menu_btn3.setVisibility(View.VISIBLE);
    }
    
    public void hideBtn3(){
    	// div2 belongs to button 3 and div1 to button 2, so a hidden button takes its divider with
    	// it.
    	div2.setVisibility(View.GONE);
    	menu_btn3.setVisibility(View.GONE);
    }
    
    public void showBtn2()
    {
    	div1.setVisibility(View.VISIBLE);
    	menu_btn2.setVisibility(View.VISIBLE);
    }
    
    public void hideBtn2()
    {
    	div1.setVisibility(View.GONE);
    	menu_btn2.setVisibility(View.GONE);
    }
    
    public void show(View v) {
    
	    //获得控件在屏幕上的位置坐标
	    v.getLocationOnScreen(mLocation);
	    //设置矩形的大小
	    mRect.set(mLocation[0], mLocation[1], mLocation[0] + v.getWidth(), mLocation[1]
	            + v.getHeight());
	    
	    //显示窗体
	    int popupWidth = width;
	    if(popupWidth == 0 || popupWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
	    	// Measuring with UNSPECIFIED in both directions gives the content's natural width.
	    	getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	    	        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    	popupWidth = getContentView().getMeasuredWidth();
	    }
	    // For example, with a 1080px screen and a 300px popup, xOff = 540 − 150 = 390px, applied
	    // as an offset from the anchor's left edge.
	    int xOff = mScreenWidth/2 - popupWidth/2;
	    
	    if(ActivityUtil.isPad(Global.getInstance().getContext()))
	    	xOff = (mScreenWidth - Utils.dp2px(70, Global.getInstance().getContext()))/3 - popupWidth/2;
	    
	    // A drop-down normally sits below the anchor; a y offset of minus the anchor's height
	    // moves its top up to the anchor's top, so it covers the anchor.
	    this.showAsDropDown(v, xOff, -v.getHeight());
	}
    
    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    public interface OnItemOnClickListener {
        /**
         * position is 0, 1 or 2 for the first, second or third button.
         */
        public void onItemClick(int position);
    }
}
