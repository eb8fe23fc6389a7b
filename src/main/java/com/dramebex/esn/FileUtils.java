/*
 * Small file helpers for the identifier file, working on plain path strings. getFileInputString
 * opens a regular file and decodes its bytes as UTF-8. writeFile recreates the target through
 * createFile before writing the bytes. Failures are logged under tag and reported as null or false
 * instead of being thrown.
 */
package com.dramebex.esn;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

class FileUtils {

    public static String tag = FileUtils.class.getSimpleName();

    public static String getFileInputString(String filename, Context context) {
        String resultStr = null;
        InputStream inputStream = null;

        try {
            inputStream = getFileInputStream(filename);
            if (inputStream == null) {
                return null;
            }

            // The buffer is sized from available() and filled by a single read call.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            resultStr = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            Log.e(tag, "getFileInputString(): " + ex.getMessage());
            resultStr = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return resultStr;
    }

    /**
     * Returns null for a null or empty name, a missing file or a directory; backslashes are turned
     * into forward slashes first.
     */
    private static InputStream getFileInputStream(String filename) {
        InputStream inputStream = null;

        if (filename == null || filename.length() == 0) {
            return inputStream;
        }
        String filepath = filename.replace('\\', '/');

        try {
            File pfile = new File(filepath);

            // 读取SD卡文件
            if (pfile.exists() && !pfile.isDirectory()) {
                inputStream = new FileInputStream(pfile);
            }
        } catch (Exception ex) {
            Log.e(tag, ex.getMessage());
        }

        return inputStream;
    }

    public static boolean writeFile(String file, String msg) {
        if (file == null || msg == null) {
            return false;
        }

        // getBytes uses the platform default charset, which on Android is UTF-8, matching the
        // decoding in getFileInputString.
        return writeFile(file, msg.getBytes());
    }

    /**
     * Returns true only after write and flush both succeed. An unusable File("") from createFile
     * makes the stream constructor throw, so the result is false.
     */
    public static boolean writeFile(String file, byte[] msg) {
        boolean success = false;
        if (file == null || file.length() <= 0 || msg == null) {
            return success;
        }

        FileOutputStream stream = null;
        try {
            File tfile = createFile(file);
            stream = new FileOutputStream(tfile);
            stream.write(msg);
            stream.flush();
            stream.close();
            success = true;
        } catch (Exception ex) {
            Log.e(tag, "writeFile(): " + ex.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }

        return success;
    }

    /**
     * Only a path beginning with "/", after a leading "./" is stripped, yields a File here. An
     * existing file is deleted and an empty one created. On failure, missing parent directories
     * are created and creation is retried once; if that also fails, File("") is returned.
     */
    public static File createFile(String path) {
        if (path.startsWith("./")) {
            path = path.substring(2);
        }
        File file = null;
        if (path.startsWith("/")) {
            file = new File(path);
        }

        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (Exception ex) {
            try {
                String parent = file.getParent();
                File pfile = new File(parent);
                pfile.mkdirs();
                file.createNewFile();
            } catch (Exception ey) {
                file = new File("");
            }
        }

        return file;
    }
}
