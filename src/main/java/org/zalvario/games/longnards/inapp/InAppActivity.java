/*
 * Screen that sells ad-removal subscriptions. On create it wires three buy buttons and subscribes
 * to the shared purchase manager's bind event; once connected it asks for prices through
 * billingListener, which fills the price texts or shows the subscribed status. A buy button runs
 * BuyIntentTask off the UI thread to get a buy intent from the billing service and launch it with
 * request code 1001. The result returns to onActivityResult, which parses and verifies the
 * purchase, checks its sku and package, then hides the prices, stores the subscription and reports
 * it. finish and onDestroy detach this screen's listeners from the manager.
 */
package org.zalvario.games.longnards.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.zalvario.games.longnards.inapp.billing.Purchase;
import org.zalvario.games.longnards.inapp.billing.PurchaseVerifier;
import org.zalvario.games.longnards.settings.FontManager;
import org.zalvario.games.longnards.settings.AppSettings;
import org.zalvario.games.longnards.AppLog.Logger;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.badge.MedalHelper;
import org.zalvario.games.longnards.rest.SessionService;
import org.json.JSONException;

public class InAppActivity extends Activity {
   View pricesPanel;
   TextView statusText;
   TextView monthText, yearText, sixMonthText;
   /**
    * Compared against the RESPONSE_CODE values in both the buy-intent bundle and the purchase
    * result intent.
    */
   public static final int RESPONSE_OK = 0;

   /**
    * BuyIntentTask is a non-static inner class, so it is created through the given activity;
    * AsyncTask.execute queues it on the shared serial executor, so buy requests run one at a time
    * off the UI thread.
    */
   static void startPurchase(InAppActivity activity, String sku) {
      AsyncTask.execute(activity.new BuyIntentTask(sku));
   }

   @Override
   protected void attachBaseContext(Context base) {
      // Wraps the base context before the activity attaches it, so resources resolve in the locale
      // chosen in the app settings.
      base = AppSettings.wrapLocale(base);
      super.attachBaseContext(base);
   }

