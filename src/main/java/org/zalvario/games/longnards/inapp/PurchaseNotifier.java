/*
 * Runnable that gives the loaded ad-subscription purchase to every listener in the manager's list,
 * then clears it, so each registered listener is told once.
 */
package org.zalvario.games.longnards.inapp;

import org.zalvario.games.longnards.inapp.billing.Purchase;

class PurchaseNotifier implements Runnable {
	final InAppPurchaseManager owner;
	final Purchase purchase;

	PurchaseNotifier(InAppPurchaseManager owner, Purchase purchase) {
		this.owner = owner;
		this.purchase = purchase;
	}

	@Override
	public void run() {
		for (InAppPurchaseManager.PurchaseListener listener : owner.listeners) {
			listener.onAdsSubscriptionLoaded(purchase);
		}
		owner.listeners.clear();
	}
}
