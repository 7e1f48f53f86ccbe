/*
 * Debug-only logging helpers that write to the Android log or standard output, most of them gated
 * on the DEBUG flag. The helpers format one kind of object each into lines: a Bundle, a directory
 * tree, a byte buffer, a map, a Rect, heap figures or StatFs block counts. They pass those lines
 * to log, which writes under the GluGame tag and then calls logToFile. logToFile returns at once
 * because DEBUG_LOG_TO_FILE is false. devDie and relDie turn an error text into an exception or an
 * error log, depending on DEBUG.
 */
package com.nordanix.android.tools.amazoniap;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;

public class Debug {

	public static final String DEBUG_FILE = "debug.txt";
	
	/**
	 * Not final, so it can change at run time; the helpers read its current value on each call.
	 */
	public static boolean DEBUG = true;
	public static final boolean DEBUG_LOCALES = false;
	public static final boolean DEBUG_LOG_TO_FILE = false;
	
	/**
	 * Copied from DEBUG once when the class initialises, so later changes to DEBUG leave it
	 * unchanged.
	 */
	public static final boolean DEBUG_MP = DEBUG;
	public static final boolean DEBUG_MP_GAME_SPECIFIC_PROTOCOL = false;
	
	private static File m_debugFile = null;

	public static char rawLine[] = new char[80];
	
	/**
	 * Prints the chars passed in, not the rawLine field, to standard output; it bypasses
	 * android.util.Log and logToFile.
	 */
	public static void log(char rawLine[]) {
		if (DEBUG) {
			System.out.print("GluGame: ");
			System.out.println(rawLine);
		}
	}
	
	/**
	 * Writes under a separate tag and skips logToFile.
	 */
	public static void logSafe(String message) {
		if (DEBUG) {
			Log.i("GluGame (safe)", message);
		}
	}
	
	public static void logSafe(String message, Throwable throwable) {
		if (DEBUG) {
			Log.i("GluGame (safe)", message + " " + throwable);
			throwable.printStackTrace();
		}
	}
	
	public static void log(String message) {
		if (DEBUG) {
			Log.i("GluGame", message);
			logToFile("GluGame: " + message);
		}		
	}
	
	public static void log(String tag, String message) {		
		if (DEBUG) {
			Log.d(tag, message);
			logToFile(tag + ": " + message);
		}
	}
	
	public static void log(String message, Throwable throwable) {
		if (DEBUG) {
			Log.i("GluGame", message + " " + throwable);
			logToFile("GluGame: " + message + " " + throwable);
			throwable.printStackTrace();
		}
	}
	
	/**
	 * Unlike the two-argument form, no space separates message and throwable here.
	 */
	public static void log(String tag, String message, Throwable throwable) {
		if (DEBUG) {
			Log.d(tag, message + throwable);
			logToFile(tag + ": " + message + throwable);
			throwable.printStackTrace();
		}
	}	
	
	/**
	 * Appends the message length, so "abc" logs as "abc / len=3".
	 */
	public static void logWithLen(String message) {
		if (DEBUG) {
			Log.d("GluGame", message + " / len=" + message.length());
		}
	}
	
	/**
	 * DEBUG_LOG_TO_FILE is a false constant, so this returns at once and nothing is written to a
	 * file.
	 */
	private static void logToFile(String message) {
		if (DEBUG_LOG_TO_FILE == false) return;
	}
	
	/**
	 * Logs each key with its String value. Any other value, or a failing read, goes to the catch
	 * branch, which logs the value's canonical class name or [NULL]; a key holding an Integer logs
	 * as "key = java.lang.Integer".
	 */
	public static void printBundle(Bundle bundle) {
		if (!DEBUG) { return; }
		if (bundle == null) { return; }
		
		
		for (Iterator<String> i = bundle.keySet().iterator(); i.hasNext(); ) {
			 String key = i.next();
			 
			 try {
				 if (bundle.get(key) instanceof String) {
					 logSafe(key + " = " + bundle.getString(key));	
				 } else {
					 throw new Exception();
				 }
			 } catch (Exception e) {
				 Object result = bundle.get(key);
				 logSafe(key + " = " + (result == null ? "[NULL]" : result.getClass().getCanonicalName()));
			 }
		}

	}
	
	public static class CONSOLE {
		public static void logConsole(String rawMessage) {
			log(rawMessage);
		}
	}
	
	
	public static void printFilesNice(File f) {
		printFilesNice(f, f.getAbsolutePath());
	}
	
