/*
 * Checks the static getters of PFAppConfiguration under Robolectric. Each test first launches
 * PFGameActivity, and its application context serves to read shared preferences and secure
 * settings and to set up the wifi service. Device, locale and disk values come from Robolectric
 * shadows set inside each test. fallbacksWithNoContext clears the context to check what each
 * getter returns without one.
 */
package com.lormetro.pfgamelibsx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PFAppConfigurationTest {
    private Context context;

    @Before
    public void launch() {
        // The application context, not the activity, is used for the preference, settings and wifi
        // lookups below.
        context = Robolectric.buildActivity(PFGameActivity.class).setup().get().getApplicationContext();
    }

    @Test
    public void appAndInstallIdentity() {
        assertEquals("1.0.0", PFAppConfiguration.getAppVersion());
        assertEquals("1.0", PFAppConfiguration.getAppVersionMajorMinor());
        assertEquals("com.lormetro.pfgamelibsx", PFAppConfiguration.getGameID());
        String udid = PFAppConfiguration.getUDID();
        // Only the length is checked; 36 is the length of a hyphenated UUID string.
        assertEquals(36, udid.length());
        // One generated value serves as install id, device id and advertising id, and it is stored
        // in PF_PREFERENCES under PREFERENCE_DEVICE_INSTALL_ID.
        assertEquals(udid, PFAppConfiguration.getInstallId());
        assertEquals(udid, PFAppConfiguration.getDeviceIdentifier());
        assertEquals(udid, PFAppConfiguration.getAdvertisingId());
        assertEquals(udid, context.getSharedPreferences(PFAppConfiguration.PF_PREFERENCES, 0)
                .getString(PFAppConfiguration.PREFERENCE_DEVICE_INSTALL_ID, null));
        assertTrue(PFAppConfiguration.getAdvertisingTrackingEnabled());
        // Written after the launch, so getAndroidId has to read the secure setting as it stands
        // when called.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", PFAppConfiguration.getAndroidId());
    }

    @Test
    public void deviceDescription() {
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("x1");
        // The manufacturer is put in front and each word gets a capital: "acme" and "x1" give
        // "Acme X1". A model that already starts with the manufacturer, "acme x2", is not prefixed
        // twice and only its first letter becomes a capital.
        assertEquals("Acme X1", PFAppConfiguration.getDeviceModelName());
        ShadowBuild.setModel("acme x2");
        assertEquals("Acme x2", PFAppConfiguration.getDeviceModelName());
        ShadowBuild.setVersionRelease("15");
        assertEquals("15", PFAppConfiguration.getDeviceSystemVersion());
        Locale.setDefault(new Locale("fr", "CA"));
        assertEquals("CA", PFAppConfiguration.getCountryCode());
        assertEquals("fr", PFAppConfiguration.getLanguage());
        // An empty locale has no country or language, so both getters fall back to "en".
        Locale.setDefault(new Locale(""));
        assertEquals("en", PFAppConfiguration.getCountryCode());
        assertEquals("en", PFAppConfiguration.getLanguage());
    }

    @Test
    public void freeDiskSpaceCountsTheAvailableBlocks() {
        // The arguments are total, free and available blocks; the expected 40 × 4096 = 163840
        // bytes shows the count uses the 40 available blocks, not the 50 free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
        assertEquals(40L * 4096, PFAppConfiguration.getFreeDiskSpace());
    }

    @Test
    public void macAddressAndOdin() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("aa:bb:cc:dd:ee:ff", PFAppConfiguration.getMACAddress());
        // ODIN is fixed to one 40-digit hex value, so any change in how it is derived fails here.
        assertEquals("317060aa70a5a9e8460261106ff8bc05a2f162b4", PFAppConfiguration.getODIN());
    }

    @Test
    public void fallbacksWithNoContext() {
        // Once the context is gone, each getter below returns a fallback value and does not throw.
        PFAppConfiguration.setContext(null);
        assertEquals("", PFAppConfiguration.getAppVersion());
        assertEquals("", PFAppConfiguration.getAppVersionMajorMinor());
        assertEquals("", PFAppConfiguration.getGameID());
        assertEquals("", PFAppConfiguration.getUDID());
        assertEquals("", PFAppConfiguration.getInstallId());
        assertEquals("", PFAppConfiguration.getAndroidId());
        assertFalse(PFAppConfiguration.getAdvertisingTrackingEnabled());
        assertEquals("00:00:00:00:00:00", PFAppConfiguration.getMACAddress());
    }
}
