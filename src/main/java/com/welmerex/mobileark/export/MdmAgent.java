package com.welmerex.mobileark.export;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.mobiark.mdm.CallBackListener;
import com.welmerex.mobiark.mdm.OutCallbackListener;
import com.welmerex.mobileark.export.util.GlobalSet;
import com.welmerex.mobileark.export.util.LangUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device management of the app. The device is managed while the app is a device administrator
 * (receiver com.welmerex.mobiark.mdm.MDMAdminReceiver). What it enforces comes from the device
 * policy file named at login (LoginResultInfo), a JSON object:
 * <pre>
 * {"blackapps": ["pkg", ...], "whiteapps": ["pkg", ...],
 *  "basicapps": [{"package": "pkg", "url": "download address"}, ...],
 *  "password": {"minlength": 6, "quality": "numeric|alphabetic|alphanumeric|complex"},
 *  "wipe": "0" (nothing) | "1" (wipe the user's data) | "2" (wipe data and settings)}
 * </pre>
 * The last policy loaded is kept, so it still applies without network.
 */
public class MdmAgent {
    private static final String TAG = "MdmAgent";

    private static final String ADMIN_RECEIVER = "com.welmerex.mobiark.mdm.MDMAdminReceiver";
    private static final String PREFS = "mdm_agent";
    private static final String KEY_POLICY = "policy";
    /** What getWhiteAppName says when no app is on the white list. */
    public static final String WHITE_LIST_EMPTY = "application white list is empty";

    private static final String RESULT_OK = "0";
    private static final String RESULT_FAIL = "1";

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String blackApps = "";
    private String whiteApps = "";
    private OutCallbackListener bombListener;

    MdmAgent(Context context) {
        this.context = context.getApplicationContext();
        initWhiteWhite(this.context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private JSONObject policy() {
        try {
            return new JSONObject(prefs().getString(KEY_POLICY, "{}"));
        } catch (JSONException e) {
            Log.e(TAG, "stored policy unreadable: " + e.getMessage());
            return new JSONObject();
        }
    }

    private ComponentName admin() {
        return new ComponentName(context.getPackageName(), ADMIN_RECEIVER);
    }

    private DevicePolicyManager dpm(Context ctx) {
        return (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    // ---------------------------------------------------------------- state of the device

    /** Whether the app is device administrator. */
    public boolean isDeviceManaged() {
        return isDeviceManaged(context);
    }

    public boolean isDeviceManaged(Context ctx) {
        DevicePolicyManager dpm = dpm(ctx);
        return dpm != null && dpm.isAdminActive(admin());
    }

    /** Whether management is working: the device is managed and a policy has been loaded. */
    public boolean getMobiDMAgent() {
        return isDeviceManaged() && policy().length() > 0;
    }

    /** Whether the device has Samsung's security SDK (KNOX), which installs apps silently. */
    public boolean isSupportSamsungsafe(Context ctx) {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        try {
            Class.forName("com.samsung.android.knox.EnterpriseDeviceManager");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Whether silent app management can be used: the security SDK and a managed device. */
    public boolean safeCanUsed(Context ctx) {
        return isSupportSamsungsafe(ctx) && isDeviceManaged(ctx);
    }

    /** Whether the system is Huawei's EMUI. */
    public boolean isEMUI(Context ctx) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String emui = (String) properties.getMethod("get", String.class, String.class)
                    .invoke(null, "ro.build.version.emui", "");
            return !TextUtils.isEmpty(emui);
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- the policy

    /** Takes the app lists of the stored policy. */
    public void initWhiteWhite(Context ctx) {
        JSONObject policy = policy();
        blackApps = join(policy.optJSONArray("blackapps"));
        whiteApps = join(policy.optJSONArray("whiteapps"));
    }

    private static String join(JSONArray array) {
        if (array == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            String name = array.optString(i);
            if (name.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }

    /** Packages the policy forbids, comma separated ("" for none). */
    public String getBlackAppName() {
        return blackApps;
    }

    /** Packages the policy allows, comma separated, or WHITE_LIST_EMPTY. */
    public String getWhiteAppName() {
        return whiteApps.length() == 0 ? WHITE_LIST_EMPTY : whiteApps;
    }

    /** Applies the policy's password rules (managed devices only). */
    public void checkAndExecutePasswordPolicy() {
        JSONObject password = policy().optJSONObject("password");
        if (password == null || !isDeviceManaged()) {
            return;
        }
        DevicePolicyManager dpm = dpm(context);
        String quality = password.optString("quality");
        int value = DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
        if ("numeric".equals(quality)) {
            value = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
        } else if ("alphabetic".equals(quality)) {
            value = DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
        } else if ("alphanumeric".equals(quality)) {
            value = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
        } else if ("complex".equals(quality)) {
            value = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
        }
        dpm.setPasswordQuality(admin(), value);
        int minLength = password.optInt("minlength", 0);
        if (minLength > 0) {
            dpm.setPasswordMinimumLength(admin(), minLength);
        }
        if (!dpm.isActivePasswordSufficient()) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Basic apps the policy requires and the device lacks are offered for download (their
     * address opens in the browser or store).
     */
    public void installMdmBasicApp() {
        JSONArray apps = policy().optJSONArray("basicapps");
        if (apps == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app == null) {
                continue;
            }
            String pkg = app.optString("package");
            String url = app.optString("url");
            if (pkg.length() == 0 || url.length() == 0) {
                continue;
            }
            try {
                pm.getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Registers what wipes the device's data when the policy orders it ("wipe" 1: the user's
     * data, 2: data and settings); an order already in the stored policy is carried out now.
     */
    public void doBombSync(OutCallbackListener listener) {
        bombListener = listener;
        executeBomb(policy());
    }

    private void executeBomb(JSONObject policy) {
        String wipe = policy.optString("wipe", "0");
        if (bombListener == null || "0".equals(wipe)) {
            return;
        }
        // An order is carried out once.
        policy.remove("wipe");
        prefs().edit().putString(KEY_POLICY, policy.toString()).apply();
        if ("1".equals(wipe)) {
            bombListener.doSomething();
        } else if ("2".equals(wipe)) {
            bombListener.doclearIncludeSetting();
        }
    }

    /**
     * Loads the policy file named at login again (checking its MD5 when given) and applies it;
     * the listener then hears resultCode "0" (done, after doAction) or "1" (failed).
     */
    public void updateDevicePolicy(final CallBackListener listener) {
        final LoginResultInfo info = MAEngineManager.getInstance().getLoginResultInfo();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject policy = info == null ? null : download(info);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (policy == null) {
                            listener.resultCode(RESULT_FAIL);
                            return;
                        }
                        prefs().edit().putString(KEY_POLICY, policy.toString()).apply();
                        initWhiteWhite(context);
                        checkAndExecutePasswordPolicy();
                        executeBomb(policy);
                        listener.doAction();
                        listener.resultCode(RESULT_OK);
                    }
                });
            }
        });
    }

    private JSONObject download(LoginResultInfo info) {
        if (!LangUtils.isNotEmpty(info.getMobileConfigUrl())) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(info.getMobileConfigUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            byte[] body = readAll(conn.getInputStream());
            if (LangUtils.isNotEmpty(info.getMobileConfigMd5()) && !info.getMobileConfigMd5().equalsIgnoreCase(md5(body))) {
                Log.e(TAG, "policy file does not match its MD5");
                return null;
            }
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "policy not loaded: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- the server

    /**
     * Tells the server whether this device is under management (command "mdmcontrol", body
     * {"esn", "mdmcontrol": "1"|"0"}), in the background.
     */
    public void ReportmdmControl(final boolean managed) {
        final JSONObject body = new JSONObject();
        try {
            body.put("esn", MAEngineManager.getMobarkEsn(context));
            body.put("mdmcontrol", managed ? "1" : "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                post("mdmcontrol", body);
            }
        });
    }

    /** Posts a command to the server's client access address; false when it failed. */
    private boolean post(String cmd, JSONObject body) {
        SettingInfo setting = MAEngineManager.getInstance().getSettingInfo();
        if (!LangUtils.isNotEmpty(setting.getIp())) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://" + setting.getIp() + ":" + setting.getPort() + "/clientaccess");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("cmd", cmd);
            conn.setRequestProperty("version", "1.0.0");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            if (LangUtils.isNotEmpty(GlobalSet.sessionid)) {
                conn.setRequestProperty("Cookie", "sessionid=" + GlobalSet.sessionid);
            }
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.e(TAG, cmd + " not sent: " + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // ---------------------------------------------------------------- ending management

    /** Gives up device administration. */
    public void stopMDM() {
        if (isDeviceManaged()) {
            dpm(context).removeActiveAdmin(admin());
        }
    }

    /** The device leaves management: administration given up and the policy forgotten. */
    public void unbindDevice(Context ctx) {
        stopMDM();
        prefs().edit().clear().apply();
        initWhiteWhite(ctx);
    }

    /** Removes an app: asks the user to confirm its uninstall. */
    public void mdmUnInstallApplication(String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
