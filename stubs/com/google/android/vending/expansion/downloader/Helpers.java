/*
 * Replacement for the file helpers of Google's expansion-file downloader library, which no registry
 * serves. It does the real file work on Android's documented layout: a file is named
 * main.<versionCode>.<package>.obb or patch.<versionCode>.<package>.obb and kept in
 * <external storage>/Android/obb/<package>.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String getSaveFilePath(Context c)
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + c.getPackageName();
	}

	public static String generateSaveFileName(Context c, String fileName)
	{
		return getSaveFilePath(c) + File.separator + fileName;
	}

	/** True only when the file is there with the given size; a mismatch is deleted when asked. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(generateSaveFileName(c, fileName));
		if (!file.exists())
			return false;
		if (file.length() == fileSize)
			return true;
		if (deleteFileOnMismatch)
			file.delete();
		return false;
	}
}
