/*
 * Lets the user switch the voice assistant's pull and wake options on and off, seeding each toggle
 * from its stored preference. Switching one on requests RECORD_AUDIO and saves true once it is
 * granted; for wake it also starts the wake-up service. Switching one off saves false; for wake it
 * also stops that service. Permission answers come back through onPermissionsGranted and
 * onPermissionsDenied, keyed by ENABLEPULL or ENABLEWAKE. A denial unchecks the toggle, which runs
 * its listener again.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welmerex.mobileark.model.EnableVoiceAssistantByPull;
import com.welmerex.mobileark.model.EnableVoiceAssistantByWake;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.voiceassistant.VoiceAssistantData;

import java.util.List;

public class VoiceAssistantSettingActivity extends BaseActivity {

    private ToggleButton by_pulldown_in_imfragment;

    private ToggleButton by_wakeup_in_anypage;

    private TextView wakeup_by_what;

    /**
     * Distinct request codes, so the permission callbacks can tell which toggle asked for the
     * microphone.
     */
    public static final int ENABLEPULL = 256;

    public static final int ENABLEWAKE = 257;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToggleBtn();
        this.setTitle(R.string.voice_assistant_setting);
    }

    /**
     * Needs the toggle fields already assigned by findAllButton. If the listeners are attached
     * before this runs, setChecked(true) fires them and reruns the permission path.
     */
    private void initToggleBtn() {
        boolean enableByPull = EnableVoiceAssistantByPull.getEnableVoiceAssistantByPull(this);
        by_pulldown_in_imfragment.setChecked(enableByPull);

        boolean enableByWake = EnableVoiceAssistantByWake.getEnableVoiceAssistantByWake(this);
        by_wakeup_in_anypage.setChecked(enableByWake);
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        showLeftBtnLayout();

        by_pulldown_in_imfragment =
                (ToggleButton) this.findViewById(R.id.by_pulldown_in_imfragment);
        by_wakeup_in_anypage = (ToggleButton) this.findViewById(R.id.by_wakeup_in_anypage);

        wakeup_by_what = (TextView) this.findViewById(R.id.wakeup_by_what);
        // With no wake word configured, the layout's own text stays.
        if (!getString(R.string.wakeup_word).equals("")) {// 配置了唤醒词才做替换
            wakeup_by_what.setText("通过“"+getString(R.string.wakeup_word)+"”唤醒");
        }
    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();

        by_wakeup_in_anypage.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Off path: the service class is looked up by name at runtime, so this activity
                // needs no compile-time reference to it.
                if (by_wakeup_in_anypage.isChecked()) {// 如果是选中状态,就启动service
                    permisforVoiceAssistantByWake();
                } else {// 停止service 需要可以用类名反射来获取
                    try {
                        Intent intent = new Intent(VoiceAssistantSettingActivity.this,
                                Class.forName("voiceassistant.WakeUpService"));
                        stopService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    VoiceAssistantData.setAL(false);
                    EnableVoiceAssistantByWake
                        .setEnableVoiceAssistantByWake(VoiceAssistantSettingActivity.this, false);
                }
            }
        });

        by_pulldown_in_imfragment.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (by_pulldown_in_imfragment.isChecked()) {
                    permisforVoiceAssistantByPull();
                } else {
                    EnableVoiceAssistantByPull
                        .setEnableVoiceAssistantByPull(VoiceAssistantSettingActivity.this, false);
                }
            }
        });
    }

    @Override
    public void initHandler(Message msg) {
        int what = msg.what;
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_vasetting);
    }

    private void permisforVoiceAssistantByPull() {
        // When requestPermission returns true, the option is saved at once. Otherwise nothing is
        // saved here, and the callbacks below decide using ENABLEPULL.
        if (PermissionsUtils.requestPermission(VoiceAssistantSettingActivity.this,
            ENABLEPULL,
            new String[][] { { Manifest.permission.RECORD_AUDIO } })) {
            EnableVoiceAssistantByPull
                .setEnableVoiceAssistantByPull(VoiceAssistantSettingActivity.this, true);
        }
    }

    private void permisforVoiceAssistantByWake() {
        if (PermissionsUtils.requestPermission(VoiceAssistantSettingActivity.this,
            ENABLEWAKE,
            new String[][] { { Manifest.permission.RECORD_AUDIO } })) {
            // Saves the preference before starting the service, the same order the grant callback
            // uses.
            EnableVoiceAssistantByWake
                .setEnableVoiceAssistantByWake(VoiceAssistantSettingActivity.this, true);
            startWakeUpService();
        }
    }

    private void startWakeUpService() {
        // Skips the start when VoiceAssistantData.getAL() is already true. setAL(true) runs even
        // if the class lookup or startService threw.
        if (!VoiceAssistantData.getAL()) {
            try {
                Intent intent = new Intent(VoiceAssistantSettingActivity.this,
                        Class.forName("voiceassistant.WakeUpService"));
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            VoiceAssistantData.setAL(true);
        }
    }

    /**
     * Delayed grant: repeats what the immediate-grant paths do for the same request code.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == ENABLEPULL) {
            EnableVoiceAssistantByPull.setEnableVoiceAssistantByPull(this, true);
        } else if (requestCode == ENABLEWAKE) {
            EnableVoiceAssistantByWake.setEnableVoiceAssistantByWake(this, true);
            startWakeUpService();
        }
    }

    /**
     * Stores false and unchecks the toggle. If the toggle was checked, setChecked(false) fires its
     * listener, which writes false again. For wake, the listener also tries to stop the service
     * and calls setAL(false).
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == ENABLEPULL) {
            EnableVoiceAssistantByPull.setEnableVoiceAssistantByPull(this, false);
            by_pulldown_in_imfragment.setChecked(false);
        } else if (requestCode == ENABLEWAKE) {
            EnableVoiceAssistantByWake.setEnableVoiceAssistantByWake(this, false);
            by_wakeup_in_anypage.setChecked(false);
        }
    }


}
