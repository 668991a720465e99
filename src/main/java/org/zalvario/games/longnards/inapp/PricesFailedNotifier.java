/*
 * Runnable that passes a price-load error code to every listener in the manager's list, then
 * clears the list.
 */
package org.zalvario.games.longnards.inapp;

class PricesFailedNotifier implements Runnable {
	final InAppPurchaseManager owner;
	final int errorCode;

	PricesFailedNotifier(InAppPurchaseManager owner, int errorCode) {
		this.owner = owner;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		for (InAppPurchaseManager.PurchaseListener listener : owner.listeners) {
			listener.onPriceLoadFailed(errorCode);
		}
		owner.listeners.clear();
	}
}
