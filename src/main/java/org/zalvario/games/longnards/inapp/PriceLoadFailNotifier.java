/*
 * Handler task that tells each waiting listener the prices could not be loaded, then empties the
 * listener list.
 */
package org.zalvario.games.longnards.inapp;

final class PriceLoadFailNotifier implements Runnable
{
	final int error;
	final InAppBilling billing;

	PriceLoadFailNotifier(InAppBilling billing, int error)
	{
		this.billing = billing;
		this.error = error;
	}

	public final void run()
	{
		for (InAppBilling.BillingListener listener : billing.mListeners)
		{
			listener.onPriceLoadFailed();
		}
		billing.mListeners.clear();
	}
}
