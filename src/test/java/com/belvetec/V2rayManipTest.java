/*
 * Robolectric tests that drive V2rayManip through reflection with AppHarness.call and read the
 * scripts it sends: status scripts onVpn(state, node name, error) and traffic scripts. Each test
 * starts the app and names the status callback; after each test the VPN is disconnected. The
 * connect helper calls startConnect, answers the VPN consent activity with a given result code,
 * and idles the looper. An execute-time balance in milliseconds must be above zero to connect. It
 * falls while the VPN is connected and is charged at a restart or a stop. The last test checks
 * that SoPorter unpacks only the native library entries of the package file into the app's files
 * directory.
 */
package com.belvetec;

import static org.cocos2dx.javascript.AppHarness.call;
import static org.cocos2dx.javascript.AppHarness.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;

import com.github.shadowsocks.utils.Local;
import com.github.shadowsocks.utils.SoPorter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.javascript.AppHarness;
import org.cocos2dx.javascript.GameActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class V2rayManipTest {
    /**
     * A node config has a name, an "individual" field that is itself a JSON string, and
     * withJavaDnsResolver.
     */
    private static final String NODE_A = "{\"name\":\"node A\",\"individual\":\"{}\",\"withJavaDnsResolver\":false}";
    private GameActivity activity;

    @Before
    public void startApp() throws Exception {
        // start returns the activity controller; get gives the running GameActivity that receives
        // the consent result.
        activity = AppHarness.start().get();
        // Status scripts are sent as calls to this function name.
        call(V2rayManip.class, "setVpnStatusUpdatedCallback", "onVpn");
    }

    /** The VPN core lives as long as the process: no test leaves it connected for the next. */
    @After
    public void disconnect() throws Exception {
        // Runs after every test, even a failed one, so the connection never carries over.
        call(V2rayManip.class, "disConnect");
    }

    private static String last() {
        return scripts().get(scripts().size() - 1);
    }

    /**
     * resultCode decides whether the consent activity grants or refuses the VPN.
     */
    private void connect(String node, int resultCode) throws Exception {
        call(V2rayManip.class, "startConnect", node);
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2021122001, consent.requestCode);
        // Delivers the consent answer to the activity just as a returning activity would, then
        // idles the looper so the connect finishes.
        shadowOf(activity).receiveResult(consent.intent, resultCode, null);
        AppHarness.idle();
    }

    private static long readExecuteTime() throws Exception {
        return (Long) call(V2rayManip.class, "readExecuteTime");
    }

    @Test
    public void connectsAfterConsentReloadsAndDisconnects() throws Exception {
        // Gives a balance large enough that time never runs out during the test.
        call(V2rayManip.class, "writeExecuteTime", 60000L);
        call(V2rayManip.class, "pushIgnoreHost", 1, 2, "a.com");
        call(V2rayManip.class, "pushIgnoreHost", 2, 2, "b.com");
        connect(NODE_A, Activity.RESULT_OK);
        assertTrue(scripts().contains("onVpn(\"Connecting\", \"node A\", \"\");"));
        assertEquals("onVpn(\"Connected\", \"node A\", \"\");", last());
        // The two pushed hosts end up joined by ";" in the logged config.
        assertTrue(AppHarness.logs("V2rayManip").stream().anyMatch(log -> log.contains("\"ignoreHosts\":\"a.com;b.com\"")));

        // Reloading while connected switches nodes and reports Connected with the new name. After
        // a disconnect, a reload reports Stopped with an empty name and does not reconnect.
        call(V2rayManip.class, "reloadConnect", "{\"name\":\"node B\",\"individual\":\"{}\"}");
        assertEquals("onVpn(\"Connected\", \"node B\", \"\");", last());
        call(V2rayManip.class, "disConnect");
        assertEquals("onVpn(\"Stopped\", \"node B\", \"\");", last());
        call(V2rayManip.class, "reloadConnect", NODE_A);
        assertEquals("onVpn(\"Stopped\", \"\", \"\");", last());
    }

    @Test
    public void refusedConsentReportsStopped() throws Exception {
        call(V2rayManip.class, "writeExecuteTime", 60000L);
        connect(NODE_A, Activity.RESULT_CANCELED);
        // A refused consent reports Stopped with both the name and the error empty.
        assertEquals("onVpn(\"Stopped\", \"\", \"\");", last());
    }

    @Test
    public void brokenNodeConfigsDoNotConnect() throws Exception {
        call(V2rayManip.class, "writeExecuteTime", 60000L);
        // A config without "name" stops with an empty name and the JSONException text as its
        // error. An "individual" that fails to parse stops with the node's name and a parse error
        // starting "Expected".
        connect("{\"individual\":\"{}\",\"withJavaDnsResolver\":false}", Activity.RESULT_OK);
        assertTrue(last().endsWith(", \"\", \"org.json.JSONException: No value for name\");"));

        connect("{\"name\":\"A\",\"individual\":\"{broken\",\"withJavaDnsResolver\":false}", Activity.RESULT_OK);
        assertTrue(last().startsWith("onVpn(\"Stopped\", \"A\", \"Expected"));
    }

    @Test
    public void trafficIsReportedEverySecondWhileConnected() throws Exception {
        call(V2rayManip.class, "writeExecuteTime", 60000L);
        call(V2rayManip.class, "setTrafficUpdatedCallback", "onTraffic");
        // Counters at connect are 1000 sent and 2000 received. One second later, at 3000 and 6000,
        // the script gives the per-second change 2000 and 4000, then the totals since connect,
        // 2000 and 4000. With sent at 3500 the next second gives 500 and 0, then 2500 and 4000.
        ShadowTrafficStats.setTotalTxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(2000);
        connect(NODE_A, Activity.RESULT_OK);
        ShadowTrafficStats.setTotalTxBytes(3000);
        ShadowTrafficStats.setTotalRxBytes(6000);
        AppHarness.advance(1000);
        assertEquals("onTraffic(2000, 4000, 2000, 4000);", last());
        ShadowTrafficStats.setTotalTxBytes(3500);
        AppHarness.advance(1000);
        assertEquals("onTraffic(500, 0, 2500, 4000);", last());
    }

    @Test
    public void executeTimeGrowsCountsDownAndIsNeededToConnect() throws Exception {
        // A negative balance reads back as 0. Connecting with no time stops at once with "no VPN
        // time left" and sends no Connecting.
        call(V2rayManip.class, "writeExecuteTime", -5L);
        assertEquals(0, readExecuteTime());
        connect(NODE_A, Activity.RESULT_OK);
        assertEquals("onVpn(\"Stopped\", \"node A\", \"no VPN time left\");", last());
        assertFalse(scripts().contains("onVpn(\"Connecting\", \"node A\", \"\");"));

        // Adding works while connected: 3000 + 2000 = 5000. One second later it reads 4000. After
        // 4000 ms more it is 0, and the VPN stops with an empty error.
        call(V2rayManip.class, "addExecuteTime", 3000L);
        assertEquals(3000, readExecuteTime());
        connect(NODE_A, Activity.RESULT_OK);
        call(V2rayManip.class, "addExecuteTime", 2000L);
        assertEquals(5000, readExecuteTime());
        AppHarness.advance(1000);
        assertEquals(4000, readExecuteTime());
        AppHarness.advance(4000);
        assertEquals(0, readExecuteTime());
        assertEquals("onVpn(\"Stopped\", \"node A\", \"\");", last());
    }

    @Test
    public void connectedTimeIsChargedAtARestartAndAStop() throws Exception {
        // The 900 ms before the reconnect and the 900 ms before the disconnect are both charged:
        // 2500 − 900 − 900 = 700.
        call(V2rayManip.class, "writeExecuteTime", 2500L);
        connect(NODE_A, Activity.RESULT_OK);
        AppHarness.advance(900);
        connect(NODE_A, Activity.RESULT_OK);
        AppHarness.advance(900);
        call(V2rayManip.class, "disConnect");
        assertEquals(700, readExecuteTime());
    }

    @Test
    public void aStartRefusedWhileConnectedStopsTheCountdown() throws Exception {
        // One connected second brings 10000 down to 9000. A refused start with an array as
        // "individual" then stops the connection. Over the next 2000 ms neither the balance nor
        // the script count changes, so both the countdown and the traffic reports have stopped.
        call(V2rayManip.class, "writeExecuteTime", 10000L);
        call(V2rayManip.class, "setTrafficUpdatedCallback", "onTraffic");
        connect(NODE_A, Activity.RESULT_OK);
        AppHarness.advance(1000);
        connect("{\"name\":\"Bad\",\"individual\":\"[1]\",\"withJavaDnsResolver\":false}", Activity.RESULT_OK);
        assertTrue(last().startsWith("onVpn(\"Stopped\", \"Bad\", \"Value [1]"));
        int before = scripts().size();
        AppHarness.advance(2000);
        assertEquals(9000, readExecuteTime());
        assertEquals(before, scripts().size());
    }

    @Test
    public void nativeLibrariesAreUnpackedFromThePackage() throws Exception {
        // A fake package with a native library under lib/ and a dex file. The wrapper context
        // reports it as the package path, so portSo reads from it.
        File apk = File.createTempFile("base", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/x86/libcore.so"));
            zip.write("native".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(1);
        }
        ContextWrapper app = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageResourcePath() {
                return apk.getPath();
            }
        };
        // Starts from false so that the final assert shows portSo set it to true.
        Local.INSTANCE.setUseLocalNativeSo(false);
        SoPorter.INSTANCE.portSo(app);

        // The library is unpacked under the files directory at the same relative path; the dex
        // entry is not unpacked.
        File so = new File(app.getFilesDir(), "lib/x86/libcore.so");
        assertEquals("native", new String(Files.readAllBytes(so.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(app.getFilesDir(), "classes.dex").exists());
        assertTrue(Local.INSTANCE.getUseLocalNativeSo());
    }
}
