package com.nordanix.android.tools.amazoniap;

import java.util.Hashtable;

/**
 * Event codes sent from native through IAP_noobf.iapEvent and iapGetter, callback codes, and the
 * single active provider object.
 */
public class IAP
{
	/**
	 * Set by IAP_noobf.initIfNeeded and cleared to null by its onNativeShutdown.
	 */
	public static IAP.IAPObject instance = null;
	public static final int TRANSACTION_NONE = -1;
	public static final int TRANSACTION_COMPLETE = 0;

	public static final int IAP_EVENT_IS_IAP_SUPPORTED         = 1;   // zero args; boolean return
	public static final int IAP_EVENT_BUY_PRODUCT              = 2;   // zero return; input real product id
	public static final int IAP_EVENT_RESTORE_UNCLAIMED_ITEMS  = 3;   // zero args; zero return
	public static final int IAP_EVENT_INIT                     = 4;   // zero return
	public static final int IAP_EVENT_GET_TRANSACTION_STATE    = 5;   // zero args; integer return
	public static final int IAP_EVENT_TICK                     = 6;   // one arg (ms since last tick); zero return
	public static final int IAP_EVENT_GET_PRODUCT_TYPE         = 7;   // integer return (input real product id)
	public static final int IAP_EVENT_IS_PRODUCT_VALID         = 8;   // zero args; boolean return (input real product id)
	public static final int IAP_EVENT_DOES_IAP_HAVE_BUTTON     = 9;   // zero args; boolean return
	public static final int IAP_EVENT_SET_BUTTON_CENTER_XY     = 10;  // one arg; zero return
	public static final int IAP_EVENT_SET_BUTTON_VISIBLE       = 11;  // one arg; zero return
	public static final int IAP_EVENT_IS_IAP_CONNECTED         = 12;  // zero args; boolean return
	public static final int IAP_EVENT_QUERY_SINGLE_PRODUCT     = 13;  // zero args; zero return (input real product id)
	public static final int IAP_EVENT_IS_ITEM_SUPPORTED        = 14;  // zero args; boolean return (input real product id)

	public static final int IAP_EVENT_HAS_REMOTE_INVENTORY_LOADED    = 15;  // zero args; boolean return
	public static final int IAP_EVENT_IS_GOOGLE_SERVICE_AVAILABLE    = 16;  // zero args; boolean return
	public static final int IAP_EVENT_FORCE_ASYNCHRONOUS_PURCHASE_AWARD = 17;
	public static final int IAP_EVENT_REQUEST_PRODUCT_DATA = 18;
	
	public static final int IAP_EVENT_INIT_PUBLIC_KEY = 19;
	
	public static final int IAP_EVENT_IS_SUBSCRIPTION_SUPPORTED = 21;
	public static final int IAP_EVENT_IS_SUBSCRIPTION_DETERMINED = 998;
	public static final int IAP_EVENT_IS_SUBSCRIPTION_ACTIVE = 997;
	
	public static final int IAP_EVENT_OPEN_SUBSCRIPTION_DIALOG = 996;
	public static final int IAP_EVENT_IS_SUBSCRIPTION_DIALOG_OPEN = 22;
	
	public static final int IAP_EVENT_DESTROY = 999;
	public static final int IAP_EVENT_ON_NATIVE_INSTANTIATED = 1001;
	public static final int IAP_EVENT_REGISTER_ITEM = 1000;
			
	/**
	 * Codes 101-105 go to iapGetter, not iapEvent, and are passed on unchanged as the type
	 * argument of getAttribute.
	 */
	public static final int IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID    = 101;
	public static final int IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME       = 102;
	public static final int IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION= 103;
	public static final int IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE      = 104;
	public static final int IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL    = 105;

	public static final int IAP_CALLBACK_TRANSACTION_CANCELLED  =  1; // int arg
	public static final int IAP_CALLBACK_TRANSACTION_COMPLETED  =  2; // int arg, String arg
	public static final int IAP_CALLBACK_PRODUCT_DATA_RECEIVED  =  3; // String arg
	public static final int IAP_CALLBACK_TRANSACTION_FAILED     =  4; // No args
	public static final int IAP_CALLBACK_ADD_ITEM_ASYNCHRONOUSLY=  5; // int arg, String arg
	public static final int IAP_CALLBACK_REMOVE_ITEM_ASYNCHRONOUSLY=  6; // No args
	public static final int IAP_CALLBACK_ITEM_NOT_AVAILABLE_IN_REGION=  7; // No args
	public static final int IAP_CALLBACK_TRANSACTION_TIMEOUT 	=  8;
	public static final int IAP_CALLBACK_TRANSACTION_NOTIFY_USER_ASYNCHRONOUS_ITEMS_AWARDED    =  9; // No args

