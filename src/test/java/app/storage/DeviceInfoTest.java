/*
 * Checks DeviceInfo's getters on a Robolectric application whose package info is edited through
 * ShadowPackageManager. Version name, signing certificate, meta-data and launcher activities are
 * planted, and each getter's result is compared with the value derived from them. resetFlags is
 * called before reading so cached state from earlier tests does not leak in. The second test shows
 * that getPackageNames returns its cached list until refreshAsync reloads it and isFlagEnabled(0)
 * turns true.
 */
package app.storage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.*;
import android.os.Build;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager pm = shadowOf(context.getPackageManager());

    @Test
    public void gettersReadTheAppAndDevice() throws Exception {
        String pkg = context.getPackageName();
        PackageInfo info = pm.getInternalMutablePackageInfo(pkg);
        info.versionName = "2.5";
        byte[] cert = {1, 2, 3};
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature(cert)});
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("", "meta"); // the code's (hidden) key
        DeviceInfo.resetFlags();
        assertEquals(String.valueOf(info.applicationInfo.uid), DeviceInfo.getUid(context));
        assertEquals("2.5", DeviceInfo.getVersionName(context));
        assertEquals(Build.SUPPORTED_ABIS[0], DeviceInfo.getAbi(context));
        // The expected hash is computed from the planted 3-byte certificate, so the getter must
        // digest the first signature with the named algorithm and hex-encode it with the same
        // toHex.
        assertEquals(DeviceInfo.toHex(MessageDigest.getInstance("SHA-256").digest(cert)),
                DeviceInfo.getSignatureHash(context, "SHA-256"));
        assertEquals("meta", DeviceInfo.getMetaValue(context, pkg));
        assertEquals("", DeviceInfo.getBssid(context)); // no wifi permission
        // The app list must contain the package name directly followed by its source directory,
        // with nothing between.
        assertTrue(DeviceInfo.getAppList(context, 0).contains(pkg + info.applicationInfo.sourceDir));
    }

    /**
     * Registers a package plus a ResolveInfo for the intent that DeviceInfo resolves, so the
     * package is counted as a launchable app.
     */
    private void addLauncherApp(String name) {
        pm.addPackage(name);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = name;
        pm.addResolveInfoForIntent(new Intent(""), ri); // the code's (hidden) action
    }

    @Test
    public void packageNamesStayCachedUntilRefreshAsync() throws Exception {
        addLauncherApp("a.one");
        // resetFlags runs after the first app is added, so the first getPackageNames call loads
        // fresh and sees exactly a.one.
        DeviceInfo.resetFlags();
        List<String> held = DeviceInfo.getPackageNames(context);
        assertEquals(Arrays.asList("a.one"), held);
        addLauncherApp("a.two");
        // a.two is not seen yet because the cached list is reused.
        assertEquals(Arrays.asList("a.one"), DeviceInfo.getPackageNames(context));
        DeviceInfo.refreshAsync();
        // Polls up to 500 times at 10 ms, about five seconds, for the background reload to finish.
        for (int i = 0; i < 500 && !DeviceInfo.isFlagEnabled(0); i++) Thread.sleep(10);
        assertEquals(Arrays.asList("a.one", "a.two"), DeviceInfo.getPackageNames(context));
        assertEquals(Arrays.asList("a.one"), held); // a reload leaves a list already handed out alone
    }
}
