/*
 * Handler task that hands the three subscription prices, any of which may be null, to each waiting
 * listener, then empties the list so each registration is answered once.
 */
package org.zalvario.games.longnards.inapp;

final class PricesNotifier implements Runnable
{
	final String monthPrice;
	final String sixMonthPrice;
	final String yearPrice;
	final InAppBilling billing;

	PricesNotifier(InAppBilling billing, String monthPrice, String sixMonthPrice, String yearPrice)
	{
		this.billing = billing;
		this.monthPrice = monthPrice;
		this.sixMonthPrice = sixMonthPrice;
		this.yearPrice = yearPrice;
	}

	public final void run()
	{
		for (InAppBilling.BillingListener listener : billing.mListeners)
		{
			listener.onPricesLoaded(monthPrice, sixMonthPrice, yearPrice);
		}
		billing.mListeners.clear();
	}
}
