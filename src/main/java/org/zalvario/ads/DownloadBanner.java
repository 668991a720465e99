/*
 * Downloads an ad's banner image on its own thread with the shared HTTP client, decodes it to a
 * Bitmap, stores it on the ad and passes the ad to the listener. An IOException is reported as
 * NETWORK_ERROR, and an interrupt noticed after decoding suppresses the callback.
 */
package org.zalvario.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadBanner extends Thread {
	private Ad ad;
	private AdListener adListener;

	public DownloadBanner(Ad ad, AdListener listener) {
		this.ad = ad;
		this.adListener = listener;
	}

	@Override
	public void run() {
		HttpClient client = AdRequest.getHttpClient();
		if (AdRequest.LOG) Log.e("DOWNLOAD ", ad.imageUrl);
		HttpGet bannerUrl = new HttpGet(ad.imageUrl);

		try {
			HttpResponse r = client.execute(bannerUrl);
			HttpEntity entity = r.getEntity();

			InputStream content = entity.getContent();
			// decodeStream returns null when the data cannot be decoded, and that null is still
			// stored on the ad and delivered.
			Bitmap bitmap = BitmapFactory.decodeStream(content);

			if (interrupted()) {
				return;
			}
			onImageDownload(bitmap);

		} catch (IOException e1) {
			onError(AdRequest.ErrorCode.NETWORK_ERROR);
			e1.printStackTrace();
		}
	}

	private void onError(AdRequest.ErrorCode error) {
		if (adListener != null) {
			adListener.onError(error);
		}
	}

	private void onImageDownload(Bitmap bitmap) {
		ad.image = bitmap;
		if (adListener != null) {
			adListener.onDownloadBanner(ad);
		}
	}

}
