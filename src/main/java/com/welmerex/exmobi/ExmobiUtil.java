package com.welmerex.exmobi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.export.ExMobiAppInfo;
import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The app's side of the ExMobi engine: starting it, installing, updating and removing ExMobi
 * apps (zip packages unpacked into the app folder "&lt;appid&gt;_at1", described by their config.xml),
 * opening them, and filling the user's values into the addresses and schemes of apps and modules.
 */
public class ExmobiUtil {
    private static final String TAG = "ExmobiUtil";

    public static final int OPERATION_SETUP = 1;
    public static final int OPERATION_UPDATE = 2;
    public static final int OPERATION_REMOVE = 3;

    /** The package file is missing or no zip. */
    public static final int ERROR_PACKAGE = 1;
    /** The package has no config.xml for this app. */
    public static final int ERROR_CONFIG = 2;
    /** Files could not be written or removed. */
    public static final int ERROR_IO = 3;

    private static final String CONFIG_FILE = "config.xml";
    /** apptype of ExMobi apps, part of their folder name. */
    private static final String APPTYPE = "1";

    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, String> sModuleMsgNums = new HashMap<String, String>();

    // ---------------------------------------------------------------- engine

    public static void init(Context context, String bcsUrl, String bcsSslUrl, boolean isPad) {
        ExMobiEngine.init(context, bcsUrl, bcsSslUrl, isPad);
    }

    public static boolean isInit() {
        return ExMobiEngine.isInit();
    }

    /** The ExMobi app now open, or null. */
    public static String getRunningExmobiAppId() {
        return ExMobiEngine.getRunningAppId();
    }

    /** Closes the ExMobi app now open. */
    public static void exit(Context context) {
        ExMobiEngine.exitApp(context);
    }

    /** Engine pages follow the system's font size. */
    public static void initExMobiFontSize(Context context) {
        ResMng.gInstance_.setFontScale(context.getResources().getConfiguration().fontScale);
    }

    // ---------------------------------------------------------------- installed apps

    /** The folder an ExMobi app is installed in. */
    public static File getAppFolder(String appId) {
        return new File(Utils.getAppDirectory(appId + "_at" + APPTYPE));
    }

    /** What the installed app says in its config.xml; null when it is not installed. */
    public static ExMobiAppInfo getAppInfo(Context context, String appId) {
        File config = new File(getAppFolder(appId), CONFIG_FILE);
        if (!config.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(config);
            return parseConfig(in);
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, "bad " + config + ": " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Reads config.xml: appid, appname, version, description, date, author and the first page
     * (faceentry/file).
     */
    static ExMobiAppInfo parseConfig(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "utf-8");
        ExMobiAppInfo info = new ExMobiAppInfo();
        boolean inEntry = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG && "faceentry".equalsIgnoreCase(parser.getName())) {
                inEntry = false;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName().toLowerCase();
            if ("faceentry".equals(tag)) {
                inEntry = true;
            } else if ("file".equals(tag) && inEntry && info.entry == null) {
                info.entry = parser.nextText().trim();
            } else if ("appid".equals(tag)) {
                info.appId = parser.nextText().trim();
            } else if ("appname".equals(tag)) {
                info.appName = parser.nextText().trim();
            } else if ("version".equals(tag)) {
                info.version = parser.nextText().trim();
            } else if ("description".equals(tag)) {
                info.description = parser.nextText().trim();
            } else if ("date".equals(tag)) {
                info.date = parser.nextText().trim();
            } else if ("author".equals(tag)) {
                info.author = parser.nextText().trim();
            }
        }
        return info;
    }