	/**
	 * Lists only the direct children of a directory. Each child appears as GluUtil's relative name
	 * followed by [[directory]] or its size, such as "128 bytes"; a non-directory logs nothing.
	 */
	public static void printFilesNice(File f, String desc) {
		if ( ! f.isDirectory() ) { return; }
	
		
		File[] files = f.listFiles();
		log("##in " + desc + "##: ");
		for (int i = 0; i < files.length; i++) {
			log(" " + GluUtil.getRelativeFilename(files[i].getAbsolutePath()) + "    " + (files[i].isDirectory() ? "[[directory]]": "" + files[i].length() + " bytes"));
		}
		log(" ");
	}
	
	
	/**
	 * Derives sibling app directories by replacing /cache in the cache dir's canonical path, so a
	 * path ending in /cache becomes one ending in /lib, /databases and so on. Any exception ends
	 * the remaining listings and is dropped without output.
	 */
	public static void printPathFiles() {
		if (!DEBUG) { return; }
		
		try {
			File cacheDir = GluApplication.instance.getCacheDir();
			
			printFilesNice(cacheDir, "cache");
			printFilesNice(new File(cacheDir.getCanonicalPath().replace("/cache", "")), "base dir");
			printFilesNice(new File(cacheDir.getCanonicalPath().replace("/cache", "/lib")), "libdir");
			printFilesNice(new File(cacheDir.getCanonicalPath().replace("/cache", "/app_etc")), "etcdir");
			printFilesNice(new File(cacheDir.getCanonicalPath().replace("/cache", "/databases")), "databases");
			printFilesNice(new File(cacheDir.getCanonicalPath().replace("/cache", "/shared_prefs")), "shared_prefs");
			printFilesNice(new File(GluUtil.getLocalSaveDirectory()), "save directory");

		} catch (Exception e) {
			
		}
		
	}
	
	public static void printHexDump(byte[] rawBytes) {
		printHexDump(null, rawBytes, rawBytes.length);
	}
	
	public static void printHexDump(String tag, byte[] rawBytes) {
		printHexDump(tag, rawBytes, rawBytes.length);
	}	
	
	public static void printHexDump(byte[] rawBytes, int numBytes) {
		printHexDump(null, rawBytes, numBytes);
	}
	
	/**
	 * Logs 16 bytes per row: GluUtil's offset text, then one hex value and a space per byte, then
	 * the printable chars. Missing bytes in the last row are padded with three spaces each; with
	 * numBytes 20 the second row holds 4 bytes and 12 pads.
	 */
	public static void printHexDump(String tag, byte[] rawBytes, int numBytes) {
		if ( !DEBUG || numBytes == 0 ) { return; }
		
		log("Printing hex dump... " + (tag == null ? "" : tag));
		
		String line;
		for (int i = 0; i < numBytes; i+=16) {
			line = GluUtil.getIntHexNice(i) + "   ";
			
			for (int j = i; j < i + 16; j++) {
				if (j < numBytes) {
					line = line + GluUtil.getHexValue(rawBytes[j]) + " ";
				} else {
					line = line + "   ";
				}
			}

			line = line + "   ";
			for (int j = i; j < i + 16; j++) {
				if (j < numBytes) {
					line = line + GluUtil.getPrintableChar(rawBytes[j]);
				}
			}
			
			log(line);
		}
	}
	
	
	
	
	/**
	 * Reads and logs EGL error codes in hex until eglGetError returns EGL_SUCCESS.
	 */
	public static void debugEGL(EGL10 pEgl10) {
	    if (!DEBUG) return;
		while (true) {
	        int error = pEgl10.eglGetError();
	        if (error == EGL10.EGL_SUCCESS) {
	            break;
	        }
	        String errorStr = String.format("EGL error: 0x%x", error);
	        Debug.log(errorStr);
	    }
	}
	
	public static void printClipBounds(Rect rect) {
		printClipBounds(rect, null);
	}
	
	public static void printClipBounds(Rect rect, String description) {
		if (!DEBUG) { return; }
		
		log("Clip rect" 
				+ (description == null ? "" : " (" + description + ")") 
				+ ", left/top=" + rect.left + "," + rect.top 
				+ "     right/bottom=" + rect.right + "," + rect.bottom
		);
	}
	
	public static void printFreeMemory() {
		printFreeMemory(null);
	}
	
	public static void printFreeMemory(String pointname) {
		if (!DEBUG) { return; }
		
		String point = (pointname != null) ? "@" + pointname + ": " : "";
		log(point + "Heap: " + Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory());
	}
	
