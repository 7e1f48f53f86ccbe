/*
 * Sends IAP results to Unity as strings made of UnityIAP_Key tags, using
 * UnityPlayer.UnitySendMessage to the object named in sm_callbackObjectName. Transaction events
 * become a buy-state tag followed by a transaction block, product data events are only logged, and
 * user IDs go to a separate Unity method.
 */
package com.nordanix.android.tools.amazoniap;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class GluJNI 
{
	// to specify our callback when registering, use GluJNI.sm_callbackObjectName
	public static String sm_callbackObjectName	= null;
	
	public static native int subscriptionCallbackEvent( int _os, int server, int entitlement, int subscritionType, int subscriptionPackage, int velocity, byte[] UID, byte[] reciept );
	
	/**
	 * Returns the input unchanged when transID is null. Otherwise it appends a Transaction block
	 * in which only ProductIdentifier holds a value, e.g. "gem" adds
	 * <UnityIAP_Key=ProductIdentifier>gem</UnityIAP_Key> among empty keys.
	 */
	private static String AppendTransaction( String origString, String transID )
	{
		String retString = origString;
		
		if( transID != null )
    	{
			retString += "<UnityIAP_Key=Transaction>";
	    	retString += "<UnityIAP_Key=TransactionState>";
	    	retString += "</UnityIAP_Key>"; // TransactionState
	    	retString += "<UnityIAP_Key=ProductIdentifier>" + transID + "</UnityIAP_Key>";
	    	retString += "<UnityIAP_Key=TransactionIdentifier></UnityIAP_Key>";
	    	retString += "<UnityIAP_Key=ErrorDescription></UnityIAP_Key>";
	    	retString += "<UnityIAP_Key=ReceiptDescription></UnityIAP_Key>";
	    	retString += "<UnityIAP_Key=Date></UnityIAP_Key>";
	    	retString += "</UnityIAP_Key>"; // Transaction
    	}
		
		return retString;
	}
	
	/**
	 * Bytes are decoded with the platform default charset. TIMEOUT is sent as BP_FAILED. For
	 * example, COMPLETED for "gem" sends <UnityIAP_Key=BuyProductState>BP_COMPLETE</UnityIAP_Key>
	 * followed by the transaction block to Callback_BuyProductComplete.
	 */
	public static int iapCallbackEvent( int eventCode, int unityflag, byte[] productData )
	{
		if( eventCode == IAP.IAP_CALLBACK_TRANSACTION_CANCELLED || 
			eventCode == IAP.IAP_CALLBACK_TRANSACTION_COMPLETED ||
			eventCode == IAP.IAP_CALLBACK_TRANSACTION_FAILED ||
			eventCode == IAP.IAP_CALLBACK_TRANSACTION_TIMEOUT )
		{
			String sendString = "";
			sendString += "<UnityIAP_Key=BuyProductState>";
			
			switch( eventCode )
			{
				case IAP.IAP_CALLBACK_TRANSACTION_CANCELLED:
					Debug.log( "Cancelled: " + new String( productData ) );
					sendString += "BP_CANCELLED";
					break;
					
				case IAP.IAP_CALLBACK_TRANSACTION_COMPLETED:
					Debug.log( "Complete: " + new String( productData ) );
					sendString += "BP_COMPLETE";
					break;
					
				case IAP.IAP_CALLBACK_TRANSACTION_FAILED:
				case IAP.IAP_CALLBACK_TRANSACTION_TIMEOUT:
					Debug.log( "Failed: " + new String( productData ) );
					sendString += "BP_FAILED";
					break;
				
				default:
					sendString += "BP_UNKNOWN";
			}
				 
			sendString += "</UnityIAP_Key>";
			sendString = AppendTransaction(sendString, new String( productData ));
			
			Debug.log( "IAP Callback object name: " + sm_callbackObjectName );
			UnityPlayer.UnitySendMessage( sm_callbackObjectName, "Callback_BuyProductComplete", sendString );
		}
		else if( eventCode == IAP.IAP_CALLBACK_PRODUCT_DATA_RECEIVED )
		{
			Debug.log( "Not returning product data..." );
		}
		else
		{
			Debug.log( "Event shouldn't have been called...  event=" + eventCode );
		}
		 
		return 0;
	}
	
	public static void userIdCallbackEvent( byte[] newUserId )
	{
		String sendString = "";
		// The last byte of newUserId is left out of the string; an empty array makes the length
		// negative, and the String constructor throws.
		sendString += "<UnityIAP_Key=UserID>" + new String( newUserId, 0, newUserId.length - 1 ) + "</UnityIAP_Key>";
		Debug.log( "About to send to C# code: " + sendString );
		
		UnityPlayer.UnitySendMessage( sm_callbackObjectName, "Callback_UnitySubscriptionUserID", sendString );
	}
	
	public static void initApp( Context instance )
    {
    	GluApplication.instance = instance;
    }
	
	/**
	 * A null productData throws at toCharArray before any message is sent.
	 */
	public static int iapCallbackEventS( int eventCode, int unityflag, String productData )
	{
		return iapCallbackEvent( eventCode, unityflag, GluUtil.charArrayToByteArray( productData.toCharArray(), false ) );
	}
}
