/*
 * Drives the chain from fetchDatacenters against a BackendServer loaded from stubs/server/data. It
 * checks that a profile is created for the signed-in credential and that the served config is
 * cached unchanged. It also checks that two launch events leave a single impression in the saved
 * CRM fatigue data. Setup clears the session, config store and profile statics first. Teardown
 * stops the server and puts config.service.url back as it was.
 */
package com.solsatra.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solsatra.android.GAND.GloftGC20.GameSessionManager;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.config2.EveSession;
import com.solsatra.stubserver.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chain the carousel starts on resume (discovery, sign-in, profile, config refresh) against
 * the local replacement server, and the CRM launch event on the config it brings.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceChainTest {
    private static final File DATA = new File("stubs/server/data");
    private BackendServer server;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which baseUrl() then reports.
        server = new BackendServer(0);
        server.load(DATA);
        // setProperty returns the previous value; it is kept so tearDown can restore it.
        baseUrl = System.setProperty("config.service.url", server.baseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(activity);
        GameSessionManager.configureSdk();
        // loaded is cleared after configureSdk so the chain below starts from an unloaded session.
        GameSessionManager.loaded = false;
        // a fresh process: no cached config list, no profile yet
        new ConfigStore();
        CloudProfile.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        // null means the property was unset before setUp, so it is cleared rather than set back.
        if (baseUrl == null) {
            System.clearProperty("config.service.url");
        } else {
            System.setProperty("config.service.url", baseUrl);
        }
    }

    /**
     * Starts the chain, then polls every 100 ms, up to 150 times (about 15 s). It stops once the
     * config file exists and ConfigStore is no longer busy. The closing assert fails the test if
     * that never happens.
     */
    private void runChain() throws Exception {
        EveSession.fetchDatacenters();
        Callable<Boolean> done = new Callable<Boolean>() {
            public Boolean call() {
                return AppContext.fileExists("config2145938400") && !ConfigStore.getInstance().busy;
            }
        };
        for (int i = 0; i < 150 && !done.call(); i++) {
            Thread.sleep(100L);
        }
        assertTrue(done.call());
    }

    @Test
    public void resumeChainCreatesProfileAndCachesConfig() throws Exception {
        runChain();
        assertNotNull(server.profile(EveSession.getCredential()));
        // The cached text must equal config.json exactly as the server read it from disk.
        String served = new String(Files.readAllBytes(new File(DATA, "config.json").toPath()));
        assertEquals(served, ConfigStore.getInstance().readCachedConfig());
    }

    @Test
    public void launchEventCountsAgainstCampaignCap() throws Exception {
        runChain();
        // Two launch events are sent, yet the first fatigue group's ImpressionArray must hold one
        // entry, so the second event is not counted.
        GameSessionManager.sendLaunchEvent();
        GameSessionManager.sendLaunchEvent();
        // saveActions writes the CRM state that Codec.loadString then reads back under
        // "CRMActionData".
        CrmManager.getInstance().saveActions();
        JSONObject saved = new JSONObject(Codec.loadString("CRMActionData"));
        assertEquals(1, saved.getJSONArray("fatigue_groups").getJSONObject(0).getJSONArray("ImpressionArray").length());
    }
}
