/*
 * Deletes a file or whole directory tree depth-first, and reports the total size of one as a short
 * readable string. Both walk the tree recursively and treat a null listFiles result as a plain
 * file.
 */
package com.midalor.utils;

import java.io.File;
import java.text.DecimalFormat;

public class DeleteFileUtil {

	/**
	 * 删除文件或整个文件夹（不存在时什么也不做）
	 */
	public static void delAll(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first because File.delete fails on a non-empty directory.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delAll(f);
			}
		}
		file.delete();
	}

	/**
	 * 文件或文件夹大小，如 ".00B"、"1.50M"
	 */
	public static String getCachFileSize(File file) {
		long size = getSize(file);
		DecimalFormat df = new DecimalFormat("#.00");
		// Thresholds are powers of 1024: 1536 bytes gives 1.5 K, printed "1.50K"; the # pattern
		// drops a zero integer part.
		if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "M";
		}
		return df.format((double) size / 1073741824) + "G";
	}

	private static long getSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getSize(f);
		}
		return size;
	}
}
