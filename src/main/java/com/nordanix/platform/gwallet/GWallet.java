package com.nordanix.platform.gwallet;

import com.amazon.inapp.purchasing.Receipt;
import com.nordanix.android.tools.amazoniap.Debug;
import com.nordanix.android.tools.amazoniap.GluJNI;
import com.nordanix.android.tools.amazoniap.GluUtil;

/**
 * Hands a store's subscriptions on to the game.
 */
public class GWallet
{
	private static final GWallet instance = new GWallet();

	public static GWallet getInstance()
	{
		return instance;
	}

	/**
	 * Tells the game which user subscribed, through Callback_UnitySubscriptionUserID.
	 */
	public void doSubscribe(String userId, Receipt receipt)
	{
		Debug.log("Subscription " + receipt.getSku() + " for user " + userId);
		GluJNI.userIdCallbackEvent(GluUtil.stringToNativeByteArray(userId));
	}
}
