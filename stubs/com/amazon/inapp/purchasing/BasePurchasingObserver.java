/*
 * Stand-in for part of Amazon's in-app purchasing SDK, which no registry serves; see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver
{
	public BasePurchasingObserver(Context context)
	{
		if (context == null)
			throw new IllegalArgumentException("The store needs the application's context");
	}

	public void onSdkAvailable(boolean isSandboxMode) {}

	public void onGetUserIdResponse(GetUserIdResponse response) {}

	public void onPurchaseResponse(PurchaseResponse response) {}

	public void onItemDataResponse(ItemDataResponse response) {}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {}
}
