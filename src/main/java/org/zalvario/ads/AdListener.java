/*
 * Receives callbacks for a parsed ad, its downloaded banner, or a failure code.
 */
package org.zalvario.ads;

public interface AdListener {
	void onRecieveAd(Ad ad);

	void onDownloadBanner(Ad ad);

	void onError(AdRequest.ErrorCode error);
}
