/*
 * Bridges a game-side caller to an in-app purchase provider and reports purchase results to a
 * Unity object. Requests arrive through iapEvent. Provider callbacks arrive through
 * iapCallbackEvent or iapCallbackEventS. Results go back by UnitySendMessage to the object whose
 * name initStore stored. The static m_activity and m_callbackObjectName are shared by all methods.
 * INIT has to run before most other events do anything, because it creates IAP.instance; without
 * it, those events only return 0.
 */
package com.nordanix.android.iap;

import android.app.Activity;

import com.nordanix.android.tools.amazoniap.Debug;
import com.nordanix.android.tools.amazoniap.GluJNI;
import com.nordanix.android.tools.amazoniap.IAP;
import com.nordanix.googleiap.Security;
import com.unity3d.player.UnityPlayer;

public class IAPJava {
	enum BuyProductState {
		BP_COMPLETE,
		BP_CANCELLED,
		BP_FAILED
	};
	
	enum RequestProductDataState {
		RPD_COMPLETE,
		RPD_TIMEDOUT,
		RPD_FAILED
	};
	
	enum SyncTransactionsState {
		ST_COMPLETE,
		ST_FAILED
	};
	
	/**
	 * Must be assigned by the caller before INIT, since initStore passes it to GluJNI.initApp. It
	 * must also be set before any logged event in iapEvent, whose log line calls toString on it.
	 */
	public static Activity m_activity;
	/**
	 * Target object for every UnitySendMessage; only initStore sets it, so it stays null until the
	 * INIT event.
	 */
	public static String m_callbackObjectName;
	
	public static final int ANDROID_OS_1_0 	= 1;
	public static final int ANDROID_OS_1_1 	= 2;
	public static final int ANDROID_OS_1_5 	= 3;
	public static final int ANDROID_OS_1_6 	= 4;
	public static final int ANDROID_OS_2_0 	= 5;
	public static final int ANDROID_OS_2_0_1 	= 6;
	public static final int ANDROID_OS_2_1 	= 7;
	public static final int ANDROID_OS_2_2 	= 8;
	public static final int ANDROID_OS_2_3 	= 9;
	public static final int ANDROID_OS_2_3_3 	= 10;
	public static final int ANDROID_OS_3_0 	= 11;
	public static final int ANDROID_OS_3_1 	= 12;
    
	void AppendProduct(String result, String identifier) {
		if (identifier != null) {
			result += "<UnityIAP_Key=Product>"; 
			result += "<UnityIAP_Key=Description></UnityIAP_Key>"; 
			result += "<UnityIAP_Key=Title></UnityIAP_Key>"; 
			result += "<UnityIAP_Key=ProductIdentifier>" + identifier + "</UnityIAP_Key>"; 
			result += "<UnityIAP_Key=Price></UnityIAP_Key>"; 
			result += "<UnityIAP_Key=CurrencySymbol></UnityIAP_Key>"; 
			result += "<UnityIAP_Key=LocaleIdentifier></UnityIAP_Key>"; 
			result += "</UnityIAP_Key>"; 
		}
	}		
	
	/**
	 * Appends one Transaction record that carries only the product identifier and leaves the other
	 * fields empty; a null identifier returns result unchanged.
	 */
	static String AppendTransaction(String result, String identifier) {
		if (identifier != null) {
			result += "<UnityIAP_Key=Transaction>"; 
			result += "<UnityIAP_Key=TransactionState>"; 
			result += "</UnityIAP_Key>"; 
			result += "<UnityIAP_Key=ProductIdentifier>" + identifier + "</UnityIAP_Key>";
			result += "<UnityIAP_Key=TransactionIdentifier></UnityIAP_Key>"; 
			result += "<UnityIAP_Key=ErrorDescription></UnityIAP_Key>"; 
			result += "<UnityIAP_Key=ReceiptDescription></UnityIAP_Key>"; 
			result += "<UnityIAP_Key=Date></UnityIAP_Key>"; 
			result += "</UnityIAP_Key>"; 
		}
		
		return result;
	}
	
	/**
	 * Builds the tagged result and sends it to Unity's Callback_BuyProductComplete. For BP_FAILED
	 * with a null transaction the message is just
	 * <UnityIAP_Key=BuyProductState>BP_FAILED</UnityIAP_Key>; a non-null transaction adds a
	 * Transaction block after it.
	 */
	static void BuyProductComplete(BuyProductState buyProductState, String transaction) {
		String result = "";
		result += "<UnityIAP_Key=BuyProductState>"; 
		switch (buyProductState) {
		case BP_COMPLETE: 	result += "BP_COMPLETE"; 	break;
		case BP_CANCELLED: 	result += "BP_CANCELLED"; 	break;
		case BP_FAILED: 	result += "BP_FAILED"; 		break;
		default: 			result += "BP_UNKNOWN"; 	break;
		}
		result += "</UnityIAP_Key>"; 
		result = AppendTransaction(result, transaction);
		
		UnityPlayer.UnitySendMessage(m_callbackObjectName, "Callback_BuyProductComplete", result);
	}
	
