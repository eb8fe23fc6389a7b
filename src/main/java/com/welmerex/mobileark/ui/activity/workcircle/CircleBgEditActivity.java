/*
 * Shows the current circle or personal background and hands off to CircleBgSelectActivity to
 * change it. The caller passes the edit type, the current image URL and, for circle backgrounds,
 * the circle id. initData uses these to fill the preview, and the change button forwards the type
 * and id to the select screen under request code 1. When that screen returns, onActivityResult
 * copies the chosen URL into this screen's own result under CIRCLE_BACK_BG_URL and closes, so the
 * caller gets the new URL from this activity.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CircleBgEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The two values of the TYPE_EDIT_BG extra that initData handles; any other value leaves the
     * preview unset.
     */
    public static final String TYPE_CIRCLE_BG = "type_circle_bg";
    public static final String TYPE_USER_BG = "type_user_bg";

    public static final String CIRCLE_BG_URL = "circle_bg_url";
    public static final String TYPE_EDIT_BG = "type_edit_bg";
    public static final String CIRCLE_ID = "circle_id";
    public static final int REQUEST_CIRCLE_BG_SELECT = 1;
    /**
     * Result extra key under which the newly chosen background URL is returned to this activity's
     * caller.
     */
    public static final String CIRCLE_BACK_BG_URL = "circle_back_bg_url";
    private String editType;
    /**
     * Filled only for the circle type; stays null for a user background.
     */
    private String circleId;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private ImageView circleBgIV;
    private TextView changeBgTV;
    private TextView cancelTV;

    @Override
    public void initHandler(Message msg) {

    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_circle_bg_edit);
        circleBgIV = (ImageView) findViewById(R.id.mobark_iv_circle_bg);
        changeBgTV = (TextView) findViewById(R.id.mobark_tv_bg_change);
        cancelTV = (TextView) findViewById(R.id.mobark_tv_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CircleUtils.setStatusBarColor(CircleBgEditActivity.this, getResources().getColor(R.color.transparent));
        CircleUtils.StatusBarLightMode(this);
        initData();
        initEvent();
    }

    /**
     * The preview image is set here, so circleBgIV must already be bound by initLayout when this
     * runs.
     */
    public void initData() {
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_circle_zhanwie)
                .showImageOnLoading(R.drawable.mobark_circle_zhanwie)
                .showImageOnFail(R.drawable.mobark_circle_zhanwie)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageLoader = ImageLoader.getInstance();
        Intent intent = getIntent();
        if (intent != null){
            String url = intent.getStringExtra(CIRCLE_BG_URL);
            editType = intent.getStringExtra(TYPE_EDIT_BG);
            if (TYPE_CIRCLE_BG.equals(editType)){
                circleId = intent.getStringExtra(CIRCLE_ID);

                // An empty or missing URL shows the bundled circle default; the user branch below
                // falls back to a different default image.
                if (TextUtils.isEmpty(url)) {
                    circleBgIV.setImageResource(R.drawable.mobark_circle_list_bg);
                }else {
                    imageLoader.displayImage(url, circleBgIV);
                }

            }else if (TYPE_USER_BG.equals(editType)){

                if (TextUtils.isEmpty(url)) {
                    circleBgIV.setImageResource(R.drawable.mobark_person_article_list_my_bg);
                } else {
                    imageLoader.displayImage(url, circleBgIV);
                }
            }
        }
    }

    public void initEvent() {
        changeBgTV.setOnClickListener(this);
        cancelTV.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the select screen's result is handled here; RESULT_OK with data forwards its
        // CIRCLE_BG_BACK_URL value, which is null if that extra is absent.
        if (requestCode == REQUEST_CIRCLE_BG_SELECT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Intent intent = new Intent();
                    intent.putExtra(CIRCLE_BACK_BG_URL, data.getStringExtra(CircleBgSelectActivity.CIRCLE_BG_BACK_URL));
                    setResult(RESULT_OK, intent);
                }
            }
            // Runs for every result of request 1, so backing out of the select screen also closes
            // this screen without setting a result here.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobark_tv_bg_change:
                Intent intent = new Intent(CircleBgEditActivity.this, CircleBgSelectActivity.class);
                // The select screen reads the type to decide which background to set, and reads
                // the circle id only for the circle type.
                intent.putExtra(TYPE_EDIT_BG, editType);
                if (TYPE_CIRCLE_BG.equals(editType)) {
                    intent.putExtra(CIRCLE_ID, circleId);

                }
                startActivityForResult(intent, REQUEST_CIRCLE_BG_SELECT);
                break;
            case R.id.mobark_tv_cancel:
                finish();
                break;
        }

    }
}
