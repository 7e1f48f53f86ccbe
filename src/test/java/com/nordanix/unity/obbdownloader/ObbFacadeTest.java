/*
 * Tests the expansion-file facade against real files on Robolectric's external storage. Each test
 * registers expected files with ObbFacade.addXFile, writes zero-filled files of chosen sizes at
 * the paths obb builds, and checks the facade's answers. The downloader test also drives
 * DownloaderActivity through the intent that startDownload starts, and compares sent() with the
 * expected messages in order.
 */
package com.nordanix.unity.obbdownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.google.android.vending.expansion.downloader.ExpansionDownloader;
import com.nordanix.PluginTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class ObbFacadeTest extends PluginTestBase
{
	private File obb(String kind, int version)
	{
		String pkg = activity.getPackageName();
		// Follows the layout Helpers uses: kind "main" and version 3 give
		// Android/obb/<pkg>/main.3.<pkg>.obb.
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/" + kind + "." + version + "." + pkg + ".obb");
	}

	private static File write(File file, int size) throws Exception
	{
		// The obb directory doesn't exist before the first write. Only the length of the zero
		// bytes matters.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	@Test
	public void filesAreDeliveredWhenEachIsThereWithItsSize() throws Exception
	{
		ObbFacade.addXFile(true, 3, 4);
		ObbFacade.addXFile(false, 5, 2);
		assertEquals(obb("main", 3).getPath(), ObbFacade.getExpansionAPKFileName(true, 3));
		assertEquals(obb("patch", 5).getPath(), ObbFacade.getExpansionAPKFileName(false, 5));
		assertFalse(ObbFacade.expansionFilesDelivered());
		write(obb("main", 3), 4);
		// The patch gets 3 bytes against an expected 2, so the size mismatch keeps checkDownlad
		// false although both files exist.
		write(obb("patch", 5), 3);
		assertFalse(ObbFacade.checkDownlad());
		write(obb("patch", 5), 2);
		assertTrue(ObbFacade.checkDownlad());
	}

	@Test
	public void removeObsoleteDeletesOnlyUnregisteredObbs() throws Exception
	{
		ObbFacade.addXFile(true, 3, 4);
		File current = write(obb("main", 3), 4);
		File old = write(obb("main", 2), 4);
		// A non-obb file in the same directory must survive.
		File other = write(new File(current.getParentFile(), "notes.txt"), 1);
		ObbFacade.removeObsolete();
		assertTrue(current.exists());
		assertTrue(other.exists());
		assertFalse(old.exists());
	}

	@Test
	public void downloaderReportsFinishedWithTheFilesAndTheDownloadersFailureWithout() throws Exception
	{
		ObbFacade.addXFile(true, 3, 4);
		ObbFacade.startDownload("Installer");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownloaderActivity.class.getName(), started.getComponent().getClassName());

		// Without the file, ExpansionDownloader.startDownload answers STATE_FAILED_UNLICENSED,
		// which gives the first expected message. The activity still finishes.
		Activity downloader = Robolectric.buildActivity(DownloaderActivity.class, started).setup().get();
		assertTrue(downloader.isFinishing());
		write(obb("main", 3), 4);
		// The same intent is relaunched once the file has its size, which yields DownloadFinished.
		downloader = Robolectric.buildActivity(DownloaderActivity.class, started).setup().get();
		assertTrue(downloader.isFinishing());
		assertEquals(Arrays.asList("Installer DownloadFailed " + ExpansionDownloader.STATE_FAILED_UNLICENSED,
				"Installer DownloadFinished "), sent());
	}
}
