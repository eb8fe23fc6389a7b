/*
 * Static helpers: password encoding handed to AESCBC128, a digits-only check, rebuilding a string
 * from comma-separated character codes, date formatting, and clockwise and counter-clockwise
 * rotation of YUV420 semi-planar frames.
 */
package com.obralio.meeting.sdk.util;

import com.obralio.meeting.sdk.service.encypt.AESCBC128;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /** 视频640*480**/
    public final static int VIDEO_640x480=921654;

    public static String DATE_FORMAT1 = "yyyy-MM-dd";

    /**
     * 密码加密
     * @param password
     * @return
     */
    public static String encodePwd(String password){
        return AESCBC128.encode(password);
    }

    /**
     * True only for one or more ASCII digits, so "" gives false and "-5" gives false. The pattern
     * is compiled again on every call.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
	
	/**
     * 将服务器中的ip地址转化为可读的字符串,ip部分字段为ASCII码数值
     * @param ipList 待转换的ip地址,ASCII码数值通过","分割
     * @return
     */
    public static String convertASCIIStr(String ipList){
    	// Null or "" returns "". Otherwise each field is parsed as a long and cast to char,
    	// keeping the low 16 bits, so "49,50" gives "12". A non-numeric field throws
    	// NumberFormatException.
    	String s="";
        if(null != ipList && !"".equals(ipList)) {
            String[]	strs=ipList.split(",");
            StringBuilder sb=new StringBuilder();
            for (int i = 0; i < strs.length; i++) {
                sb.append((char)Long.parseLong(strs[i]));
            }
            s=sb.toString();
        }
        return s;
    }
	
	/**
     * 格式化时间戳
     * @param milliseconds 待格式化时间戳
     * @param format 格式化模式
     * @return
     */
    public static String fomatDate(long milliseconds,String format){
        Date dateStart = new Date(milliseconds);
		return fomatDate(dateStart,format);
    }

	  /**
     * 格式化时间
     * @param date 待格式化时间
     * @param format 格式化模式
     * @return
     */
    public static String fomatDate(Date date,String format){
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    /**
     * Returns a frame srcHeight wide and srcWidth tall, rotated clockwise. Both dimensions must be
     * even, and src must hold width*height*3/2 bytes. Y is read column by column from the bottom
     * row upward, so the 2x2 plane [a b; c d] becomes [c a; d b]. Each U/V byte pair is then moved
     * as one unit the same way, which keeps their order.
     */
    public static byte[] YUV420spRotate90(byte[] src, int srcWidth, int srcHeight)
	{
		byte[] dst = new byte[srcWidth * srcHeight * 3 / 2];
		int wh = 0;
		int uvHeight = 0;
		if(srcWidth != 0 && srcHeight != 0)
		{
			wh = srcWidth * srcHeight;
			uvHeight = srcHeight >> 1; // uvHeight = height / 2
		}
		// Rotate the Y luma
		int k = 0;
		for (int i = 0; i < srcWidth; i++)
		{
			int nPos = srcHeight - 1;
			for (int j = 0; j < srcHeight; j++)
			{
				dst[k] = src[nPos * srcWidth + i];
				k++;
				nPos--;
			}
		}

		// Rotate the U and V color components
		for (int i = 0; i < srcWidth; i += 2)
		{
			int nPos = uvHeight - 1;
			for (int j = 0; j < uvHeight; j++)
			{
				dst[k] = src[wh + nPos * srcWidth + i];
				dst[k + 1] = src[wh + nPos * srcWidth + i + 1];
				k = k + 2;
				nPos--;
			}
		}

		return dst;
	}

	/**
	 * Counter-clockwise version of the method above. Each output row is one source column, taken
	 * from the rightmost column first and read top to bottom, so [a b; c d] becomes [b d; a c].
	 */
	public static byte[] YUV420spRotateNegative90(byte[] src, int srcWidth,
			int srcHeight)
	{
		byte[] dst = new byte[srcWidth * srcHeight * 3 / 2];
		int wh = 0;
		int uvHeight = 0;
		if(srcWidth != 0 && srcHeight != 0)
		{
			wh = srcWidth * srcHeight;
			uvHeight = srcHeight >> 1; // uvHeight = height / 2
		}
		// Rotate the Y luma
		int k = 0;
		for (int i = 0; i < srcWidth; i++)
		{
			int nPos = srcWidth - 1 - i;
			for (int j = 0; j < srcHeight; j++)
			{
				dst[k] = src[nPos];
				k++;
				nPos += srcWidth;
			}
		}

		// Rotate the U and V color components
		for (int i = 0; i < srcWidth; i += 2)
		{
			// Points at the second byte of the rightmost chroma pair not yet copied in the first
			// chroma row. That is why the copy reads nPos - 1 before nPos, keeping U before V.
			int nPos = wh + srcWidth - 1 - i;
			for (int j = 0; j < uvHeight; j++)
			{
				dst[k] = src[nPos - 1];
				dst[k + 1] = src[nPos];
				k = k + 2;
				nPos += srcWidth;
			}
		}

		return dst;
	}

}
