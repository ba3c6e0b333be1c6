/*
 * Tests how Sharer finds installed apps and how it shares an image with one of them. The install
 * and assertApp helpers are package-visible so ShareVineActivityTest can reuse them to set up
 * apps.
 */
package com.gardara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharerTest {

    /**
     * Registers a fake package with Robolectric's package manager; nonLocalizedLabel makes the
     * label come back exactly as given, e.g. "Vine", without string resources.
     */
    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The icon is only checked to be non-null, since the fake packages supply none of their own.
     */
    static void assertApp(App app, String packageName, String label, boolean shareImage, boolean shareVideo) {
        assertEquals(packageName, app.getPackageName());
        assertEquals(label, app.getAppName());
        assertNotNull(app.getIcon());
        assertEquals(shareImage, app.shareImage());
        assertEquals(shareVideo, app.shareVideo());
    }

    @Test
    public void keepsInstalledAppsInProbeOrderWithTheirFlags() {
        // Installed in the reverse of the expected order, so the assertions check the order Sharer
        // probes in, not the install order.
        install("com.instagram.android", "Instagram");
        install("co.vine.android", "Vine");
        install("com.whatsapp", "WhatsApp");

        List<App> apps = new Sharer(RuntimeEnvironment.getApplication()).getInstalledApp();

        assertEquals(3, apps.size());
        assertApp(apps.get(0), "com.whatsapp", "WhatsApp", true, true);
        assertApp(apps.get(1), "co.vine.android", "Vine", false, true);
        assertApp(apps.get(2), "com.instagram.android", "Instagram", true, false);
    }

    @Test
    public void sendImageSharesTheImageFileWithTheApp() {
        // A built Activity lets shadowOf record the Intent that sendImage starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the package name is set; the other fields stay null or false, which sendImage must
        // tolerate.
        App app = new App();
        app.setPackageName("com.whatsapp");

        new Sharer(activity).sendImage(app);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Uri.parse("file:///sdcard/temporary_image_file.jpg"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
