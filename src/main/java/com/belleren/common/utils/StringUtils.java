/*
 * Static string helpers: null-tolerant checks and trimming, size text with a spaced unit, cutting
 * text to a display width where CJK ideographs count double, and GBK byte length.
 */
package com.belleren.common.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

public class StringUtils {

	public static boolean hasText(String text) {
		if (text != null && text.length() > 0)
			return true;
		else
			return false;
	}

	/**
	 * 根据byte的大小，得到string类型的带单位的字符串
	 */
	public static String getStringBySize(long fileSize) {
		String strSize = "";
		if (fileSize / 1024 >= 1) {// KB
			fileSize = fileSize / 1024;
			if (fileSize / 1024 >= 1) { // MB
				// KB is cut down by integer division before the MB step, so 1536000 bytes becomes
				// 1500 KB and then 1.46 MB.
				float tempSize = new BigDecimal(fileSize * 1.0 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				strSize = tempSize + " MB";
			} else {
				strSize = fileSize + " KB";
			}
		} else {
			strSize = fileSize + " B";
		}
		return strSize;
	}

	public static String trim(String text) {
		if (text == null)
			return null;
		else
			return text.trim();
	}

	public static boolean isNull(String str) {
		// True for null, for empty text and for "null" in any letter case; the ternary only
		// negates the hasText-and-not-"null" test.
		return StringUtils.hasText(str) && str.equalsIgnoreCase("null") == false ? false : true;
	}

	/**
	 * 截取指定长度的中英文字符串,如果中英文字符超过指定长度，自动截取
	 */
	public static String interception(String content, int length) {
		String result = "";
		if (content == null || content.length() == 0) {
			return "";
		}
		String[] contentArray = new String[content.length()];
		for (int i = 0; i < content.length(); i++) {
			contentArray[i] = content.substring(i, i + 1);
		}

		// Only the basic CJK ideograph range counts as two units. Every other char counts as one,
		// including punctuation and each half of a surrogate pair, since substring splits them.
		String matchCN = "[\u4e00-\u9fa5]";
		int countCousor = 0;
		int resultIndex = content.length();
		for (int i = 0; i < contentArray.length; i++) {
			if (contentArray[i].matches(matchCN)) {
				countCousor += 2;
			} else {
				countCousor += 1;
			}
			// The character that passes the limit is dropped: "ab中" with length 3 gives "ab",
			// "abc" gives "abc".
			if (countCousor > length) {
				resultIndex = i;
				break;
			}
		}
		result = content.substring(0, resultIndex);
		return result;
	}

	/**
	 * 返回字符串在(GBK)编码中的字节长度
	 */
	public static int getByteLength(String content) {
		// Stays -1 for null or empty input, and also when the GBK charset is unsupported, because
		// the exception is only printed.
		int length = -1;

		if (!hasText(content)) {
			return length;
		}

		try {
			length = content.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return length;
	}
}
