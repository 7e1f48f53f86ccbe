/*
 * Stand-in for part of Amazon's in-app purchasing SDK, which no registry serves; see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

/** An item as the store describes it. */
public class Item
{
	public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

	private final ItemType itemType;
	private final String price;
	private final String title;

	public Item(ItemType itemType, String price, String title)
	{
		this.itemType = itemType;
		this.price = price;
		this.title = title;
	}

	public ItemType getItemType() { return itemType; }

	public String getPrice() { return price; }

	public String getTitle() { return title; }
}