	/**
	 * Maps provider callbacks onto BuyProductComplete and always returns 1. Only completed,
	 * failed, timed-out, cancelled and asynchronously added items reach Unity; the other listed
	 * events are only logged, and unknown codes are ignored.
	 */
	public static int iapCallbackEvent(int ev, int i, byte[] param) {
		// p starts empty rather than null, so a completed transaction with no payload still sends
		// a Transaction block with an empty ProductIdentifier.
		String p = "";
		if (param != null) {
			// trim also removes the trailing NUL that iapCallbackEventS appends, since it strips
			// every leading and trailing char at or below a space.
			p = new String(param).trim();
		}

		switch (ev) {
			case IAP.IAP_CALLBACK_TRANSACTION_COMPLETED:
			{
				Debug.log("Entering IAPJava.iapCallbackEvent(TRANSACTION_COMPLETED, " + i + ", " + p);		
				BuyProductComplete(BuyProductState.BP_COMPLETE, p);
			} break;
			case IAP.IAP_CALLBACK_TRANSACTION_FAILED:
			{
				Debug.log("Entering IAPJava.iapCallbackEvent(TRANSACTION_FAILED, " + i + ", " + p);
				// Failure and timeout both report BP_FAILED with no transaction, so Unity receives
				// the same message for either.
				BuyProductComplete(BuyProductState.BP_FAILED, null);
			} break;
			case IAP.IAP_CALLBACK_TRANSACTION_TIMEOUT:
			{
				Debug.log("Entering IAPJava.iapCallbackEvent(TRANSACTION_TIMEOUT, " + i + ", " + p);
				BuyProductComplete(BuyProductState.BP_FAILED, null);
			} break;
			case IAP.IAP_CALLBACK_TRANSACTION_CANCELLED:
			{
				Debug.log("Entering IAPJava.iapCallbackEvent(TRANSACTION_CANCELLED, " + i + ", " + p);
				BuyProductComplete(BuyProductState.BP_CANCELLED, null);
			} break;
			case IAP.IAP_CALLBACK_TRANSACTION_NOTIFY_USER_ASYNCHRONOUS_ITEMS_AWARDED:
			{
				Debug.log("Entering IAPJava.iapCallbackEvent(TRANSACTION_CANCELLED, " + i + ", " + p);
			} break;
			case IAP.IAP_CALLBACK_PRODUCT_DATA_RECEIVED:
			{
				Debug.log("Entering IAPJava.iapCallbackEvent(PRODUCT_DATA_RECEIVED, " + i + ", " + p);
			} break;
			case IAP.IAP_CALLBACK_ADD_ITEM_ASYNCHRONOUSLY:
			{
				Debug.log("Entering IAPJava.iapCallbackEvent(ADD_ITEM_ASYNCHRONOUSLY, " + i + ", " + p);
				// Report the added item back as a completed transaction
				BuyProductComplete(BuyProductState.BP_COMPLETE, p);
			} break;
			 
			case IAP.IAP_CALLBACK_REMOVE_ITEM_ASYNCHRONOUSLY:
			{
				Debug.log("Entering IAPJava.iapCallbackEvent(REMOVE_ITEM_ASYNCHRONOUSLY, " + i + ", " + p);
			} break;			    
				
			case IAP.IAP_CALLBACK_ITEM_NOT_AVAILABLE_IN_REGION:
			{
				Debug.log("Entering IAPJava.iapCallbackEvent(ITEM_NOT_AVAILABLE_IN_REGION, " + i + ", " + p);
			} break;
		
			default:
				break;
		}

		return 1;
	}
	
	/**
	 * Copies param into a byte array, keeping only the low 8 bits of each char, and adds a
	 * trailing NUL before delegating; for "abc" the array is {97, 98, 99, 0}.
	 */
	public static int iapCallbackEventS(int ev, int i, String param) {
		Debug.log("iapCallbackEvent - " + ev + ", param - " + param);
		
		if (param != null) {
			char[] charArray = param.toCharArray();
			byte[] byteArray = new byte[charArray.length + 1];
			for (int j = 0; j < charArray.length; j++) {
				byteArray[j] = (byte)(charArray[j]);		
			}
			byteArray[charArray.length] = '\0';
			return iapCallbackEvent(ev, i, byteArray);
		} else {
			return iapCallbackEvent(ev, i, null);
		}
	}
	
	// Event 4, with or without an existing instance: names the callback object and builds a new provider.
	private static void initStore(String param) {
		// Set this after class construction
		m_callbackObjectName = GluJNI.sm_callbackObjectName = param; 
		GluJNI.initApp(m_activity);
		IAP.createIAPInstance();
		IAP.instance.init();
	}
	
