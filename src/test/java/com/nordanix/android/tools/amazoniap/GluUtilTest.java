/*
 * Checks GluUtil's path, string, byte and hex helpers, and how it picks the user email and the
 * save directory. It also checks the modal dialog it opens on the test activity.
 */
package com.nordanix.android.tools.amazoniap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;

import com.nordanix.PluginTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class GluUtilTest extends PluginTestBase
{
	@Test
	public void pathHelpersDropOneTrailingSlash()
	{
		// A null path or "/" gives "."; only one trailing slash is dropped, so "a//" keeps "a/".
		assertEquals(".", GluUtil.filePathNoEnder(null));
		assertEquals(".", GluUtil.filePathNoEnder("/"));
		assertEquals("a/", GluUtil.filePathNoEnder("a//"));
		assertEquals("a/b/", GluUtil.filePathWithEnder("a/b"));
		// A trailing slash is ignored before the last segment is taken; a name with no slash comes
		// back whole.
		assertEquals("b", GluUtil.getRelativeFilename("a/b/"));
		assertEquals("c", GluUtil.getRelativeFilename("c"));
	}

	@Test
	public void conversionsKeepLowBitsAndTerminators()
	{
		// Each character keeps its low 8 bits, so U+00E9 becomes 0xE9, which is -23 as a signed
		// byte; the native variant adds a 0 terminator.
		assertArrayEquals(new byte[] { 97, -23, 0 }, GluUtil.stringToNativeByteArray("a\u00e9"));
		assertArrayEquals(new byte[] { 97, -23 }, GluUtil.stringToByteArray("a\u00e9"));
		assertArrayEquals(new char[] { 'a', 0 }, GluUtil.stringToNativeCharArray("a"));
		// Truncation keeps the first n characters and adds 0; a shorter string is not padded, so
		// "hi" gives three chars.
		assertArrayEquals(new char[] { 'h', 'e', 'l', 0 }, GluUtil.stringToTruncatedNativeCharArray("hello", 3));
		assertArrayEquals(new char[] { 'h', 'i', 0 }, GluUtil.stringToTruncatedNativeCharArray("hi", 3));
		assertArrayEquals(new char[] { 'a', 'b' }, GluUtil.byteArrayToCharArray(new byte[] { 97, 98 }));
		// Only the value 1 maps to true; -1 gives false, so this is not a test for non-zero.
		boolean[] bits = GluUtil.byteArrayToBooleanArray(new byte[] { 1, 0, -1 });
		assertTrue(bits[0]);
		assertFalse(bits[1] || bits[2]);
	}

	@Test
	public void hexAndPrintableChars()
	{
		// getIntHexNice pads to 8 lowercase digits and shows all 32 bits of a negative value;
		// getHexValue gives two uppercase digits.
		assertEquals("0x000000ff", GluUtil.getIntHexNice(255));
		assertEquals("0xffffffff", GluUtil.getIntHexNice(-1));
		assertEquals("FF", GluUtil.getHexValue((byte) -1));
		assertEquals("0A", GluUtil.getHexValue((byte) 10));
		assertEquals("A", GluUtil.getPrintableChar((byte) 65));
		// Bytes below 32 print as ".".
		assertEquals(".", GluUtil.getPrintableChar((byte) 31));
	}

	@Test
	public void userEmailIsTheFirstGoogleAccount()
	{
		// With no accounts the result is the string "null", not a null reference.
		assertEquals("null", GluUtil.getUserEmail());
		shadowOf(AccountManager.get(activity)).addAccount(new Account("me@work.example", "com.example"));
		shadowOf(AccountManager.get(activity)).addAccount(new Account("me@gmail.example", "com.google"));
		shadowOf(AccountManager.get(activity)).addAccount(new Account("two@gmail.example", "com.google"));
		// Accounts of other types are skipped, and the first com.google account in the order added
		// wins.
		assertEquals("me@gmail.example", GluUtil.getUserEmail());
	}

	@Test
	public void localSaveDirectoryIsTheAppsSaveFolder()
	{
		GluJNI.initApp(activity);
		String dir = GluUtil.getLocalSaveDirectory();
		// The result is the app's "save" directory with a trailing slash, and the directory
		// exists.
		assertEquals(activity.getDir("save", 0).getAbsolutePath() + "/", dir);
		assertTrue(new File(dir).isDirectory());
	}

	@Test
	public void modalDialogShowsOneButtonThatDismissesIt()
	{
		GluUtil.openModalDialog("Title", "Message", "OK");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals("Message", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		// The click is handled through the main looper, so it must idle before the dialog shows as
		// closed.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
