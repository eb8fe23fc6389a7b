/*
 * Resolves a per-device identifier string and keeps copies of it in three places: a file on
 * external storage, the app's shared preferences, and the static field imei_. loadESN tries
 * sources in a fixed order and writes a newly found value back. The order is the storage file,
 * then preferences, then Utils.getImeiString, then ANDROID_ID, then a random UUID. The two debug
 * variants walk the same sources but record each step's value in a map. The clean and set methods
 * overwrite or empty the stored copies. The storage directory is resolved once by getmSdCardPath
 * and cached in mSdCardPath_ for all later path lookups.
 */
package com.dramebex.esn;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EsnUtils {

    /**
     * Cached storage directory, empty until getmSdCardPath first resolves it; once non-empty it is
     * reused, so the directory scan runs at most once per process.
     */
    private static String mSdCardPath_ = "";
    /**
     * Last resolved identifier. When no storage path is available the file read is skipped, so a
     * non-empty value left here by an earlier call is returned without consulting preferences.
     */
    private static String imei_ = "";


    /**
     * Returns the first value that isEmpty does not reject. Example: file missing and preferences
     * holding "abc" gives "abc"; preferences are left alone, and the file is rewritten with "abc".
     */
    public static String loadESN(Context context) {

        String esnFilePath = getSdCardEsnFilePath();
        // 在SD卡中读取esn
        if (esnFilePath != null) {
            // The file content is used verbatim, so a trailing newline in the file becomes part of
            // the identifier.
            imei_ = FileUtils.getFileInputString(esnFilePath, context);
            Log.i("swx111", "sd esn" + imei_  + TextUtils.isEmpty(imei_));
        }

        // 在工作空间中读取esn
        if (isEmpty(imei_)) {
            imei_ = SharedPrefUtil.getEsn(context);
            Log.i("swx111", "sp esn" + imei_  + TextUtils.isEmpty(imei_));
            if (isEmpty(imei_)) {
                imei_ = Utils.getImeiString(context);
                Log.i("swx111", "imei esn" + imei_  + TextUtils.isEmpty(imei_));
                if (isEmpty(imei_)) {
                    imei_ = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    Log.i("swx111", "androidId esn" + imei_  + TextUtils.isEmpty(imei_));
                    if (isEmpty(imei_)) {
                        // A UUID without its four dashes leaves 32 hex characters.
                        imei_ = UUID.randomUUID().toString().replaceAll("-", "");
                        Log.i("swx111", "random esn" + imei_  + TextUtils.isEmpty(imei_));
                    }
                }
                // Reached only when preferences held nothing usable, so an existing preferences
                // value is never overwritten here.
                SharedPrefUtil.saveEsn(context, imei_);
            }
            // 把esn写入SD卡
            if (esnFilePath != null) {
                // Runs whenever the file gave nothing usable, so a deleted file is restored from
                // preferences on the next load.
                FileUtils.writeFile(esnFilePath, imei_);
            }
        }

        return imei_;
    }



    /**
     * Same lookup and write-back as loadESN but never throws. Each source consulted is stored
     * under its own key, and an exception's message goes under "error". Sources not reached have
     * no key.
     */
    public static Map<String, String> loadESNDebug(Context context) {
        Map<String, String> resultMap = new HashMap<>();

        try {
            String esnFilePath = getSdCardEsnFilePath();
            // 在SD卡中读取esn
            if (esnFilePath != null) {
                imei_ = FileUtils.getFileInputString(esnFilePath, context);
                Log.i("swx111", "sd esn" + imei_  + TextUtils.isEmpty(imei_));
                resultMap.put("sd_esn", imei_);
            }

            // 在工作空间中读取esn
            if (isEmpty(imei_)) {
                imei_ = SharedPrefUtil.getEsn(context);
                resultMap.put("sp_esn", imei_);
                Log.i("swx111", "sp esn" + imei_  + TextUtils.isEmpty(imei_));
                if (isEmpty(imei_)) {
                    imei_ = Utils.getImeiString(context);
                    resultMap.put("imei_esn", imei_);
                    Log.i("swx111", "imei esn" + imei_  + TextUtils.isEmpty(imei_));
                    if (isEmpty(imei_)) {
                        imei_ = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                        Log.i("swx111", "androidId esn" + imei_  + TextUtils.isEmpty(imei_));
                        resultMap.put("android_esn", imei_);
                        if (isEmpty(imei_)) {
                            imei_ = UUID.randomUUID().toString().replaceAll("-", "");
                            resultMap.put("random_esn", imei_);
                            Log.i("swx111", "random esn" + imei_ + TextUtils.isEmpty(imei_));
                        }
                    }
                    SharedPrefUtil.saveEsn(context, imei_);
                }
                // 把esn写入SD卡
                if (esnFilePath != null) {
                    FileUtils.writeFile(esnFilePath, imei_);
                }
            }
        } catch (Exception ex) {
            resultMap.put("error", ex.getMessage());
        }

        resultMap.put("last_esn", imei_);

        return resultMap;
    }


    /**
     * Unlike loadESNDebug, this queries every source unconditionally and writes nothing back.
     * imei_ therefore ends as the random UUID unless an exception stops earlier, and last_esn
     * names the last source reached, not the one loadESN would pick.
     */
    public static Map<String, String> loadESNDebug1(Context context) {
        Map<String, String> resultMap = new HashMap<>();

        try {
            String esnFilePath = getSdCardEsnFilePath();
            // 在SD卡中读取esn
            if (esnFilePath != null) {
                imei_ = FileUtils.getFileInputString(esnFilePath, context);
                Log.i("swx111", "sd esn" + imei_  + TextUtils.isEmpty(imei_));
                resultMap.put("sd_esn", imei_);
            }

            // 在工作空间中读取esn
            imei_ = SharedPrefUtil.getEsn(context);
            resultMap.put("sp_esn", imei_);
            Log.i("swx111", "sp esn" + imei_  + TextUtils.isEmpty(imei_));
            imei_ = Utils.getImeiString(context);
            resultMap.put("imei_esn", imei_);
            Log.i("swx111", "imei esn" + imei_  + TextUtils.isEmpty(imei_));
            imei_ = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            Log.i("swx111", "androidId esn" + imei_  + TextUtils.isEmpty(imei_));
            resultMap.put("android_esn", imei_);
            imei_ = UUID.randomUUID().toString().replaceAll("-", "");
            resultMap.put("random_esn", imei_);
            Log.i("swx111", "random esn" + imei_ + TextUtils.isEmpty(imei_));
        } catch (Exception ex) {
            resultMap.put("error", ex.getMessage());
        }

        resultMap.put("last_esn", imei_);

        return resultMap;
    }



    /**
     * With no readable storage directory the path is null and writeFile returns false without
     * touching anything.
     */
    public static void cleanESNSD() {
        imei_ = "";
        String esnFilePath = getSdCardEsnFilePath();
        FileUtils.writeFile(esnFilePath, imei_);
    }

    public static void cleanESNSP(Context context) {
        imei_ = "";
        SharedPrefUtil.saveEsn(context, imei_);
    }

    public static void cleanESNAll(Context context) {
        imei_ = "";
        String esnFilePath = getSdCardEsnFilePath();
        FileUtils.writeFile(esnFilePath, imei_);
        SharedPrefUtil.saveEsn(context, imei_);
    }


    /**
     * imei_ is cleared before the empty check, so even an ignored empty argument drops the
     * in-memory value.
     */
    public static void setESNSD(String esn) {
        imei_ = "";
        if (TextUtils.isEmpty(esn)) {
            return;
        }

        String esnFilePath = getSdCardEsnFilePath();
        FileUtils.writeFile(esnFilePath, esn);
    }

    public static void setESNSP(Context context,  String esn) {
        imei_ = "";
        if (TextUtils.isEmpty(esn)) {
            return;
        }

        SharedPrefUtil.saveEsn(context, esn);
    }

    public static void setESNAll(Context context, String esn) {
        imei_ = "";
        if (TextUtils.isEmpty(esn)) {
            return;
        }

        String esnFilePath = getSdCardEsnFilePath();
        FileUtils.writeFile(esnFilePath, esn);
        SharedPrefUtil.saveEsn(context, esn);
    }


    /**
     * Returns null when the resolved directory is empty or unreadable, which makes every caller
     * skip the file.
     */
    private static String getSdCardEsnFilePath() {
        String sdPath = getmSdCardPath();
        if (TextUtils.isEmpty(sdPath) || !(new File(sdPath)).canRead()) {
            return null;
        }
        return sdPath + "/" + "xw_esn.info";
    }

    /**
     * Example: if /storage/emulated/0 is unreadable, /storage/emulated is listed for entries whose
     * lower-cased name contains "sd", and the first readable one is taken.
     */
    private static String getmSdCardPath() {
        if (mSdCardPath_ != null && mSdCardPath_.length() > 0) {
            return mSdCardPath_;
        }
        mSdCardPath_ = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (TextUtils.isEmpty(mSdCardPath_)
                || !(new File(mSdCardPath_)).canRead()) {
            // 外部存储不可读时，在同级目录中查找名称含sd的可读目录
            File targetPath = new File(mSdCardPath_);
            File parentFile = targetPath.getParentFile();
            File[] fileList = parentFile
                    .listFiles(new FilenameFilter() {
                        public boolean accept(File f, String fileName) {
                            return (fileName.toLowerCase()
                                    .indexOf("sd") >= 0);
                        }
                    });
            // With no candidates, the unreadable path stays cached and is returned;
            // getSdCardEsnFilePath then rejects it.
            if (fileList == null || fileList.length == 0) {
                return mSdCardPath_;
            }
            for (File fileEntry : fileList) {
                String sdPath = fileEntry.getAbsolutePath();
                if (sdPath != null && TextUtils.isEmpty(sdPath) == false
                        && fileEntry.canRead()) {
                    mSdCardPath_ = sdPath;
                    return mSdCardPath_;
                }
            }
        }
        return mSdCardPath_;
    }

    /**
     * Null, "" and two fixed 16-character values all count as missing, so the lookup falls through
     * to the next source.
     */
    public static boolean isEmpty(String esn) {
        return TextUtils.isEmpty(esn) || "0000000000000000".equals(esn) || "fc6318a92b9e13c6".equals(esn);

    }
}
