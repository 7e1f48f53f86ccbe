/*
 * Stand-in for Google Play's expansion-file downloader. Google Play hands out expansion files only
 * after its licence check, which can't be had here, so every download is refused as unlicensed.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class ExpansionDownloader
{
	public static final int STATE_COMPLETED = 1;
	public static final int STATE_FAILED_UNLICENSED = 2;

	/** Told of each change in a download's state. */
	public interface Client
	{
		void onDownloadStateChanged(int newState);
	}

	/** Starts downloading the expansion files of the context's package for the client. */
	public static void startDownload(Context context, Client client)
	{
		client.onDownloadStateChanged(STATE_FAILED_UNLICENSED);
	}
}
