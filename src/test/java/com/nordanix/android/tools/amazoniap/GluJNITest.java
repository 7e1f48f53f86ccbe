/*
 * Checks that GluJNI sends purchase callbacks and the subscription user id to the object named in
 * sm_callbackObjectName, and that each listed code answers 0. Unlike IAPJava, failure and cancel
 * messages keep the product block.
 */
package com.nordanix.android.tools.amazoniap;

import static org.junit.Assert.*;

import com.nordanix.PluginTestBase;

import org.junit.Test;

import java.util.Arrays;

public class GluJNITest extends PluginTestBase
{
	@Test
	public void callbacksGoToTheRegisteredObject()
	{
		GluJNI.sm_callbackObjectName = "Store";
		for (int eventCode : new int[] { 2, 4, 8, 1, 3, 5 })
			assertEquals(0, GluJNI.iapCallbackEventS(eventCode, 0, "gem"));
		GluJNI.userIdCallbackEvent(GluUtil.stringToNativeByteArray("u7"));
		// Code 2 completes, 4 and 8 fail, and 1 cancels; 3 and 5 send nothing, so five messages
		// remain with the user id last.
		assertEquals(Arrays.asList(bought("Store", "BP_COMPLETE", "gem"), bought("Store", "BP_FAILED", "gem"),
				bought("Store", "BP_FAILED", "gem"), bought("Store", "BP_CANCELLED", "gem"),
				"Store Callback_UnitySubscriptionUserID <UnityIAP_Key=UserID>u7</UnityIAP_Key>"), sent());
	}
}
