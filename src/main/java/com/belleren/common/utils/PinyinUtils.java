/*
 * Turns the first character of a text into its one-letter pinyin initial, using pinyin4j.
 */
package com.belleren.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinUtils {

	/**
	 * The first letter of the pinyin of the text's first character when it is Chinese, e.g. "微信"
	 * gives "w"; any other text is returned as it is.
	 */
	public static String pinyinFirstLetter(String text) {
		// The text must not be empty, since charAt(0) throws on an empty string. A null or empty
		// array means the character has no pinyin reading.
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(text.charAt(0));
		if (pinyins == null || pinyins.length == 0) {
			return text;
		}
		return pinyins[0].substring(0, 1);
	}
}
