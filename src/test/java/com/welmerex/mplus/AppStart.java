/*
 * Runs the app without a device. main checks that the application and launcher classes can be
 * found, then runs the Screen test through JUnitCore and turns its result into the exit code.
 * Screen.start builds the launcher activity with Robolectric, follows up to three activities
 * started in turn, and prints the visible texts. It then draws the final window, plus any showing
 * dialog over a dimmed layer, into target/screen.png. printTexts walks the view tree depth first.
 */
package com.welmerex.mplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric: creates the application that the manifest names, starts the launcher
 * activity (and the screens it goes on to), lets the main looper run, prints the texts the screen shows and saves
 * a picture of it to target/screen.png. Run it with {@code mvn -q test-compile exec:exec@start}.
 */
public class AppStart {
    /**
     * Both classes are loaded by name, so main can report a build that lacks them before anything
     * else runs.
     */
    static final String APPLICATION = "com.welmerex.mobileark.MobileArkApplication";
    static final String LAUNCHER = "com.welmerex.mobileark.ui.activity.WelcomeActivity";

    public static void main(String[] args) {
        for (String name : new String[]{APPLICATION, LAUNCHER}) {
            try {
                // With false the class is only looked up, not initialised, so none of the app's
                // static setup runs here.
                Class.forName(name, false, AppStart.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("The app can't start: class " + name + " is not in the build yet (" + e + ")");
                // Exit code 2 sets a missing class apart from a failed run (1) and a successful
                // one (0).
                System.exit(2);
            }
        }
        // Running Screen through JUnitCore applies the Robolectric runner named on the class,
        // which provides the Android environment.
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        @SuppressWarnings("unchecked")
        public void start() throws Exception {
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(LAUNCHER);
            Activity activity = Robolectric.buildActivity(launcher).setup().get();
            // follow the screens the app goes on to by itself, as a person who waits would see them
            for (int hop = 0; hop < 3; hop++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    break;
                }
                System.out.println("-> " + next.getComponent().getClassName());
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // The next activity is built with the intent that started it, so its extras reach
                // it.
                activity = Robolectric.buildActivity(cls, next).setup().get();
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The decor view may have no size yet, and 480 by 800 is used for the picture in that
            // case.
            int width = root.getWidth() > 0 ? root.getWidth() : 480;
            int height = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            // a dialog the screen shows stands in a window of its own, above the activity
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                System.out.println("Dialog:");
                printTexts(window);
                // The dialog's view is measured to at most 90% of the picture width (432 of 480)
                // and at most its height, then laid out at the measured size.
                window.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
                // Half-transparent black (alpha 0x80 of 0xFF) dims the activity beneath, then the
                // dialog is drawn centred. save and restore undo the translation afterwards.
                canvas.drawARGB(0x80, 0, 0, 0);
                canvas.save();
                canvas.translate((width - window.getMeasuredWidth()) / 2f, (height - window.getMeasuredHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
            // The relative path resolves under target in the working directory.
            File out = new File("target/screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Picture: " + out.getAbsolutePath());
        }

        private static void printTexts(View view) {
            // An invisible or gone view is skipped together with all its children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    System.out.println("  " + text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
