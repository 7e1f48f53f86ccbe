/*
 * Checks Debug's helpers by reading Robolectric's captured log by tag. Plain output goes under
 * "GluGame", the safe variants under "GluGame (safe)", and tagged calls under their own tag.
 * Debug.DEBUG gates most output and decides whether devDie or relDie throws. Further tests cover
 * hex dumps, bundle and map printing, directory listings, rects, EGL error polling, and memory and
 * storage figures.
 */
package com.nordanix.android.tools.amazoniap;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.StatFs;

import com.nordanix.PluginTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class DebugTest extends PluginTestBase
{
	/**
	 * Keeps only the message text, in logging order, so expectations are plain string lists.
	 */
	private static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void logVariantsWriteOnlyWhileDebug()
	{
		Exception e = new Exception("x");
		Debug.log("one");
		Debug.log("two", e);
		Debug.CONSOLE.logConsole("three");
		Debug.logWithLen("four");
		Debug.log("Tag", "five");
		Debug.log("Tag", "six", e);
		Debug.logSafe("seven");
		Debug.logSafe("eight", e);
		// With DEBUG off, neither "hidden" line may appear, so each list ends with its last
		// debug-time entry.
		Debug.DEBUG = false;
		Debug.log("hidden");
		Debug.logSafe("hidden");
		// The exception forms join message and exception with a space, and logWithLen appends " /
		// len=" and the length ("four" has 4 characters). The tagged form in the next line has no
		// space ("sixjava...").
		assertEquals(Arrays.asList("one", "two java.lang.Exception: x", "three", "four / len=4"), logs("GluGame"));
		assertEquals(Arrays.asList("five", "sixjava.lang.Exception: x"), logs("Tag"));
		assertEquals(Arrays.asList("seven", "eight java.lang.Exception: x"), logs("GluGame (safe)"));
	}

	@Test
	public void hexDumpShowsSixteenBytesARowWithTheLastRowPadded()
	{
		// The 20 input bytes give two rows. The first shows 16 bytes at offset 0x00000000. The
		// second, at 0x00000010, shows 4 bytes, then 36 spaces (3 per missing byte for 12 bytes)
		// so the text column lines up; the newline 0x0A shows as ".".
		Debug.printHexDump("data", "ABCDEFGHIJKLMNOPQRS\n".getBytes());
		// The empty array adds no line at all, not even a header, as the expected list shows.
		Debug.printHexDump(new byte[0]);
		assertEquals(Arrays.asList("Printing hex dump... data",
				"0x00000000   41 42 43 44 45 46 47 48 49 4A 4B 4C 4D 4E 4F 50    ABCDEFGHIJKLMNOP",
				"0x00000010   51 52 53 0A " + " ".repeat(36) + "   QRS."), logs("GluGame"));
	}

	@Test
	public void bundlesAndMapsAreLoggedSafely()
	{
		Bundle bundle = new Bundle();
		bundle.putString("s", "v");
		bundle.putInt("n", 1);
		bundle.putString("z", null);
		Debug.printBundle(bundle);
		// Non-string values show their class name and null shows "[NULL]"; containsAll is used so
		// the order of the keys doesn't matter.
		assertTrue(logs("GluGame (safe)").containsAll(Arrays.asList("s = v", "n = java.lang.Integer", "z = [NULL]")));

		Object[] array = { "a", null, 1 };
		// A string element is returned as is; a null element gives "NULL", a non-string gives
		// "NOTSTRING" and an index past the end gives "OUTOFRANGE".
		assertEquals(Arrays.asList("a", "NULL", "NOTSTRING", "OUTOFRANGE"), Arrays.asList(Debug.getStringSafe(array, 0),
				Debug.getStringSafe(array, 1), Debug.getStringSafe(array, 2), Debug.getStringSafe(array, 3)));
		Debug.printMapProperties(Collections.singletonMap("k", "v"));
		Debug.printMapListStringProperties("p", Collections.singletonMap("k", Arrays.asList("a", "b")));
		// The list value of the second map is joined with " ~ ", and the label prefix "p... "
		// starts that map's header.
		assertEquals(Arrays.asList("Keys length: 1   Values length: 1", "map[0]: k : v",
				"p... Keys length: 1   Values length: 1", "map[0]: k : a ~ b"), logs("GluGame"));
	}

	@Test
	public void filesAndFoldersAreListed() throws Exception
	{
		File root = new File(activity.getFilesDir(), "root");
		// mkdirs creates both root and sub, so the listing has two levels.
		new File(root, "sub").mkdirs();
		FileWriter writer = new FileWriter(new File(root, "sub/f.txt"));
		writer.write("abc");
		writer.close();
		Debug.printDirectoryRecursive(root.getPath());
		Debug.printFilesNice(new File(root, "sub"), "sub");
		Debug.printFilesNice(new File(root, "sub/f.txt"));
		Debug.checkDataEmpty(new byte[] { 0, 0 });
		Debug.checkDataEmpty(new byte[] { 0, 1 });
		// The recursive listing starts with root's absolute path and indents 4 spaces per level.
		// The labelled printFilesNice prints a header then " name size bytes". An all-zero array
		// gives "Data is empty.", and any non-zero byte gives the three-line banner.
		assertEquals(Arrays.asList(root.getAbsolutePath(), "    sub", "        f.txt", "##in sub##: ", " f.txt    3 bytes",
				" ", "Data is empty.", "***************************", "*    Data has content.    *",
				"***************************"), logs("GluGame"));

		ShadowLog.clear();
		// initApp supplies the context whose cache and save directories printPathFiles lists.
		GluJNI.initApp(activity);
		Debug.printPathFiles();
		assertTrue(logs("GluGame").containsAll(Arrays.asList("##in cache##: ", "##in save directory##: ")));
	}

	/** Reports one error, then success. EGL's own classes need a native library the host lacks. */
	private static class OneErrorEgl implements EGL10
	{
		/**
		 * The first eglGetError call returns an error value and later calls return success; the
		 * single "EGL error" line expected below shows debugEGL stops polling at success.
		 */
		private int calls = 0;
		public int eglGetError() { return calls++ == 0 ? 0x3003 : EGL10.EGL_SUCCESS; }
		public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int s, int[] n) { return false; }
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object t) { return false; }
	}

	@Test
	public void rectsMemoryStorageAndEglErrors()
	{
		Rect rect = new Rect(1, 2, 3, 4);
		Debug.printRect("r", rect);
		Debug.printClipBounds(rect, "d");
		Debug.printClipBounds(rect);
		Debug.debugEGL(new OneErrorEgl());
		Debug.printFreeMemory("p");
		Debug.printStatFs("fs", new StatFs(activity.getFilesDir().getPath()));
		List<String> logged = logs("GluGame");
		// A rect prints as (left,top) (right,bottom). Only the first four lines are fixed; heap
		// and storage figures vary, so the last two are checked by prefix only.
		assertEquals(Arrays.asList("r: (1,2) (3,4)", "Clip rect (d), left/top=1,2     right/bottom=3,4",
				"Clip rect, left/top=1,2     right/bottom=3,4", "EGL error: 0x3003"), logged.subList(0, 4));
		assertTrue(logged.get(4).startsWith("@p: Heap: "));
		assertTrue(logged.get(5).startsWith("fs: blocksAvail="));
	}

	@Test
	public void devDieThrowsInDebugBuildsAndRelDieInReleaseBuilds()
	{
		// In a debug build relDie only warns and devDie throws. With DEBUG off the roles swap:
		// devDie logs "SERIOUS ISSUE" and relDie throws with the "Post-sterilization FAILURE: "
		// prefix.
		Debug.relDie("r");
		assertThrows(RuntimeException.class, () -> Debug.devDie("d"));
		Debug.DEBUG = false;
		Debug.devDie("d");
		RuntimeException released = assertThrows(RuntimeException.class, () -> Debug.relDie("r"));
		assertEquals("Post-sterilization FAILURE: r", released.getMessage());
		assertEquals(Arrays.asList("WARNING: r -- build cannot ship like this", "SERIOUS ISSUE: d"), logs("GluGame"));
	}
}
