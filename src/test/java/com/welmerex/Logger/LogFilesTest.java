/*
 * Checks that log lines reach per-day files only while ConfigUtil's file-logging switch is on; the
 * test flips that switch through reflection for the duration of the calls. The IM logger is
 * expected to write to Im_<yyyyMMdd>.log under the IM log path, and Log.e to write its line plus
 * the exception's stack trace to ArkSys_<yyyyMMdd>.log under the system log root.
 */
package com.welmerex.Logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.util.ConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's log files: one per log and day, in the log folders of AppConstant. */
@RunWith(RobolectricTestRunner.class)
public class LogFilesTest {

    @Test
    public void linesGoIntoTheDaysFileOfTheirLogOnlyWhenFileLoggingIsOn() throws Exception {
        // Locale.US keeps the digits of the expected file names ASCII whatever the default locale
        // is.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File im = new File(AppConstant.getIMLogPath(), "Im_" + day + ".log");
        File sys = new File(AppConstant.getArkSysLogRootPath(), "ArkSys_" + day + ".log");
        ImLogUtil.getInstance().getLogger().d("not filed"); // this build's is_log_file is false
        assertFalse(im.exists());

        // a build with is_log_file true
        Field file = ConfigUtil.class.getField("LOG_ENABLE_FILE");
        file.setAccessible(true);
        file.setBoolean(ConfigUtil.getInstance(), true);
        try {
            ImLogUtil.getInstance().getLogger().d("im line");
            Log.e("Chat", "sys line", new IllegalStateException("boom"));
        } finally {
            // Restored in finally so later tests see the build default even when a logging call
            // throws.
            file.setBoolean(ConfigUtil.getInstance(), false);
        }
        String imText = new String(Files.readAllBytes(im.toPath()), "UTF-8");
        // The file text doubles as the failure message, so a mismatch shows what was actually
        // written.
        assertTrue(imText, imText.contains(" D/Im: im line\n"));
        assertFalse(imText.contains("not filed"));
        String sysText = new String(Files.readAllBytes(sys.toPath()), "UTF-8");
        // The stack trace is expected to start on the line right after the message.
        assertTrue(sysText.contains(" E/Chat: sys line\njava.lang.IllegalStateException: boom"));
    }
}
