/*
 * Lets an H5 page pick images, either from an album selector or from the system camera.
 * chooseImage rejects a request when there is no screen or when neither known source is asked for.
 * With "album", a MediaSelector's callbacks build the result. With "camera" alone, the camera is
 * started, with callbackId kept in JsActivityResults. Each failure goes through fail as an
 * unsuccessful result with a short message.
 */
package com.welmerex.mobileark.localability.commonability;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.localability.JsActivityResults;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.FileUtils;
import com.welmerex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets an H5 page have the user pick images. sourceType "album" opens the app's album (up to
 * maxPick images, with the camera offered too when "camera" is also asked for); "camera" alone
 * takes one photo. showOption "1" offers sending the original images. The picked images come
 * back as "localIds" (file paths): album picks through the callback, a photo through
 * JsActivityResults (TAKE_PHOTO).
 */
public class MediaSelectAbility {

    public static void chooseImage(int callbackId, int maxPick, String showOption, ArrayList<String> sourceTypeList,
                                   final CommonAbilityCallBack callBack) {
        Activity activity = ActivityManager.getScreenManager().currentActivity();
        boolean album = sourceTypeList.contains("album");
        boolean camera = sourceTypeList.contains("camera");
        // A missing screen is checked before an unknown source, so with no screen and sourceType
        // ["x"] the message is "no screen".
        if (activity == null || (!album && !camera)) {
            fail(callBack, activity == null ? "no screen" : "unknown sourceType");
            return;
        }
        // Album takes precedence: ["album","camera"] opens the selector with its camera entry, so
        // the camera-only branch runs only without "album".
        if (album) {
            MediaSelector.create(activity)
                    .setMaxSize(maxPick)
                    .showCamera(camera)
                    .showOriginal("1".equals(showOption))
                    .allowVideo(false)
                    .setCallBack(new MediaSelector.MediaSelectCallback() {
                        @Override
                        public void onFinish(boolean isVideo, List<MediaItem> items) {
                            ArrayList<String> localIds = new ArrayList<String>();
                            for (MediaItem item : items) {
                                // Each item gives its thumbnail path when it has one, otherwise
                                // its media path.
                                localIds.add(item.thumbnailPath != null ? item.thumbnailPath : item.mediaPath);
                            }
                            ResultHolder result = new ResultHolder();
                            result.success = true;
                            result.mapReturnValue.put("localIds", localIds);
                            callBack.onCallBack(result);
                        }

                        @Override
                        public void onCancel() {
                            fail(callBack, "cancel");
                        }

                        @Override
                        public void onCompressStart() {
                            // the images are handed over once onFinish has them all
                        }
                    })
                    .show();
            return;
        }
        // The photo path is fixed, so each camera-only pick writes the same file and replaces the
        // previous photo.
        File file = new File(Utils.getSysDirectory("html") + "/image/temp.jpg");
        File dir = file.getParentFile();
        // The folder is created only when missing; if mkdirs fails, the call fails before any
        // camera is started.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            fail(callBack, "can't write " + dir);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Build.VERSION.SDK_INT >= 24 ? FileUtils.getUriForFile(activity, file) : Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The id is stored before the camera starts because the photo's result arrives later
            // through JsActivityResults; it is reset to -1 when no camera app can be found.
            JsActivityResults.CallBackId_TAKE_PHOTO = callbackId;
            activity.startActivityForResult(intent, JsActivityResults.TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            JsActivityResults.CallBackId_TAKE_PHOTO = -1;
            fail(callBack, "no camera");
        }
    }

    private static void fail(CommonAbilityCallBack callBack, String message) {
        ResultHolder result = new ResultHolder();
        result.success = false;
        result.resultMessage = message;
        callBack.onCallBack(result);
    }
}
