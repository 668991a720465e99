package org.zalvario.games.longnards.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.zalvario.games.longnards.InetActivity;
import org.zalvario.games.longnards.rest.ServerConfig;

/**
 * Loads a player's avatar (avas/&lt;nick&gt;.png on the avatar host) on its own thread and hands it
 * to the socket screen in front (onImageDownLoad, on its UI thread). Nothing is handed on failure.
 */
public class DownLoadImage extends Thread {
	private final String name;

	public DownLoadImage(String name) {
		this.name = name;
	}

	@Override
	public void run() {
		try {
			// The whole address is lower-cased, so nicks that differ only in case load the same
			// file.
			URL url = new URL((ServerConfig.resource("http://avatars.example/avas/") + name + ".png").toLowerCase());
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			InputStream in = con.getInputStream();
			final Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			con.disconnect();
			// Read after the download, so the image goes to whichever screen is in front when it
			// arrives, not when it was asked for.
			final InetActivity curr = AANetwork.currentActivity;
			if (bitmap != null && curr != null) {
				curr.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						curr.onImageDownLoad(name, bitmap);
					}
				});
			}
		} catch (Exception e) {
			// Timeouts, HTTP errors and bad addresses all end here; the screen is never told.
			Log.e("DownLoadImage", name + ": " + e);
		}
	}
}
