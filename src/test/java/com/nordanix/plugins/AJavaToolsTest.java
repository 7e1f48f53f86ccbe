/*
 * Tests AJavaTools' helpers against the test activity. Dialogs are clicked through their buttons
 * and the main looper is idled so the handlers run. Installed packages and the app's version are
 * changed through Robolectric's package manager. Covers alert callbacks, the exit prompt,
 * signature checks, root detection, version parsing, storage, first launch and the download plan.
 */
package com.nordanix.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.nordanix.PluginTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

public class AJavaToolsTest extends PluginTestBase
{
	/**
	 * Click handlers are posted to the main looper; idling runs them before the assertions.
	 */
	private void click(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(activity.getMainLooper()).idle();
	}

	private ShadowPackageManager packages()
	{
		return shadowOf(activity.getPackageManager());
	}

	private void install(String packageName, Signature... signatures)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = signatures;
		packages().installPackage(info);
	}

	private void setVersion(String name, int code)
	{
		// Changes the installed package info in place, so AJavaTools reads the new version without
		// reinstalling.
		PackageInfo info = packages().getInternalMutablePackageInfo(activity.getPackageName());
		info.versionName = name;
		info.versionCode = code;
	}

	@Test
	public void alertReportsWhichButtonWasClicked()
	{
		AJavaTools.ShowAlert("Game", "Title", "Message", "Yes", "No");
		click(AlertDialog.BUTTON_POSITIVE);
		AJavaTools.ShowAlert("Game", "Title", "Message", "Yes", "No");
		click(AlertDialog.BUTTON_NEGATIVE);
		AJavaTools.ShowAlert("Game", "Title", "Message", "OK", "");
		assertEquals("OK", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		click(AlertDialog.BUTTON_NEUTRAL);
		// The positive button and a lone neutral button both report "button1", and the negative
		// one reports "button2"; an empty second label leaves only the neutral button.
		assertEquals(Arrays.asList("Game OnAlertCommand button1", "Game OnAlertCommand button2",
				"Game OnAlertCommand button1"), sent());
	}

	@Test
	public void exitPromptFinishesOnlyOnExit()
	{
		AJavaTools.ShowExitPrompt();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(activity.isFinishing());
		AJavaTools.ShowExitPrompt();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void copyWithAnUnknownSignatureIsRefused()
	{
		// Gives the app's own package an arbitrary signature; the test expects a toast and the
		// activity finishing.
		install(activity.getPackageName(), new Signature("0102"));
		AJavaTools.VerifySignature();
		assertEquals("Not a genuine copy", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void signaturesAreListedAndRootPackagesDetected()
	{
		assertFalse(AJavaTools.IsRooted());
		// Installing this package is enough for IsRooted to answer true.
		install("eu.chainfire.supersu", new Signature("0102"));
		assertTrue(AJavaTools.IsRooted());
		AJavaTools.ListAllSignatures();
		// ListAllSignatures logs "package: " plus the signature's hashCode under the SIGCHECK tag.
		assertTrue(ShadowLog.getLogsForTag("SIGCHECK").stream()
				.anyMatch(item -> item.msg.equals("eu.chainfire.supersu: " + new Signature("0102").hashCode())));
	}

	@Test
	public void versionPartsAreZeroWhenMissingOrNotNumbers()
	{
		setVersion("1.4.2", 7);
		assertEquals(activity.getPackageName(), AJavaTools.GetPackageName());
		assertEquals("1.4.2", AJavaTools.GetVersionName());
		assertEquals(7, AJavaTools.GetVersionCode());
		assertEquals(Arrays.asList(1, 4, 2), Arrays.asList(AJavaTools.GetVersionMajor(), AJavaTools.GetVersionMinor(), AJavaTools.GetVersionMicro()));
		setVersion("3.x", 7);
		// A part that isn't a number and a missing part both give 0.
		assertEquals(Arrays.asList(3, 0, 0), Arrays.asList(AJavaTools.GetVersionMajor(), AJavaTools.GetVersionMinor(), AJavaTools.GetVersionMicro()));
	}

	@Test
	public void storageFilesAndFirstLaunch()
	{
		assertEquals(activity.getFilesDir().getPath(), AJavaTools.GetFilesPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(AJavaTools.SDCardExists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(AJavaTools.SDCardExists());
		// The first call answers true and the second false, so the first call records the launch.
		assertTrue(AJavaTools.IsFirstLaunch());
		assertFalse(AJavaTools.IsFirstLaunch());
	}

	@Test
	public void downloadPlanIsGivenOnceForEachVersionCode() throws Exception
	{
		setVersion("1.0", 7);
		// With no plan file for code 7 the answer is "a"; a second call for the same code gives
		// "old".
		assertEquals("a", AJavaTools.CheckDLFilePlan());
		assertEquals("old", AJavaTools.CheckDLFilePlan());
		setVersion("1.1", 8);
		FileWriter plan = new FileWriter(new File(activity.getFilesDir(), "dl-8"));
		plan.write("b\n");
		plan.close();
		// For code 8 the first line of dl-8 is read without its newline, and again only once.
		assertEquals("b", AJavaTools.CheckDLFilePlan());
		assertEquals("old", AJavaTools.CheckDLFilePlan());
	}
}
