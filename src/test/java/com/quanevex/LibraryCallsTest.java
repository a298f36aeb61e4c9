/*
 * Runs small helper classes under Robolectric against the test application and checks their
 * results. It covers the add, remove and merge results of a set type, version-change and
 * install-age checks, stored preference defaults, a debug flag, a hex hash and the keyguard lock
 * query. Each test calls a helper directly and reads its effect back through platform shadows or
 * reflection. InstallUtils and RatePrefs remember earlier calls, so the order of calls inside a
 * test matters.
 */
package com.quanevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.SystemClock;

import com.google.android.gms.common.util.zza;
import com.quanevex.billing.util.HashHelper;
import com.quanevex.debug.DebugUtil;
import com.quanevex.system.monitor.InstallUtils;
import com.quanevex.system.monitor.KeyguardUtils;
import com.quanevex.system.monitor.RatePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void zzaSetAddsOnceRemovesAndMerges() {
        zza<String> set = new zza<String>();
        // add reports whether the set changed. A duplicate gives false, while null is taken as an
        // element and can be removed again.
        assertTrue(set.add("a"));
        assertFalse(set.add("a"));
        assertTrue(set.add(null));
        assertTrue(set.remove(null));
        assertFalse(set.remove("b"));

        zza<String> other = new zza<String>(Arrays.asList("a", "b", "c"));
        // addAll reports a change only the first time, since the second merge adds nothing new;
        // the set ends with each of a, b and c once.
        assertTrue(set.addAll(other));
        assertFalse(set.addAll(other));
        assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), new HashSet<String>(set));

        // Built empty with a capacity argument, it still takes all three elements on a merge.
        zza<String> empty = new zza<String>(2);
        assertTrue(empty.addAll(other));
        assertTrue(empty.contains("c"));
        assertEquals(3, empty.size());
    }

    @Test
    public void installUtilsSeesEachVersionOnceAndInstallAge() throws Exception {
        // The first check sees the installed version as new and the same version after that as
        // unchanged, until the package manager reports a different versionName.
        assertTrue(InstallUtils.checkVersionChanged(app));
        assertFalse(InstallUtils.checkVersionChanged(app));
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = "1.2.3";
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(InstallUtils.checkVersionChanged(app));

        // Four days back is older than three days and two days back is not; a time in the future
        // also counts as not older.
        long now = 1_800_000_000_000L;
        SystemClock.setCurrentTimeMillis(now);
        assertTrue(InstallUtils.isOlderThanThreeDays(now - 4 * 86400000L));
        assertFalse(InstallUtils.isOlderThanThreeDays(now - 2 * 86400000L));
        assertFalse(InstallUtils.isOlderThanThreeDays(now + 86400000L));
    }

    @Test
    public void ratePrefsStoresNonZeroDefaultsOnly() {
        // A zero default is returned but not written, since the raw read with -1 as fallback still
        // gives -1. A non-zero default is written on first use, so the later call with 7 returns
        // the stored 42.
        assertEquals(0, RatePrefs.getOrSetLong(app, "LastDlgOpen", 0));
        assertEquals(-1, app.getSharedPreferences("RatePrefs", 0).getLong("LastDlgOpen", -1));
        assertEquals(42, RatePrefs.getOrSetLong(app, "FirstTime", 42));
        assertEquals(42, RatePrefs.getOrSetLong(app, "FirstTime", 7));
    }

    @Test
    public void debugUtilWithoutDebugToolLeavesDebugOff() throws Exception {
        // The test application has no debug tool, so init must leave the flag false; reflection
        // reads the private static field directly.
        DebugUtil.init(app);
        Field flag = DebugUtil.class.getDeclaredField("debugUiEnabled");
        flag.setAccessible(true);
        assertEquals(Boolean.FALSE, flag.get(null));
    }

    @Test
    public void hashAndKeyguard() {
        // SHA-1 of "abc" with each byte in hex and no zero padding: 0x06 gives "6".
        assertEquals("a9993e3647" + "6" + "816aba3e25717850c26c9cd0d89d", HashHelper.hash("abc"));

        // Robolectric's keyguard starts unlocked, and once its shadow reports the keyguard locked,
        // isDeviceLocked follows it.
        assertFalse(KeyguardUtils.isDeviceLocked(app));
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        assertTrue(KeyguardUtils.isDeviceLocked(app));
    }
}
