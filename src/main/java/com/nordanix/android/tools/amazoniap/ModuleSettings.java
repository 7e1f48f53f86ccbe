/*
 * Shared product-id registry; IAP.initSingleProduct maps each registered id to DUMMY.
 */
package com.nordanix.android.tools.amazoniap;

import java.util.Hashtable;

public class ModuleSettings
{
	public static final String DUMMY = "dummy";
	public static Hashtable<String, String> IAP_PROVIDER_MASKS = new Hashtable<String, String>();
}
