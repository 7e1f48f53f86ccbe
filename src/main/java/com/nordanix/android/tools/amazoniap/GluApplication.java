/*
 * Holds the application Context shared by the IAP code, set through GluJNI.initApp.
 */
package com.nordanix.android.tools.amazoniap;

import android.content.Context;

public class GluApplication {
	public static Context instance = null;
}
