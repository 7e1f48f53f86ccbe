/*
 * Connects the Amazon in-app purchasing SDK to the game's IAP layer and reports results through
 * GluJNI callbacks. The constructor registers an inner observer with PurchasingManager. The
 * observer's callbacks fill the shared fields of the outer object: support and sandbox flags, the
 * user ID, the inventory table, and a purchasing state. tick(deltaMillis) must be called
 * regularly. It counts down the timeout and retry timers, starts purchase-updates and inventory
 * requests when they expire, and turns failed or cancelled purchase states into game callbacks. A
 * purchase starts in buyProduct, which remembers the game's product ID in m_iosProductId so that
 * every result callback can name it.
 */
package com.nordanix.android.tools.amazoniap;

import android.os.Environment;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Item.ItemType;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.ItemDataResponse.ItemDataRequestStatus;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.nordanix.android.tools.amazoniap.IAP.IAPObject;
import com.nordanix.android.tools.amazoniap.IAP.Inventory;
import com.nordanix.platform.gwallet.GWallet;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class GluAmazonIAP implements IAPObject
{
	//----------
	//- DATA MEMBERS
	//----------
		//------
		//- PUBLIC
		//------
		public static GluAmazonIAP instance = null;
		
		//------
		//- PROTECTED
		//------
		protected static boolean IS_PG21 = false;
		
		protected static boolean IS_UNITY = false;
		
		public static final boolean IGNORE_INVENTORY_CHECK = true;
		
		//------
		//- PRIVATE
		//------
		private boolean AVAILABILITY_KNOWN = false; //Have we received word back from Amazon as to whether or not AIAP is supported?
		/**
		 * Set only in onSdkAvailable. It stays false until the SDK answers, and while false,
		 * buyProduct fails at once and no restore or purchase-updates request is sent.
		 */
		private boolean SUPPORTED = false;
		/**
		 * Sandbox flag reported by the SDK; when true, isItSafeToPollServer also requires the test
		 * JSON file on external storage.
		 */
		private boolean SANDBOX = false;
		private GluAmazonPO m_purchaseObserver = null;
		
		private boolean m_needToCheckInventory = false;
		
		/**
		 * Game-side product ID of the purchase in flight; it is cleared to null right after a
		 * completed, failed or cancelled callback has been sent for it.
		 */
		private String m_iosProductId = null;
		
		/**
		 * When active, tick subtracts each frame's milliseconds from this and reports the purchase
		 * as cancelled once it reaches zero or below.
		 */
		private int m_timeoutTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY; //A DO_NOT_RETRY value marks a timer as inactive
		
		/**
		 * Armed to INVENTORY_RETRY_TIMER by onInventoryFailure or a FAILED item data response;
		 * tick calls getInventoryFromServer again when it runs out.
		 */
		private int m_inventoryRetryTimer = IAP_CONNECT_DO_NOT_RETRY;
		
		/**
		 * Countdown to the next purchase-updates request; the first tick arms it to
		 * PURCHASE_UPDATES_FIRST_TRY_TIMER, and a FAILED response or a failed subscription re-arms
		 * it.
		 */
		private int m_purchaseUpdatesRetryTimer = IAP_CONNECT_DO_NOT_RETRY;
		/**
		 * Makes sure the five-second first-try arming happens on the first tick only.
		 */
		private boolean m_purchaseUpdatesTriedOnce = false;
		private static final int PURCHASE_UPDATES_FIRST_TRY_TIMER = 5 * 1000;
		private static final int PURCHASE_UPDATES_RETRY_TIMER = 10 * 1000;
		
		/**
		 * Written by the observer's purchase callback and read by tick, which sends the game
		 * callback for FAILED and USER_CANCELLED and then resets the state to NONE.
		 */
		private int m_purchasingState = PURCHASING_STATE_NONE;
		
		/**
		 * Store SKU mapped to name and price; null until the first item data response or
		 * onInventoryReceived, and getAttribute returns "0" while it is null.
		 */
		private Hashtable<String, Inventory> m_inventory = null;
		
		private static final int TIMEOUT_TIMER = 5 * 1000;
		private static final int INVENTORY_RETRY_TIMER = 10 * 1000; //10 seconds
		
		private Thread m_initThread = null;
		
		/**
		 * User ID from a successful GetUserId response; until then it holds the four-letter text
		 * "null", not a null reference, and that text is what processSubscription passes on.
		 */
		private String GUIR_STRING = "null";
		
	//----------
	//- LOG FUNCTIONS
	//----------
		//------
		//- PRIVATE
		//------
		private void log(String message, Exception e)
		{
			Debug.log("GluGame/AmazonIAP", message, e);
		}
		
		private void log(String message)
		{			
			Debug.log("GluGame/AmazonIAP", message);
		}
		
	//----------
	//- INIT FUNCTIONS
	//----------
		//------
		//- PUBLIC
		//------
		public GluAmazonIAP()
		{
			universalInit();
		}
		
		//------
		//- PRIVATE
		//------
		private void universalInit()
		{
			// The static instance always points at the most recently constructed object.
			instance = this;
			log("Creating abstraction.");
			
			// An empty mask table means no SKUs are known to request, which is recorded here;
			// getInventoryFromServer skips its request in the same case.
			if(ModuleSettings.IAP_PROVIDER_MASKS.size() == 0)
				m_needToCheckInventory = true;
			else
				m_needToCheckInventory = false;
			
			//Now announce our intent to use AIAP
			m_purchaseObserver = new GluAmazonPO();
			// Results from every request arrive later through this observer's callbacks, starting
			// with onSdkAvailable.
			PurchasingManager.registerObserver(m_purchaseObserver);
		}
		
		private void getInventoryFromServer()
		{
			if(ModuleSettings.IAP_PROVIDER_MASKS.size() == 0)
			{
				//Do nothing
			}
			else
			{
				// Requests item data for every SKU keyed in the mask table; the answer lands in
				// onItemDataResponse.
				PurchasingManager.initiateItemDataRequest(ModuleSettings.IAP_PROVIDER_MASKS.keySet());
			}
		}
		
	//----------
	//- IAP FUNCTIONS
	//----------
		/** IAPObject**/
		public String getRealProductId(String gameSKU)
		{
			//Product IDs are used as they are.
			return gameSKU;
		}
		
		/**
		 * Returns false until onSdkAvailable has run, and after that only if the SDK is not in
		 * sandbox or the build is a debug build with the sandbox file present.
		 */
		public boolean isIAPSupported()
		{
			return SUPPORTED;
		}
		
		public void buyProduct(String productId)
		{
			log("Initiating purchase.");
			// The ID is stored before it is converted, so callbacks report the game's own ID even
			// if getRealProductId ever maps it.
			m_iosProductId = productId;
			
			productId = this.getRealProductId(productId);
			
			// Both early-failure paths report FAILED right away; on the success path only the SDK
			// request is sent, and the outcome comes back in onPurchaseResponse.
			if(SUPPORTED == false)
			{
				log("Not supported.");
				GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_TRANSACTION_FAILED, 0, m_iosProductId);
			}
			else
			{
				//Check if it's safe to be polling the server.
				if(isItSafeToPollServer(true) == false)
				{
					log("Sandbox without JSON file.");
					GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_TRANSACTION_FAILED, 0, m_iosProductId);
				}
				else
				{
					try
					{
						log("About to open dialog for: " + productId);
						PurchasingManager.initiatePurchaseRequest(productId);
					}
					catch(final Exception e)
					{
						log("Failed to initiate purchase request: " + e.getMessage(), e);
						GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_TRANSACTION_FAILED, 0, m_iosProductId);
					}
				}
			}
		}
		
		/**
		 * Asks for all receipts from the beginning; ENTITLED receipts are then reported as
		 * completed in onPurchaseUpdatesResponse.
		 */
		public void restoreUnclaimedItems()
		{
			//Entitled items come back through purchase updates.
			if(SUPPORTED)
				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		}
		
		public void init()
		{
			
		}
		
		/**
		 * Each timer counts down by deltaMillis and is inactive while it holds its DO_NOT_RETRY
		 * value. For example, at 16 ms per tick the first purchase-updates request fires on the
		 * 313th tick, because 5000 - 16 * 313 is below zero.
		 */
		public void tick(int deltaMillis)
		{			
			//Check if service has timed out.
			if(m_timeoutTimer != IAP_SERVER_COMMUNICATION_DO_NOT_RETRY)
			{
				m_timeoutTimer -= deltaMillis;
				if(m_timeoutTimer <= 0)
				{
					//Consider this cancelled.
					GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_TRANSACTION_CANCELLED, 0, m_iosProductId);
					m_timeoutTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY;
					m_purchasingState = PURCHASING_STATE_NONE;
					m_iosProductId = null;
				}
			}
			
			if(m_inventoryRetryTimer != IAP_CONNECT_DO_NOT_RETRY)
			{
				m_inventoryRetryTimer -= deltaMillis;
				if(m_inventoryRetryTimer <= 0)
				{
					//Retry operation.
					m_inventoryRetryTimer = IAP_CONNECT_DO_NOT_RETRY;
					getInventoryFromServer();
				}
			}
			
			//Schedule the first purchase updates request.
			if(m_purchaseUpdatesTriedOnce == false)
			{
				// The first tick arms this and then decrements it in the same call, so the first
				// request goes out about five seconds after ticking starts.
				m_purchaseUpdatesRetryTimer = PURCHASE_UPDATES_FIRST_TRY_TIMER;
				m_purchaseUpdatesTriedOnce = true;
			}
			
			if(m_purchaseUpdatesRetryTimer != IAP_CONNECT_DO_NOT_RETRY)
			{
				m_purchaseUpdatesRetryTimer -= deltaMillis;
				// If the timer expires while SUPPORTED is still false, it stays active and keeps
				// decreasing, so the request goes out on the first tick after support is
				// confirmed.
				if(m_purchaseUpdatesRetryTimer <= 0 && SUPPORTED)
				{
					m_purchaseUpdatesRetryTimer = IAP_CONNECT_DO_NOT_RETRY;
					PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
				}
			}
			
			// onPurchaseResponse reports success itself and never leaves this state set, so
			// nothing is sent here.
			if(m_purchasingState == PURCHASING_STATE_PURCHASE_SUCCEEDED)
			{
				//Nothing to do yet
			}
			else if(m_purchasingState == PURCHASING_STATE_PURCHASE_FAILED)
			{
				//Failed or already entitled
				GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_TRANSACTION_CANCELLED, 0, m_iosProductId);
				// FAILED, which also covers invalid SKU and already-entitled responses, reaches
				// the game as CANCELLED, the same as a user cancel.
				m_purchasingState = PURCHASING_STATE_NONE;
				m_iosProductId = null;
			}
			else if(m_purchasingState == PURCHASING_STATE_PURCHASE_USER_CANCELLED)
			{
				//Cancelled
				GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_TRANSACTION_CANCELLED, 0, m_iosProductId);
				m_purchasingState = PURCHASING_STATE_NONE;
				m_iosProductId = null;
			}
		}
		
		/**
		 * Returns "0" when the inventory is not loaded, when the SKU has no entry (except for the
		 * real product ID request), for the description, and for unknown attributes. For example,
		 * with the inventory loaded but "gem" missing, the real product ID request returns "gem"
		 * and the name request returns "0".
		 */
		public String getAttribute(int attr, String productId)
		{
			String data = "";
			
			//Convert to the store's product ID.
			productId = this.getRealProductId(productId);
			
			if (m_inventory == null)
				return "0";
			
			Inventory inv = m_inventory.get(productId);
			
			//The real product id attribute doesn't need an inventory entry.
			if (inv == null && attr != IAP.IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID)
				return "0";
			
			switch (attr)
			{
				case IAP.IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID:
				{
					data = productId;
					break;
				}
				case IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME:
				{
					// inv is non-null here, because only the real product ID case gets past the
					// null check without an entry.
					data = inv.m_name;
					break;
				}
				case IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION:
				{
					data = "0";
					break;
				}
				case IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE:
				{
					data = inv.m_priceUS;
					break;
				}
				case IAP.IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL:
				{
					// The symbol is always the en-US one, whatever the store's locale.
					data = getCurrencySymbol();
					break;
				}
				default:
				{
					data = "0";
					break;
				}
			}
			
			return data;
		}
		
		public String getCurrencySymbol()
		{
			return IAP.getCurrencySymbol("en", "US");
		}
		
		public int getProductType(String productId)
		{
			productId = this.getRealProductId(productId);
			// Every product is reported as consumable, whatever its ID.
			return IAP.ANDROID_PRODUCT_TYPE_CONSUMABLE;
		}
		
		public boolean isProductValid(String productId)
		{
			productId = this.getRealProductId(productId);
			return true;
		}
		
		public void setButtonCenterXY(int centerXY)
		{
			
		}
		
		public void setButtonVisible(int visible)
		{
		
		}
		
		public boolean isIAPConnected()
		{
			return true;
		}
		
		public void querySingleProduct(String productId)
		{
			// Delegates to buyProduct, so a single-product query starts the purchase flow.
			buyProduct(productId);
		}
		
	/** IAPObject**/
	
	//----------
	//- SPI FUNCTIONS
	//----------
		//------
		//- PUBLIC
		//------
		public final int getIAPId()
		{
			return IAP.IAP_PROVIDER_AMAZON;
		}
		
		public final boolean isGoogleServiceConnected()
		{
			return true;
		}
		
		public final void onInventoryReceived(Hashtable<String, Inventory> inventory)
		{
			log("Amazon inventory set.");
			// Replaces the whole table; entries are not merged.
			m_inventory = inventory;
		}
		
		public void onInventoryFailure()
		{
			// Arms the retry countdown; tick requests the item data again once 10 seconds of
			// deltas have passed.
			m_inventoryRetryTimer = INVENTORY_RETRY_TIMER;
		}
		
		public boolean isItemAvailable(String productId)
		{
			productId = this.getRealProductId(productId);
			if (m_inventory == null)
			{
				
			}
			return true; //Every item is reported as available.
		}
		
		public final boolean hasInventoryLoaded()
		{
			// Reports true even while m_inventory is still null.
			return true;
		}
		
		public boolean isSubscriptionSupported()
		{
			return false;
		}
		
		public boolean isSubscriptionDetermined()
		{
			return true;
		}
		
		public boolean isSubscriptionActive()
		{
			return false;
		}
		
		public void openSubscriptionDialog()
		{
			
		}
		
		public boolean isSubscriptionDialogOpen()
		{
			return false;
		}
		
		public void onIAPDestroy()
		{
			
		}
		
		public void onAppStart()
		{
			
		}
		
		public void onAppStop()
		{
			
		}
		
	//----------
	//- INTERNAL FUNCTIONS
	//----------
		private boolean isItSafeToPollServer(boolean debugOutput)
		{
			// Outside sandbox mode this always returns true; in sandbox mode it requires
			// amazon.testclient.json at the root of external storage.
			if(SANDBOX)
			{
				File sandboxDataFile = new File(GluUtil.filePathNoEnder(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/amazon.testclient.json");
				if(sandboxDataFile.exists() == false)
				{
					if(debugOutput)
						log("InAppSDK-SandboxData.json not found.");
					
					return false;
				}
			}
			
			return true;
		}
		
		/**
		 * Returns false only when the receipt has no subscription period; otherwise it passes the
		 * receipt to GWallet and returns true. A missing start or end date gives "?" for that
		 * date's day, month and year.
		 */
		private boolean processSubscription(Receipt r)
		{
			SubscriptionPeriod sp = r.getSubscriptionPeriod();
			if (sp == null)
			{
				log("ERROR: No subscription period!");
				return false;
			}
            Date startDate = sp.getStartDate();
            
            Calendar startCal = new GregorianCalendar();
            if(startDate != null)
                startCal.setTime(startDate);
            
            Date endDate   = sp.getEndDate();
            
            Calendar endCal = new GregorianCalendar();
            if(endDate != null)
                endCal.setTime(endDate);
            
            String startDay   = (startDate != null)? Integer.toString(startCal.get(Calendar.DAY_OF_MONTH)) : "?";
            String startMonth   = (startDate != null)? Integer.toString(startCal.get(Calendar.MONTH) + 1) : "?"; //Month is 0-indexed. 
            String startYear = (startDate != null)? Integer.toString(startCal.get(Calendar.YEAR)) : "?";
            
            String endDay = (endDate != null)? Integer.toString(endCal.get(Calendar.DAY_OF_MONTH)) : "?";
            String endMonth   = (endDate != null)? Integer.toString(endCal.get(Calendar.MONTH) + 1) : "?"; //Month is 0-indexed.
            String endYear = (endDate != null)? Integer.toString(endCal.get(Calendar.YEAR)) : "?";
           
           // If the user ID response has not arrived yet, the literal text "null" is passed as the
           // user ID.
           GWallet.getInstance().doSubscribe(GUIR_STRING, r);
			
			return true;
		}
		
		/**
		 * Being an inner class, it writes the outer object's fields directly from the SDK
		 * callbacks.
		 */
		public class GluAmazonPO extends BasePurchasingObserver
		{
			//----------
			//- CONSTRUCTOR
			//----------
				public GluAmazonPO()
				{
					// Uses the context stored by GluJNI.initApp, so that should run before
					// GluAmazonIAP is constructed; otherwise null is passed.
					super(GluApplication.instance);
				}
				
			@Override
			public void onSdkAvailable(final boolean isSandboxMode)
			{
				SANDBOX = isSandboxMode;
	     	    // Production mode is always supported, and sandbox mode only in debug builds.
	     	    // Debug builds in sandbox then also need the test file (next check), so a release
	     	    // build in sandbox ends with SUPPORTED false.
	     	    SUPPORTED = (SANDBOX? Debug.DEBUG : true); //Sandbox mode is only supported in debug builds.
			     if (!SUPPORTED)
			     	log("WARNING: AIAP wants to use sandbox.");
			     
	     	     if(SUPPORTED)
	     	     {
	     	    	 SUPPORTED = isItSafeToPollServer(true);
	     	     }
	     	     
		    	 AVAILABILITY_KNOWN = true;
		    	 
		    	 log("SANDBOX: " + SANDBOX);
		    	 log("SUPPORTED: " + SUPPORTED);
		    	 
		    	 if (SUPPORTED)
		    	 {
		    		 // The user ID and inventory requests are sent only once support is confirmed.
		    		 PurchasingManager.initiateGetUserIdRequest();
		    		 getInventoryFromServer();
		    	 }
		     }
			
			@Override
			public void onGetUserIdResponse(final GetUserIdResponse guir)
			{
				// Statuses other than SUCCESSFUL leave GUIR_STRING as it was.
				final GetUserIdRequestStatus guirs = guir.getUserIdRequestStatus();
				if(guirs == GetUserIdRequestStatus.SUCCESSFUL)
				{
					log("Successfully got user ID: " + guir.getUserId() + "      json: " + guir.toString());
					GUIR_STRING = guir.getUserId();
				}
				else if(guirs == GetUserIdRequestStatus.FAILED)
				{
					log("Failed to get user ID: " + guir.toString());
				}
			}
			
			@Override
			public void onPurchaseResponse(final PurchaseResponse pr)
			{
				// Success is reported at once. FAILED, INVALID_SKU and ALREADY_ENTITLED set
				// FAILED, and any other status sets USER_CANCELLED; tick turns both into a
				// CANCELLED callback on its next call.
				final PurchaseRequestStatus prs = pr.getPurchaseRequestStatus();
				if(prs == PurchaseRequestStatus.SUCCESSFUL)
				{
					final Receipt r = pr.getReceipt();
					log("Purchase succeeded (immediate award): " + pr.getRequestId());
					if (r != null)
					{
						if (Debug.DEBUG)
						{
							log("Receipt...");
							log("SKU: " + r.getSku());
							log("Type: " + (r.getItemType() == ItemType.CONSUMABLE? "CONSUMABLE" : (r.getItemType() == ItemType.ENTITLED? "NON-CONSUMABLE" : "SUBSCRIPTION")));
							log("Token: " + r.getPurchaseToken());
						}
						// Subscription receipts go to GWallet; the result of processSubscription
						// is not checked here.
						if (r.getItemType() == ItemType.SUBSCRIPTION)
                            processSubscription(r);
					}
					// COMPLETED is sent even when the receipt is null.
					GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_TRANSACTION_COMPLETED, 0, m_iosProductId);
					m_purchasingState = PURCHASING_STATE_NONE;
					m_iosProductId = null;
				}
				else if(prs == PurchaseRequestStatus.FAILED || prs == PurchaseRequestStatus.INVALID_SKU)
				{
					// The modal dialog appears only in debug builds.
					if (prs == PurchaseRequestStatus.INVALID_SKU && Debug.DEBUG)
						GluUtil.openModalDialog("Fix it!", "Amazon IAP complaining about invalid SKU. Fix it!", "I'll get on it!");
					log("Purchase failed: " + pr.getRequestId());
					m_purchasingState = PURCHASING_STATE_PURCHASE_FAILED;
				}
				else if (prs == PurchaseRequestStatus.ALREADY_ENTITLED)
				{
					log("Already entitled??");
					m_purchasingState = PURCHASING_STATE_PURCHASE_FAILED;
				}
				else
				{
					log("Assuming user cancelled? No reason to make such an assumption, except to prevent the purchase from hanging.");
					m_purchasingState = PURCHASING_STATE_PURCHASE_USER_CANCELLED;
				}
			}

			@Override
			public void onItemDataResponse(final ItemDataResponse idr)
			{
				// SUCCESSFUL_WITH_UNAVAILABLE_SKUS is treated as success and fills the table with
				// whatever items came back. Other statuses apart from FAILED are ignored.
				final ItemDataRequestStatus idrs = idr.getItemDataRequestStatus();
				if(idrs == ItemDataRequestStatus.SUCCESSFUL || idrs == ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS)
				{
					log("Got item data from server.");
					if (idrs == ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS)
						log("Warning: success \"with unavailable skus\" ???");
					final Hashtable<String, Inventory> itemDataHT = new Hashtable<String, Inventory>();
					final Map<String, Item> itemMap = idr.getItemData();
					final Object[] keySet = itemMap.keySet().toArray();
					Inventory invItem;
					String sku;
					Item item;
					
					if(keySet != null)
					{
						log("Found " + keySet.length + " items.");
						for(int i=0; i<keySet.length; i++)
						{
							sku = (String)keySet[i];
							item = itemMap.get(sku);
							if(item != null)
							{
								final ItemType itemType = item.getItemType();
								
								invItem = new Inventory();
								invItem.m_priceUS = item.getPrice();
								invItem.m_name = item.getTitle();
								itemDataHT.put(sku, invItem); 
								log("Added: " + invItem.m_name + " @ " + invItem.m_priceUS);
							}
							else
								log("wtf?");
						}
						if (IS_PG21)
						{
							// In GluJNI this event only logs, so the null product data is not
							// read.
							GluJNI.iapCallbackEvent(IAP.IAP_CALLBACK_PRODUCT_DATA_RECEIVED, 0, null);
						}
					}
					else
					{
						log("WARNING: No items!!");
					}
					
					// The new table is swapped in only after it is fully built, replacing the old
					// one even if it is empty.
					m_inventory = itemDataHT;
				}
				else if(idrs == ItemDataRequestStatus.FAILED)
				{
					log("Failed to get inventory. Will try again.");
					// tick requests the item data again after 10 seconds of deltas.
					m_inventoryRetryTimer = INVENTORY_RETRY_TIMER;
				}
			}

			@Override
			public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse pur)
			{
				// Subscriptions go to processSubscription, and a failure there re-arms the retry
				// timer. ENTITLED receipts are reported as completed under their SKU. Consumables
				// are only logged.
				final PurchaseUpdatesRequestStatus purs = pur.getPurchaseUpdatesRequestStatus();
				if(purs == PurchaseUpdatesRequestStatus.SUCCESSFUL)
				{
					log("Got item receipts...");
					final Set<Receipt> receipts = pur.getReceipts();
					if(receipts == null)
					{
						log("...but the api deftly dodged out of the way...");
					}
					else
					{
						for(final Receipt r : receipts)
						{
							if(r.getItemType() == ItemType.SUBSCRIPTION)
							{
								log("Processing subscription: " + r.getSku());
								if(processSubscription(r) != true)
								{
									//Failed: retry the purchase updates request later.
									log("Will retry in 10 minutes...");
									// Arms the 10-second retry; tick then re-sends the whole
									// request from the beginning.
									m_purchaseUpdatesRetryTimer = PURCHASE_UPDATES_RETRY_TIMER;
								}
							}
							else if(r.getItemType() == ItemType.ENTITLED)
							{
								log("Processing non-consumable.");
								GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_TRANSACTION_COMPLETED, 0, r.getSku());
							}
							else
							{
								log("Item " + r.getSku() + " not a subscription or non-consumable... Is " + (r.getItemType() == ItemType.CONSUMABLE? "CONSUMABLE" : "???????"));
							}
						}
					}
				}
				else if(purs == PurchaseUpdatesRequestStatus.FAILED)
				{
					log("Get updates failed. Will try again in 10 seconds.");
					// Same 10-second retry, driven by tick.
					m_purchaseUpdatesRetryTimer = PURCHASE_UPDATES_RETRY_TIMER;
				}
			}
		}
		
		final public boolean forceAsynchronousPurchaseAward() {
			return false;
		}

	public void printDebugInfoToConsole()
	{
		Debug.CONSOLE.logConsole("Amazon...");
		
		Debug.CONSOLE.logConsole("SUPPORTED=" + SUPPORTED);
		Debug.CONSOLE.logConsole("SANDBOX=" + SANDBOX);
		// Timers are printed in hex, so an inactive DO_NOT_RETRY value shows up as its hex form.
		Debug.CONSOLE.logConsole("m_timeoutTimer=0x" + Integer.toHexString(m_timeoutTimer));
		Debug.CONSOLE.logConsole("m_inventoryRetryTimer=0x" + Integer.toHexString(m_inventoryRetryTimer));
		Debug.CONSOLE.logConsole("GUIR_STRING=" + GUIR_STRING);
	}
}
