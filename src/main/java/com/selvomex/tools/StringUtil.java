package com.selvomex.tools;

import net.sourceforge.pinyin4j.PinyinHelper;

public class StringUtil {

	/**
	 * The upper-case first letter of a name; for a Chinese character, the initial of its pinyin.
	 * Never empty: a name with no letter to take gives "#".
	 */
	public static String getFirstLetter(String name) {
		if (name == null || name.trim().length() == 0) {
			return "#";
		}
		char first = name.trim().charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
		if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
			first = pinyin[0].charAt(0);
		}
		return String.valueOf(Character.toUpperCase(first));
	}
}
