/*
 * Ties a voice wake-up service to the activity being in the foreground: onResume starts it and
 * onPause stops it, each time looking the service class up by name at run time. A shared flag in
 * VoiceAssistantData records whether it was started, so resume starts it only when the wake
 * setting is on and the flag is false.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.welmerex.mobileark.model.EnableVoiceAssistantByWake;
import com.welmerex.voiceassistant.VoiceAssistantData;

//页面恢复时开启语音唤醒服务，暂停时停止
public class BaseBaseActivity extends FragmentActivity {


    @Override
    protected void onPause() {
        super.onPause();
        stopWakeUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startWakeUp();
    }

    protected void stopWakeUp(){
        try {
            Intent intent = new Intent(BaseBaseActivity.this, Class.forName("voiceassistant.WakeUpService"));
            stopService(intent);
            Log.d("BaseBaseActivity", "停止语音识别");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is cleared even if stopping failed, so the next resume tries to start the
        // service again.
        VoiceAssistantData.setAL(false);
    }

    protected void startWakeUp(){
        if(EnableVoiceAssistantByWake.getEnableVoiceAssistantByWake(BaseBaseActivity.this) && !VoiceAssistantData.getAL()){
            try {
                Intent intent = new Intent(BaseBaseActivity.this, Class.forName("voiceassistant.WakeUpService"));
                startService(intent);
                Log.d("BaseBaseActivity", "开启语音识别");
            } catch (Exception e) {
                e.printStackTrace();
            }
            VoiceAssistantData.setAL(true);
        }
    }


}
