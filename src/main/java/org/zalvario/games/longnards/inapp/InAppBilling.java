/*
 * Binds once to the Play Store in-app billing service and answers asynchronous questions about
 * ad-removal subscriptions: whether one is owned, and what the three plans cost. checkPrices and
 * checkPurchases add the caller to the shared mListeners list, then run the blocking service calls
 * on the AsyncTask thread pool. They post their result to the handler created in the constructor.
 * Every posted notifier calls all registered listeners and then clears the list, so each
 * registration gets one answer. subscribeOnBind lets callers wait for the connection, and
 * getInstance returns null until init has run.
 */
package org.zalvario.games.longnards.inapp;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.android.vending.billing.IInAppBillingService;
import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.inapp.billing.Purchase;
import org.zalvario.games.longnards.inapp.billing.PurchaseVerifier;
import org.zalvario.games.longnards.settings.AppSettings;
import org.json.JSONException;
import org.json.JSONObject;

public final class InAppBilling
{
	/**
	 * Set only by init; it keeps the application context taken in the constructor, not the
	 * caller's context.
	 */
	@SuppressLint("StaticFieldLeak")
	private static InAppBilling instance;
	private IInAppBillingService billingService;
	private Handler          mHandler;
	private Context          mContext;
	volatile List<BillingListener> mListeners = new ArrayList<>();
	/**
	 * True from a successful bindService call until either connection callback runs;
	 * subscribeOnBind reads it to decide whether to keep its listener for later.
	 */
	private volatile boolean isBinding;
	/**
	 * Holds one pending bind listener; a second subscribeOnBind call made while binding replaces
	 * the first.
	 */
	private BindListener     bindListener;

	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			isBinding = false;
			AppLog.e("InAppService", "Billing Service Connected");
			// Turns the raw binder into the AIDL proxy that every query uses; until this runs, the
			// queries treat billing as unavailable.
			billingService = IInAppBillingService.Stub.asInterface(service);
			if (bindListener != null)
				bindListener.onBillingConnected();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			isBinding = false;
			AppLog.e("InAppService", "Billing Service Disconnected");
			// With the proxy cleared, later queries report billing as unavailable until the
			// service connects again.
			billingService = null;
		}
	};

	private InAppBilling(Context context)
	{
		mContext = context.getApplicationContext();
		// A Handler made this way uses the calling thread's looper, so init must run on a looper
		// thread such as the main thread; all listener callbacks are posted here.
		mHandler = new Handler();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limiting the intent to the Play Store package makes the bind explicit.
		bind.setPackage("com.android.vending");
		// bindService returns false when nothing can be bound; isBinding then stays false, and
		// subscribeOnBind reports unavailable at once.
		isBinding = mContext.bindService(bind, serviceConnection, Context.BIND_AUTO_CREATE);
		AppLog.e("InAppService", "bind=" + isBinding);
		if (!isBinding && bindListener != null)
			bindListener.onBillingUnavailable();
	}

	/**
	 * Returns true in three cases: there is no connection, the remote call fails (after posting
	 * onRemoteError), or subscriptions are unsupported (after posting onBillingDisabled). It
	 * returns false only for response 0 to an API version 3 query.
	 */
	private boolean isBillingUnavailable()
	{
		if (billingService == null) return true;
		int response = 0;
		try
		{
			response = billingService
					.isBillingSupported(3, mContext.getPackageName(), "subs");
			if (response == 0)
			{
				return false;
			}
		} catch (RemoteException e)
		{
			e.printStackTrace();
			notifyRemoteError();
			return true;
		}
		AppLog.e("InAppService", "Billing is not available, error code:" + response);
		AppLog.d("InAppService", "notifyBillingDisable");
		mHandler.post(new BillingDisabledNotifier(this, response));
		return true;
	}

	private void notifyAdsDisabled(Purchase purchase)
	{
		AppLog.d("InAppService", "notifyAdsDisable");
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				for (BillingListener listener : mListeners)
					listener.onAdsSubscriptionLoaded(purchase);
				mListeners.clear();
			}
		});
	}

	private void notifyRemoteError()
	{
		AppLog.d("InAppService", "notifyRemoteError");
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				for (BillingListener listener : mListeners)
					listener.onRemoteError();

				mListeners.clear();
			}
		});
	}

	/**
	 * Matches exactly the three product ids that checkPrices queries; any other id, or null, gives
	 * false.
	 */
	public static boolean isAdRemoveSku(String sku)
	{
		return "ad_remove_month".equals(sku) ||
				"ad_remove_6_month".equals(sku) ||
				"ad_remove_year".equals(sku);
	}

	/**
	 * Returns null when there is no connection, a remote failure, a nonzero response or a missing
	 * list. It also returns null if any item fails signature verification, dropping items already
	 * accepted. Otherwise it returns the verified purchases in the service's order.
	 */
	private List<Purchase> getOwnedAdPurchases() throws JSONException
	{
		if (billingService == null) return null;

		Bundle ownedItems;
		try
		{
			ownedItems = billingService
					.getPurchases(3, mContext.getPackageName(), "subs", null);
		} catch (RemoteException e)
		{
			notifyRemoteError();
			e.printStackTrace();
			return null;
		}

		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response != 0)
		{
			AppLog.e("InAppService", "getAdsRemovePurchases error:" + response);
			return null;
		}

		ArrayList<String> ownedSkus = ownedItems
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		ArrayList<String> purchaseDataList = ownedItems
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatureList = ownedItems
				.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

		AppLog.d("InAppService", "ownedSkus:" + ownedSkus);
		AppLog.d("InAppService", "purchaseDataList:" + purchaseDataList);

		if (ownedSkus == null || purchaseDataList == null || signatureList == null)
		{
			return null;
		}

		List<Purchase> purchases = new ArrayList<>();
		// The three lists are parallel: index i in each one describes the same purchase.
		for (int i = 0; i < purchaseDataList.size(); ++i)
		{
			String purchaseData = purchaseDataList.get(i);
			String signature = signatureList.get(i);
			String sku = ownedSkus.get(i);

			if (PurchaseVerifier.verifyPurchase("YOUR_BASE64_PUBLIC_KEY", purchaseData, signature))
			{
				AppLog.d("InAppService", "Sku is owned: " + sku);
				Purchase purchase = new Purchase("subs", purchaseData, signature);

				// A purchase with an empty token is only logged; it is still kept.
				if (TextUtils.isEmpty(purchase.getToken()))
				{
					AppLog.e("InAppService", "BUG: empty/null token!");
					AppLog.d("InAppService", "Purchase data: " + purchaseData);
				}

				purchases.add(purchase);
			}
			else
			{
				AppLog.e("InAppService", "Purchase signature verification **FAILED**. Not adding item.");
				AppLog.d("InAppService", "   Purchase data: " + purchaseData);
				AppLog.d("InAppService", "   Signature: " + signature);
				return null;
			}
		}

		return purchases;
	}

	public static void init(Context context)
	{
		// Each call replaces the instance and binds again.
		instance = new InAppBilling(context);
	}

	public static InAppBilling getInstance()
	{
		return instance;
	}

	public final void removeListener(BillingListener listener)
	{
		mListeners.remove(listener);
	}

	public final void clearBindListener()
	{
		this.bindListener = null;
	}

	public final IInAppBillingService getBillingService()
	{
		return this.billingService;
	}

	/**
	 * Registers the listener, then works on a pool thread. It stops if billing is unavailable, and
	 * it reports an owned ad-removal purchase through onAdsSubscriptionLoaded instead of prices.
	 * Otherwise it queries the prices of the three subscriptions.
	 */
	public final void checkPrices(final BillingListener billingListener)
	{
		AppLog.d("InAppService", "checkPrices");
		mListeners.add(billingListener);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			if (isBillingUnavailable()) return;

			Purchase adsPurchase = findAdRemovePurchase();
			if (adsPurchase != null)
			{
				this.notifyAdsDisabled(adsPurchase);
				return;
			}

			ArrayList<String> skuList = new ArrayList<>();
			skuList.add("ad_remove_month");
			skuList.add("ad_remove_6_month");
			skuList.add("ad_remove_year");
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			Bundle skuDetails;
			try
			{
				skuDetails = billingService
						.getSkuDetails(3,
								mContext.getPackageName(), "subs", querySkus);
			} catch (RemoteException e)
			{
				notifyRemoteError();

				e.printStackTrace();
				return;
			}

			int response = skuDetails.getInt("RESPONSE_CODE");
			// A nonzero response returns without posting anything, so this call gives the
			// registered listeners no callback.
			if (response != 0)
				return;

			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

			if (responseList != null)
			{
				Log.d("InAppService", responseList.toString());
				// A price stays null if its product is missing from the reply or its JSON entry
				// fails to parse; the other entries still count.
				String monthPrice = null, sixMonthPrice = null, yearPrice = null;
				for (String thisResponse : responseList)
				{
					try
					{
						JSONObject object = new JSONObject(thisResponse);
						String sku = object.getString("productId");
						String price = object.getString("price");
						if ("ad_remove_month".equals(sku))
							monthPrice = price;
						else if ("ad_remove_6_month".equals(sku))
							sixMonthPrice = price;
						else if ("ad_remove_year".equals(sku))
							yearPrice = price;
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				AppLog.d("InAppService", "notifyPrices");
				mHandler.post(new PricesNotifier(this, monthPrice, sixMonthPrice, yearPrice));
			} else
			{
				AppLog.d("InAppService", "notifyPriceLoadFail");
				mHandler.post(new PriceLoadFailNotifier(this, response));
			}
		});
	}

	/**
	 * Calls back at once when already connected or when no bind is in progress; otherwise it
	 * stores the listener for onServiceConnected to call.
	 */
	public final void subscribeOnBind(BindListener listener)
	{
		AppLog.d("InAppService", "subscribeOnBind isInProcess:" + isBinding + " mService:" + billingService + " Listener:" + listener);
		if (billingService == null)
		{
			if (isBinding)
				this.bindListener = listener;
			else
				listener.onBillingUnavailable();
		} else
		{
			listener.onBillingConnected();
		}
	}

	/**
	 * Returns the first verified purchase that belongs to this app and has an ad-removal id, or
	 * null when there is none or the lookup fails.
	 */
	private Purchase findAdRemovePurchase()
	{
		try
		{
			List<Purchase> purchases = getOwnedAdPurchases();
			if (purchases == null)
				return null;
			for (Purchase purchase : purchases)
			{
				if (purchase.getPackageName().equals(mContext.getPackageName()) &&
						isAdRemoveSku(purchase.getSku()))
				{
					return purchase;
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs the same matching as findAdRemovePurchase, but the result, including null, is saved to
	 * AppSettings and then delivered through onAdsSubscriptionLoaded. If billing is unavailable,
	 * it stops before any of this.
	 */
	public final void checkPurchases(final BillingListener listener)
	{
		AppLog.d("InAppService", "checkPurchases");
		mListeners.add(listener);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			if (isBillingUnavailable()) return;
			Purchase purchase = null;
			try
			{
				List<Purchase> purchases = getOwnedAdPurchases();
				if (purchases == null)
				{
					purchase = null;
				}
				else
				{
					for (Purchase subs : purchases)
					{
						if (subs.getPackageName().equals(
								mContext.getPackageName()) && isAdRemoveSku(subs.getSku()))
						{
							purchase = subs;
							break;
						}
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				notifyAdsDisabled(null);
			}

			AppLog.d("InAppService", "onAdsSubscriptionLoaded:" + purchase);
			// The lookup result is saved before listeners hear of it; it is null when nothing
			// matched.
			AppSettings.getInstance().setSubscription(purchase);
			notifyAdsDisabled(purchase);

		});
	}

	public interface BindListener
	{
		void onBillingConnected();

		void onBillingUnavailable();
	}

	public interface BillingListener
	{
		void onBillingDisabled();

		void onPriceLoadFailed();

		void onRemoteError();

		void onAdsSubscriptionLoaded(Purchase adsSubscription);

		void onPricesLoaded(String month, String halfYear, String year);
	}

	/**
	 * Suits listeners that care only about the subscription. Disabled billing and remote errors
	 * become onAdsSubscriptionLoaded(null), and the price callbacks do nothing. Because these
	 * methods are final, subclasses implement only onAdsSubscriptionLoaded.
	 */
	public abstract static class BillingListenerAdapter implements BillingListener
	{
		@Override
		public final void onBillingDisabled()
		{
			onAdsSubscriptionLoaded(null);
		}

		@Override
		public final void onPriceLoadFailed()
		{

		}

		@Override
		public final void onPricesLoaded(String month, String halfYear, String year)
		{

		}

		@Override
		public final void onRemoteError()
		{
			onAdsSubscriptionLoaded(null);
		}
	}
}
