package org.zalvario.games.longnards.inapp.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store: the signature (base64) must be a SHA1withRSA
 * signature of the purchase JSON under the app's public key (base64 of the X.509 encoded RSA key,
 * as the Play console gives it). Anything that does not check out, including a key that cannot be
 * read, is refused.
 */
public final class PurchaseVerifier {
	private static final String TAG = "PurchaseVerifier";

	private PurchaseVerifier() {
	}

	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Null or empty input is refused before any decoding.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			// Base64.decode throws IllegalArgumentException on bad input; the catch below turns it
			// into a refusal.
			byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signature covers the UTF-8 bytes of the JSON text, so the text must be exactly
			// the one the store sent.
			verifier.update(signedData.getBytes("UTF-8"));
			if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return true;
			}
			Log.e(TAG, "Signature verification failed.");
		} catch (Exception e) {
			// A key or signature that cannot be decoded refuses the purchase like a wrong signature.
			Log.e(TAG, "Signature verification failed: " + e);
		}
		// Reached both on a wrong signature and on any exception.
		return false;
	}
}
