/*
 * Static bridge between a Unity game and the expansion-file downloader. The game registers each
 * expected .obb with addXFile, can then check whether all of them are present and delete stray
 * .obb files, and launches DownloaderActivity with startDownload. The shared xAPKS list drives
 * both the presence check and the cleanup, so files should be registered before either is called.
 * The receiver name set in startDownload is the Unity object that later gets DownloadFailed or
 * DownloadFinished.
 */
package com.nordanix.unity.obbdownloader;

import android.content.Intent;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class ObbFacade
{
	/**
	 * Unity GameObject name for result messages; it is written and read under the class lock.
	 */
	private static String receiver = "Installer";
	 
	private static class XAPKFile
	{
		XAPKFile(boolean isMain, int fileVersion, long fileSize)
		{
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;
	}
	
	
	static private List<XAPKFile> xAPKS = new ArrayList<XAPKFile>();

	/**
	 * True only if each registered file exists with its recorded size; an empty list yields true.
	 */
	public static boolean expansionFilesDelivered() 
	{
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(UnityPlayer.currentActivity, xf.mIsMain,
					xf.mFileVersion);
			if (!Helpers.doesFileExist(UnityPlayer.currentActivity, fileName, xf.mFileSize, false))
				return false;
		}
		return true;
	}
	
	public static String getExpansionAPKFileName(boolean isMain, int version) 
	{
		return Helpers.generateSaveFileName(UnityPlayer.currentActivity,
						Helpers.getExpansionAPKFileName(UnityPlayer.currentActivity, isMain, version));
	}
	
	public static void addXFile( boolean isMain, int version, long size )
	{
		xAPKS.add( new XAPKFile(isMain, version, size) );
	}
	
	public static boolean checkDownlad() 
	{
		return expansionFilesDelivered();
	}
	
	/**
	 * Deletes .obb files in the save directory whose names match no registered entry; with nothing
	 * registered, every .obb there is removed.
	 */
	public static void removeObsolete()
	{
		File dir = new File( Helpers.getSaveFilePath( UnityPlayer.currentActivity ) );
		if ( dir.exists() ) {
			// select every .obb file that is not one of the registered expansion files
			File[] files = dir.listFiles( new FilenameFilter(){
				public boolean accept(File dir, String name) {
					if ( name.endsWith(".obb") ) {
						boolean remove = true;
						for ( XAPKFile xf : xAPKS ) {
							String fileName = Helpers.getExpansionAPKFileName(UnityPlayer.currentActivity, xf.mIsMain,
									xf.mFileVersion);
							Log.e("DELETE","detect file:" + fileName + ",(" + name + ")");
							// Match is by name only, so a registered file of the wrong size is
							// kept.
							if ( name.equals(fileName) ) {
								remove = false;
								break;
							}
						}
						if ( remove ) {
							Log.e("DELETE","deleting file:" + name);
							return true;
						}			
						
					}
					return false;
				}
			});
			for ( File f : files ) {
				f.delete();
			}
		}
	}
	
	public static void startDownload(String recv)
	{
		synchronized (ObbFacade.class) {
			receiver = recv;
		}
		// Returns at once; the activity launch runs later on the UI thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.currentActivity.startActivity( new Intent(UnityPlayer.currentActivity, DownloaderActivity.class) );
			}
		});
	}
	
	public static void downloadFailed( int reason )
	{
		synchronized (ObbFacade.class) {
			// The reason is sent as decimal text, e.g. 5 becomes "5".
			UnityPlayer.UnitySendMessage(receiver, "DownloadFailed", "" + reason);
		}
	}
	
	public static void downloadFinished()
	{
		synchronized (ObbFacade.class) {
			UnityPlayer.UnitySendMessage(receiver, "DownloadFinished", "");
		}
	}		
	

}
