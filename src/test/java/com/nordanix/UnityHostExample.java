/*
 * Drives the plug-in through the calls a game makes at start-up, using only public entry points.
 * It registers two items, initialises with a callback object, lets six seconds of ticks pass and
 * asks whether the store is supported. It then buys one item, reads its price and checks an
 * expansion file. Results are printed rather than asserted, so the test serves as a runnable
 * walkthrough.
 */
package com.nordanix;

import android.app.Activity;

import com.nordanix.android.iap.IAPJava;
import com.nordanix.android.tools.amazoniap.IAP;
import com.nordanix.android.tools.amazoniap.IAP_noobf;
import com.nordanix.unity.obbdownloader.ObbFacade;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part as a game does at start: mvn -q test -Dtest=UnityHostExample. The UnityPlayer
 * stand-in prints what the plug-in sends back to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	/**
	 * Appends the NUL terminator as the game's native code does; a null parameter is passed on as
	 * null.
	 */
	private static int event(int what, int arg, String param)
	{
		return IAP_noobf.iapEvent(what, arg, param == null ? null : (param + "\0").getBytes());
	}

	@Test
	public void startGame()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		IAP_noobf.m_activity = activity;
		IAPJava.m_activity = activity;

		event(IAP.IAP_EVENT_REGISTER_ITEM, 0, "com.game.gems");
		event(IAP.IAP_EVENT_REGISTER_ITEM, 0, "com.game.sword");
		event(IAP.IAP_EVENT_INIT, 0, "IAPManager");
		// Each tick is 1000 ms; six of them pass the five-second mark at which IapNoobfTest shows
		// the provider asking for purchase updates.
		for (int second = 0; second < 6; second++)
			event(IAP.IAP_EVENT_TICK, 1000, null);
		System.out.println("Store supported: " + event(IAP.IAP_EVENT_IS_IAP_SUPPORTED, 0, null));
		event(IAP.IAP_EVENT_BUY_PRODUCT, 0, "com.game.gems");
		event(IAP.IAP_EVENT_TICK, 16, null);
		// iapGetter takes the id without a terminator, unlike iapEvent.
		System.out.println("Price of com.game.gems: "
				+ new String(IAP_noobf.iapGetter(IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE, "com.game.gems".getBytes())));

		// Registers an expansion file before the delivery check, so the printed answer reflects
		// that file.
		ObbFacade.addXFile(true, 1, 1024);
		System.out.println("Expansion file " + ObbFacade.getExpansionAPKFileName(true, 1) + " delivered: "
				+ ObbFacade.expansionFilesDelivered());
	}
}
