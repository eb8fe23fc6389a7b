package com.welmerex.mobileark.ui.adapter;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Spelling help of the search lists: the pinyin of one character, which the search rows use to
 * find where a pinyin query falls in a Chinese name.
 */
public class SearchListAdapter {

	/**
	 * Full pinyin of the first character of one, in lower case and without tones ("张" gives
	 * "zhang"). A character with several readings gives each reading once, joined by "_" ("长"
	 * gives "zhang_chang"). Any other character comes back as itself in lower case; null or empty
	 * text gives "".
	 */
	public static String getOneFullSpell(String one) {
		if (one == null || one.length() == 0) {
			return "";
		}
		char c = one.charAt(0);
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		String[] readings = null;
		try {
			readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			readings = null;
		}
		if (readings == null || readings.length == 0) {
			return String.valueOf(c).toLowerCase();
		}
		Set<String> unique = new LinkedHashSet<String>();
		for (String reading : readings) {
			if (reading != null && reading.length() > 0) {
				unique.add(reading);
			}
		}
		StringBuilder spell = new StringBuilder();
		for (String reading : unique) {
			if (spell.length() > 0) {
				spell.append('_');
			}
			spell.append(reading);
		}
		return spell.toString();
	}
}
