/*
 * Drives IAP_noobf with integer event codes as Unity does. PurchasingManager.requests lists what
 * the plug-in asked of the store as strings, and PurchasingManager.observer lets the test answer
 * as the store would. Items must be registered before init; init creates the provider, and
 * purchase results reach Unity only on a later tick. The tests cover that order, query answers,
 * sandbox support, refused purchases, restored receipts, timed retries of update requests, getter
 * values and destroy.
 */
package com.nordanix.android.tools.amazoniap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Item.ItemType;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.nordanix.PluginTestBase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;

public class IapNoobfTest extends PluginTestBase
{
	/**
	 * The request string recorded when the plug-in asks for purchase updates from the beginning.
	 */
	private static final String UPDATES = "purchaseUpdates BEGINNING";

	private static int event(int what, int arg, String param)
	{
		return IAP_noobf.iapEvent(what, arg, nativeBytes(param));
	}

	/**
	 * The id is passed without a terminator, and the result bytes are decoded with the default
	 * charset.
	 */
	private static String get(int what, String id)
	{
		return new String(IAP_noobf.iapGetter(what, id.getBytes()));
	}

	private static BasePurchasingObserver store()
	{
		return PurchasingManager.observer;
	}

	/**
	 * Registrations come first, because only ids registered before init are sent in the itemData
	 * request.
	 */
	private static void initWith(String... ids)
	{
		for (String id : ids)
			event(IAP.IAP_EVENT_REGISTER_ITEM, 0, id);
		event(IAP.IAP_EVENT_INIT, 0, "Store");
	}

	private static int requested(String request)
	{
		return Collections.frequency(PurchasingManager.requests, request);
	}

	@Test
	public void registerDestroyAndInstantiatedCreateNoProvider()
	{
		// Passing "gem" to event 1000 twice leaves one key; 1001 and 999 also answer 1, yet no
		// provider is built, so IAP.instance stays null.
		assertEquals(1, event(1000, 0, "gem"));
		assertEquals(1, event(1000, 0, "gem"));
		assertEquals(1, event(1001, 0, null));
		assertEquals(1, event(999, 0, null));
		assertEquals(Collections.singleton("gem"), ModuleSettings.IAP_PROVIDER_MASKS.keySet());
		assertNull(IAP.instance);
		// Without a provider the getter answers "@".
		assertEquals("@", get(101, "gem"));
	}

	@Test
	public void initRegistersWithTheStoreAndAsksItemDataOnlyForRegisteredIds()
	{
		initWith();
		assertSame(GluAmazonIAP.instance, IAP.instance);
		assertNotNull(store());
		// With no ids registered, init asks only for the user id and sends no itemData request.
		assertEquals(Arrays.asList("userId"), PurchasingManager.requests);

		// After event 999 a second init registers "sword" then "gem", and the single itemData
		// request lists them as [gem, sword].
		event(999, 0, null);
		initWith("sword", "gem");
		assertEquals(1, requested("itemData [gem, sword]"));
	}

	@Test
	public void queriesAnswerForThisStore()
	{
		initWith("gem");
		// Each pair is an event code and its expected answer; event 5 answers -1.
		int[][] answers = { {1, 1}, {5, -1}, {7, 1}, {8, 1}, {9, 0}, {12, 1}, {14, 1}, {15, 1}, {16, 1},
				{998, 1}, {997, 0}, {22, 0} };
		for (int[] answer : answers)
			assertEquals("event " + answer[0], answer[1], event(answer[0], 0, "gem"));
		assertEquals(0, event(14, 0, null));
		assertEquals(0, event(IAP.IAP_EVENT_IS_SUBSCRIPTION_SUPPORTED, 0, null));
		assertSame(GluAmazonIAP.instance, IAP.instance);
	}

	@Test
	public void paidPurchaseCompletesForTheInitObject()
	{
		initWith("gem");
		event(IAP.IAP_EVENT_BUY_PRODUCT, 0, "gem");
		assertEquals(1, requested("purchase gem"));
		// The store's reply arrives through the observer, but Unity hears of it only on the next
		// tick.
		store().onPurchaseResponse(new PurchaseResponse("r", PurchaseRequestStatus.SUCCESSFUL, null));
		event(IAP.IAP_EVENT_TICK, 1, null);
		assertEquals(Arrays.asList(bought("Store", "BP_COMPLETE", "gem")), sent());
	}

	@Test
	public void sandboxIsSupportedOnlyInDebugBuildsWithItsDataFile() throws Exception
	{
		initWith("gem");
		// In a release build with the SDK in sandbox mode, a single-product query fails at once
		// and no purchase is requested.
		Debug.DEBUG = false;
		store().onSdkAvailable(true);
		event(IAP.IAP_EVENT_QUERY_SINGLE_PRODUCT, 0, "gem");
		assertEquals(Arrays.asList(bought("Store", "BP_FAILED", "gem")), sent());
		assertEquals(0, requested("purchase gem"));

		Debug.DEBUG = true;
		store().onSdkAvailable(true);
		// A debug build in sandbox mode still answers 0 until amazon.testclient.json exists and
		// the SDK reports again.
		assertEquals(0, event(1, 0, null));
		new File(Environment.getExternalStorageDirectory(), "amazon.testclient.json").createNewFile();
		store().onSdkAvailable(true);
		assertEquals(1, event(1, 0, null));
	}