   @Override
   public void finish() {
      super.finish();
      overridePendingTransition(R.anim.decelerate_show, R.anim.decelerate_hide);
      // Runs after the close animation is set up and drops the bind listener from onCreate, so a
      // late bind callback does not touch this finished screen's views.
      InAppPurchaseManager.getInstance().clearBindListener();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 1001 is the request code passed to startIntentSenderForResult in BuyIntentTask; any other
      // code goes straight to super.
      if (requestCode == 1001) {
         Logger.log("InAppActivity", "onActivityResult:" + (resultCode == RESULT_OK ? "OK" : "CANCEL"));
         if (resultCode == RESULT_OK) {
            if (data == null) {
               Logger.log("InAppActivity", "data == null");
               return;
            }
            // A missing extra gives -1, which is not RESPONSE_OK, so the method returns without
            // granting anything.
            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
            Logger.log("InAppActivity", "RESPONSE_CODE:" + responseCode);

            if (responseCode == RESPONSE_OK) {
               String signatureJSON = data.getStringExtra("INAPP_DATA_SIGNATURE");
               String purchaseJSON = data.getStringExtra("INAPP_PURCHASE_DATA");
               Logger.log("InAppActivity", "INAPP_PURCHASE_DATA:" + purchaseJSON);
               if (purchaseJSON == null || signatureJSON == null) {
                  Logger.log("InAppActivity", "purchaseData == null || dataSignature == null");
                  return;
               }
               Purchase purchaseInfo;
               try {
                  // The "subs" type matches the item type used in getBuyIntent; malformed JSON
                  // ends the handling with nothing stored.
                  purchaseInfo = new Purchase("subs", purchaseJSON, signatureJSON);
               } catch (JSONException e) {
                  e.printStackTrace();
                  return;
               }
               String sku = purchaseInfo.getSku();
               String packageName = purchaseInfo.getPackageName();
               Logger.log("InAppActivity", "roductId:" + sku + " package:" + packageName);

               // Checks the signature of the raw purchase JSON against the embedded constant; only
               // a passing check lets the purchase go on to the sku and package checks.
               boolean verified = PurchaseVerifier.verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArxw/vuWuRX+S9vkDSsegb/sgp0Y07/5BLaXabt+K5iT+uCfbu/Qw002JOJdlowmTIIwbSet649H2gA02bAnomXGpy6gWFHwM3qviY129A6HAwEdJISj6ttuhebhj6KcPXAqf7lZzU4gmvEgFoQDpehn5z+7upQ0rQq0poBW8l4Ih34lreDAifwDS130+Qti2upktFyXaEIGn1Cik5lcyZcijeFzGQcCLx0jIBvSXL5edR2XxKqPZ+A1Mvs91juHdeN+y0cOojmLStIa2Gd/d9c/aqmTsijTdnpHM9LpY5JhERMgt3nn1WBwnR0y1pPK8f6XiC7qDUeAc/nBn+7pyGQIDAQAB",
                       purchaseJSON, signatureJSON);
               if (!verified) {
                  Logger.log("InAppActivity", "Signature verification failed for sku " + sku);
                  return;
               } else {
                  Logger.log("InAppActivity", "Signature verification success!");
               }

               // Only skus the manager reports as ad-removal are granted, so the sku strings bound
               // to the buttons in onCreate must be ones it recognizes.
               if (!InAppPurchaseManager.getInstance().isAdsSku(sku)) {
                  Logger.log("InAppActivity", "sku is not ads remove");
                  return;
               }

               // The purchase must name this app's own package before the subscription is saved.
               if (getPackageName().equals(packageName)) {
                  Logger.log("InAppActivity", "onAdsDisablePurchased");

                  pricesPanel.setVisibility(View.GONE);
                  Toast.makeText(this, R.string.purchase_succesful, Toast.LENGTH_LONG).show();
                  statusText.setVisibility(View.VISIBLE);
                  statusText.setText(R.string.subscription_cancel);
                  // Persists the parsed purchase in the settings, then sends the raw JSON to the
                  // session service; both happen only after every check above passed.
                  AppSettings.getInstance().setSubscription(purchaseInfo);
                  SessionService.get().logInnApp("Puchase", purchaseJSON);
               } else {
                  Logger.log("InAppActivity", "packages is not equals!");
                  return;
               }
            } else {
               // Each early return inside the 1001 branch skips super.onActivityResult.
               return;
            }
         }
      }
      // Reached for other request codes and for a canceled purchase, whose only effect here is the
      // log line.
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.purchase_layout);
      overridePendingTransition(R.anim.accelerate_show, R.anim.decelerate_show);
      pricesPanel = findViewById(R.id.prices_panel);
      // Stays hidden until onPricesLoaded fills the three price texts and shows it.
      pricesPanel.setVisibility(View.GONE);
      Button btnYear = (Button) findViewById(R.id.buy_button_year);
      btnYear.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Each button starts a purchase for its own fixed sku; the result then comes back
            // through onActivityResult.
            InAppActivity.startPurchase(InAppActivity.this, "ad_remove_year");
         }
      });
      Button btnHalfYear = (Button) findViewById(R.id.buy_button_6month);
      btnHalfYear.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            InAppActivity.startPurchase(InAppActivity.this, "ad_remove_6_month");
         }
      });
      Button btnMonth = (Button) findViewById(R.id.buy_button_month);
      btnMonth.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            InAppActivity.startPurchase(InAppActivity.this, "ad_remove_month");
         }
      });

      monthText = (TextView) findViewById(R.id.buy_month_text);
      sixMonthText = (TextView) findViewById(R.id.buy_6month_text);
      yearText = (TextView) findViewById(R.id.buy_year_text);

      TextView adsDesc = (TextView) findViewById(R.id.ads_description);
      adsDesc.setTypeface(FontManager.getInstance().getTypeface("Olympia"));
      statusText = (TextView) findViewById(R.id.purchase_status);
      statusText.setVisibility(View.GONE);
      TextView description = (TextView) findViewById(R.id.ads_topic_desc);
      description.setText(MedalHelper
              .applyMedalMarkers(
                      getResources(),
                      getString(R.string.purchase_desc),
                      R.drawable.black_man));

      View closeButton = findViewById(R.id.close_purchase_buttton);
      closeButton.setOnClickListener(v -> finish());
      // onUnavailable shows the error in red, while onConnected registers billingListener by
      // asking for prices, so no billing callback arrives before the connection exists.
      InAppPurchaseManager.getInstance().subscribeOnBind(new InAppPurchaseManager.BindListener() {
         @Override
         public void onUnavailable() {
            pricesPanel.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.billing_unavailable);
            // Fully opaque ARGB colour for the error text.
            statusText.setTextColor(0xFFFF0C0C);
         }

         @Override
         public void onConnected() {
            Logger.log("InAppActivity", "onBind");
            InAppPurchaseManager.getInstance().checkPrices(billingListener);
         }
      });
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Removes the listener registered in checkPrices so the manager stops calling into this
      // destroyed screen's views.
      InAppPurchaseManager.getInstance().removeListener(billingListener);
   }

   /**
    * Initialized with the instance, before onCreate runs, so it is non-null when onConnected
    * passes it to checkPrices.
    */
   private InAppPurchaseManager.PurchaseListener billingListener = new InAppPurchaseManager.PurchaseListener() {
      @Override
      public void onAdsSubscriptionLoaded(Purchase purchaseInfo) {
         // A null purchase means no active subscription, so the screen keeps whatever it shows.
         if (purchaseInfo != null) {
            pricesPanel.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.subscription_cancel);
         }
      }

      @Override
      public void onPricesLoaded(String month, String sixMonth, String year) {
         Logger.log("InAppActivity", "onPricesLoaded:");
         // Hides any earlier status text and fills each price string into its localized template.
         statusText.setVisibility(View.GONE);
         pricesPanel.setVisibility(View.VISIBLE);
         monthText.setText(getString(R.string.month_price_in, month));
         sixMonthText.setText(getString(R.string.six_month_price_in, sixMonth));
         yearText.setText(getString(R.string.year_price_in, year));
      }

      @Override
      public void onBillingDisabled(int responseCode) {
         Logger.log("InAppActivity", "onBillingDisabled");
         statusText.setText(R.string.billing_unavailable);
         statusText.setVisibility(View.VISIBLE);
         Toast.makeText(InAppActivity.this, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
      }

      @Override
      public void onRemoteError() {
         // Remote errors and price-load failures are only logged; the screen keeps its current
         // panels.
         Logger.log("InAppActivity", "onRemoteException:");
      }

      @Override
      public void onPriceLoadFailed(int responseCode) {
         Logger.log("InAppActivity", "onPricesLoadedFailed:");
      }
   };

   /**
    * Fetches a buy intent for one sku and launches it; run by startPurchase on a background
    * thread, not the UI thread.
    */
   private class BuyIntentTask implements Runnable {

      private String sku;

      BuyIntentTask(String sku) {
         this.sku = sku;
      }

      @Override
      public void run() {
         Bundle bundle;
         try {
            // Asks for a subscription buy intent through billing API version 3 for this package
            // and the chosen sku.
            bundle = InAppPurchaseManager.getInstance().getBillingService()
                    .getBuyIntent(3, getPackageName(), sku, "subs", "");
         } catch (RemoteException e) {
            e.printStackTrace();
            showBillingError();
            return;
         }

         // Bundle.getInt gives 0 when the key is absent, which equals RESPONSE_OK.
         int response = bundle.getInt("RESPONSE_CODE");
         if (response != RESPONSE_OK) {
            Logger.log("InAppActivity", "GET intent error - code =" + response);
            showBillingError();
         }
         PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
         // The purchase flow starts only when the bundle holds a pending intent; its result is
         // delivered with request code 1001.
         if (pendingIntent != null) {
            try {
               startIntentSenderForResult(pendingIntent.getIntentSender(),
                       1001, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
               e.printStackTrace();
               showBillingError();
            }
         }
      }

      // Runs on a background thread, so the toast is posted to the UI thread
      private void showBillingError() {
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
               Toast.makeText(InAppActivity.this, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
            }
         });
      }
   }
}