    /** Installs the app package zipPath as appid; the listener hears on the main thread. */
    public static void setupApp(Context context, final String appid, final String zipPath, final ExmobiListener listener) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                File folder = getAppFolder(appid);
                if (folder.exists() && !deleteTree(folder)) {
                    report(listener, OPERATION_SETUP, ERROR_IO);
                    return;
                }
                report(listener, OPERATION_SETUP, unpack(appid, zipPath, folder));
            }
        });
    }

    /**
     * Updates the installed app appid from zipPath: updateState 0 (a full package) replaces all
     * its files, 1 (a difference package) unpacks over them.
     */
    public static void upadateApp(Context context, final String appid, final int updateState, final String zipPath,
                                  final ExmobiListener listener) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                File folder = getAppFolder(appid);
                if (updateState == 0 && folder.exists() && !deleteTree(folder)) {
                    report(listener, OPERATION_UPDATE, ERROR_IO);
                    return;
                }
                report(listener, OPERATION_UPDATE, unpack(appid, zipPath, folder));
            }
        });
    }

    /** Removes the app appid (closing it first if it is open). */
    public static void removeApp(final Context context, final String appid, final ExmobiListener listener) {
        if (appid.equals(getRunningExmobiAppId())) {
            exit(context);
        }
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                File folder = getAppFolder(appid);
                report(listener, OPERATION_REMOVE, !folder.exists() || deleteTree(folder) ? 0 : ERROR_IO);
            }
        });
    }

    /** Removes every ExMobi app recorded for the current organisation, with its record. */
    public static void clearExmobiApps(Context context) {
        exit(context);
        String ecid = Global.getInstance().getSettinfo().getEcid();
        HashMap<String, String[]> apps = ExmobiDB.getInstance().queryAll(ecid);
        if (apps == null) {
            return;
        }
        for (String appid : apps.keySet()) {
            File folder = getAppFolder(appid);
            if (folder.exists() && !deleteTree(folder)) {
                Log.e(TAG, "can't remove " + folder);
            }
            ExmobiDB.getInstance().delete(appid, ecid);
        }
    }

    /** 0 when the package was unpacked and its config.xml names appid, else an ERROR_ code. */
    private static int unpack(String appid, String zipPath, File folder) {
        File zip = new File(zipPath);
        if (!zip.isFile()) {
            return ERROR_PACKAGE;
        }
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zip));
            String root = folder.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    return ERROR_PACKAGE;
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        return ERROR_IO;
                    }
                    continue;
                }
                File dir = target.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return ERROR_IO;
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "unpack " + zipPath + ": " + e.getMessage());
            return ERROR_PACKAGE;
        } finally {
            closeQuietly(in);
        }
        ExMobiAppInfo info = getAppInfo(null, appid);
        return info != null && appid.equals(info.appId) ? 0 : ERROR_CONFIG;
    }

    private static void report(final ExmobiListener listener, final int operation, final int error) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == 0) {
                    listener.onSuccess(operation);
                } else {
                    listener.onError(operation, error);
                }
            }
        });
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!deleteTree(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, e.getMessage());
            }
        }
    }

    // ---------------------------------------------------------------- opening apps

    /**
     * Opens the ExMobi app of module at the module's page (its url, or the app's first page),
     * handing the module's parameters to the page.
     */
    public static void openApp(Module module, Context context) {
        String page = module.getUrl();
        if (TextUtils.isEmpty(page)) {
            ExMobiAppInfo info = getAppInfo(context, module.getAppid());
            page = info == null ? null : info.entry;
        }
        if (TextUtils.isEmpty(page)) {
            Log.e(TAG, "nothing to open for " + module);
            return;
        }
        Intent extras = new Intent();
        if (!TextUtils.isEmpty(module.getParam())) {
            extras.putExtra("param", replaceValue(module.getParam(), false));
        }
        ExMobiEngine.openApp(context, module.getAppid(), pageUrl(module.getAppid(), replaceValue(page, true)), extras);
    }

    /**
     * A push message for an ExMobi app (pushmsgtype names the app): opens the app's first page
     * with the message (extras "pushid", "msgcontent"). Nothing opens when the app is not
     * installed.
     */
    public static void openPushPage(Context context, String pushmsgtype, String pushId, String msgcontent) {
        ExMobiAppInfo info = getAppInfo(context, pushmsgtype);
        if (info == null || TextUtils.isEmpty(info.entry)) {
            Log.e(TAG, "push for " + pushmsgtype + ", which is not installed");
            return;
        }
        Intent extras = new Intent();
        extras.putExtra("pushid", pushId);
        extras.putExtra("msgcontent", msgcontent);
        ExMobiEngine.openApp(context, pushmsgtype, pageUrl(pushmsgtype, info.entry), extras);
    }

    /** A page of an installed app as a file URL; network addresses stay as they are. */
    private static String pageUrl(String appId, String page) {
        if (page.startsWith("http://") || page.startsWith("https://") || page.startsWith("file:")) {
            return page;
        }
        String path = page.startsWith("/") ? page.substring(1) : page;
        return "file://" + new File(getAppFolder(appId), path).getAbsolutePath();
    }

    // ---------------------------------------------------------------- modules

    private static String moduleKey(Module module) {
        return module.getAppid() + "|" + module.getAppType() + "|" + module.getModulename();
    }

    /** Remembers the count of new messages of module (null forgets it). */
    public static void addModuleMsgNum(Module module, String msgNum) {
        synchronized (sModuleMsgNums) {
            if (msgNum == null) {
                sModuleMsgNums.remove(moduleKey(module));
            } else {
                sModuleMsgNums.put(moduleKey(module), msgNum);
            }
        }
    }

    /** The count of new messages of module, or null when none is known. */
    public static String getModuleMsgNum(Module module) {
        synchronized (sModuleMsgNums) {
            return sModuleMsgNums.get(moduleKey(module));
        }
    }

    /**
     * The address a module's message count is read from: a full address as it is, a path on the
     * engine's server appended to it; null when there is no server to ask.
     */
    public static String getModuleUrl(String url) {
        String value = replaceValue(url, true);
        if (value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        String server = ExMobiEngine.getServerUrl();
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        if (server.endsWith("/") && value.startsWith("/")) {
            return server + value.substring(1);
        }
        return server.endsWith("/") || value.startsWith("/") ? server + value : server + "/" + value;
    }

    /** The parameters sent with a module's count request, with the user's values filled in. */
    public static String getModuleParam(String param) {
        return param == null ? null : replaceValue(param, true);
    }

    // ---------------------------------------------------------------- values

    /**
     * Fills the user's values into text: ${loginid}, ${username}, ${ecid}, ${esn},
     * ${sessionid}; with encode each value is URL-encoded. ${password} is not filled (see the
     * other form).
     */
    public static String replaceValue(String value, boolean encode) {
        return replaceValue(false, value, encode);
    }

    /**
     * As replaceValue(value, encode); with passwordFlag (an app allowed to know it) also
     * ${password}. Null stays null.
     */
    public static String replaceValue(boolean passwordFlag, String value, boolean encode) {
        if (value == null || !value.contains("${")) {
            return value;
        }
        Map<String, String> values = new HashMap<String, String>();
        values.put("${loginid}", Global.getInstance().getPersonInfo().getAccount());
        values.put("${username}", GlobalSet.USERNAME);
        values.put("${ecid}", Global.getInstance().getSettinfo().getEcid());
        values.put("${esn}", AppConstant.ESN);
        values.put("${sessionid}", GlobalSet.SESSIONID);
        if (passwordFlag) {
            values.put("${password}", Global.getInstance().getPersonInfo().getPassword());
        }
        String result = value;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (result.contains(entry.getKey())) {
                String v = entry.getValue() == null ? "" : entry.getValue();
                result = result.replace(entry.getKey(), encode ? encode(v) : v);
            }
        }
        return result;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The "key=value&amp;key=value" pairs of a scheme (values Base64 when isBase64); pairs
     * without '=' are left out. Null for an empty scheme.
     */
    public static HashMap<String, String> splitScheme(String scheme, boolean isBase64) {
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        for (String pair : scheme.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            if (isBase64) {
                value = new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    /** A scheme's pairs as a JSON object, the form sprite apps take it in; {} for none. */
    public static JSONObject parseStrForSprite(String scheme) {
        JSONObject json = new JSONObject();
        HashMap<String, String> pairs = splitScheme(scheme, false);
        if (pairs != null) {
            for (Map.Entry<String, String> pair : pairs.entrySet()) {
                try {
                    json.put(pair.getKey(), pair.getValue());
                } catch (JSONException e) {
                    Log.w(TAG, e.getMessage());
                }
            }
        }
        return json;
    }

    /**
     * Host and port of an address without its scheme: "10.1.1.5:8080/im" gives {"10.1.1.5",
     * "8080"}; null when it has no port.
     */
    public static String[] formatUrl(String address) {
        if (address == null) {
            return null;
        }
        int slash = address.indexOf('/');
        String hostPort = slash >= 0 ? address.substring(0, slash) : address;
        int colon = hostPort.lastIndexOf(':');
        if (colon <= 0 || colon == hostPort.length() - 1) {
            return null;
        }
        return new String[]{hostPort.substring(0, colon), hostPort.substring(colon + 1)};
    }
}
