/*
 * Drives purchases through SellingManager and checks what reaches the game, what the store keeps
 * and what is posted elsewhere. Each test starts the activity, idles so the startup queries
 * finish, arms one paid purchase with StandInStore.payNextPurchase, starts a flow and idles again.
 * Store purchases outlive TestHost.start within a test, so a second start shows how already-owned
 * purchases are reported.
 */
package selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.StandInStore;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.gson.Gson;
import com.unity3d.player.Loopback;
import com.unity3d.player.MainActivity;
import com.unity3d.player.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SellingManagerTest {

    /**
     * Host that purchase links are posted to. Loopback records these posts and, with no answer
     * set, replies 404.
     */
    private static final String LINK_HOST = "api.billing.example";

    @Test
    public void initSendsPricesAndSubscriptionState() throws Exception {
        TestHost.start();
        TestHost.idle(1000);
        List<String> calls = TestHost.hostCalls();
        // Price strings are compared whole, and the call list is shown on failure.
        assertTrue(calls.toString(), calls.contains("setSubPrices(USD 1.99$USD 0.99*0USD 5.99$-1*1)"));
        assertTrue(calls.contains("setPrices(USD 0.99*0_USD 4.99*1_USD 2.99*2_)"));
        assertTrue(calls.contains("deactivateSub()"));

        StandInStore.payNextPurchase();
        SellingManager.getInstance().subscribe("0");
        TestHost.idle(1000);
        // A second start resets the statics but keeps the store's purchases, so the subscription
        // is found again at startup.
        TestHost.start();
        TestHost.idle(1000);

        calls = TestHost.hostCalls();
        assertTrue(calls.toString(), calls.contains("subscribed(0)"));
        // The log spans both starts, so a single deactivateSub means only the first start, before
        // the purchase, sent it.
        assertEquals(1, TestHost.countCalls("deactivateSub()"));
    }

    @Test
    public void buyingConsumableItemConsumesItAndTellsGame() throws Exception {
        MainActivity activity = TestHost.start();
        TestHost.idle(1000);

        StandInStore.payNextPurchase();
        // With true the item is consumed after purchase, so the account owns nothing afterwards.
        SellingManager.getInstance().buyItem("1", true);
        TestHost.idle(1000);

        assertTrue(TestHost.hostCalls().contains("itemBuyed(1)"));
        assertTrue(owned(activity, BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void subscribeAndPremiumAreBoughtAndPremiumPricesSent() throws Exception {
        TestHost.start();
        TestHost.idle(1000);
        SellingManager selling = SellingManager.getInstance();

        // Requested before buying, so the premium prices reach the game.
        selling.getPremiumDetails();
        TestHost.idle(1000);
        StandInStore.payNextPurchase();
        selling.subscribe("0");
        TestHost.idle(1000);
        StandInStore.payNextPurchase();
        selling.subscribePremium("1");
        TestHost.idle(1000);

        List<String> calls = TestHost.hostCalls();
        assertTrue(calls.toString(), calls.contains("setPremiumPrices(premium-month###USD 9.99_premium-year###USD 59.99_-1_-1_-1_-1_)"));
        assertTrue(calls.contains("subscribeBuyed(0)"));
        assertTrue(calls.contains("premiumBuyed(1)"));
    }

    @Test
    public void purchaseTokenIsLinkedToDeviceIds() throws Exception {
        MainActivity activity = TestHost.start();
        TestHost.idle(1000);

        StandInStore.payNextPurchase();
        SellingManager.getInstance().subscribe("0");
        TestHost.idle(1000);

        // One subscription is expected to produce two posts. Loopback answers this host with 404,
        // so only the request bodies are checked.
        List<Loopback.Request> posts = awaitLinkPosts(2);
        assertEquals(2, posts.size());
        Map<String, String> ids = Map.of(
                "purchaseToken", owned(activity, BillingClient.SkuType.SUBS).get(0).getPurchaseToken(),
                "packageName", activity.getPackageName(),
                "aifa", AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(),
                "asid", AppSet.getClient(activity).getAppSetIdInfo().getResult().getId(),
                "uid", StableUid.get(activity));
        for (Loopback.Request post : posts) {
            assertEquals("POST", post.method);
            // Every value is a string, so Gson's map can equal the Map.of above; key order does
            // not matter for map equality.
            assertEquals(ids, new Gson().fromJson(post.body, Map.class));
        }
    }

    @Test
    public void stableUidIsOneIdPerInstallKeptInPreferences() throws Exception {
        MainActivity activity = TestHost.start();
        String uid = StableUid.get(activity);
        // The manager holds the same id that StableUid.get returns.
        assertEquals(uid, SellingManager.getInstance().uid);

        TestHost.start();
        assertEquals(uid, SellingManager.getInstance().uid);
        // The id survives a new start because it is stored in these preferences.
        assertTrue(activity.getSharedPreferences("singular_prefs", Context.MODE_PRIVATE).getAll().containsValue(uid));

        activity.getSharedPreferences("singular_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing the file makes the next call create a different id.
        assertNotEquals(uid, StableUid.get(activity));
    }

    @Test
    public void purchaseRevenueGoesToSingular() throws Exception {
        TestHost.start();
        TestHost.idle(1000);

        StandInStore.payNextPurchase();
        SellingManager.getInstance().buyItem("1", true);
        TestHost.idle(1000);
        StandInStore.payNextPurchase();
        SellingManager.getInstance().subscribe("1");
        TestHost.idle(1000);

        List<String> singular = TestHost.logs("Singular");
        // Both the one-off item and the subscription log a revenue line with amount and currency.
        assertTrue(singular.toString(), singular.contains("revenue 4.99 USD"));
        assertTrue(singular.toString(), singular.contains("revenue 0.99 USD"));
    }

    @Test
    public void nonConsumableIsAcknowledgedNotConsumedAndTellsGameNothing() throws Exception {
        MainActivity activity = TestHost.start();
        TestHost.idle(1000);

        StandInStore.payNextPurchase();
        SellingManager.getInstance().buyItem("2", false);
        TestHost.idle(1000);

        List<Purchase> items = owned(activity, BillingClient.SkuType.INAPP);
        assertEquals(1, items.size());
        // A non-consumable item is acknowledged and kept, and no call containing Buyed reaches the
        // game.
        assertTrue(items.get(0).isAcknowledged());
        assertFalse(TestHost.hostCalls().stream().anyMatch(call -> call.contains("Buyed(")));

        TestHost.start();
        TestHost.idle(1000);
        // Both starts sent deactivateSub, so an owned in-app item does not count as a
        // subscription.
        assertEquals(2, TestHost.countCalls("deactivateSub()"));
    }

    @Test
    public void unpaidFlowTellsGameNothing() throws Exception {
        MainActivity activity = TestHost.start();
        TestHost.idle(1000);

        // No payNextPurchase here, so the flow ends unpaid.
        SellingManager.getInstance().buyItem("0", true);
        TestHost.idle(1000);

        assertFalse(TestHost.hostCalls().stream().anyMatch(call -> call.startsWith("itemBuyed(")));
        assertTrue(owned(activity, BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void offerIndexPastTheEndLaunchesNoFlow() throws Exception {
        TestHost.start();
        TestHost.idle(1000);

        StandInStore.payNextPurchase();
        // Only one payment is armed. Index 2 starts no flow, so the payment is still unused when
        // index 1 is bought.
        SellingManager.getInstance().subscribe("2");
        TestHost.idle(1000);
        SellingManager.getInstance().subscribe("1");
        TestHost.idle(1000);

        List<String> calls = TestHost.hostCalls();
        assertFalse(calls.contains("subscribeBuyed(2)"));
        assertTrue(calls.toString(), calls.contains("subscribeBuyed(1)"));
    }

    /** What the account owns, as the store tells any client. */
    private static List<Purchase> owned(Activity activity, String type) {
        List<Purchase> owned = new ArrayList<>();
        // A separate client sees the same store state. The builder needs a purchases listener, and
        // an empty one is enough because only the query callback is read.
        BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(type).build(),
                (result, purchases) -> owned.addAll(purchases));
        // Idling lets the asynchronous callback fill the list before it is returned; if the
        // callback has not run, the list is empty.
        TestHost.idle(100);
        return owned;
    }

    /** Waits, bounded, for this many posts to the link endpoint, running the main looper meanwhile. */
    private static List<Loopback.Request> awaitLinkPosts(int count) throws InterruptedException {
        // The await result is dropped, so the caller checks the size of what actually arrived.
        TestHost.await(() -> Loopback.requests(LINK_HOST).size() >= count);
        return Loopback.requests(LINK_HOST);
    }
}
