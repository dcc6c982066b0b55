// Stand-in for the Dexati ad client: it starts no ad service, and endAd stays false unless a test sets it.
package com.dexati.adclient;

import android.content.Context;

public class Dexati {

	public static boolean endAd;

	public static void initialize(Context context) {
	}
}
