/*
 * Stand-in for part of Amazon's in-app purchasing SDK, which no registry serves; see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

/** Proof of one purchase. */
public class Receipt
{
	private final String sku;
	private final Item.ItemType itemType;
	private final String purchaseToken;
	private final SubscriptionPeriod subscriptionPeriod;

	public Receipt(String sku, Item.ItemType itemType, String purchaseToken, SubscriptionPeriod subscriptionPeriod)
	{
		this.sku = sku;
		this.itemType = itemType;
		this.purchaseToken = purchaseToken;
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public String getSku() { return sku; }

	public Item.ItemType getItemType() { return itemType; }

	public String getPurchaseToken() { return purchaseToken; }

	public SubscriptionPeriod getSubscriptionPeriod() { return subscriptionPeriod; }
}
