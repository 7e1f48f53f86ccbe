/*
 * Stand-in for Unity's UnityPlayer. Unity, the host engine that loads this plug-in, can't be had
 * here: this keeps the current activity the game sets, prints each message the plug-in sends to a
 * Unity object on standard output and keeps it, so that a test can read it.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
	public static Activity currentActivity;

	/** Each message as {gameObject, method, message}, in the order sent. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
		messages.add(new String[] { gameObject, method, message });
	}
}
