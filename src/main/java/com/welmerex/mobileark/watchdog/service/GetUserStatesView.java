/*
 * Floating view that shows this app's name and icon. Tapping it or pressing Back removes it
 * through GetUserStatesWindowManager and stops GetUserStatesService, so the window and its service
 * go away together.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

public class GetUserStatesView extends RelativeLayout {
	private Context context;
	private View windowLayout;
	public GetUserStatesView(Context _context)
	{
		super(_context);
		context = _context;
		//加载mplus一方托管对应布局的xml文件
		LayoutInflater.from(context).inflate(R.layout.mobark_activity_get_task, this);
		// Children are looked up under window_root. The layout must contain app_name and app_icon
		// inside that view, or setText throws NullPointerException.
		windowLayout = findViewById(R.id.window_root);
		TextView app_name=(TextView)windowLayout.findViewById(R.id.app_name);
		ImageView app_icon=(ImageView)windowLayout.findViewById(R.id.app_icon);		
		app_name.setText(Utils.getAppName());			
		app_icon.setImageBitmap(Utils.getBitmap());
		//当浮标被点击时，移除浮窗并停止服务
		windowLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				GetUserStatesWindowManager.removeView(context);
				Intent intent = new Intent(context, GetUserStatesService.class);
				context.stopService(intent);
			}
		});

	}
	/**
	 * 按下 Back键后，移除浮窗并停止服务
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Runs for both the press and the release of Back, so removal and stop happen twice per
		// press. The event is still passed on to the parent.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//拦截back按键
			GetUserStatesWindowManager.removeView(context);
			Intent intent = new Intent(context, GetUserStatesService.class);
			context.stopService(intent);
		}
		return super.dispatchKeyEvent(event);
	}
}
