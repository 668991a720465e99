package org.zalvario.games.longnards.inapp;

/**
 * Hands the three prices, any of which may be null, to every listener, then clears the list.
 */
class PricesLoadedNotifier implements Runnable {
	final InAppPurchaseManager owner;
	final String priceMonth;
	final String priceHalfYear;
	final String priceYear;

	PricesLoadedNotifier(InAppPurchaseManager owner, String priceMonth, String priceHalfYear, String priceYear) {
		this.owner = owner;
		this.priceMonth = priceMonth;
		this.priceHalfYear = priceHalfYear;
		this.priceYear = priceYear;
	}

	@Override
	public void run() {
		// Prices are passed on as given, so each listener must cope with a null price.
		for (InAppPurchaseManager.PurchaseListener listener : owner.listeners) {
			listener.onPricesLoaded(priceMonth, priceHalfYear, priceYear);
		}
		// Cleared as in BillingUnavailableNotifier: one result for each listener.
		owner.listeners.clear();
	}
}
