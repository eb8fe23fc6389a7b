package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mobileark.model.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application's start: the engine base learns the context and image cache, the app's own start follows. */
@RunWith(RobolectricTestRunner.class)
public class GmapApiManTest {

    @Test
    public void startSetsUpTheEngineBaseThenTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MobileArkApplication);
        assertSame(app, GaeaMain.getContext());
        assertEquals(app.getCacheDir().getAbsolutePath() + "/gaea/img/", EventObj.IMG_CACHEDIR);
        assertSame(app, MobileArkApplication.getInstance());
        assertSame(app, Global.getInstance().getContext());
        // the ExMobi app database the start checked opens, with its tables
        assertEquals(0, ExmobiDB.getInstance().queryAll("none").size());
    }
}
