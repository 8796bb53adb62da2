/*
 * Each DowndloadThread call starts its own thread. The thread copies the url's body into
 * update.apk in the external cache dir, then starts an install view of that file.
 */
package com.selvomex.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new apk on its own thread, then opens it for installing.
 */
public class UpdateAPK {
	private static final String TAG = "UpdateAPK";
	private Context mContext;

	public UpdateAPK(Context context) {
		mContext = context;
	}

	public void DowndloadThread(final String url) {
		new Thread(new Runnable() {
			public void run() {
				// The file name never changes, so each download overwrites the last one.
				File apk = new File(mContext.getExternalCacheDir(), "update.apk");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Only the connect step gets a 10-second limit.
					conn.setConnectTimeout(10000);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					Log.e(TAG, "download failed: " + e);
					return;
				}
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				// Needed because mContext may not be an Activity, and starting an activity from a
				// context that isn't one needs a new task.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(install);
			}
		}).start();
	}
}