	/**
	 * Native code reads this value through IAP_EVENT_GET_TRANSACTION_STATE.
	 */
	public static void setTransactionState(int s) { sm_transactionState = s; }
	public static int getTransactionState()       { return sm_transactionState; }
	
	public static final int IAP_PROVIDER_NONE   = 0;
	public static final int IAP_PROVIDER_GOOGLE = 1;
	public static final int IAP_PROVIDER_PAYPAL = 2;
	public static final int IAP_PROVIDER_AMAZON = 3;
	public static final int IAP_PROVIDER_BOKU = 4;
	public static final int IAP_PROVIDER_BANGO= 5;
	public static final int IAP_PROVIDER_VODAFONE = 6;
	public static final int IAP_PROVIDER_VERIZON = 7;
	/**
	 * Counts AMAZON through VERIZON, codes 3-7, which gives 5.
	 */
	public static final int IAP_PROVIDER_COUNT  = 5; // not counting none or google or paypal

	public static final int ANDROID_PRODUCT_TYPE_CONSUMABLE = 1;
	public static final int ANDROID_PRODUCT_TYPE_NON_CONSUMABLE = 2;
	
	/**
	 * Starts at TRANSACTION_NONE (-1) until a provider sets it.
	 */
	public static int sm_transactionState = TRANSACTION_NONE;
	
	/**
	 * Contract every provider implements. IAP_noobf forwards native events to these methods.
	 */
	public interface IAPObject
	{
		public void init();
		public void onIAPDestroy();
		// Call at the start of a new level to clear any lingering information about last level (and reset anything else)
		public void onAppStart();
		
		// Receiving this allows you to clean up and suspend networking
		public void onAppStop();

		public void restoreUnclaimedItems();
		public void buyProduct(String productId);
		
		// Tells you if provider is supported on current device.
		public boolean isIAPSupported();
		
		// Called once per timer tick; elapsedTime is milliseconds since last tick.
		public void tick(int elapsedTime);
		
		// Tells you what product types are available for a given item.
		public int getProductType(String realProductId);
		
		public boolean isProductValid(String realProductId);
		
		public boolean isIAPConnected();
		public void querySingleProduct(String realProductId);
		
		public boolean isItemAvailable(String realProductId);
		
		// Prints debug info to the console
		public void printDebugInfoToConsole();
		
		public boolean hasInventoryLoaded();
		public boolean isGoogleServiceConnected();
		
		public final static int IAP_CONNECT_RETRY_TIMER = 10000;
		/**
		 * The three DO_NOT_RETRY values are equal (16435934), so one comparison matches any of
		 * them.
		 */
		public final static int IAP_CONNECT_DO_NOT_RETRY = 16435934;
		public final static int IAP_ASYNCHRONOUS_ITEM_TO_GAME_TIMER = 60000;
		public final static int IAP_ASYNCHRONOUS_ITEM_TO_GAME_DO_NOT_RETRY = 16435934;
		public final static int IAP_SERVER_COMMUNICATION_TIMEOUT = 60000;
		public final static int IAP_SERVER_COMMUNICATION_DO_NOT_RETRY = 16435934;
		
		/**
		 * Purchase outcome codes 0-4. Zero means no purchase result yet.
		 */
		public final static int PURCHASING_STATE_NONE = 0;
		public final static int PURCHASING_STATE_PURCHASE_SUCCEEDED = 1;
		public final static int PURCHASING_STATE_PURCHASE_FAILED = 2;
		public final static int PURCHASING_STATE_PURCHASE_USER_CANCELLED = 3;
		public final static int PURCHASING_STATE_NOT_IN_REGION = 4;
		
		public boolean forceAsynchronousPurchaseAward();
		
		public boolean isSubscriptionSupported();
		public boolean isSubscriptionDetermined();
		public boolean isSubscriptionActive();		
		public void openSubscriptionDialog();
		public boolean isSubscriptionDialogOpen();
		/**
		 * The keys of inventory are product ids and the values hold the name and US price.
		 */
		public void onInventoryReceived(Hashtable<String, IAP.Inventory> inventory);
		public void onInventoryFailure();
		
		public int getIAPId();
		
		/**
		 * type is one of the IAP_EVENT_REQUEST_ITEM_* codes, as iapGetter passes it.
		 */
		public String getAttribute(int type, String realProductId);
		
		public String getCurrencySymbol();
		
		/**
		 * Maps the id the game uses to the id this provider uses.
		 */
		public String getRealProductId(String immutableProductId);
		public void setButtonCenterXY(int xy);
		public void setButtonVisible(int vis);
	}
	
