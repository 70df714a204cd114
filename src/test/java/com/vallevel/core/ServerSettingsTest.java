/*
 * Tests the login screen's server settings: a custom host and port, a cloud region, and a hotspot
 * found by a UDP search. Each is saved to the SystemSetting preferences and read back by the login
 * screen. setUp points the runner at its own test server and limits the search to loopback before
 * the app starts. Every test therefore begins on the login screen with that server saved. Each
 * test then opens the settings screen with a source picked, changes it, and leaves by the back
 * button, which either saves the change or refuses it.
 */
package com.vallevel.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltedor.service.download.SearchServer;
import com.vallevel.activity.LaunchActivity_;
import com.vallevel.activity.LoginByUserActivity_v3;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.activity.SettingHotspotActivity;
import com.vallevel.activity.view.spinner.NiceSpinner;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.common.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
    private ProgramRunner runner;
    private LoginByUserActivity_v3 login;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
        // The search asks this machine only; nothing is broadcast on its network.
        prefs().edit().putString("SystemSetting_SearchAddress", "127.0.0.1").commit();
        runner.launch(LaunchActivity_.class);
        Activity screen = runner.runUntil(LoginByUserActivity_v3.class, 20000);
        assertTrue(runner.describe(), screen instanceof LoginByUserActivity_v3);
        login = (LoginByUserActivity_v3) screen;
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. This is the file whose saved values the tests compare after each
        // change.
        return ProgramRunner.app().getSharedPreferences("SystemSetting", 0);
    }

    /** The login screen's settings button, then the lesson source picked: 0 cloud, 1 hotspot, 2 custom. */
    private SettingHotspotActivity openSettings(int source) {
        ProgramRunner.tap(login.findViewById(R.id.settingLayout));
        Activity screen = runner.runUntil(SettingHotspotActivity.class, 10000);
        assertTrue(runner.describe(), screen instanceof SettingHotspotActivity);
        ((NiceSpinner) screen.findViewById(R.id.cloudAddressSpinner_lesson)).setSelectedIndex(source);
        // The step lets the screen react to the new source before the caller reads its fields.
        runner.step();
        return (SettingHotspotActivity) screen;
    }

    /** Runs the app until done holds or ten seconds have passed (a search waits 1.5 s for answers). */
    private void stepUntil(BooleanSupplier done) {
        // Uses wall-clock time, since the search runs on real sockets. On timeout the loop just
        // ends, and the caller's asserts report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            runner.step();
        }
    }

    private void saveAndReturn(SettingHotspotActivity settings) {
        // Leaving by the back button is where the settings are checked and saved. The screen
        // finishes only when they are valid.
        ProgramRunner.tap(settings.findViewById(R.id.mIVBackButton));
        assertTrue(runner.describe(), settings.isFinishing());
        runner.returnTo(login);
    }

    @Test
    public void customServerIsSavedAndUsedByTheNextLogin() {
        // The saved server is now one that does not answer.
        EQLApplication.getInstance().setSharedPreferenceSimple("127.0.0.1", "1");
        SettingHotspotActivity settings = openSettings(2);
        EditText address = settings.findViewById(R.id.edit_custom);
        // The host and port, stored separately, are shown joined as host:port in one field.
        assertEquals("127.0.0.1:1", address.getText().toString());
        // Switching to the runner's server port means the login below can reach the main screen
        // only if the new setting is used.
        address.setText("127.0.0.1:" + runner.server.port());
        saveAndReturn(settings);

        // The same setting the test runner writes.
        assertEquals(2, prefs().getInt("SystemSetting_Model", -1));
        assertEquals("127.0.0.1", prefs().getString("SystemSetting_Host", ""));
        assertEquals(String.valueOf(runner.server.port()), prefs().getString("SystemSetting_Port", ""));
        // The login screen's label ends with the saved address in the same host:port form.
        assertTrue(((TextView) login.findViewById(R.id.settingAddress)).getText().toString().endsWith(": 127.0.0.1:" + runner.server.port()));

        ((EditText) login.findViewById(R.id.usernameText)).setText("student1");
        ((EditText) login.findViewById(R.id.passwordText)).setText("student1pw");
        ProgramRunner.tap(login.findViewById(R.id.mBtnGo));
        assertTrue(runner.describe(), runner.runUntil(MainActivityV4.class, 20000) instanceof MainActivityV4);
    }

    @Test
    public void malformedCustomServerShowsTheMessageAndKeepsTheOldOne() {
        SettingHotspotActivity settings = openSettings(2);
        ((EditText) settings.findViewById(R.id.edit_custom)).setText("127.0.0.1:port");
        // The non-numeric port makes the back button refuse. The screen stays open, a toast shows,
        // and the port the runner saved is unchanged.
        ProgramRunner.tap(settings.findViewById(R.id.mIVBackButton));

        assertFalse(settings.isFinishing());
        assertEquals(settings.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(runner.server.port()), prefs().getString("SystemSetting_Port", ""));
    }

    @Test
    public void cloudRegionIsSavedAndTheNextCallsGoToIt() {
        SettingHotspotActivity settings = openSettings(0);
        NiceSpinner regions = settings.findViewById(R.id.cloudAddressSpinner_cloud);
        regions.setSelectedIndex(1);
        // The expected host comes from entry 1 of the region list, the same entry picked in the
        // spinner.
        String host = EQLApplication.getRegionHost(EQLApplication.getRegionList().get(1));
        saveAndReturn(settings);

        assertEquals(0, prefs().getInt("SystemSetting_Model", -1));
        assertEquals(host, prefs().getString("SystemSetting_Host", ""));
        // SystemSetting_Select keeps the spinner's index, 1 here, next to the host.
        assertEquals(1, prefs().getInt("SystemSetting_Select", -1));
        // The URL the next calls are built on; no call is made to it here.
        assertEquals("https://" + host + ":443/", login.getBaseHelper().baseUrl);
        // The login screen's helper and the app must agree on the same URL.
        assertEquals(login.getBaseHelper().baseUrl, EQLApplication.getInstance().getBaseUrl(login));
    }

    @Test
    public void hotspotSearchFindsTheAnsweringServiceAndPicksIt() throws Exception {
        // Bound after the app's own service, so the requests on loopback come to this one.
        final AtomicReference<InetSocketAddress> asked = new AtomicReference<>();
        // onHostFound is called with the address of the sender of a search request. Recording it
        // proves the app's request reached this responder.
        SearchServer responder = new SearchServer(Utils.getSearchPort()) {
            @Override
            public void onHostFound(InetSocketAddress addr) {
                asked.set(addr);
            }
        };
        responder.start();
        try {
            SettingHotspotActivity settings = openSettings(1);
            ProgramRunner.tap(settings.findViewById(R.id.find_nearhotspot));
            NiceSpinner hotspots = settings.findViewById(R.id.cloudAddressSpinner_hotspot);
            // An empty selected item means no host has been found yet.
            stepUntil(() -> hotspots.getSelectedItem().length() > 0);
            assertEquals("127.0.0.1", hotspots.getSelectedItem());
            assertTrue(asked.get() != null);
            hotspots.setSelectedIndex(0);
            saveAndReturn(settings);
        } finally {
            // Stopped in finally, so the search port is freed even when an assert fails.
            responder.stop();
        }
        assertEquals(1, prefs().getInt("SystemSetting_Model", -1));
        assertEquals("127.0.0.1", prefs().getString("SystemSetting_Host", ""));
        // In hotspot mode the URL uses plain http and port 8886, not the test server's port.
        assertEquals("http://127.0.0.1:8886/", EQLApplication.getInstance().getBaseUrl(login));
    }

    @Test
    public void hotspotSearchWithoutAnswerOffersTheCustomServer() throws Exception {
        SettingHotspotActivity settings = openSettings(1);
        // Bound last, this port takes the requests and nothing answers them.
        DatagramSocket silent = new DatagramSocket(null);
        silent.setReuseAddress(true);
        silent.bind(new InetSocketAddress(Utils.getSearchPort()));
        try {
            ProgramRunner.tap(settings.findViewById(R.id.find_nearhotspot));
            // Waits for the no-answer dialog that carries the custom server button.
            stepUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.setCustomIpBtn) != null);
        } finally {
            silent.close();
        }
        // The button switches the source spinner to custom, index 2, and the custom address field
        // is then present.
        ProgramRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.setCustomIpBtn));
        runner.step();
        assertEquals(2, ((NiceSpinner) settings.findViewById(R.id.cloudAddressSpinner_lesson)).getSelectedIndex());
        assertTrue(settings.findViewById(R.id.edit_custom) != null);
    }
}
