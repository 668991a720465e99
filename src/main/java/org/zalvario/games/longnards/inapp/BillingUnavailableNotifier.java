package org.zalvario.games.longnards.inapp;

/**
 * Reports the non-zero isBillingSupported response to every listener, then clears the list.
 */
class BillingUnavailableNotifier implements Runnable {
	final InAppPurchaseManager owner;
	final int response;

	BillingUnavailableNotifier(InAppPurchaseManager owner, int response) {
		this.owner = owner;
		this.response = response;
	}

	@Override
	public void run() {
		for (InAppPurchaseManager.PurchaseListener listener : owner.listeners) {
			listener.onBillingDisabled(response);
		}
		// Cleared after the report; a listener hears one result and has to add itself again to
		// hear another.
		owner.listeners.clear();
	}
}
