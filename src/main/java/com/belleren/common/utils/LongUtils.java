/*
 * Turns a byte count into a short size string with a B, KB or MB suffix and no space. For example,
 * 1536 gives 1KB and 2097152 gives 2.0MB.
 */
package com.belleren.common.utils;

import java.math.BigDecimal;

public class LongUtils {

	public static String formatStoreSize(long fileSize) {
		String strSize = "";
		if (fileSize / 1024 >= 1) {// KB
			fileSize = fileSize / 1024;
			if (fileSize / 1024 >= 1) { // MB
				float tempSize = new BigDecimal(fileSize * 1.0 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				strSize = tempSize + "MB";
			} else {
				strSize = fileSize + "KB";
			}
		} else {
			strSize = fileSize + "B";
		}
		return strSize;
	}
}