	@Test
	public void refusedPurchaseIsCancelledOnTheNextTick()
	{
		initWith("gem");
		// A null status is handled like the three refusals.
		PurchaseRequestStatus[] refusals = { PurchaseRequestStatus.FAILED, PurchaseRequestStatus.INVALID_SKU,
				PurchaseRequestStatus.ALREADY_ENTITLED, null };
		for (PurchaseRequestStatus status : refusals)
		{
			UnityPlayer.messages.clear();
			event(IAP.IAP_EVENT_BUY_PRODUCT, 0, "gem");
			store().onPurchaseResponse(new PurchaseResponse("r", status, null));
			// Nothing reaches Unity until the tick that follows the response.
			assertEquals(0, sent().size());
			event(IAP.IAP_EVENT_TICK, 1, null);
			assertEquals(Arrays.asList(bought("Store", "BP_CANCELLED", "gem")), sent());
		}
		// An invalid SKU warns the developer in debug builds.
		assertEquals("Fix it!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void restoredReceiptsReachTheGameByType()
	{
		initWith();
		// The user id arrives before the receipts, because the subscription callback below carries
		// it.
		store().onGetUserIdResponse(new GetUserIdResponse("r", GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, "u7"));
		event(IAP.IAP_EVENT_RESTORE_UNCLAIMED_ITEMS, 0, null);
		assertEquals(1, requested(UPDATES));

		store().onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("r", PurchaseUpdatesRequestStatus.SUCCESSFUL,
				new LinkedHashSet<Receipt>(Arrays.asList(
						new Receipt("sword", ItemType.ENTITLED, "t1", null),
						new Receipt("vip", ItemType.SUBSCRIPTION, "t2", new SubscriptionPeriod(new Date(0), null)),
						new Receipt("coin", ItemType.CONSUMABLE, "t3", null)))));
		// Of the three receipts, the entitled one completes and the subscription sends the user
		// id; the consumable sends nothing.
		assertEquals(Arrays.asList(bought("Store", "BP_COMPLETE", "sword"),
				"Store Callback_UnitySubscriptionUserID <UnityIAP_Key=UserID>u7</UnityIAP_Key>"), sent());
	}

	@Test
	public void tickAsksForUpdatesAfterFiveSecondsAndRetriesFailuresTenSecondsLater()
	{
		initWith("gem");
		// The tick argument counts milliseconds: 4999 ms is one short, and the next millisecond
		// reaches 5000 and sends the request.
		event(IAP.IAP_EVENT_TICK, 4999, null);
		assertEquals(0, requested(UPDATES));
		event(IAP.IAP_EVENT_TICK, 1, null);
		assertEquals(1, requested(UPDATES));

		store().onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("r", PurchaseUpdatesRequestStatus.FAILED, null));
		event(IAP.IAP_EVENT_TICK, 5000, null);
		// The item data that failed at init is asked again 10 s after it failed.
		assertEquals(2, requested("itemData [gem]"));
		// The retry comes 10 s after the failure: 5000 + 4999 ms is one short, and the next
		// millisecond sends it.
		event(IAP.IAP_EVENT_TICK, 4999, null);
		assertEquals(1, requested(UPDATES));
		event(IAP.IAP_EVENT_TICK, 1, null);
		assertEquals(2, requested(UPDATES));

		// A subscription without a period is asked again as well.
		store().onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("r", PurchaseUpdatesRequestStatus.SUCCESSFUL,
				Collections.singleton(new Receipt("vip", ItemType.SUBSCRIPTION, "t", null))));
		// The subscription receipt without a period sends nothing to Unity and causes another
		// request after 10000 ms.
		event(IAP.IAP_EVENT_TICK, 10000, null);
		assertEquals(3, requested(UPDATES));
		assertEquals(0, sent().size());
	}

	@Test
	public void productDataRequestReachesTheInitObject()
	{
		initWith();
		// The comma-separated list is forwarded unchanged to the init object.
		event(IAP.IAP_EVENT_REQUEST_PRODUCT_DATA, 0, "gem,sword");
		assertEquals(Arrays.asList("Store Callback_RequestProductDataComplete gem,sword"), sent());
	}

	@Test
	public void getterReadsTheItemDataTheStoreSent()
	{
		initWith("gem");
		// Before any item data arrives, code 101 answers "0".
		assertEquals("0", get(101, "gem"));
		store().onItemDataResponse(new ItemDataResponse("r", ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL,
				Collections.singletonMap("gem", new Item(ItemType.CONSUMABLE, "0.99", "Gem"))));
		// After the reply, codes 101 to 105 give the id, title, "0", price and "$".
		String[] answers = { "gem", "Gem", "0", "0.99", "$" };
		for (int i = 0; i < answers.length; i++)
			assertEquals(answers[i], get(101 + i, "gem"));
		// For an id the store didn't describe, code 101 echoes the id and 102 gives "0".
		assertEquals("axe", get(101, "axe"));
		assertEquals("0", get(102, "axe"));
	}

	@Test
	public void destroyDropsTheProviderAndTheNextEventBuildsAFreshOne()
	{
		initWith();
		IAP.IAPObject first = IAP.instance;
		// Destroy answers 1 and clears both instance fields.
		assertEquals(1, event(IAP.IAP_EVENT_DESTROY, 0, null));
		assertNull(IAP.instance);
		assertNull(GluAmazonIAP.instance);
		// Any later event builds a new provider rather than reusing the destroyed one.
		assertEquals(1, event(1, 0, null));
		assertNotNull(IAP.instance);
		assertNotSame(first, IAP.instance);
	}

	@Test
	public void buttonSubscriptionDialogAndForcedAwardAnswerZero()
	{
		initWith();
		// With argument 1 these codes answer 0 and send nothing to Unity.
		for (int what : new int[] { 10, 11, 996, 17 })
			assertEquals(0, event(what, 1, null));
		assertEquals(0, sent().size());
	}
}
