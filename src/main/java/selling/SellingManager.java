/*
 * Wraps the Play Billing client in a process-wide singleton that loads product ids from
 * string-array resources, fetches prices and hands them to an ISelling callback as delimited
 * strings, and launches purchase flows for one-time items, subscriptions and premium
 * subscriptions. initSelling must run first: it stores the activity and callback, reads the id
 * arrays and connects, and a successful setup then queries subscription prices, then in-app
 * prices, plus the owned subscriptions. Each buy call records the kind of product in flight in
 * shared flags and index fields, and the purchase listener reads them later to choose consume or
 * acknowledge and which callback and revenue report to fire. Every purchase token is also posted,
 * with advertising and App Set ids and a per-install uid, to a linking endpoint from background
 * threads.
 */
package selling;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.singular.sdk.Singular;
import com.unity3d.player.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SellingManager {

    /**
     * Both linkers post here: DeviceLinker receives it as an argument, while PurchaseLinker reads
     * the constant directly.
     */
    private static final String LINK_ENDPOINT = "https://api.billing.example/link_device.php";

    /**
     * Null until initSelling; it serves as the billing client context, the resource source, the
     * host for billing flows and the thread used for purchase callbacks.
     */
    private Activity mActivity;
    /**
     * In-app ids in resource order; the numeric id passed to buyItem indexes this array, and
     * getItemPosition reports positions in it.
     */
    private  String[] skuList;
    /**
     * Subscription ids; purchases only ever use element 0, while getSubPosition reports positions
     * for the price string.
     */
    private  String[] skuSubsList;
    private  String[] skuPremiumList;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile SellingManager instance = null;
    private ISelling iSelling;

    private BillingClient billingClient;

    /**
     * Filled by the price queries and read only by logSingularRevenue; a missing entry means no
     * revenue is logged for that purchase.
     */
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    private final Map<String, ProductDetails> productDetailsMapSubscribe = new HashMap<>();
    /**
     * Filled only by getPremiumDetails, which setup never calls, so premium purchases log no
     * revenue until a caller has run it.
     */
    private final Map<String, ProductDetails> productDetailsMapPremium = new HashMap<>();

    /**
     * Holds the subscription ids from subsIds, not in-app ids; subscribe launches
     * productIds.get(0).
     */
    private final List<String> productIds = new ArrayList<>();
    private final List<String> premiumIds = new ArrayList<>();



    /**
     * These three flags describe only the most recent buy call; handlePurchase reads them when the
     * purchase result arrives, so a second buy call before then changes how the first result is
     * handled.
     */
    private boolean isConsumable = true;
    private boolean isSubscribe = false;
    private boolean isPremium = false;

    /**
     * currentItem indexes skuList; currentItemSub and currentItemPremium are offer indexes within
     * the first subscription or premium product and are echoed back to ISelling.
     */
    private int currentItem = -1;
    private int currentItemSub = -1;
    private int currentItemPremium = -1;

    /**
     * Product ids of the last launched purchases, used as keys into the detail maps when logging
     * revenue.
     */
    private String productId = "";
    private String productIdSubscribe = "";
    private String productIdPremium = "";

    /**
     * Counts reconnects after a service disconnect; capped at three and never reset, so later
     * disconnects are not retried.
     */
    private int reconnectAttempts = 0;

    private String currentUserId = null;

    String uid;

    private SellingManager() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from both constructing one.
     */
    public static SellingManager getInstance() {
        if (instance == null) {
            synchronized (SellingManager.class) {
                if (instance == null) {
                    instance = new SellingManager();
                }
            }
        }
        return instance;
    }



    /**
     * Fields must be set before setupBillingClient, because its setup callback immediately reads
     * the resource arrays, the callback and uid. Calling this again appends the id lists a second
     * time, which leaves element 0 unchanged.
     */
    public void initSelling(Activity pActivity, ISelling pISeller) {

        // Initialize Variables
        mActivity = pActivity;
        iSelling = pISeller;

        uid = StableUid.get(mActivity);

        skuList = mActivity.getResources().getStringArray(R.array.sellingIds);
        skuSubsList = mActivity.getResources().getStringArray(R.array.subsIds);

        Collections.addAll(productIds, skuSubsList);
        skuPremiumList = mActivity.getResources().getStringArray(R.array.premiumIDs);
        Collections.addAll(premiumIds, skuPremiumList);


        setupBillingClient();

    }


    /**
     * Builds a fresh client on every call and replaces the field; all purchase results, from any
     * buy method, arrive in handlePurchasesUpdated.
     */
    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(this::handlePurchasesUpdated)
                .build();

        billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        Log.w("BillingClient", "Service disconnected. Attempting reconnect...");
                        // Each retry builds a new client and connection; after three retries
                        // further disconnects only log.
                        if (reconnectAttempts < 3) {
                            setupBillingClient();
                            reconnectAttempts++;
                        }
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // getDetails chains into getDetailsForINN, while whatIsPurchased runs
                        // concurrently; neither runs when setup fails.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            getDetails();
                            whatIsPurchased();
                        }
                    }
                }
        );

    }

    /**
     * A user cancel or any other non-OK result, or a null list, only logs. For each purchase the
     * token is queued on DeviceLinker's worker and then handlePurchase runs, which posts the same
     * token again through PurchaseLinker.
     */
    private void handlePurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                DeviceLinker.linkTokenToDeviceIds(
                        mActivity,
                        LINK_ENDPOINT,
                        purchase.getPurchaseToken(),
                        uid
                );

                handlePurchase(purchase);
            }
        } else {
            Log.e("BillingClient", "Purchase failed: " + billingResult.getDebugMessage());
        }
    }


    /**
     * The id is a decimal index into skuList, so "2" buys skuList[2]. This path uses the older
     * SkuDetails API with the INAPP type. A bad number or out-of-range index is caught and logged,
     * but currentItem may already be set: "5" with three items stores 5 and then throws on the
     * array lookup.
     */
    public void buyItem(String id, boolean isConsumable) {
        try {
            currentItem = Integer.parseInt(id);
            productId = skuList[currentItem];
            this.isConsumable = isConsumable;
            this.isSubscribe = false;
            this.isPremium = false;

            // This local list shadows the skuList field for the rest of the method.
            List<String> skuList = Collections.singletonList(productId);
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // One flow is launched per returned detail; with a single requested id, at
                    // most one is expected.
                    for (SkuDetails skuDetails : skuDetailsList) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .setObfuscatedAccountId(uid)
                                .build();
                        billingClient.launchBillingFlow(mActivity, flowParams);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("SellingManager", "Error in buyItem: ", e);
        }
    }



    /**
     * The id selects an offer, not a product: the product is always the first subscription id, so
     * "1" launches the second offer of that product.
     */
    public void subscribe(String id) {
        try {
            currentItemSub = Integer.parseInt(id);
            productIdSubscribe = skuSubsList[0];
            isConsumable = false;
            isSubscribe = true;
            isPremium = false;
            queryAndLaunch(productIds.get(0), currentItemSub, BillingClient.SkuType.SUBS);
        } catch (Exception e) {
            Log.e("SellingManager", "Error in subscribe: ", e);
        }
    }


    /**
     * Mirrors subscribe for the first premium id, with the id again choosing the offer index.
     */
    public void subscribePremium(String id) {
        try {
            currentItemPremium = Integer.parseInt(id);
            productIdPremium = skuPremiumList[0];
            isConsumable = false;
            isPremium = true;
            isSubscribe = false;
            queryAndLaunch(premiumIds.get(0), currentItemPremium, BillingClient.SkuType.SUBS);
        } catch (Exception e) {
            Log.e("SellingManager", "Error in subscribePremium: ", e);
        }
    }

    /**
     * Queries details for one product, then launches a flow with the offer token at offerIndex;
     * the offer token is what picks the base plan or offer.
     */
    private void queryAndLaunch(String productId, int offerIndex, String productType) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build();

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                for (ProductDetails productDetails : productDetailsList) {
                    List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                    // An index beyond the offer count, or a product without subscription offers,
                    // logs and launches nothing.
                    if (offerDetailsList != null && offerDetailsList.size() > offerIndex) {
                        String offerToken = offerDetailsList.get(offerIndex).getOfferToken();
                        BillingFlowParams.ProductDetailsParams productDetailsParams =
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .setOfferToken(offerToken)
                                        .build();

                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                                .build();

                        billingClient.launchBillingFlow(mActivity, flowParams);
                    } else {
                        Log.e("SellingManager", "Offer token not available for index: " + offerIndex);
                    }
                }
            } else {
                Log.e("SellingManager", "Query failed: " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Chooses the path from isConsumable as it stands when the result arrives. The uid is read
     * again from StableUid; because that value is persisted, it equals the field.
     */
    private void handlePurchase(Purchase purchase) {
        if (isConsumable) {
            consumePurchase(purchase);
        } else {
            acknowledgePurchase(purchase);
        }
        String uid = StableUid.get(mActivity);
        PurchaseLinker.linkTokenToDeviceIds(mActivity, purchase.getPurchaseToken(), uid);

    }

    private void consumePurchase(Purchase purchase) {
        // Pending purchases are skipped, so they are neither consumed nor reported here.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // Consuming lets the same item be bought again. Success is reported on the UI thread using
        // currentItem and productId from the last buyItem call.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                mActivity.runOnUiThread(() -> {
                    iSelling.itemBuyed(String.valueOf(currentItem));
                    logSingularRevenue(purchase, productDetailsMap.get(productId), false);
                });
            }
        });
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Only completed, not yet acknowledged purchases are acknowledged; Play refunds purchases
        // left unacknowledged, so this step must run for subscriptions.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mActivity.runOnUiThread(() -> {
                        // A non-consumable buyItem purchase reaches here with both flags false, so
                        // it is acknowledged but triggers no callback or revenue log.
                        if (isSubscribe) {
                            iSelling.subscribeBuyed(String.valueOf(currentItemSub));
                            logSingularRevenue(purchase, productDetailsMapSubscribe.get(productIdSubscribe), true);
                        } else if (isPremium) {
                            iSelling.premiumBuyed(String.valueOf(currentItemPremium));
                            logSingularRevenue(purchase, productDetailsMapPremium.get(productIdPremium), true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Any owned subscription, regular or premium, since both use the SUBS type, reports
     * subscribed("0"). An empty list or an error reports deactivateSub(""). The callback is not
     * moved to the UI thread.
     */
    public void whatIsPurchased() {
        try {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.SkuType.SUBS)
                    .build();

            billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
                    iSelling.subscribed("0");
                } else {
                    iSelling.deactivateSub("");
                }
            });
        } catch (Exception e) {
            Log.e("SellingManager", "Error in whatIsPurchased: ", e);
        }
    }

    /**
     * For each subscription product this appends "firstOfferPrice$secondOfferPrice*position" with
     * no separator between products; a product with offers priced 1.99 and 9.99 at position 0
     * gives "1.99$9.99*0".
     */
    public void getDetails() {
        String[] subsIds = mActivity.getResources().getStringArray(R.array.subsIds);
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String subsId : subsIds) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(subsId)
                            .setProductType(BillingClient.SkuType.SUBS)
                            .build()
            );
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            // An empty or failed result skips setSubPrices, yet getDetailsForINN still runs below,
            // so in-app prices load either way.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && !productDetailsList.isEmpty()) {
                StringBuilder subscribeDetail = new StringBuilder();
                for (ProductDetails productDetails : productDetailsList) {
                    productDetailsMapSubscribe.put(productDetails.getProductId(), productDetails);

                    try {
                        // Get the first pricing phase for the first subscription offer
                        ProductDetails.PricingPhase pricingPhase1 = productDetails.getSubscriptionOfferDetails()
                                .get(0).getPricingPhases().getPricingPhaseList().get(0);
                        // If the first offer is missing, the outer catch drops the whole entry for
                        // this product; a missing second offer only writes "-1" in its place.
                        subscribeDetail.append(pricingPhase1.getFormattedPrice()).append("$");

                        try {
                            // Try to get second offer
                            ProductDetails.PricingPhase pricingPhase2 = productDetails.getSubscriptionOfferDetails()
                                    .get(1).getPricingPhases().getPricingPhaseList().get(0);
                            subscribeDetail.append(pricingPhase2.getFormattedPrice());
                        } catch (Throwable e) {
                            // If second offer is missing, fallback to -1
                            subscribeDetail.append("-1");
                        }

                        // Add subscription position
                        subscribeDetail.append("*").append(getSubPosition(productDetails.getProductId()));
                    } catch (Throwable e) {
                        Log.e("SellingManager", "Error while extracting prices", e);
                    }
                }

                iSelling.setSubPrices(subscribeDetail.toString());
            }

            // Continue with in-app product details fetching
            getDetailsForINN();
        });
    }


    /**
     * Each product appends "price*position_", leaving a trailing underscore; two products at
     * positions 0 and 2 give "0.99*0_4.99*2_". An empty OK result passes an empty string.
     */
    public void getDetailsForINN() {
        String[] productIdsArray = mActivity.getResources().getStringArray(R.array.sellingIds);

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIdsArray) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.SkuType.INAPP)
                            .build()
            );
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                StringBuilder stringBuilder = new StringBuilder();
                for (ProductDetails productDetails : productDetailsList) {
                    productDetailsMap.put(productDetails.getProductId(), productDetails);
                    stringBuilder.append(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice())
                            .append("*")
                            .append(getItemPosition(productDetails.getProductId()))
                            .append("_");
                }
                iSelling.setPrices(stringBuilder.toString());
            }
        });
    }



    // For premiumIDs
    public void getPremiumDetails() {
        // Not called during setup; a caller must run it for premium prices and for the premium
        // detail map used in revenue logging.
        String[] premiumIds = mActivity.getResources().getStringArray(R.array.premiumIDs);

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String premiumId : premiumIds) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(premiumId)
                            .setProductType(BillingClient.SkuType.SUBS)
                            .build()
            );
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                StringBuilder premiumDetail = new StringBuilder();
                for (ProductDetails productDetails : productDetailsList) {
                    productDetailsMapPremium.put(productDetails.getProductId(), productDetails);

                    // Each product always contributes exactly six underscore-terminated fields,
                    // "basePlanId###price_" or "-1_"; two offers give
                    // "monthly###1.99_yearly###9.99_-1_-1_-1_-1_".
                    for (int i = 0; i < 6; i++) {  // Looping through first 6 offers only
                        try {
                            ProductDetails.SubscriptionOfferDetails offerDetails = productDetails.getSubscriptionOfferDetails().get(i);
                            String basePlanId = offerDetails.getBasePlanId();
                            String price = offerDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                            premiumDetail.append(basePlanId).append("###").append(price).append("_");
                        } catch (Exception e) {
                            // If fewer than 6 offers exist, fill with placeholder
                            premiumDetail.append("-1_");
                        }
                    }
                }
                iSelling.setPremiumPrices(premiumDetail.toString());
            }
        });
    }



    // Helper methods for finding positions



    private int getItemPosition(String id) {
        // Returns -1 when the id is not in the resource array.
        return Arrays.asList(skuList).indexOf(id);
    }

    private int getSubPosition(String id) {
        return Arrays.asList(skuSubsList).indexOf(id);
    }


    /**
     * Does nothing when the details were never fetched. A subscription uses the first pricing
     * phase of the offer at the current sub or premium index, chosen by isSubscribe; micros divide
     * into currency units, so 1,990,000 micros logs 1.99.
     */
    private void logSingularRevenue(Purchase purchase, ProductDetails productDetails, boolean isSubscription) {
        if (productDetails == null) return;
        long micros;
        String currency;
        if (isSubscription) {
            ProductDetails.PricingPhase phase = productDetails.getSubscriptionOfferDetails()
                    .get(isSubscribe ? currentItemSub : currentItemPremium).getPricingPhases().getPricingPhaseList().get(0);
            micros = phase.getPriceAmountMicros();
            currency = phase.getPriceCurrencyCode();
        } else {
            ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
            micros = offer.getPriceAmountMicros();
            currency = offer.getPriceCurrencyCode();
        }
        Singular.revenue(currency, micros / 1_000_000.0);
    }

    /**
     * Each call starts a new thread, because reading the advertising id blocks and is not allowed
     * on the main thread.
     */
    public final class PurchaseLinker {

        public static void linkTokenToDeviceIds(Context ctx, String purchaseToken, String uid) {
            new Thread(() -> {
                // 1) AIFA
                String aifa = null;
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                    // The advertising id is sent only when the user has not limited ad tracking;
                    // any failure leaves it null.
                    if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) aifa = adInfo.getId();
                } catch (Throwable ignored) {}

                // 2) ASID (AppSet ID) asynchronously
                final String finalAifa = aifa;
                // Both outcomes post, so the token is always sent; on failure the App Set id key
                // is left out.
                AppSet.getClient(ctx)
                        .getAppSetIdInfo()
                        .addOnSuccessListener(asidInfo -> {
                            String asid = (asidInfo != null) ? asidInfo.getId() : null;

                            Map<String, Object> body = new HashMap<>();
                            body.put("purchaseToken", purchaseToken);
                            body.put("packageName", ctx.getPackageName());
                            if (finalAifa != null) body.put("aifa", finalAifa);
                            if (asid != null)      body.put("asid", asid);
                            if (uid != null)       body.put("uid", uid);

                            postJson(LINK_ENDPOINT, body);
                        })
                        .addOnFailureListener(e -> {
                            // If ASID fails, still send AIFA (+ uid) if available
                            Map<String, Object> body = new HashMap<>();
                            body.put("purchaseToken", purchaseToken);
                            body.put("packageName", ctx.getPackageName());
                            if (finalAifa != null) body.put("aifa", finalAifa);
                            if (uid != null)       body.put("uid", uid);

                            postJson(LINK_ENDPOINT, body);
                        });


            }).start();
        }

        /**
         * Every error is swallowed, so the caller learns nothing about delivery.
         */
        private static void postJson(String endpoint, Map<String, Object> body) {
            try {
                String json = new Gson().toJson(body);
                HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");

                try (OutputStream os = conn.getOutputStream()) {
                    os.write(json.getBytes(StandardCharsets.UTF_8));
                }
                // Reading the response code makes the request complete and waits for the status;
                // the response body is never read.
                conn.getResponseCode();
                conn.disconnect();
            } catch (Throwable ignored) {
                // swallow errors
            }
        }
    }

    /**
     * The single-thread executor runs posts one at a time, in the order they were queued, so the
     * blocking id lookups below are allowed.
     */
    private static final class DeviceLinker {

        private static final Executor EXEC = Executors.newSingleThreadExecutor();

        static void linkTokenToDeviceIds(
                Activity a,
                String endpoint,
                String purchaseToken,
                String uid
        ) {
            EXEC.execute(() -> {
                String aifa = null;
                String asid = null;

                // --- AIFA (blocking call, run on worker thread only) ---
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(a);
                    if (info != null && !info.isLimitAdTrackingEnabled()) {
                        aifa = info.getId();
                    }
                } catch (Throwable t) {
                }

                // --- ASID (AppSet ID) blocking: await the Task on the worker thread ---
                try {
                    AppSetIdClient client =
                            AppSet.getClient(a);
                    // Blocks the worker until the App Set task finishes; a failure leaves the asid
                    // null and the post still goes out.
                    AppSetIdInfo info = Tasks.await(client.getAppSetIdInfo());
                    if (info != null) {
                        asid = info.getId();
                    }
                } catch (Throwable t) {
                }

                // --- Build JSON and POST ---
                try {
                    Map<String, Object> payload = new HashMap<>();
                    payload.put("purchaseToken", purchaseToken);
                    payload.put("packageName", a.getPackageName());
                    if (aifa != null) payload.put("aifa", aifa);
                    if (asid != null) payload.put("asid", asid);
                    if (uid  != null) payload.put("uid",  uid);

                    // Yields a JSON object with purchaseToken and packageName, plus aifa, asid and
                    // uid only when each is non-null.
                    String json = new Gson().toJson(payload);
                    postJson(endpoint, json);
                } catch (Throwable t) {
                    Log.e("DeviceLinker", "Failed to link token to device ids", t);
                }
            });
        }

        // Minimal blocking POST with HttpURLConnection (no extra deps)
        private static void postJson(String urlStr, String json) {
            // Logs the status code and always disconnects in finally, including when the write or
            // connect fails.
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");

                try (OutputStream os = conn.getOutputStream()) {
                    os.write(json.getBytes(StandardCharsets.UTF_8));
                }

                int code = conn.getResponseCode();
                Log.d("DeviceLinker", "POST " + urlStr + " -> " + code);
            } catch (Throwable t) {
                Log.e("DeviceLinker", "POST failed", t);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
    }
}
