/*
 * Stand-in for part of Amazon's in-app purchasing SDK, which no registry serves; see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

/** Where purchase updates start from. */
public enum Offset
{
	BEGINNING
}
