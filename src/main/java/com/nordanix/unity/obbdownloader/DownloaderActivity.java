package com.nordanix.unity.obbdownloader;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.vending.expansion.downloader.ExpansionDownloader;

/**
 * Opened by ObbFacade.startDownload. Reports DownloadFinished when the expansion files are already
 * there; otherwise asks Google Play's downloader for them and reports its outcome. Then finishes.
 */
public class DownloaderActivity extends Activity implements ExpansionDownloader.Client
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (ObbFacade.expansionFilesDelivered()) {
			onDownloadStateChanged(ExpansionDownloader.STATE_COMPLETED);
		} else {
			ExpansionDownloader.startDownload(this, this);
		}
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		if (newState == ExpansionDownloader.STATE_COMPLETED) {
			ObbFacade.downloadFinished();
		} else {
			ObbFacade.downloadFailed(newState);
		}
		finish();
	}
}
