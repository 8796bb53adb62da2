/*
 * Reports whether an active network exists and is connected. With no active network, the answer is
 * false.
 */
package com.selvomex.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkTools {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMng = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInf = connMng.getActiveNetworkInfo();
		return netInf != null && netInf.isConnected();
	}
}
