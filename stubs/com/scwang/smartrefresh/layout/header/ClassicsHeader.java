// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.header.ClassicsHeader): the classic
// pull-down header, a title that follows the refresh state above the time of the last refresh.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassicsHeader extends LinearLayout {
    private final TextView mTitleText;
    private final TextView mLastUpdateText;
    private DateFormat mLastUpdateFormat = new SimpleDateFormat("上次更新 M-d HH:mm");
    private Date mLastUpdate = new Date();

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mTitleText = new TextView(context);
        mLastUpdateText = new TextView(context);
        mLastUpdateText.setTextSize(12);
        addView(mTitleText);
        addView(mLastUpdateText);
        onStateChanged(RefreshState.PullDownToRefresh);
        showLastUpdate();
    }

    /** The format of the last-refresh line. */
    public ClassicsHeader setTimeFormat(DateFormat format) {
        mLastUpdateFormat = format;
        showLastUpdate();
        return this;
    }

    /** Shows the title for state (called by SmartRefreshLayout). */
    public void onStateChanged(RefreshState state) {
        switch (state) {
            case ReleaseToRefresh:
                mTitleText.setText("释放立即刷新");
                break;
            case Refreshing:
                mTitleText.setText("正在刷新...");
                break;
            default:
                mTitleText.setText("下拉可以刷新");
                break;
        }
    }

    /** Records the end of a refresh (called by SmartRefreshLayout). */
    public void onFinish() {
        mLastUpdate = new Date();
        showLastUpdate();
    }

    private void showLastUpdate() {
        mLastUpdateText.setText(mLastUpdateFormat.format(mLastUpdate));
    }
}
