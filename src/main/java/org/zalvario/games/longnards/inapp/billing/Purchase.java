package org.zalvario.games.longnards.inapp.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Play billing (API version 3) reports it: the purchase JSON that the store signed
 * ("productId", "packageName", "purchaseToken", ...), its signature and the item type ("subs" or
 * "inapp"). The JSON is kept as given, since the signature covers exactly that text.
 */
public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String packageName;
	private final String token;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		// Kept verbatim for signature checking; reformatting it would break verification.
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		// optString returns an empty string, never null, for a missing key; only invalid JSON
		// throws.
		sku = json.optString("productId");
		packageName = json.optString("packageName");
		// "token" if present, else "purchaseToken", else an empty string.
		token = json.optString("token", json.optString("purchaseToken"));
	}

	public String getSku() {
		return sku;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase(type:" + itemType + "):" + originalJson;
	}
}