	/**
	 * Both fields stay null until a provider fills them.
	 */
	public static class Inventory
	{
		public String m_priceUS = null;
		public String m_name = null;
	}
	
	/**
	 * Names only codes 1-14 and 101-105. Codes 15-19, the subscription codes, 1000 and 1001 give
	 * "UNKNOWN (n)".
	 */
	public static String eventToString(int event)
	{
		String eventName = "";
		if(event == IAP_EVENT_IS_IAP_SUPPORTED) eventName = "IAP_EVENT_IS_IAP_SUPPORTED";
		else if(event == IAP_EVENT_BUY_PRODUCT) eventName = "IAP_EVENT_BUY_PRODUCT";
		else if(event == IAP_EVENT_RESTORE_UNCLAIMED_ITEMS) eventName = "IAP_EVENT_RESTORE_UNCLAIMED_ITEMS";
		else if(event == IAP_EVENT_INIT) eventName = "IAP_EVENT_INIT";
		else if(event == IAP_EVENT_GET_TRANSACTION_STATE) eventName = "IAP_EVENT_GET_TRANSACTION_STATE";
		else if(event == IAP_EVENT_TICK) eventName = "IAP_EVENT_TICK";
		else if(event == IAP_EVENT_GET_PRODUCT_TYPE) eventName = "IAP_EVENT_GET_PRODUCT_TYPE";
		else if(event == IAP_EVENT_IS_PRODUCT_VALID) eventName = "IAP_EVENT_IS_PRODUCT_VALID";
		else if(event == IAP_EVENT_DOES_IAP_HAVE_BUTTON) eventName = "IAP_EVENT_DOES_IAP_HAVE_BUTTON";
		else if(event == IAP_EVENT_SET_BUTTON_CENTER_XY) eventName = "IAP_EVENT_SET_BUTTON_CENTER_XY";
		else if(event == IAP_EVENT_SET_BUTTON_VISIBLE) eventName = "IAP_EVENT_SET_BUTTON_VISIBLE";
		else if(event == IAP_EVENT_IS_IAP_CONNECTED) eventName = "IAP_EVENT_IS_IAP_CONNECTED";
		else if(event == IAP_EVENT_QUERY_SINGLE_PRODUCT) eventName = "IAP_EVENT_QUERY_SINGLE_PRODUCT";
		else if(event == IAP_EVENT_IS_ITEM_SUPPORTED) eventName = "IAP_EVENT_IS_ITEM_SUPPORTED";
		else if(event == IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID) eventName = "IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID";
		else if(event == IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME) eventName = "IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME";
		else if(event == IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION) eventName = "IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION";
		else if(event == IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE) eventName = "IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE";
		else if(event == IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL) eventName = "IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL";
		else eventName = "UNKNOWN (" + event + ")";		
		return eventName;
	}
	public static boolean doesIAPHaveButton()
	{
		// Always false, so IAP_EVENT_DOES_IAP_HAVE_BUTTON always answers 0.
		return false;
	}
		
	// Given an item that is valid for the application as a whole, it checks if the current region/IAP supports that item (and returns false if it doesn't).
	public static boolean nativeIsItemSupported(String realProductId)
	{
		// IAP.instance must be set when realProductId is not null; iapEvent only calls this after
		// its null check.
		return isItemSupported(IAP.instance, realProductId);
	}	
	
	// Given an item that is valid for the application as a whole, this just checks if the current region/IAP supports that item (and returns false if it doesn't).
	// It is OK if realProductId is null (it will just return false).
	public static boolean isItemSupported(IAP.IAPObject obj, String realProductId)
	{
		// The id is checked before obj is used, so a null id returns false even when obj is null.
		if(realProductId == null) return false;		
		return obj.isItemAvailable(realProductId);		
	}
	
	// False while no provider exists, since IAPJava asks before its null check.
	public static boolean isIAPSupported()
	{
		return instance != null && instance.isIAPSupported();
	}
	
	public static boolean isSubscriptionSupported()
	{
		return instance != null && instance.isSubscriptionSupported();
	}
	
	public static boolean hasInventoryLoaded()
	{
		return instance.hasInventoryLoaded();
	}
	
	public static boolean isGoogleServiceConnected()
	{
		return instance.isGoogleServiceConnected();
	}
	
	// The new provider replaces any earlier one.
	public static void createIAPInstance()
	{
		instance = new GluAmazonIAP();
	}
	
	// Registers one product id for the next item data request; both bridges call this.
	public static void initSingleProduct(String realProductId)
	{
		ModuleSettings.IAP_PROVIDER_MASKS.put(realProductId, ModuleSettings.DUMMY);
	}
	
	public static final String getCurrencySymbol(String locale, String countryCode)
	{
		// Both arguments are ignored.
		return "$";
	}	
}
