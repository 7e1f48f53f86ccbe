package com.nordanix.android.tools.amazoniap;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

/**
 * General utility functions.
 */
public class GluUtil
{	
	/**
	 * Any interruption or other failure ends the sleep early and is not reported to the caller.
	 */
	public static void sleep(int i) // So we don't have to wrap in try-catch
	{
		try
		{
			Thread.sleep(i);
		}
		catch(Throwable t) { }
	}

	/**
	 * Null or "" gives ".". Only one trailing slash is removed: "a/b/" becomes "a/b", "a//"
	 * becomes "a/", and "/" becomes "" and then ".".
	 */
	public static final String filePathNoEnder(String filepath)
	{
		String s = filepath;
		if(filepath != null && !filepath.equals(""))
		{
			if(s.endsWith("/")) s = s.substring(0, s.length() - 1);
		}
		else s = "."; // Default
		if(s != null && !s.equals("")) return s;
		else return ".";
	}
	
	/**
	 * Returns the name of the first "com.google" account, or the literal string "null" when there
	 * is none. Needs UnityPlayer.currentActivity to be set.
	 */
	public static String getUserEmail()
	{
		String retName = null;
		final AccountManager manager = AccountManager.get(UnityPlayer.currentActivity);
		final Account[] accounts = manager.getAccountsByType("com.google");
		final int size = accounts.length;
		retName = "null";
		if(size > 0)
		{
			retName = accounts[0].name;
		}
		return retName;
	}

	public static final String filePathWithEnder(String filepath)
	{
		return filePathNoEnder(filepath) + "/";
	}

	public static void openModalDialog(final String title, final String message, final String acceptTitle)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity).create();
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, acceptTitle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
	
	public static final byte[] charArrayToByteArray(char[] ca)
	{
		return charArrayToByteArray(ca, false);
	}
	
	/**
	 * Each char keeps only its low 8 bits, so 'é' (0xE9) becomes byte -23. With nullTerminate,
	 * "ab" becomes {97, 98, 0}.
	 */
	public static final byte[] charArrayToByteArray(char[] ca, boolean nullTerminate)
	{
		byte[] ba = new byte[ca.length + (nullTerminate ? 1 : 0)];
		for(int i = 0; i < ca.length; i++)
			ba[i] = (byte)ca[i];
		if(nullTerminate)
			ba[ca.length] = 0;
		return ba;
	}

	public static final char[] byteArrayToCharArray(byte[] ba)
	{
		char[] ca = new char[ba.length];
		for(int i = 0; i < ba.length; i++)
			ca[i] = (char)ba[i];
		return ca;
	}
	
	/**
	 * Only positive bytes give true. Zero and 0x80-0xFF (negative) give false.
	 */
	public static final boolean[] byteArrayToBooleanArray(byte[] ba)
	{
		boolean[] boolA = new boolean[ba.length];
		for(int i = 0; i < boolA.length; i++)
			boolA[i] = ba[i] > 0;
		return boolA;
	}
	
	// Given a string, return a C-style byte array (i.e. null-terminated)
	public static final byte[] stringToNativeByteArray(String str)
	{
		return GluUtil.charArrayToByteArray(str.toCharArray(), true);
	}
	
	// Given a string, return a byte array (not null-terminated)
	public static final byte[] stringToByteArray(String str)
	{
		return GluUtil.charArrayToByteArray(str.toCharArray(), false);
	}
	
	// Given a string, return a C-style native array (i.e. null-terminated)
	public static final char[] stringToNativeCharArray(String str)
	{
		final char[] src = str.toCharArray();
		final char[] ret = new char[src.length + 1];
		for(int i = 0; i < src.length; i++)
			ret[i] = src[i];
		ret[src.length] = (char)0;
		return ret;
	}
	
	// Given a string, return a C-style native array (i.e. null-terminated) that will not ever have more than maxNotIncludingNull elements.
	public static final char[] stringToTruncatedNativeCharArray(String str, int maxNotIncludingNull)
	{
		final char[] src = str.toCharArray();
		// "hello" with a max of 3 gives {'h','e','l',0}, which is 4 elements.
		final int len = Math.min(src.length, maxNotIncludingNull);
		final char[] ret = new char[len + 1];
		for(int i = 0; i < len; i++)
			ret[i] = src[i];
		ret[len] = (char)0;
		return ret;
	}
	
	// Returns the part of the path after the last '/'.
	public static String getRelativeFilename(String filename)
	{
		String fixedFilename = GluUtil.filePathNoEnder(filename);
		// "a/b/" loses its trailing slash first and so gives "b". A path with no slash is returned
		// whole.
		if(fixedFilename.lastIndexOf('/') != -1) fixedFilename = fixedFilename.substring(fixedFilename.lastIndexOf('/') + 1);
		return fixedFilename;
	}
	
	public static String getIntHexNice(int i)
	{
		// Negative values are already 8 digits: -1 gives "0xffffffff", and 255 gives "0x000000ff".
		String res = Integer.toHexString(i);
		while(res.length() < 8) res = "0" + res;
		return "0x" + res;		
	}
	
	// Takes a value from 0-15 and gives back the char representing it
	public static String getMiniHexValue(int b)
	{
		char temp;
		if(b <= 9) temp = (char)('0' + b);
		else temp = (char)('A' + (b - 10));
		return "" + temp;
	}
	
	// Takes a value from 0-255 and gives back a 2-char string representing it
	public static String getHexValue(byte b)
	{
		int bb = b;
		// Maps a signed byte to 0-255: -1 becomes 255, which gives "FF".
		if(bb < 0) bb += 256;
		return "" + getMiniHexValue(bb >> 4) + getMiniHexValue(bb & 15);		
	}
	
	// Given a byte, which is assumed to be an ASCII, returns a string with the char representation (or . if not valid ASCII/unprintable)
	public static String getPrintableChar(byte b)
	{
		if(b >= 32 && b < 127) // printable ASCII
			return "" + (char)b;
		return ".";
	}
	
	public static String getLocalSaveDirectory()
	{
		// Needs GluApplication.instance to be set. The result always ends with "/".
		return GluUtil.filePathWithEnder(GluApplication.instance.getDir("save", Context.MODE_PRIVATE).getAbsolutePath());
	}	
}
