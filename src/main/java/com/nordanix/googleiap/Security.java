package com.nordanix.googleiap;

public class Security
{
	/**
	 * The store's public key, as IAPJava's event 19 sends it.
	 */
	public static String BASE64_ENCODED_PUBLIC_KEY = null;
}
