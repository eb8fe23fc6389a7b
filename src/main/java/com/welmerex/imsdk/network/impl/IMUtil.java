/*
 * Static helpers for the media upload and download code: connectivity and storage checks, string
 * joining, small int-list serialization, and MD5 hashing. The main path is getFileMD5AndSlices. It
 * reads a file once in 1 MiB slices and feeds every byte to both a per-slice MD5 and a whole-file
 * MD5. The per-slice hex digests become slice keys, and the whole-file digest identifies the file.
 * Every hashing helper is built on hex and md5, and EMPTY_MD5 is precomputed from them for
 * zero-length files.
 */
package com.welmerex.imsdk.network.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.gson.JsonArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class IMUtil {
    /**
     * Slice size in bytes (1,048,576); both the slice boundaries and the count of full slices are
     * derived from it.
     */
    public final static int DATASLICE_SIZE = 1024*1024;

    /**
     * Returns false when the system service is missing or there is no active network; otherwise
     * reports whether the active network is available.
     */
    public static boolean isNetWorkAvalible(Context context){
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean bConnect = false;
        if (connectMgr != null) {
            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            if (info == null) {
                bConnect = false;
            } else {
                bConnect = info.isAvailable();
            }
        }
        return bConnect;
    }

    /**
     * True only for the plain mounted state; a read-only mount or any other state gives false.
     */
    public static boolean isSdCardAvailable() {
        String status = Environment.getExternalStorageState();
        boolean bRet = false;
        if (status.equals(Environment.MEDIA_MOUNTED))
        {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Puts ch between each element's toString, e.g. [1,2,3] with "," gives "1,2,3"; an empty list
     * gives an empty string.
     */
    public static String join(List array, String ch) {
        StringBuilder sb = new StringBuilder(128);
        if (!array.isEmpty()) {
            sb.append(array.get(0).toString());
        }
        for (int i = 1; i < array.size(); i++) {
            sb.append(ch);
            sb.append(array.get(i).toString());
        }
        return sb.toString();
    }

    /**
     * Array form of join; an empty array gives an empty string.
     */
    public static String join(String[] array, String ch) {
        StringBuilder sb = new StringBuilder(128);
        if (array.length > 0) {
            sb.append(array[0]);
        }
        for (int i = 1; i < array.length; i++) {
            sb.append(ch);
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * Builds a JSON string array by joining with "," between quotes and wrapping in [" "], e.g.
     * {a,b} gives ["a","b"]. Any empty joined text gives [], including an array holding one empty
     * string.
     */
    static public String toJson(String[] array) {
        String s = join(array, "\",\"");
        if (s.length() == 0) {
            return "[]";
        } else {
            return "[\"" + s + "\"]";
        }
    }

    /**
     * Runs getFileMD5AndSlices and appends each slice key, in file order, to the caller's list,
     * then returns the whole-file hash. A missing file or a directory returns null and appends
     * nothing.
     */
    static public String getFileMD5AndSliceStrings(File file, List<String> slices) {
        List<FileSliceInfo> sliceList = new ArrayList<FileSliceInfo>();
        String hash = getFileMD5AndSlices(file, sliceList);

        Iterator<FileSliceInfo> itor = sliceList.iterator();
        for (;itor.hasNext();) {
            FileSliceInfo info = itor.next();
            slices.add(info.sliceKey);
        }
        return hash;
    }

    /**
     * Returns 32 lowercase hex characters: the MD5 of a random UUID's text form.
     */
    static public String newUUID() {
        UUID uuid = UUID.randomUUID();
        return hex(md5(uuid.toString().getBytes()));
    }


    /**
     * Streams the file through MD5 in 4096-byte reads and returns the lowercase hex digest; any
     * exception is printed and null is returned.
     */
    public static String getFileMD5(File file) {
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte buf[] = new byte[4096];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while ((numRead = in.read(buf)) > 0) {
                md5.update(buf, 0, numRead);
            }
            byte hash[] = md5.digest();
            value = hex(hash);
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e2) {
            }
        }
        return value;
    }


    /**
     * One slice of a file: its byte offset, its length in bytes, and the hex MD5 of its bytes,
     * which MediaUploadImpl sends as the slice id.
     */
    public static class FileSliceInfo {
        public long startPos;
        public int length;
        public String sliceKey;
    }

    /**
     * Fills slices in file order and returns the whole-file hex MD5. A missing file or a directory
     * returns null without touching slices, and an empty file returns EMPTY_MD5 with no slices. An
     * exception during reading prints and returns null, but slices already added stay in the list.
     */
    public static String getFileMD5AndSlices(File file, List<FileSliceInfo> slices) {
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        long totalLen = file.length();
        if (totalLen == 0) {
            return EMPTY_MD5;
        }

        String value = null;
        FileInputStream in = null;

        try {
            in = new FileInputStream(file);
            byte buf[] = new byte[4096];
            MessageDigest total = MessageDigest.getInstance("MD5");

            // Example: a 2,621,440-byte file gives sliceCnt 2 (offsets 0 and 1,048,576) and a
            // remainder of 524,288 bytes, which becomes a third slice at offset 2,097,152.
            int sliceCnt = (int) (totalLen/DATASLICE_SIZE);
            for (int i=0; i<sliceCnt; i++) {
                FileSliceInfo sl = new FileSliceInfo();
                // Both factors are cast to long before multiplying, so offsets past 2 GiB do not
                // overflow int.
                sl.startPos = (long)DATASLICE_SIZE*(long)i;
                sl.length = DATASLICE_SIZE;
                sl.sliceKey = getSliceDigest(in, buf, DATASLICE_SIZE, total);
                slices.add(sl);
            }
            if ((totalLen%DATASLICE_SIZE) != 0) {
                // 有小于大的分片
                FileSliceInfo sl = new FileSliceInfo();
                sl.startPos = (long)DATASLICE_SIZE*(long)sliceCnt;
                sl.length = (int)(totalLen%DATASLICE_SIZE);
                // The limit passed is the full slice size, but the read loop also ends at end of
                // file, so only the remaining bytes are hashed.
                sl.sliceKey = getSliceDigest(in, buf, DATASLICE_SIZE, total);
                slices.add(sl);
            }

            byte hash[] = total.digest();
            value = hex(hash);
        } catch (Exception e1) {
            e1.printStackTrace();
            value = null;
        } finally {
            try {
                in.close();
            } catch (Exception e2) {
            }
        }
        return value;
    }

    // Reads up to size bytes, feeding them into both the slice digest and the whole-file digest
    static private String getSliceDigest(FileInputStream file, byte buf[], int size, MessageDigest total)  throws Exception {
        // Stops once readed reaches size or read returns -1. The stream is shared and never
        // repositioned, so each call continues where the previous slice ended.
        int readed = 0;
        MessageDigest slice = MessageDigest.getInstance("MD5");
        int numRead = 0;
        while((numRead = file.read(buf)) > 0) {
            total.update(buf, 0, numRead);
            slice.update(buf, 0, numRead);
            if (numRead > 0) {
                readed+= numRead;
            }
            if (readed >= size) {
                break;
            }
        }
        byte hash[] = slice.digest();
        return hex(hash);
    }

    /**
     * Digest of zero bytes, computed once at class load and returned for empty files without
     * opening them.
     */
    private final static String EMPTY_MD5 = hex(md5(new byte[0]));

    /**
     * Returns the 16-byte MD5 of buf; if MD5 is unavailable it prints the error and still returns
     * a 16-byte array.
     */
    public static byte[] md5(byte[] buf) {
        MessageDigest md5 = null;
        byte hash[] = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            hash = md5.digest(buf);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            hash = new byte[16];
        }
        return hash;
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(36);
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so each
            // byte yields exactly two: 0x0A gives 266, "10a", "0a"; -1 masks to 255, giving "1ff",
            // "ff".
            sb.append(Integer.toString((b[i] & 0xFF) + 0x100, 16).substring(1));
        }
        return sb.toString().toLowerCase();
    }

    /**
     * Creates destFile if needed and copies sourceFile through FileChannels; an IOException is
     * printed, not thrown.
     */
    public static void copyFile(File sourceFile, File destFile){
        try {
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            FileChannel source = null;
            FileChannel destination = null;
            try {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                long count = 0;
                long size = source.size();
                // transferFrom may move fewer bytes than asked, so the loop repeats, writing at
                // offset count, until count reaches the source size.
                do {
                    count += destination.transferFrom(source, count, size - count);
                }while(count < size);
            } finally {
                if(source != null) {
                    source.close();
                }
                if(destination != null) {
                    destination.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on commas and keeps each entry that parses as int, printing and skipping the rest:
     * "1,x,3" gives [1,3], and null or "" gives an empty list.
     */
    public static List<Integer> parseIntArray(String text) {
        List<Integer> result = new ArrayList<Integer>();
        if(text != null) {
            String[] cols = text.split(",");
            for(String col : cols) {
                try {
                    result.add(Integer.parseInt(col));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Comma-separated with no trailing comma: {4,5} gives "4,5" and an empty array gives ""; the
     * 6-chars-per-item figure only sizes the buffer.
     */
    public static String serializeIntArray(int items[]) {
        StringBuilder sb = new StringBuilder(items.length*6);
        for(int i=0; i<items.length; i++) {
            sb.append(items[i]);
            if (i!=(items.length-1)) {
                sb.append(',');
            }
        }
        return sb.toString();
    };

    public static boolean containsValue(int items[], int value) {
        for(int i=0; i<items.length; i++) {
            if (items[i]==value) {
                return true;
            }
        }
        return false;
    };

    /**
     * Same format as serializeIntArray for any list, using each element's string form; null or
     * empty gives "".
     */
    public static String serializeIntList(List items) {
        String s;
        if (items == null || items.isEmpty()) {
            s = "";
        } else {
            StringBuilder sb = new StringBuilder(items.size() * 6);
            for (int i = 0; i < items.size(); i++) {
                sb.append(items.get(i));
                if (i != (items.size() - 1)) {
                    sb.append(',');
                }
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * True when both lists have the same size and equal values at each index, with null matching
     * only null. A null list makes size() throw, which is caught and gives false.
     */
    public static  boolean equals(List<Integer>list1, List<Integer>list2) {
        boolean bEqual;
        try {
            if (list1.size() != list2.size()) {
                bEqual = false;
            } else {
                bEqual = true;
                for (int i = 0; i < list1.size(); i++) {
                    Integer v1 = list1.get(i);
                    Integer v2 = list2.get(i);
                    if (v1 == null ? v2 != null : !v1.equals(v2)) {
                        bEqual = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            bEqual = false;
        }
        return bEqual;
    }
    public static String serializeLongArray(long items[]) {
        StringBuilder sb = new StringBuilder(items.length*6);
        for(int i=0; i<items.length; i++) {
            sb.append(items[i]);
            if (i!=(items.length-1)) {
                sb.append(',');
            }
        }
        return sb.toString();
    };

    /**
     * Reads each element with Gson's getAsInt into an array of the same size; if Gson cannot read
     * an element as an int, its exception propagates.
     */
    public static int[] getIntArray(JsonArray json) {
        int result[] = new int[json.size()];
        for (int i=0 ;i<result.length; i++) {
            result[i] = json.get(i).getAsInt();
        }
        return result;
    }

    /**
     * A null array gives an empty list.
     */
    public static List<Integer> array2list(int[] members) {
        List<Integer>result = new ArrayList<Integer>(members != null ? members.length : 0);
        if (members!=null) {
            for (int i : members) {
                result.add(i);
            }
        }
        return result;
    }

    public static long[] getLongArray(JsonArray json) {
        long result[] = new long[json.size()];
        for (int i=0 ;i<result.length; i++) {
            result[i] = json.get(i).getAsLong();
        }
        return result;
    }
}
