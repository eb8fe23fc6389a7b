/*
 * Lets the user pick a public or secret type for a new circle and then hands off to
 * NewCircleActivity. The layout is set in initLayout and the views are wired in findAllButton, and
 * the code here relies on the base activity to call them. A tap on either option starts
 * NewCircleActivity with the matching "type" extra and closes this screen, so Back from there
 * skips this chooser.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

public class SelectNewCircleTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values sent as the "type" extra; NewCircleActivity receives exactly one of these two
     * strings.
     */
    public static final String PUBLIC="public";
    public static final String SECRET="secret";
    private TextView tv_public,tv_secret;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initHandler(Message msg) {
        
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_select_new_cirle_type);
    }
    
    @Override
    public void findAllButton()
    {
        super.findAllButton();
        tv_public = (TextView) $(R.id.tv_public);
        tv_secret = (TextView) $(R.id.tv_secret);
        tv_public.setOnClickListener(this);
        tv_secret.setOnClickListener(this);
        // backImage comes from BaseActivity; showing it and finishing on tap gives this screen its
        // own back button.
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view with the two stored references, so a click from any other view
        // that uses this listener does nothing.
        if (v.equals(tv_public)){
            Intent intent = new Intent(this,NewCircleActivity.class);
            intent.putExtra("type", PUBLIC);
            startActivity(intent);
            finish();
        }else if (v.equals(tv_secret)){
            Intent intent = new Intent(this,NewCircleActivity.class);
            intent.putExtra("type", SECRET);
            startActivity(intent);
            finish();
        }
    }
}
