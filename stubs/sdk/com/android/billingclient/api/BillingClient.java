package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Play Billing 3.x's BillingClient. There is no Play Store here: the connection is
 * set up with OK, the user owns nothing, product details come from the data file
 * sku_details.json beside this class (only the products asked for), and a purchase flow ends as
 * if the user cancelled it (for a product the user owns: ITEM_ALREADY_OWNED, as Play answers).
 * Callbacks arrive on the main thread. A purchase appears only through a test's own call to
 * {@link #addPurchase}; it can then be acknowledged and consumed.
 */
public class BillingClient {

    /** What each application owns, by SKU type: filled only by {@link #addPurchase}. */
    private static final Map<Context, Map<String, List<Purchase>>> OWNED = new WeakHashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** For tests only: the application's user now owns this purchase. */
    public static void addPurchase(Context context, String skuType, Purchase purchase) {
        owned(context.getApplicationContext(), skuType).add(purchase);
    }

    private static synchronized List<Purchase> owned(Context application, String skuType) {
        Map<String, List<Purchase>> byType = OWNED.get(application);
        if (byType == null) {
            byType = new HashMap<>();
            OWNED.put(application, byType);
        }
        List<Purchase> purchases = byType.get(skuType);
        if (purchases == null) {
            purchases = new ArrayList<>();
            byType.put(skuType, purchases);
        }
        return purchases;
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    /**
     * Always reports OK on the main thread without reaching a Play service, and
     * onBillingServiceDisconnected is never called.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK),
                new ArrayList<>(owned(context, skuType)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // As Play answers, a product the user already owns can't be bought again.
        SkuDetails details = params.getSkuDetails();
        boolean owned = owned(context, details.getType()).stream().anyMatch(p -> p.getSku().equals(details.getSku()));
        int code = owned ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED;
        // The listener gets a null purchase list in both cases, since no purchase is ever made
        // here.
        mainHandler.post(() -> listener.onPurchasesUpdated(result(code), null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (String skuType : new String[]{SkuType.INAPP, SkuType.SUBS}) {
            List<Purchase> purchases = owned(context, skuType);
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    try {
                        // Swaps in a copy flagged as acknowledged so later queryPurchases calls
                        // see the change, whereas the library learns of acknowledgement from Play.
                        purchases.set(i, new Purchase(purchase.getOriginalJson(), purchase.getSignature(), true));
                        code = BillingResponseCode.OK;
                    } catch (JSONException e) {
                        code = BillingResponseCode.ERROR;
                    }
                }
            }
        }
        int responseCode = code;
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(responseCode)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed = false;
        for (String skuType : new String[]{SkuType.INAPP, SkuType.SUBS}) {
            removed |= owned(context, skuType)
                    .removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        BillingResult billingResult = result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(() -> responseListener.onConsumeResponse(billingResult, params.getPurchaseToken()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        BillingResult billingResult = result(BillingResponseCode.OK);
        try (InputStream in = BillingClient.class.getResourceAsStream("sku_details.json")) {
            JSONArray all = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < all.length(); i++) {
                SkuDetails details = new SkuDetails(all.getJSONObject(i).toString());
                if (details.getType().equals(params.getSkuType())
                        && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
        } catch (IOException | JSONException | NullPointerException e) {
            // A missing sku_details.json fails at readAllBytes with NullPointerException and is
            // reported as ERROR, with the exception text as debug message.
            billingResult = new BillingResult(BillingResponseCode.ERROR, String.valueOf(e));
        }
        BillingResult answer = billingResult;
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(answer, found));
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without any checks, whereas the library's build() throws IllegalArgumentException
         * when no listener is set or enablePendingPurchases() was not called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class SkuType {

        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {

        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}
