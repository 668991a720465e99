// Stand-in for com.android.vending.billing.IInAppBillingService, the Play Store's in-app billing
// AIDL interface (version 3; published as an .aidl file only, in no artifact). The four calls the
// app makes are here. Stub is the service side: a local Binder that answers like the Play Store
// for an account that bought nothing. The app binds the Play Store by intent; where nothing is
// bound (e.g. under Robolectric, unless a test registers a Stub for that intent), the app finds
// no billing at all.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /**
     * Answers unpaid: billing is supported, no product of the app is on sale (an empty
     * DETAILS_LIST, and getBuyIntent answers ITEM_UNAVAILABLE), and the account owns nothing.
     * Only a test changes that, through the static test* methods, which no app code calls.
     */
    class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private static final int RESULT_OK = 0;
        private static final int RESULT_ITEM_UNAVAILABLE = 4;

        private static final ArrayList<String> testPurchaseTypes = new ArrayList<>();
        private static final ArrayList<String> testSkus = new ArrayList<>();
        private static final ArrayList<String> testPurchaseData = new ArrayList<>();
        private static final ArrayList<String> testSignatures = new ArrayList<>();
        private static final ArrayList<String> testSkuDetails = new ArrayList<>();
        private static PendingIntent testBuyIntent;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service that the binder holds in this process; the stand-in makes no calls to other
         * processes, so any other binder gives null, as does a null binder.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return null;
        }

        /** Test hook: the account owns this purchase (purchase JSON and its signature, as the store gives them). */
        public static synchronized void testAddPurchase(String type, String sku, String purchaseData,
                                                        String signature) {
            testPurchaseTypes.add(type);
            testSkus.add(sku);
            testPurchaseData.add(purchaseData);
            testSignatures.add(signature);
        }

        /** Test hook: a product on sale, as the SKU details JSON the store gives. */
        public static synchronized void testAddSkuDetails(String skuDetailsJson) {
            testSkuDetails.add(skuDetailsJson);
        }

        /** Test hook: the intent that getBuyIntent hands out (the store's purchase screen). */
        public static synchronized void testSetBuyIntent(PendingIntent buyIntent) {
            testBuyIntent = buyIntent;
        }

        /** Test hook: back to an account that owns nothing and a store that sells nothing. */
        public static synchronized void testReset() {
            testPurchaseTypes.clear();
            testSkus.clear();
            testPurchaseData.clear();
            testSignatures.clear();
            testSkuDetails.clear();
            testBuyIntent = null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // This returns OK for any version and type; the Play Store may answer
            // BILLING_UNAVAILABLE.
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            synchronized (Stub.class) {
                // Every added product is listed, whatever skusBundle and type ask for; the Play
                // Store lists only the requested SKUs.
                result.putStringArrayList("DETAILS_LIST", new ArrayList<>(testSkuDetails));
            }
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle result = new Bundle();
            synchronized (Stub.class) {
                // One intent serves any sku, owned or not; the Play Store refuses an owned one
                // with ITEM_ALREADY_OWNED.
                if (testBuyIntent == null) {
                    result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                } else {
                    result.putInt("RESPONSE_CODE", RESULT_OK);
                    result.putParcelable("BUY_INTENT", testBuyIntent);
                }
            }
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (Stub.class) {
                for (int i = 0; i < testPurchaseTypes.size(); i++) {
                    if (testPurchaseTypes.get(i).equals(type)) {
                        skus.add(testSkus.get(i));
                        data.add(testPurchaseData.get(i));
                        signatures.add(testSignatures.get(i));
                    }
                }
            }
            // Everything comes in one page: continuationToken is ignored and no
            // INAPP_CONTINUATION_TOKEN is set, though the Play Store may page.
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }
    }
}
