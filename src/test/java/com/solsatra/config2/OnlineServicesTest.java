/*
 * Tests how the BackendServer's replies drive the client: update status, ban handling, the
 * more-games launch threshold, and a refused config request. Setup fixes the datacenter to the
 * "local" one the server lists and clears the loaded flag. Each test can therefore call
 * fetchConfig directly. await polls for results that arrive after the call returns. Teardown stops
 * the server and restores config.service.url.
 */
package com.solsatra.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solsatra.android.GAND.GloftGC20.AutoUpdate;
import com.solsatra.android.GAND.GloftGC20.GameSessionManager;
import com.solsatra.android.GAND.GloftGC20.SelectGameActivity;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.stubserver.BackendServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The update check, ban notice and more-games threshold as the server's replies drive them, and a
 * refused config request, against the local replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineServicesTest {
    /**
     * Datacenter URL reply with every service empty; %s becomes the status field, and the server
     * appends its own pandora entry before the closing brace.
     */
    private static final String URLS = "{\"gllive-ope\":\"\",\"tapjoy\":\"\",\"offline_items\":\"\",\"game_portal\":\"\",\"status\":\"%s\",\"crm_iap\":\"\",\"ads_agency\":\"\",\"marketing_site\":\"\"}";
    private BackendServer server;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0);
        server.load(new File("stubs/server/data"));
        baseUrl = System.setProperty("config.service.url", server.baseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(activity);
        GameSessionManager.configureSdk();
        // "local" is the only datacenter the server's discovery reply names.
        EveSession.setDatacenter("local");
        GameSessionManager.loaded = false;
        GameSessionManager.checkEnabled = true;
    }

    @After
    public void tearDown() {
        server.stop();
        if (baseUrl == null) {
            System.clearProperty("config.service.url");
        } else {
            System.setProperty("config.service.url", baseUrl);
        }
    }

    /**
     * Polls every 100 ms, up to 100 times (about 10 s), then asserts once more so a timeout fails
     * with the condition still false.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100L);
        }
        assertTrue(condition.call());
    }

    @Test
    public void requiredStatusGivesMandatoryUpdate() throws Exception {
        // A "required" status must set update status 2, the value the update dialog treats as a
        // mandatory update that Back cannot close.
        server.setUrls(String.format(URLS, "required"));
        EveSession.fetchConfig();
        assertEquals(2, AutoUpdate.getStatus());
    }

    @Test
    public void refusedSignInShowsBanText() throws Exception {
        // English is saved as the game language so the ban text is compared in English.
        AppContext.savePreference("save_game_language", "en", "com.solsatra.android.GAND.GloftGC20");
        // Sign-in with this credential now gets a 403 from the server.
        server.banAccount(EveSession.getCredential());
        EveSession.fetchConfig();
        EveSession.authorize();
        assertEquals("Your access was removed.", GameSessionManager.banMessage);
        assertTrue(AppContext.getPrefBoolean("save_banned_from_permission", false, "com.solsatra.android.GAND.GloftGC20"));
        // These statics outlive the test and are reset so later tests start without a ban.
        GameSessionManager.banMessage = "";
        GameSessionManager.latamSpanish = false;
    }

    @Test
    public void launchValueSetsMoreGamesThreshold() throws Exception {
        // The server serves this asset by name; the threshold may be set after fetchConfig
        // returns, hence the polling await.
        server.putAsset("igp_launch_value.json", "{\"launch\":\"7\"}".getBytes());
        EveSession.fetchConfig();
        await(() -> SelectGameActivity.launchThreshold == 7);
    }

    /** After a 403 on the config URLs the client sends nothing more, and calls end at once. */
    @Test
    public void refusedConfigDoesNotBlockLaterCalls() throws Exception {
        // The server answers 403 to the service URLs for exactly this client id.
        server.blockClient(EveSession.buildClientId());
        // enabled is private and static; reflection lets the finally block turn it back on for
        // later tests after the 403 has turned it off.
        Field enabled = EveSession.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // fetchDatacenters runs on a worker with a 5 s limit, so a call that blocks ends in a
        // TimeoutException instead of hanging the test.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            assertNull(EveSession.fetchConfig());
            assertNull(executor.submit(new Callable<String>() {
                public String call() {
                    return EveSession.fetchDatacenters();
                }
            }).get(5, TimeUnit.SECONDS));
        } finally {
            // shutdownNow interrupts the worker if it is still waiting on a reply.
            executor.shutdownNow();
            enabled.setBoolean(null, true);
        }
    }
}
