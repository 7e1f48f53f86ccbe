/*
 * Stand-in for Amazon's in-app purchasing SDK, which no registry serves and which is a billing
 * service: it answers as a store where nobody is signed in and nothing is paid. registerObserver
 * keeps the observer and tells it the SDK is available in live mode; a user-id request, an item-data
 * request and a purchase answer FAILED; purchase updates answer SUCCESSFUL with no receipts. Answers
 * go straight to the kept observer. Only a test's own call on that observer answers as a paying store.
 */
package com.amazon.inapp.purchasing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PurchasingManager
{
	/** The registered observer, which every answer goes to. */
	public static BasePurchasingObserver observer;

	/** Each request as it was made, such as "purchase sku" or "itemData [a, b]", for tests to read. */
	public static final List<String> requests = new ArrayList<String>();

	private static int requestCount;

	private static String nextRequestId(String request)
	{
		requests.add(request);
		return Integer.toString(++requestCount);
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver)
	{
		observer = purchasingObserver;
		observer.onSdkAvailable(false);
	}

	public static String initiateGetUserIdRequest()
	{
		String id = nextRequestId("userId");
		observer.onGetUserIdResponse(new GetUserIdResponse(id, GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
		return id;
	}

	public static String initiateItemDataRequest(Set<String> skus)
	{
		String id = nextRequestId("itemData " + new TreeSet<String>(skus));
		observer.onItemDataResponse(new ItemDataResponse(id, ItemDataResponse.ItemDataRequestStatus.FAILED, null));
		return id;
	}

	public static String initiatePurchaseRequest(String sku)
	{
		String id = nextRequestId("purchase " + sku);
		observer.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
		return id;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset)
	{
		String id = nextRequestId("purchaseUpdates " + offset);
		observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id,
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, new HashSet<Receipt>()));
		return id;
	}
}