	// Dispatches an IAP event by its event code
	public static int iapEvent(int ev, int i, byte[] p) {
		String param = null;
		
		if (p != null) {
			param = new String(p).trim();
		}
		
		// Tick, forced award and the two support queries are not logged; every other event logs
		// m_activity.toString(), so m_activity must already be set.
		if ((ev != IAP.IAP_EVENT_TICK) &&
		(ev != IAP.IAP_EVENT_FORCE_ASYNCHRONOUS_PURCHASE_AWARD) &&
		(ev != IAP.IAP_EVENT_IS_IAP_SUPPORTED) &&
		(ev != IAP.IAP_EVENT_IS_SUBSCRIPTION_SUPPORTED)) {
			Debug.log("Entering IAPJava.iapEvent(" + IAP.eventToString(ev) + ", " + i + ", " + param + ") m_activity - " + m_activity.toString());
		}

		// The two support queries and product data requests are answered before the IAP.instance
		// check, so they work before INIT.
		if (ev == IAP.IAP_EVENT_IS_IAP_SUPPORTED) {
			return IAP.isIAPSupported() ? 1 : 0;
		}				
		
		if (ev == IAP.IAP_EVENT_IS_SUBSCRIPTION_SUPPORTED) {
			return IAP.isSubscriptionSupported() ? 1 : 0;
		}				

		// The trimmed parameter is passed to Unity unchanged as the product data result; no
		// provider call is made here.
		if (ev == IAP.IAP_EVENT_REQUEST_PRODUCT_DATA) {
			UnityPlayer.UnitySendMessage(m_callbackObjectName, "Callback_RequestProductDataComplete", param);
			return 0;
		}
		
		// With an instance, cases ending in break and unlisted codes fall through to return 0;
		// without one, only INIT is acted on.
		if (IAP.instance != null) {		
			switch (ev) {
				case IAP.IAP_EVENT_BUY_PRODUCT:
				{
					IAP.instance.buyProduct(param);
					return 0;
				} 
				
				case IAP.IAP_EVENT_RESTORE_UNCLAIMED_ITEMS:
				{
					IAP.instance.restoreUnclaimedItems();
				} break;
				
				// INIT on an existing instance runs initStore again, which creates and initialises
				// a fresh provider through IAP.createIAPInstance.
				case IAP.IAP_EVENT_INIT:
				{
					initStore(param);
				} break;

				case IAP.IAP_EVENT_GET_TRANSACTION_STATE:
				{
					return IAP.getTransactionState();
				}
				
				case IAP.IAP_EVENT_TICK:
				{
					IAP.instance.tick(i);
					return 0;
				} 
				
				case IAP.IAP_EVENT_GET_PRODUCT_TYPE:
				{
					return IAP.instance.getProductType(param);
				}
				
				case IAP.IAP_EVENT_IS_PRODUCT_VALID:
				{
					return IAP.instance.isProductValid(param) ? 1 : 0;
				}
				
				case IAP.IAP_EVENT_DOES_IAP_HAVE_BUTTON:
				{
					return IAP.doesIAPHaveButton() ? 1 : 0;
				}

				case IAP.IAP_EVENT_SET_BUTTON_CENTER_XY:
				{
					IAP.instance.setButtonCenterXY(i);
					return 0;
				}

				case IAP.IAP_EVENT_SET_BUTTON_VISIBLE:
				{
					IAP.instance.setButtonVisible(i);
					return 0;
				}

				case IAP.IAP_EVENT_IS_IAP_CONNECTED:
				{
					return IAP.instance.isIAPConnected() ? 1 : 0;
				}
					
				case IAP.IAP_EVENT_QUERY_SINGLE_PRODUCT:
				{
					IAP.instance.querySingleProduct(param);
					return 0;
				}
					
				case IAP.IAP_EVENT_IS_ITEM_SUPPORTED:
				{
					return IAP.nativeIsItemSupported(param) ? 1 : 0;
				}
				
				case IAP.IAP_EVENT_HAS_REMOTE_INVENTORY_LOADED:
				{
					return IAP.hasInventoryLoaded() ? 1 : 0;
				}
				
				case IAP.IAP_EVENT_IS_GOOGLE_SERVICE_AVAILABLE:
				{
					return IAP.isGoogleServiceConnected() ? 1 : 0;
				}
				
				case IAP.IAP_EVENT_FORCE_ASYNCHRONOUS_PURCHASE_AWARD:
				{
					IAP.instance.forceAsynchronousPurchaseAward();
				} break;
				
				case IAP.IAP_EVENT_INIT_PUBLIC_KEY:
				{
					// Needs an existing instance to reach this case, so the key is stored only
					// when sent after INIT.
					Security.BASE64_ENCODED_PUBLIC_KEY = param;
				} break;
				
				case 20:
				{
					IAP.initSingleProduct(param);
				} break;
			}
		} else if (ev == IAP.IAP_EVENT_INIT) {
			initStore(param);
		}
		
		return 0;
	}
}
