/*
 * Drives SpecialPurchase, the game's activity, through its deal and price calls and checks the
 * messages it sends to AmazonChestManager. Each test starts DealService on a temporary deals file
 * that check overwrites before every call, so one server answers each deal in turn; the answer is
 * collected after UnityHost.settle because it comes from queued work. Popups are read from
 * Robolectric's record of activities started for a result, and stop shuts the server and clears
 * the host and catalogue properties that some tests set.
 */
package com.misatix.bedrocktest.amazonpurchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.host.UnityHost;

import dealservice.DealService;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SpecialPurchaseTest {
    private static final String M = "AmazonChestManager.";

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private File deals;
    private HttpServer server;
    private ActivityController<SpecialPurchase> controller;
    private SpecialPurchase activity;

    @Before
    public void launch() throws Exception {
        // Created empty, so the service starts with no deal until check writes one.
        deals = folder.newFile("deals");
        server = DealService.start(deals);
        controller = UnityHost.launch();
        activity = controller.get();
        UnityPlayer.messages.clear();
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("specialpurchase.host");
        System.clearProperty("shop.catalogue");
    }

    /**
     * The deals file line is asin,dealId (for example "B1,7"); dealId "1" and "2" ask without a
     * popup, and any other id must match the file's to count as a deal.
     */
    private List<String> check(String deal, String dealId) throws Exception {
        Files.write(deals.toPath(), deal.getBytes(StandardCharsets.UTF_8));
        UnityPlayer.messages.clear();
        activity.CheckSpecialPurchase(dealId);
        UnityHost.settle();
        return new ArrayList<String>(UnityPlayer.messages);
    }

    @Test
    public void lifecycleIsHandedToTheLicenceLibrary() {
        // Launching leaves the activity in the static SpecialPurchaseInstance.
        assertSame(activity, SpecialPurchase.SpecialPurchaseInstance);
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Kiwi")) calls.add(item.msg);
        // Lifecycle steps are expected in order under the "Kiwi" tag, with the licence check on
        // create reporting false.
        assertEquals(Arrays.asList("onCreate, licence check: false", "onStart", "onResume", "onPause", "onStop", "onDestroy"), calls);
    }

    @Test
    public void priceLookUpReportsPriceAndPrimeStatus() throws Exception {
        File catalogue = folder.newFile("catalogue");
        // Catalogue lines are asin,price,prime flag; each lookup is expected to send the price,
        // then "Yes" for true or "No" for false.
        Files.write(catalogue.toPath(), "B1,$9.99,true\nB2,$2.49,false\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("shop.catalogue", catalogue.getPath());
        activity.GetAsinPrice("B1");
        activity.GetAsinPrice("B2");
        UnityHost.settle();
        assertEquals(Arrays.asList(M + "SpecialOfferPrice: $9.99", M + "SpecialOfferPrimestatus: Yes",
                M + "SpecialOfferPrice: $2.49", M + "SpecialOfferPrimestatus: No"), UnityPlayer.messages);
    }

    @Test
    public void matchingDealOpensThePopupAndReportsItsResult() throws Exception {
        // "7" matches the file's "B1,7", so callback 3 reports asin+dealId and a popup is started.
        assertEquals(Arrays.asList(M + "SpecialOfferCallback3: B1+7"), check("B1,7", "7"));
        ShadowActivity.IntentForResult popup = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.amazon.shop.POPUP_OFFER", popup.intent.getAction());
        assertEquals("B1", popup.intent.getStringExtra("asin"));
        // The popup's ref is "atvi_" followed by the asin.
        assertEquals("atvi_B1", popup.intent.getStringExtra("ref"));

        UnityPlayer.messages.clear();
        // Only results with the popup's request code are reported, RESULT_OK as Completed and
        // RESULT_CANCELED as Cancelled; the third result, with requestCode + 1, sends nothing.
        activity.onActivityResult(popup.requestCode, Activity.RESULT_OK, null);
        activity.onActivityResult(popup.requestCode, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(popup.requestCode + 1, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(M + "SpecialOfferCallback4: Completed", M + "SpecialOfferCallback4: Cancelled"), UnityPlayer.messages);
    }

    @Test
    public void queryModeReportsWhateverDealWithoutPopup() throws Exception {
        // Query ids report through callbacks 1 and 2 whether or not there is a deal, and never
        // start a popup.
        assertEquals(Arrays.asList(M + "SpecialOfferCallback1: B1+7"), check("B1,7", "1"));
        assertEquals(Arrays.asList(M + "SpecialOfferCallback2: Error+No Deal"), check("", "2"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void noUsableDealIsReportedAsNoDeal() throws Exception {
        List<String> noDeal = Arrays.asList(M + "SpecialOfferCallback3: Error+No Deal");
        // Each case gives the same message: an id that doesn't match, an empty deals file
        // (labelled 204), and a line with no deal id.
        assertEquals("mismatch", noDeal, check("B1,7", "8"));
        assertEquals("204", noDeal, check("", "7"));
        assertEquals("no dealId", noDeal, check("B1", "7"));

        // Port 0 lets the system pick a free loopback port; every reply is text that isn't JSON,
        // with status 500 for paths under /down/ and 200 otherwise.
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", exchange -> {
            byte[] body = "no deals today".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/down/") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        plain.start();
        try {
            String base = "http://127.0.0.1:" + plain.getAddress().getPort() + "/";
            // The test points specialpurchase.host at this server, and both the 200 and the 500
            // reply are expected to end as no deal.
            System.setProperty("specialpurchase.host", base);
            assertEquals("not JSON", noDeal, check("", "7"));
            System.setProperty("specialpurchase.host", base + "down/");
            assertEquals("server error", noDeal, check("", "7"));
        } finally {
            plain.stop(0);
        }
        // None of the no-deal cases left a popup started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