	/**
	 * Stops at the first non-zero byte; a zero-length array is reported as empty.
	 */
	public static void checkDataEmpty(byte[] data) {
		if (!DEBUG) return;
		boolean hasNonZero = false;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0) {
				hasNonZero = true;
				break;
			}
		}
		if (hasNonZero) {
			log("***************************");
			log("*    Data has content.    *");
			log("***************************");
		} else {
			log("Data is empty.");
		}
		
	}
	
	
	/**
	 * Returns the element or a marker: index 5 of a 3-element array gives OUTOFRANGE, a null slot
	 * gives NULL, and an Integer gives NOTSTRING.
	 */
	public static String getStringSafe(Object[] array, int index) {
		return index >= array.length ? "OUTOFRANGE" : 
				(
				  array[index] == null ? "NULL" :
					(
						array[index] instanceof String ? (String) array[index] : "NOTSTRING" 					
					)
				);
				
	}
	
	private static Object[] getMapKeys(Map map) {
		return map.keySet().toArray();
	}
	
	private static Object[] getMapValues(Map map) {
		return map.values().toArray();
	}
	
	/**
	 * Pairs keys and values by position in the two arrays and logs only as many entries as the
	 * shorter array holds.
	 */
	public static void printMapProperties(Map map) {
		if (!DEBUG) return;
		
		Object[] keys = getMapKeys(map);
		Object[] values = getMapValues(map);
		
		log("Keys length: " + keys.length + "   Values length: " + values.length);
		
		for (int i = 0; i < keys.length && i < values.length; i++) {
			String logMessage = "";
			logMessage += "map[" + i + "]: ";
			
			logMessage += getStringSafe(keys, i);
			logMessage += " : ";
			logMessage += getStringSafe(values, i);
			
			log(logMessage);
		}
	}
	
	/**
	 * Joins each list value with " ~ ", so a key "k" mapped to ["a", "b"] logs as "map[0]: k : a ~
	 * b".
	 */
	public static void printMapListStringProperties(String logParam, Map<String, List<String>> map) {
		if (!DEBUG) return;
		
		Object[] keys = getMapKeys(map);
		Object[] values = getMapValues(map);
		
		log(logParam + "... Keys length: " + keys.length + "   Values length: " + values.length);
		
		for (int i = 0; i < keys.length && i < values.length; i++) {
			List<String> arrayValue = (List<String>) values[i];
			
			String logMessage = "";
			logMessage += "map[" + i + "]: ";
			logMessage += getStringSafe(keys, i);
			logMessage += " : ";
			for (int j = 0; j < arrayValue.size(); j++) {
				logMessage += (j == 0 ? "" : " ~ ") + arrayValue.get(j);
			}
			
			log(logMessage);
		}
	}
	
	
	
	
	public static
	void printDirectoryRecursive(String dir) {
		printDirectoryRecursive(new File(dir));
	}
	
	public static
	void printDirectoryRecursive(File directory) {
		printDirectoryRecursive(directory, 0);
	}
	
	/**
	 * Depth-first listing that logs the root's absolute path once, at level 0. The root's children
	 * are indented four spaces and their children eight, adding four per level. Plain files end
	 * the recursion at the isDirectory check, and a null listFiles result is skipped.
	 */
	public static
	void printDirectoryRecursive(File directory, int level) {
		if (!DEBUG) { return; }
		if (!directory.exists() || !directory.isDirectory()) { return; }
		
		if (level == 0) { log(directory.getAbsolutePath()); }
		
		File[] children = directory.listFiles();
		if (children == null) { return; }  
		
		String prefix = "    ";
		for (int i = 0; i < level; i++) { prefix += "    "; }
		
		for (int i = 0; i < children.length; i++) {
			log(prefix + GluUtil.getRelativeFilename(children[i].getAbsolutePath()));
			printDirectoryRecursive(children[i], level + 1);
		}
	}
	
	
	public 
	static void printRect(String prefixText, Rect rect) {
		if (!DEBUG) { return; }
		log(prefixText + ": " + "("+ rect.left + "," + rect.top + ") " + "(" + rect.right + "," + rect.bottom + ")");
	}
	
	/**
	 * Throws while DEBUG is true and only logs an error otherwise; relDie below does the reverse,
	 * so its text becomes an exception only when DEBUG is false.
	 */
	public static
	void devDie(String errorText) {
		if (DEBUG) {
			throw new RuntimeException(errorText);
		} else {
			Log.e("GluGame", "SERIOUS ISSUE: " + errorText);
		}
	}
	
	public static
	void relDie(String errorText) {
		if (DEBUG) {
			Log.e("GluGame", "WARNING: " + errorText + " -- build cannot ship like this");
		} else {
			throw new RuntimeException("Post-sterilization FAILURE: " + errorText);
		}
	}
	
	/**
	 * Logs available, total and free block counts with the block size, under the given title.
	 */
	public static
	void printStatFs(String title, StatFs sfs) {
		if (!DEBUG) { return; }
		
		log(title + ": "
			+ "blocksAvail=" + sfs.getAvailableBlocks() + " "
			+ "blockCount=" + sfs.getBlockCount() + " "
			+ "blockSize=" + sfs.getBlockSize() + " "
			+ "freeBlocks(donotuse)=" + sfs.getFreeBlocks()
		);
	}
}
