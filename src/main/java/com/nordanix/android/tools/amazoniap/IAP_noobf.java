/*
 * Routes integer-coded events and getter requests from native code to the provider held in
 * IAP.instance. iapEvent handles item registration, shutdown and the instantiation notice first,
 * then calls initIfNeeded so every other event finds a provider, and answers boolean queries as 1
 * or 0. iapGetter returns provider strings as char arrays. onNativeShutdown clears both instance
 * references so that a later event builds a fresh provider.
 */
package com.nordanix.android.tools.amazoniap;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/*
 * Called from native code by name; must stay in this package and not be obfuscated.
 */
public class IAP_noobf
{
	/**
	 * Passed to GluJNI.initApp on every setup call; nothing shown here assigns it.
	 */
	public static Activity m_activity = null;

	/* Standard IAP implementation follows */
	private static void initIfNeeded()
	{
		GluJNI.initApp(m_activity);
		GluAmazonIAP.IS_UNITY = true;
		if(IAP.instance == null) new GluAmazonIAP();
		// IAP.instance is overwritten from GluAmazonIAP.instance on every call, so it follows
		// whatever that field holds.
		IAP.instance = GluAmazonIAP.instance;		
	}
	
	private static void onNativeShutdown()
	{
		// Destroys the provider before both references are cleared; with no provider this step is
		// skipped.
		if(IAP.instance != null) IAP.instance.onIAPDestroy();
		IAP.instance = null;
		GluAmazonIAP.instance = null;
	}

	public static int iapEvent(int what, int arg, byte[] param)
	{
		// Bytes are decoded with the platform default charset and trimmed; paramS stays null when
		// param is null.
		final String paramS = param != null ? new String(param).trim() : null;
		
		// These three events return before initIfNeeded, so registering items or shutting down
		// never creates a provider.
		if(what == IAP.IAP_EVENT_REGISTER_ITEM)
		{
			Debug.log("Queueing item for registration: " + paramS);
			// A duplicate id just overwrites its own entry in ModuleSettings.IAP_PROVIDER_MASKS.
			IAP.initSingleProduct(paramS);
			return 1;
		}
		else if(what == IAP.IAP_EVENT_DESTROY)
		{
			onNativeShutdown();
			return 1;
		}
		else if(what == IAP.IAP_EVENT_ON_NATIVE_INSTANTIATED)
		{
			return 1;
		}

		// Runs for each remaining event, not only the first, so GluJNI.initApp and IS_UNITY are
		// reapplied every time.
		initIfNeeded();
		
		// Don't log ticks or other frequently polled events
		if(!((what == IAP.IAP_EVENT_TICK) || (what == IAP.IAP_EVENT_FORCE_ASYNCHRONOUS_PURCHASE_AWARD) || (what == IAP.IAP_EVENT_IS_IAP_SUPPORTED) || (what == IAP.IAP_EVENT_IS_IAP_CONNECTED) || (what == IAP.IAP_EVENT_IS_GOOGLE_SERVICE_AVAILABLE)))
			Debug.log("Entering callback GluJNI.iapEvent(" + IAP.eventToString(what) + ", " + arg + ", " + ((param == null) ? "null" : "not null") + ")");			
		
		// Handle events that can happen in any state
		if(what == IAP.IAP_EVENT_IS_IAP_SUPPORTED)     return IAP.instance.isIAPSupported() ? 1 : 0;
		// Events with no result, and unknown codes, fall through to the final return 0.
		if(IAP.instance == null) return 0;
		else if(what == IAP.IAP_EVENT_BUY_PRODUCT) IAP.instance.buyProduct(paramS);
		else if(what == IAP.IAP_EVENT_RESTORE_UNCLAIMED_ITEMS) IAP.instance.restoreUnclaimedItems();
		else if(what == IAP.IAP_EVENT_INIT)
		{
			// INIT stores the callback object name that REQUEST_PRODUCT_DATA later sends its
			// completion message to.
			GluJNI.sm_callbackObjectName = paramS;
			IAP.instance.init();
		}
		else if(what == IAP.IAP_EVENT_GET_TRANSACTION_STATE) return IAP.getTransactionState();
		else if(what == IAP.IAP_EVENT_TICK) IAP.instance.tick(arg);
		else if(what == IAP.IAP_EVENT_GET_PRODUCT_TYPE) return IAP.instance.getProductType(paramS);
		else if(what == IAP.IAP_EVENT_IS_PRODUCT_VALID) return IAP.instance.isProductValid(paramS) ? 1 : 0;
		else if(what == IAP.IAP_EVENT_DOES_IAP_HAVE_BUTTON)    return IAP.doesIAPHaveButton() ? 1 : 0;
		else if(what == IAP.IAP_EVENT_SET_BUTTON_CENTER_XY) IAP.instance.setButtonCenterXY(arg);
		else if(what == IAP.IAP_EVENT_SET_BUTTON_VISIBLE) IAP.instance.setButtonVisible(arg);
		else if(what == IAP.IAP_EVENT_IS_IAP_CONNECTED) return IAP.instance.isIAPConnected() ? 1 : 0;
		else if(what == IAP.IAP_EVENT_QUERY_SINGLE_PRODUCT) IAP.instance.querySingleProduct(paramS);
		else if(what == IAP.IAP_EVENT_IS_ITEM_SUPPORTED) return IAP.nativeIsItemSupported(paramS) ? 1 : 0; 
		else if(what == IAP.IAP_EVENT_HAS_REMOTE_INVENTORY_LOADED) return IAP.instance.hasInventoryLoaded() ? 1 : 0;
		else if(what == IAP.IAP_EVENT_IS_GOOGLE_SERVICE_AVAILABLE) return IAP.instance.isGoogleServiceConnected() ? 1 : 0;
		else if(what == IAP.IAP_EVENT_FORCE_ASYNCHRONOUS_PURCHASE_AWARD) IAP.instance.forceAsynchronousPurchaseAward();
		else if (what == IAP.IAP_EVENT_IS_SUBSCRIPTION_SUPPORTED) return IAP.instance.isSubscriptionSupported() ? 1 : 0;
		else if (what == IAP.IAP_EVENT_IS_SUBSCRIPTION_DETERMINED) return IAP.instance.isSubscriptionDetermined() ? 1 : 0;
		else if (what == IAP.IAP_EVENT_IS_SUBSCRIPTION_ACTIVE) return IAP.instance.isSubscriptionActive() ? 1 : 0;
		else if (what == IAP.IAP_EVENT_OPEN_SUBSCRIPTION_DIALOG) IAP.instance.openSubscriptionDialog();
		else if(what == IAP.IAP_EVENT_IS_SUBSCRIPTION_DIALOG_OPEN) return IAP.instance.isSubscriptionDialogOpen() ? 1 : 0;
		else if (what == IAP.IAP_EVENT_REQUEST_PRODUCT_DATA)
		{
			UnityPlayer.UnitySendMessage(GluJNI.sm_callbackObjectName, "Callback_RequestProductDataComplete", paramS);
		}
		return 0;

	}

	public static char[] iapGetter(int what, byte[] paramBA)
	{
		// Returned as-is when no provider exists.
		String ret = "@";
		if(IAP.instance == null) 
		{
			Debug.log("Warning: Called iapGetter() when IAP null");
		}
		else if(what == IAP.IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL)
		{
			ret = IAP.instance.getCurrencySymbol();
		}
		else ret = IAP.instance.getAttribute(what,IAP.instance.getRealProductId(new String(paramBA)));
				
		return ret.toCharArray();			
	}	
	
}
