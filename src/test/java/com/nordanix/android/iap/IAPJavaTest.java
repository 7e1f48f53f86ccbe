/*
 * Tests IAPJava's numeric event entry point and the callbacks it sends back to Unity. Before event
 * 4, the listed events answer 0 and change nothing; only event 18 sends a message. After event 4
 * names a callback object, events reach the store, and purchase results go to that object.
 * Callback tests check which codes send a completion, failure or cancel, and which send nothing.
 */
package com.nordanix.android.iap;

import static org.junit.Assert.*;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.nordanix.PluginTestBase;
import com.nordanix.android.tools.amazoniap.IAP;
import com.nordanix.android.tools.amazoniap.ModuleSettings;
import com.nordanix.googleiap.Security;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class IAPJavaTest extends PluginTestBase
{
	/**
	 * Passes the parameter NUL-terminated, as the game's native side would.
	 */
	private static int event(int ev, int i, String param)
	{
		return IAPJava.iapEvent(ev, i, nativeBytes(param));
	}

	@Test
	public void beforeInitOnlyOneTwentyOneAndEighteenAreAnswered()
	{
		Security.BASE64_ENCODED_PUBLIC_KEY = null;
		// Events 19 and 20 are in this list: before init they neither store the key nor register
		// the id, as the assertions below confirm.
		for (int ev : new int[] { 1, 21, 2, 3, 5, 12, 15, 16, 19, 20 })
			assertEquals("event " + ev, 0, event(ev, 0, "gem"));
		assertNull(IAP.instance);
		assertNull(Security.BASE64_ENCODED_PUBLIC_KEY);
		assertTrue(ModuleSettings.IAP_PROVIDER_MASKS.isEmpty());
		event(18, 0, "gem");
		// No callback object is named yet, so the receiver appears as the string "null".
		assertEquals(Arrays.asList("null Callback_RequestProductDataComplete gem"), sent());
	}

	@Test
	public void initSendsPurchasesAndProductDataToTheNamedObject()
	{
		event(4, 0, "Store");
		event(20, 0, "gem");
		assertEquals(Collections.singleton("gem"), ModuleSettings.IAP_PROVIDER_MASKS.keySet());
		event(19, 0, "KEY");
		assertEquals("KEY", Security.BASE64_ENCODED_PUBLIC_KEY);

		// Event 2 answers 0 at once; the completion is sent only after the observer gets the
		// successful response, which the test delivers directly.
		assertEquals(0, event(2, 0, "gem"));
		PurchasingManager.observer.onPurchaseResponse(new PurchaseResponse("r", PurchaseRequestStatus.SUCCESSFUL, null));
		event(18, 0, "gem");
		assertEquals(Arrays.asList(bought("Store", "BP_COMPLETE", "gem"),
				"Store Callback_RequestProductDataComplete gem"), sent());
	}

	@Test
	public void eventsAfterInitReachTheStore()
	{
		event(4, 0, "Store");
		int[][] answers = { {1, 1}, {21, 0}, {5, -1}, {7, 1}, {8, 1}, {9, 0}, {10, 0}, {11, 0}, {12, 1}, {14, 1},
				{15, 1}, {16, 1}, {17, 0} };
		for (int[] answer : answers)
			assertEquals("event " + answer[0], answer[1], event(answer[0], 0, "gem"));
		// Event 14 answers 1 for "gem" but 0 when no id is given.
		assertEquals(0, event(14, 0, null));

		event(3, 0, null);
		assertTrue(PurchasingManager.requests.contains("purchaseUpdates BEGINNING"));
		event(13, 0, "gem");
		// After event 13 with "gem", event 6 with argument 1 sends a cancel that carries "gem"; it
		// is the only message the test sees.
		event(6, 1, null);
		assertEquals(Arrays.asList(bought("Store", "BP_CANCELLED", "gem")), sent());
	}

	@Test
	public void callbacksCarryTheStateTagOnceAndABlockOnlyForAwardedItems()
	{
		// Sets the receiver directly, so callbacks work without going through event 4.
		IAPJava.m_callbackObjectName = "Store";
		IAPJava.iapCallbackEventS(2, 0, "gem");
		IAPJava.iapCallbackEvent(5, 0, nativeBytes("sword"));
		IAPJava.iapCallbackEventS(4, 0, "gem");
		IAPJava.iapCallbackEventS(8, 0, "gem");
		IAPJava.iapCallbackEventS(1, 0, null);
		// Codes 3, 6, 7, 9 and the unknown 42 answer 1 and send nothing, since sent() holds only
		// the five messages below.
		for (int ev : new int[] { 3, 6, 7, 9, 42 })
			assertEquals(1, IAPJava.iapCallbackEventS(ev, 0, "gem"));
		// Codes 2 and 5 complete with a block for their id; 4 and 8 fail and 1 cancels without a
		// block, even though "gem" was passed.
		assertEquals(Arrays.asList(bought("Store", "BP_COMPLETE", "gem"), bought("Store", "BP_COMPLETE", "sword"),
				bought("Store", "BP_FAILED", null), bought("Store", "BP_FAILED", null),
				bought("Store", "BP_CANCELLED", null)), sent());
	}
}
