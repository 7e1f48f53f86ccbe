/*
 * Builds a fresh Robolectric activity before each test and hands it to the classes that read a
 * current activity. It also resets the static fields and collections the plug-in keeps, so one
 * test's purchases, registrations and messages never leak into the next. Subclasses depend on
 * startAsUnity running first through JUnit's @Before. The static helpers turn the messages
 * recorded on UnityPlayer into plain strings and build the expected purchase callback and the
 * NUL-terminated arguments native code passes.
 */
package com.nordanix;

import android.app.Activity;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.nordanix.android.iap.IAPJava;
import com.nordanix.android.tools.amazoniap.Debug;
import com.nordanix.android.tools.amazoniap.GluAmazonIAP;
import com.nordanix.android.tools.amazoniap.GluApplication;
import com.nordanix.android.tools.amazoniap.GluJNI;
import com.nordanix.android.tools.amazoniap.IAP;
import com.nordanix.android.tools.amazoniap.IAP_noobf;
import com.nordanix.android.tools.amazoniap.ModuleSettings;
import com.nordanix.unity.obbdownloader.ObbFacade;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets the plug-in up as Unity does before each test, with the static state of earlier tests cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase
{
	/**
	 * Set anew by startAsUnity for each test; subclasses use it for its files directory, package
	 * manager and main looper.
	 */
	protected Activity activity;

	@Before
	public void startAsUnity() throws Exception
	{
		// setup() drives the activity through create, start and resume, so code that shows dialogs
		// or toasts finds a live activity.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		IAP_noobf.m_activity = activity;
		IAPJava.m_activity = activity;

		// These static collections outlive a single test in the same JVM; clearing them keeps
		// sent() and request counts limited to the current test.
		UnityPlayer.messages.clear();
		PurchasingManager.requests.clear();
		PurchasingManager.observer = null;
		IAP.instance = null;
		GluAmazonIAP.instance = null;
		IAP.sm_transactionState = IAP.TRANSACTION_NONE;
		ModuleSettings.IAP_PROVIDER_MASKS.clear();
		GluJNI.sm_callbackObjectName = null;
		GluApplication.instance = null;
		IAPJava.m_callbackObjectName = null;
		// DebugTest and IapNoobfTest switch DEBUG off, so it is restored here and every test
		// starts as a debug build.
		Debug.DEBUG = true;
		// xAPKS is private, so reflection is needed to empty the list of expansion files that
		// ObbFacade.addXFile fills.
		Field files = ObbFacade.class.getDeclaredField("xAPKS");
		files.setAccessible(true);
		((List<?>) files.get(null)).clear();
	}

	/** The messages Unity received, each as "object method message". */
	protected static List<String> sent()
	{
		List<String> all = new ArrayList<String>();
		for (String[] m : UnityPlayer.messages)
			all.add(m[0] + " " + m[1] + " " + m[2]);
		return all;
	}

	/** What Callback_BuyProductComplete carries: the state tag, then the transaction block for an id. */
	protected static String bought(String object, String state, String productId)
	{
		// With productId null only the state tag is built, e.g. bought("Store", "BP_FAILED",
		// null); with "gem" the transaction block follows, every field empty except
		// ProductIdentifier.
		String message = object + " Callback_BuyProductComplete <UnityIAP_Key=BuyProductState>" + state + "</UnityIAP_Key>";
		if (productId != null)
			message += "<UnityIAP_Key=Transaction><UnityIAP_Key=TransactionState></UnityIAP_Key>"
					+ "<UnityIAP_Key=ProductIdentifier>" + productId + "</UnityIAP_Key>"
					+ "<UnityIAP_Key=TransactionIdentifier></UnityIAP_Key><UnityIAP_Key=ErrorDescription></UnityIAP_Key>"
					+ "<UnityIAP_Key=ReceiptDescription></UnityIAP_Key><UnityIAP_Key=Date></UnityIAP_Key></UnityIAP_Key>";
		return message;
	}

	/** A C-style string, as the game's native code passes it. */
	protected static byte[] nativeBytes(String s)
	{
		// "gem" becomes four bytes ending in 0; null stays null so a test can pass no parameter at
		// all.
		return s == null ? null : (s + "\0").getBytes();
	}
}
