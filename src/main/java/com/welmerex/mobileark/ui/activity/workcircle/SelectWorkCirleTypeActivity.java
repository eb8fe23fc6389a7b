/*
 * Shows a menu of post kinds for the work circle (word, image, video, file, location, long
 * article) and launches ShowWorkCirleActivity with the chosen kind. Callers enter through the two
 * actionStart overloads, which pass a position and optionally a source flag and work-group info as
 * extras. onCreate sets the layout, calls findAllButton and then initId, which reads the position
 * and binds the buttons. onClick reads the source extras on each tap, starts the next screen and
 * finishes. The video option goes through a camera and microphone permission request and can
 * finish later, in toVideoActivity.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.Utils;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class SelectWorkCirleTypeActivity extends BaseActivity implements
        View.OnClickListener {

    public static final int CAMERA_MICROPHONE_PERM = 101;
    /**
     * Holds the caller's position after initId shifts it down by two. It is passed unchanged to
     * every ShowWorkCirleActivity launch.
     */
    private int selectPosition = 0;
    private Handler mHandler = new Handler();
    private MoreWindow mMoreWindow;

    private TextView more_window_word;
    private TextView more_window_image;
    private TextView more_window_video;
    private TextView more_window_file;
    private TextView more_window_location;
    private TextView more_window_long_article;

    private ImageView show;
    
    private int fromWhere;
    private WorkGroupinfo workGroupinfo;

    /**
     * 启动
     */
    public static void actionStart(Context context, int selectPosition,
            int request) {
        // Casts context to Activity because startActivityForResult needs one, so callers must pass
        // an Activity and not an application context.
        Intent intent = new Intent(context, SelectWorkCirleTypeActivity.class);
        intent.putExtra("selectPosition", selectPosition);
        ((Activity) context).startActivityForResult(intent, request);
    }
    
    /**
     * 启动，附带来源标志和工作组信息
     */
    public static void actionStart(Context context, int selectPosition,
            int fromWhere,int request, WorkGroupinfo workGroupinfo) {
        Intent intent = new Intent(context, SelectWorkCirleTypeActivity.class);
        intent.putExtra("selectPosition", selectPosition);
        intent.putExtra("fromWhere", fromWhere);
        
        // Stores the work group as a Serializable under "WorkGroupinfo"; onClick reads it back
        // only when fromWhere is 999.
        Bundle bundle = new Bundle();
        bundle.putSerializable("WorkGroupinfo", workGroupinfo);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, request);
    }

    @Override
    public void initHandler(Message msg) {
    }

    @Override
    public void initLayout() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the layout before findAllButton and initId because both look views up by id, and
        // initLayout here does nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_work_cirle_type);
        findAllButton();
        initId();
    }

    private void initId() {
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(Utils.getString(R.string.work_circle_pop_add_circle));
        /**
         * 取出选择的位置
         */
        selectPosition = getIntent().getIntExtra("selectPosition", 0);
        // Subtracts two and clamps at zero, so an incoming 5 becomes 3, while 1 or 0 (including
        // the missing-extra default) becomes 0.
        selectPosition = selectPosition - 2 >= 0 ? selectPosition - 2 : 0;

        more_window_word = (TextView) $(R.id.more_window_word);
        more_window_image = (TextView) $(R.id.more_window_image);
        more_window_video = (TextView) $(R.id.more_window_video);
        more_window_file = (TextView) $(R.id.more_window_file);
        more_window_location = (TextView) $(R.id.more_window_location);
        more_window_long_article = (TextView) $(R.id.more_window_long_article);

        more_window_word.setOnClickListener(this);
        more_window_image.setOnClickListener(this);
        more_window_video.setOnClickListener(this);
        more_window_location.setOnClickListener(this);
        more_window_file.setOnClickListener(this);
        more_window_long_article.setOnClickListener(this);

        // The file button is made visible only when either license check for "content" passes;
        // otherwise it keeps the visibility set in the layout.
        if (MenuUtil.isLicensePage(this,"content") ||
			MenuUtil.isLicenseModule(this,"content")) 
        	more_window_file.setVisibility(View.VISIBLE);
	    
    }

    private void showMoreWindow(View view) {
        // Creates and initialises the popup once and reuses it; background and touch settings are
        // applied again on each show.
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(this);
            mMoreWindow.init();
        }
        mMoreWindow
                .setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.work_cirle_add));
        mMoreWindow.setTouchable(true);
        mMoreWindow.setOutsideTouchable(true);
        mMoreWindow.showMoreWindow(view, 100);
    }

    private void showAnimation(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View child = layout.getChildAt(i);
            // Skips the close button so it stays in place while the other children animate.
            if (child.getId() == R.id.center_music_window_close) {
                continue;
            }
            child.setVisibility(View.INVISIBLE);
            final int j = i;
            // Staggers the children by 50 ms each, so child 0 starts at once and child 3 at 150
            // ms. Each slides up 600 px to its resting position over 300 ms, with KickBackAnimator
            // as the evaluator.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child,
                            "translationY", 600, 0);
                    fadeAnim.setDuration(300);
                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    kickAnimator.setDuration(150);
                    fadeAnim.setEvaluator(kickAnimator);
                    fadeAnim.start();
                }
            }, j * 50);
        }
    }

    @Override
    public void onClick(View v) {
    	
       
    	// Reads the source flag on every click instead of in onCreate; workGroupinfo is loaded
    	// only for source 999 and otherwise stays null for the launch.
    	fromWhere = getIntent().getIntExtra("fromWhere", 0);
        if (fromWhere == 999){
        	workGroupinfo = (WorkGroupinfo) getIntent().getSerializableExtra("WorkGroupinfo");
        }
        
        // Each button passes its own code as the first argument: word 1, image 2, location 4, file
        // 8, long article 9. Video uses 3 through toVideoActivity.
        switch (v.getId()) {
            case R.id.more_window_word:
            	ShowWorkCirleActivity.actionStart(this,
                        1, 1, selectPosition, fromWhere, workGroupinfo);
                break;
            case R.id.more_window_image:
            	ShowWorkCirleActivity.actionStart(this,
                        2, 1, selectPosition, fromWhere, workGroupinfo);
                break;
            case R.id.more_window_video:
                String[][] permissions = {{Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO}};
                // When requestPermission returns true the launch happens at once. Otherwise
                // toVideoActivity runs later through the annotation, once both permissions are
                // granted.
                if (PermissionsUtils.requestPermission(
                        this, CAMERA_MICROPHONE_PERM, permissions)) {
                	toVideoActivity();
                }
                // Returns instead of breaking so that the finish() below is skipped and the
                // activity stays alive to receive the permission result.
                return;
            case R.id.more_window_file:
            	ShowWorkCirleActivity.actionStart(this,
                        8, 1, selectPosition, fromWhere, workGroupinfo);
                break;
            case R.id.more_window_location:
            	ShowWorkCirleActivity.actionStart(this,
                        4, 1, selectPosition, fromWhere, workGroupinfo);
                break;
            case R.id.more_window_long_article:
            	ShowWorkCirleActivity.actionStart(this,
                        9, 1, selectPosition, fromWhere, workGroupinfo);
                break;
            default:
                break;
        }
        // Reached for every button except video, so this screen closes right after the next one is
        // started.
        finish();
    }
    
    /**
     * EasyPermissions calls this method again once CAMERA_MICROPHONE_PERM is granted, and onClick
     * calls it directly when permission is already held.
     */
    @AfterPermissionGranted(CAMERA_MICROPHONE_PERM)
    public void toVideoActivity(){
    	try {
			ShowWorkCirleActivity.actionStart(this,
			        3, 1, selectPosition, fromWhere, workGroupinfo);
			finish();
		} catch (Exception e) {
			// Any exception thrown while starting the video screen leaves this activity open and
			// shows the camera-unavailable message.
			showToast(Utils.getString(R.string.camera_not_canuse));
		}
    }
}
