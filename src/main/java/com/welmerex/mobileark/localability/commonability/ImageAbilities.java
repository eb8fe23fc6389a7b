package com.welmerex.mobileark.localability.commonability;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.fragment.Html5Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images of H5 pages: a local image (localId is its file path) as Base64, uploaded to the
 * server (its id there is the serverId), and the address to download a server image from.
 * Optional limits: pwidth, the largest width in pixels (narrowed keeping the proportions), and
 * maxLength, the largest size in KB (JPEG quality lowered step by step); -1 means none.
 */
public class ImageAbilities {

    private static final ImageAbilities sInstance = new ImageAbilities();

    /** The server space the page's images go to (set by the page's config). */
    private String accessId;
    private ProgressTips tips;

    public static ImageAbilities getInstance() {
        return sInstance;
    }

    public void config(String accessid) {
        accessId = accessid;
    }

    /** The image at localId as Base64 JPEG ("localData"), within the limits. */
    public static ResultHolder getBase64ImageFromId(String localId, int maxLength, int pwidth) {
        ResultHolder result = new ResultHolder();
        byte[] jpeg = compress(localId, maxLength, pwidth);
        if (jpeg == null) {
            result.success = false;
            result.resultMessage = "image not found";
            result.mapReturnValue.put("errMsg", result.resultMessage);
            return result;
        }
        result.success = true;
        result.mapReturnValue.put("localData", Base64.encodeToString(jpeg, Base64.NO_WRAP));
        return result;
    }

    /** JPEG bytes of the image within the limits, or null when the file is no image. */
    static byte[] compress(String path, int maxLength, int pwidth) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        if (pwidth > 0 && bitmap.getWidth() > pwidth) {
            int height = Math.max(1, Math.round(bitmap.getHeight() * (float) pwidth / bitmap.getWidth()));
            bitmap = Bitmap.createScaledBitmap(bitmap, pwidth, height, true);
        }
        int quality = 90;
        byte[] jpeg;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            jpeg = out.toByteArray();
            quality -= 10;
        } while (maxLength > 0 && jpeg.length > maxLength * 1024 && quality >= 10);
        return jpeg;
    }

    /** Uploads the image at localId (within the limits); the callback gets its serverId. */
    public void uploadImage(Html5Fragment fragment, int maxLength, int pwidth, String isShowProgressTips,
                            String localId, final CommonAbilityCallBack callBack) {
        String path = localId;
        if (maxLength > 0 || pwidth > 0) {
            byte[] jpeg = compress(localId, maxLength, pwidth);
            if (jpeg == null) {
                ResultHolder result = new ResultHolder();
                result.success = false;
                result.resultMessage = "image not found";
                callBack.onCallBack(result);
                return;
            }
            File file = new File(Global.getInstance().getContext().getCacheDir(), "h5upload_" + new File(localId).getName() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(jpeg);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                ResultHolder result = new ResultHolder();
                result.success = false;
                result.resultMessage = e.getMessage();
                callBack.onCallBack(result);
                return;
            }
            path = file.getPath();
        }
        ProgressTips.dismiss(tips);
        tips = ProgressTips.show(fragment, isShowProgressTips);
        final ProgressTips shown = tips;
        new FileUploader(path, accessId, new CommonAbilityCallBack() {
            @Override
            public void onCallBack(ResultHolder result) {
                ProgressTips.dismiss(shown);
                callBack.onCallBack(result);
            }
        }).start();
    }

    /** The address to download the server image serverId from. */
    public void downloadImage(String serverId, CommonAbilityCallBack callBack) {
        callBack.onCallBack(downloadUrl(serverId));
    }

    static ResultHolder downloadUrl(String serverId) {
        ResultHolder result = new ResultHolder();
        String url = TextUtils.isEmpty(serverId) ? null : Global.getInstance().getFileDownloadUrl(serverId);
        result.success = url != null;
        result.resultMessage = url != null ? url : "no server address for " + serverId;
        return result;
    }

    /** The page is gone: its waiting dialog closes and its image space is forgotten. */
    public void onWorkFinished() {
        ProgressTips.dismiss(tips);
        tips = null;
        accessId = null;
    }
}
