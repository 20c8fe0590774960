// Stand-in for Google Play Billing's client (com.android.billingclient:billing 8): billing is a service
// that is not rebuilt here, so this lets the store's code run. It holds only what StoreWeb and
// StartBuildStoreWithProductIdAll3 call. It connects at once; product details come from
// stubs/sdk/com/android/billingclient/products.tsv (or -Dstandin.billing), which stands for the Play
// Console's product list; every purchase flow ends unpaid (USER_CANCELED) unless a test's own call,
// markNextPurchasePaid, has marked the next one paid. Answers come on the main thread, as Play's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult billingResult);
    }

    /** The tokens of the purchases Play reported paid; the class path loader's copy holds the one record of the process. */
    public static final Set<String> PAID_TOKENS = Collections.synchronizedSet(new HashSet<>());
    private static final List<Purchase> owned = new ArrayList<>();   // paid and not consumed
    private static boolean nextPurchasePaid;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** A test's own call: the next purchase flow ends paid. */
    public static synchronized void markNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    /** Whether Play reported a purchase with this token paid (the server stand-in checks a receipt so). */
    public static boolean isPaid(String purchaseToken) {
        return paidTokens().contains(purchaseToken);
    }

    /** Robolectric loads the app's classes again in its own loader: the record is the class path loader's copy's. */
    @SuppressWarnings("unchecked")
    private static Set<String> paidTokens() {
        try {
            return (Set<String>) Class.forName(BillingClient.class.getName(), true, ClassLoader.getSystemClassLoader()).getField("PAID_TOKENS").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    /** The details of the asked products that the console lists; an id it lacks is left out. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.billing", "stubs/sdk/com/android/billingclient/products.tsv")), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 4) continue;
                for (QueryProductDetailsParams.Product p : params.productList) {
                    if (p.productId.equals(f[0])) found.add(new ProductDetails(f[0], Long.parseLong(f[1]), f[2], f[3]));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list;
        synchronized (BillingClient.class) {
            list = new ArrayList<>(owned);
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> paid = null;
        synchronized (BillingClient.class) {
            if (nextPurchasePaid) {
                nextPurchasePaid = false;
                Purchase purchase = new Purchase(params.productDetailsParamsList.get(0).productDetails.getProductId(), UUID.randomUUID().toString());
                owned.add(purchase);
                paidTokens().add(purchase.getPurchaseToken());
                paid = Collections.singletonList(purchase);
            }
        }
        List<Purchase> list = paid;
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(list == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK), list));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        synchronized (BillingClient.class) {
            owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (BillingClient.class) {
            for (Purchase p : owned) if (p.getPurchaseToken().equals(params.purchaseToken)) p.acknowledged = true;
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }
}
