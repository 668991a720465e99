/*
 * Posted to the billing handler: tells each waiting listener that billing is disabled, then
 * empties the listener list.
 */
package org.zalvario.games.longnards.inapp;

final class BillingDisabledNotifier implements Runnable
{
	final int error;
	final InAppBilling billing;

	BillingDisabledNotifier(InAppBilling billing, int error)
	{
		this.billing = billing;
		this.error = error;
	}

	public final void run()
	{
		for (InAppBilling.BillingListener listener : billing.mListeners)
		{
			listener.onBillingDisabled();
		}
		billing.mListeners.clear();
	}
}
