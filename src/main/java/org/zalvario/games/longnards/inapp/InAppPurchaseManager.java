/*
 * Binds to the Play in-app billing service and, on pool threads, checks whether subscriptions are
 * supported, which ad-removal subscriptions the app owns and what they cost. The connection
 * callbacks set billingService and isBinding, which subscribeOnBind and every check read to decide
 * whether work can go ahead. Each check adds its listener to listeners, does the remote calls off
 * the main thread and posts results back through handler. init must run before getInstance returns
 * anything, and checks made before the service connects end in the unavailable path.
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

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zalvario.games.longnards.settings.AppSettings;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.inapp.billing.Purchase;
import org.zalvario.games.longnards.inapp.billing.PurchaseVerifier;
import org.zalvario.games.longnards.rest.SessionService;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseManager {

	private static final String TAG = "InAppService";

	/**
	 * The instance keeps only the application context (see the constructor), never the caller's
	 * context.
	 */
	@SuppressLint("StaticFieldLeak")
	private static InAppPurchaseManager instance;

	public static void init(Context context) {
		instance = new InAppPurchaseManager(context);
	}

	private volatile IInAppBillingService billingService;
	private BindListener bindListener;
	private volatile boolean isBinding;

	/**
	 * Copy-on-write so the handler thread can iterate while pool threads add listeners. Entries
	 * are removed only by removeListener or by the clear after a remote error.
	 */
	volatile List<PurchaseListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();
	private Context context;
	private Handler handler;

	private InAppPurchaseManager(Context context) {
		this.context = context.getApplicationContext();
		// A Handler made with no arguments binds to the Looper of the calling thread, so init must
		// be called on a thread with a Looper; every posted notifier runs there.
		handler = new Handler();

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// bindService returns false when nothing can be bound, which leaves isBinding false so
		// later subscribeOnBind calls report unavailable at once.
		isBinding = this.context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		AppLog.Logger.log(TAG, "bind=" + isBinding);
		if (!isBinding && bindListener != null) {
			bindListener.onUnavailable();
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinding = false;
			AppLog.Logger.log(TAG, "Billing Service Disconnected");
			synchronized (this) {
				billingService = null;
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			isBinding = false;
			AppLog.Logger.log(TAG, "Billing Service Connected");
			synchronized (this) {
				billingService = IInAppBillingService.Stub.asInterface(service);
				if (bindListener != null) {
					bindListener.onConnected();
				}
			}
		}

	};

	public static InAppPurchaseManager getInstance() {
		return instance;
	}

	public interface BindListener {
		void onUnavailable();
		void onConnected();
	}

	public interface PurchaseListener {
		void onAdsSubscriptionLoaded(Purchase subscription);
		void onBillingDisabled(int response);
		void onRemoteError();
		void onPricesLoaded(String priceMonth, String priceHalfYear, String priceYear);
		void onPriceLoadFailed(int response);
	}

	/**
	 * Maps billing-disabled and remote-error results to onAdsSubscriptionLoaded(null), so a
	 * subclass only has to handle that one callback; price callbacks do nothing unless overridden.
	 */
	public static abstract class SimplePurchaseListener implements PurchaseListener {
		@Override
		public void onBillingDisabled(int response) {
			onAdsSubscriptionLoaded(null);
		}

		@Override
		public void onRemoteError() {
			onAdsSubscriptionLoaded(null);
		}

		@Override public void onPricesLoaded(String priceMonth, String priceHalfYear, String priceYear) {}

		@Override
		public void onPriceLoadFailed(int response) {}
	}

	public boolean isAdsSku(String sku) {
		return "ad_remove_month".equals(sku) || "ad_remove_6_month".equals(sku) || "ad_remove_year".equals(sku);
	}

	public void removeListener(PurchaseListener listener) {
		listeners.remove(listener);
	}

	/**
	 * There are three outcomes: connected calls onConnected now, binding in progress stores the
	 * listener for the connection callback, and anything else calls onUnavailable now. Only one
	 * stored listener is kept, so a second call while binding replaces the first.
	 */
	public void subscribeOnBind(BindListener bindListener) {
		AppLog.Logger.log(TAG, "subscribeOnBind isInProcess:" + isBinding + " mService:" + billingService + " Listener:" + bindListener);
		if(billingService == null) {
			if(isBinding) {
				this.bindListener = bindListener;
			} else {
				bindListener.onUnavailable();
			}
		} else {
			bindListener.onConnected();
		}
	}

	public void clearBindListener() {
		this.bindListener = null;
	}

	/**
	 * When billing is unavailable the notifiers posted inside isBillingUnavailable report it. When
	 * it is available, the first owned purchase whose package matches this app and whose sku is an
	 * ad sku wins and ends the task. With none, the not-found path reports null.
	 */
	public void checkPurchases(PurchaseListener listener) {
		AppLog.Logger.log(TAG, "checkPurchases");
		listeners.add(listener);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				AppLog.Logger.log("InApp", "Checking billing service..");
				if(isBillingUnavailable(InAppPurchaseManager.this)) {
					AppLog.Logger.log("InApp", "Billing is disabled!");
					return;
				}

				try {
					List<Purchase> subscriptions = queryAdsPurchases();
					if (subscriptions != null) {
						for (Purchase purchase : subscriptions) {
							// The package check drops purchases that belong to other apps even
							// though their signature passed.
							if (purchase.getPackageName().equals(context.getPackageName()) && isAdsSku(purchase.getSku())) {
								notifyAdsSubscriptionLoaded(InAppPurchaseManager.this, purchase);
								AppLog.Logger.log("InApp", "Approved");
                                SessionService.get().logInnApp("APPROVED", purchase.toString());
								return;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AppLog.Logger.log("InApp", "Json exception:" + e.getMessage());
					notifyAdsDisabled(InAppPurchaseManager.this, null);
				}

                // The settings flag still says subscribed while no matching purchase was found, so
                // the loss is logged as CANCELED.
                boolean subscription = AppSettings.getInstance().hasSubscription();
                if(subscription) {
                    SessionService.get().logInnApp("CANCELED", "");
                }

				AppLog.Logger.log("InApp", "Subscriptions not found!");
				notifyAdsSubscriptionLoaded(InAppPurchaseManager.this, null);
			}
		});
	}

	/**
	 * An owned ad subscription is reported through the purchase notifier instead of prices, so
	 * price loading runs only for users who don't subscribe yet.
	 */
	public void checkPrices(PurchaseListener listener) {
		AppLog.Logger.log(TAG, "checkPrices");
		listeners.add(listener);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				if(isBillingUnavailable(InAppPurchaseManager.this)) return;

				Purchase purchaseInfo = findOwnedAdsPurchase(InAppPurchaseManager.this);
				if (purchaseInfo != null) {
					notifyAdsDisabled(InAppPurchaseManager.this, purchaseInfo);
					return;
				}

				loadAdsPrices(InAppPurchaseManager.this);
			}
		});
	}

	/**
	 * Asks for details of the three ad skus with API version 3 and type subs. A nonzero response
	 * code posts nothing. A missing detail list posts the failure notifier. Entries that fail to
	 * parse are skipped, and skus left unanswered stay null in the posted prices.
	 */
	static void loadAdsPrices(InAppPurchaseManager manager) {
		ArrayList<String> skuList = new ArrayList<>();
		skuList.add("ad_remove_month");
		skuList.add("ad_remove_6_month");
		skuList.add("ad_remove_year");
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		Bundle skuDetails;
		try {
			skuDetails = manager.billingService.getSkuDetails(3, manager.context.getPackageName(), "subs", querySkus);
		} catch (RemoteException e) {
			manager.notifyRemoteError();
			e.printStackTrace();
			return;
		}
		
		int response = skuDetails.getInt("RESPONSE_CODE");
		String priceMonth = null;
		String priceHalfYear = null;
		String priceYear = null;
		
		if (response == 0) {
			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

			if(responseList != null) {
				Log.d(TAG, responseList.toString());

				for (String thisResponse : responseList) {
					try {
						JSONObject object = new JSONObject(thisResponse);
						String sku = object.getString("productId");
						String price = object.getString("price");
						if ("ad_remove_month".equals(sku)) {
							priceMonth = price;
						} else if ("ad_remove_6_month".equals(sku)) {
							priceHalfYear = price;
						} else if ("ad_remove_year".equals(sku)) {
							priceYear = price;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				AppLog.Logger.log(TAG, "notifyPrices");
				manager.handler.post(new PricesLoadedNotifier(manager, priceMonth, priceHalfYear, priceYear));
			} else {
				AppLog.Logger.log(TAG, "notifyPriceLoadFail");
				manager.handler.post(new PricesFailedNotifier(manager, response));
			}
		}
	}

	/**
	 * Retries isBillingSupported up to five times on RemoteException. For example, five exceptions
	 * in a row leave retries at 5, so listeners get onRemoteError and the result is true. A
	 * response of 3 posts the unavailable notifier and returns true. Only a zero response returns
	 * false.
	 */
	static boolean isBillingUnavailable(InAppPurchaseManager manager) {
		if(manager.billingService == null) return true;

		int response = 0;
		int retries = 0;
		while(retries < 5) {
			try {
				// The service can disconnect between attempts, so it is checked again on every
				// pass.
				if (manager.billingService == null) {
					return true;
				}
				response = manager.billingService.isBillingSupported(3, manager.context.getPackageName(), "subs");
				break;
			} catch (RemoteException e) {
				e.printStackTrace();
				retries++;
			} catch (IncompatibleClassChangeError error) {
				// Treated as billing being supported
				break;
			}
		}

		if(retries >= 5) {
			manager.notifyRemoteError();
			return true;
		} else if(response != 0) {
			AppLog.Logger.log(TAG, "Billing is not available, error code:" + response);
			AppLog.Logger.log(TAG, "notifyBillingDisable");
			manager.handler.post(new BillingUnavailableNotifier(manager, response));
			return true;
		}

		return false;
	}
	
	/**
	 * Applies the same package and sku filter as checkPurchases, but returns the match instead of
	 * notifying. Parse errors and a null query result both give null.
	 */
	static Purchase findOwnedAdsPurchase(InAppPurchaseManager manager) {
		try {
			List<Purchase> subscriptions = manager.queryAdsPurchases();
			if(subscriptions != null) {
				for(Purchase purchase : subscriptions) {
					if (purchase.getPackageName().equals(manager.context.getPackageName()) && manager.isAdsSku(purchase.getSku())) {
						return purchase;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The three returned lists are read in parallel by index i, so a purchase's data, signature
	 * and sku must sit at the same position. A single entry that fails verification makes the
	 * whole result null, not just that entry.
	 */
	private List<Purchase> queryAdsPurchases() throws JSONException {
		Bundle ownedItems = null;
		int retries = 0;
		synchronized (this) {
			if(billingService == null) return null;
		}
		// A disconnect during the loop leaves ownedItems null; that ends up in the same
		// remote-error path as five failed attempts.
		while(retries < 5) {
			try{
				synchronized (this) {
					if(billingService != null) {
						ownedItems = billingService.getPurchases(3, context.getPackageName(), "subs", null);
					}
				}
				break;
			} catch(RemoteException e) {
				retries++;
				e.printStackTrace();
			}
		}

		// Only these two cases notify listeners. A nonzero response code further down returns null
		// without any notification.
		if(retries >= 5 || ownedItems == null) {
			notifyRemoteError();
			return null;
		}

		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response == 0) {
			ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

			AppLog.Logger.log(TAG, "ownedSkus:" + ownedSkus);
			AppLog.Logger.log(TAG, "purchaseDataList:" + purchaseDataList);

			if (ownedSkus == null || purchaseDataList == null || signatureList == null)  {
				return null;
			}

			List<Purchase> purchases = new ArrayList<>();
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				String purchaseData = purchaseDataList.get(i);
				String signature = signatureList.get(i);
				String sku = ownedSkus.get(i);
				boolean signatureValid = PurchaseVerifier.verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArxw/vuWuRX+S9vkDSsegb/sgp0Y07/5BLaXabt+K5iT+uCfbu/Qw002JOJdlowmTIIwbSet649H2gA02bAnomXGpy6gWFHwM3qviY129A6HAwEdJISj6ttuhebhj6KcPXAqf7lZzU4gmvEgFoQDpehn5z+7upQ0rQq0poBW8l4Ih34lreDAifwDS130+Qti2upktFyXaEIGn1Cik5lcyZcijeFzGQcCLx0jIBvSXL5edR2XxKqPZ+A1Mvs91juHdeN+y0cOojmLStIa2Gd/d9c/aqmTsijTdnpHM9LpY5JhERMgt3nn1WBwnR0y1pPK8f6XiC7qDUeAc/nBn+7pyGQIDAQAB", purchaseData, signature);
				if (!signatureValid) {
					AppLog.Logger.log(TAG, "Purchase signature verification **FAILED**. Not adding item.");
					AppLog.Logger.log(TAG, "   Purchase data: " + purchaseData);
					AppLog.Logger.log(TAG, "   Signature: " + signature);
					return null;
				}

				AppLog.Logger.log(TAG, "Sku is owned: " + sku);
				Purchase purchase = new Purchase("subs", purchaseData, signature);

				// An empty token is only logged; the purchase is still added.
				if (TextUtils.isEmpty(purchase.getToken())) {
					AppLog.Logger.log(TAG, "BUG: empty/null token!");
					AppLog.Logger.log(TAG, "Purchase data: " + purchaseData);
				}

				// Record ownership and token
				purchases.add(purchase);
			}
			return purchases;
		} else {
			AppLog.Logger.log(TAG, "getAdsRemovePurchases error:" + response);
		}
		return null;
	}

	/**
	 * Stores the subscription in AppSettings before posting, so the setting is updated even if no
	 * listener is left. The null used by the not-found path reaches setSubscription as well.
	 */
	static void notifyAdsSubscriptionLoaded(InAppPurchaseManager manager, Purchase subscription) {
		AppLog.Logger.log(TAG, "onAdsSubscriptionLoaded:" + subscription);
		AppSettings.getInstance().setSubscription(subscription);
		AppLog.Logger.log(TAG, "notifyAdsDisable");
		manager.handler.post(new PurchaseNotifier(manager, subscription));
	}

	/**
	 * Unlike notifyAdsSubscriptionLoaded, this posts the result without touching AppSettings.
	 */
	static void notifyAdsDisabled(InAppPurchaseManager manager, Purchase subscription) {
		AppLog.Logger.log(TAG, "notifyAdsDisable");
		manager.handler.post(new PurchaseNotifier(manager, subscription));
	}

	private void notifyRemoteError() {
		AppLog.Logger.log(TAG, "notifyRemoteError");
		handler.post(new Runnable() {
			@Override
			public void run() {
				// After notifying every registered listener, the list is emptied, so a listener
				// has to be added again with the next check call.
				for (PurchaseListener listener : listeners) {
					listener.onRemoteError();
				}
				listeners.clear();
			}
		});
	}

	public IInAppBillingService getBillingService() {
		return billingService;
	}
}
