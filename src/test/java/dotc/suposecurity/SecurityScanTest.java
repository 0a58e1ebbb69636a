/*
 * Runs the security scan against packages, files, a browser provider and a clipboard that each
 * test sets up. setUp installs a trojan package whose APK holds the EICAR string and a spy package
 * requesting three permissions, and scan() runs ScanManager until its finished callback fires. The
 * tests drive SecurityScanActivity, ScanResultActivity, the history, permission and whitelist
 * screens and ScanResultDialog, checking counts, cards, uninstall requests, ignores and deletions
 * on the shared ScanManager. await and idle advance the main looper while worker threads run, so
 * results posted back get delivered.
 */
package dotc.suposecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.yellow.security.data.model.AppInfo;
import com.yellow.security.data.model.RiskReport;
import com.yellow.security.listener.ScanListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dotc.suposecurity.activity.BrowsingHistoryActivity;
import dotc.suposecurity.activity.PermissionDetailActivity;
import dotc.suposecurity.activity.ScanResultActivity;
import dotc.suposecurity.activity.SearchHistoryActivity;
import dotc.suposecurity.activity.SecurityScanActivity;
import dotc.suposecurity.activity.SecurityWhiteListActivity;
import dotc.suposecurity.dialog.ScanResultDialog;
import dotc.suposecurity.model.ScanEnums;
import dotc.suposecurity.other.Extras;
import dotc.suposecurity.other.ScanManager;
import dotc.suposecurity.util.PreferenceHelper;
import mobi.lorbevik.battery.ConfigServerSupport;
import mobi.lorbevik.battery.R;

@RunWith(RobolectricTestRunner.class)
public class SecurityScanTest {

    /**
     * Content the virus scan must flag; it is written to any file that should count as infected.
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    static final String TROJAN = "com.example.trojan";
    static final String RISKY = "com.example.spy";

    /**
     * Empty activity handed to SecuritySetup as the result screen, so its class can be matched on
     * started intents.
     */
    public static class ResultScreen extends Activity {
    }

    /** The device's browser: two visited pages, one bookmark and one search. */
    public static class BrowserProvider extends ContentProvider {
        /**
         * Static, so it outlives provider instances; tests that check it clear it first.
         */
        static final List<String> deleted = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] p, String selection, String[] a, String s) {
            // Columns come from the caller's projection and each row has one value, so queries
            // must ask for exactly one column or addRow throws.
            MatrixCursor cursor = new MatrixCursor(p);
            if (uri.getPath().equals("/searches")) {
                cursor.addRow(new Object[]{"battery saver"});
            } else {
                // History queries must exclude bookmarks through this selection, or the assertion
                // fails inside the provider call.
                assertEquals("bookmark = 0", selection);
                cursor.addRow(new Object[]{"https://one.example/"});
                cursor.addRow(new Object[]{"https://two.example/"});
            }
            return cursor;
        }

        /**
         * Records each deleted path and reports one row removed.
         */
        public int delete(Uri uri, String selection, String[] a) {
            deleted.add(uri.getPath());
            return 1;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SecuritySetup.init(app, ResultScreen.class, "test");
        // the settings singleton outlives the test's application: start each test from a fresh one
        ConfigServerSupport.resetStatic(PreferenceHelper.class, "instance");
        // The trojan's APK is a real file holding the signature; RISKY points at a missing file,
        // so it can only be judged by its permissions.
        File apk = new File(app.getFilesDir(), "trojan.apk");
        write(apk, EICAR);
        install(TROJAN, apk.getPath(), "android.permission.INTERNET");
        install(RISKY, "/nonexistent.apk", "android.permission.READ_SMS", "android.permission.READ_CONTACTS",
                "android.permission.SYSTEM_ALERT_WINDOW");
    }

    private void install(String pkg, String path, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the last package segment, so com.example.spy gives spy, which the
        // permission screen shows.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.sourceDir = path;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        // A launcher entry per package makes it resolvable for MAIN/LAUNCHER, so it appears as a
        // launchable app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ISO-8859-1 maps each of these characters to one byte, so the file holds the string
            // byte for byte.
            out.write(text.getBytes("ISO-8859-1"));
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper while the worker threads run, until done says so. */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 300 rounds of 10 ms of real sleep plus 50 ms of looper time; the final call
        // fails the test if the condition never held.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            idle(50);
        }
        assertTrue("timed out", done.call());
    }

    private ScanManager scan() throws Exception {
        // An array, so the anonymous listener can set a flag that the lambda below reads; only
        // onScanFinished matters, and the other callbacks do nothing.
        final boolean[] finished = {false};
        ScanManager manager = ScanManager.getInstance(app);
        manager.startScan(new ScanListener() {
            public void onScanFinished(long size) {
                finished[0] = true;
            }

            public void onMessage(String message) {
            }

            public void onProgress(float percent) {
            }

            public void onVirusStatusChanged() {
            }

            public void onScanEvent(ScanEvent scanEvent) {
            }

            public void onPrivacyScanFinished(int count) {
            }

            public void onVirusScanFinished(Map<String, AppInfo> infected, Map<String, AppInfo> privacy, long takeTime) {
            }

            public void onStatusChanged(RiskReport.Level oldLevel, RiskReport.Level newLevel) {
            }
        });
        await(() -> finished[0]);
        return manager;
    }

    private void setClipboard(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Test
    public void scanScreenFindsTheThreatsAndOpensTheResultAndTheReview() throws Exception {
        setClipboard("my password");
        final SecurityScanActivity screen = Robolectric.buildActivity(SecurityScanActivity.class).setup().get();
        // The scan screen finishes itself once it has started the next screens.
        await(screen::isFinishing);

        ShadowActivity shadow = shadowOf(screen);
        // the review opens above the result page
        Intent review = shadow.getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(ScanEnums.ScanType.SECURITY_SCAN, review.getSerializableExtra(Extras.Keys.SCAN_TYPE));
        Intent result = shadow.getNextStartedActivity();
        assertEquals(ResultScreen.class.getName(), result.getComponent().getClassName());
        assertEquals(app.getString(R.string.result_activity_title), result.getStringExtra("title"));
        // one trojan app and one app asking for two dangerous permissions
        assertEquals(app.getString(R.string.result_activity_content_1, "2"), result.getStringExtra("content"));
        // two threat apps and the clipboard
        assertEquals(3, SecuritySetup.getThreatCount());
        // A completed scan clears the first-scan flag and leaves DANGER as the last status.
        assertFalse(PreferenceHelper.getInstance().isFirstScan());
        assertEquals("DANGER", ScanManager.getInstance(app).getLastStatus());
    }

    @Test
    public void backDuringTheScanLeavesNoRippleRunning() {
        SecurityScanActivity screen = Robolectric.buildActivity(SecurityScanActivity.class).setup().get();
        // Back mid-scan must finish the screen and stop the ripple animation at once, without
        // idling.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertFalse(screen.rippleSet.isRunning());
    }

    @Test
    public void oneTapFixUninstallsIgnoresAndClearsEveryCard() throws Exception {
        setClipboard("my password");
        // A cache file for the garbage card, which the one-tap fix must delete.
        File junk = new File(app.getCacheDir(), "junk.tmp");
        write(junk, "junk");
        ScanManager manager = scan();
        ActivityController<ScanResultActivity> controller = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent(app, ScanResultActivity.class).putExtra(Extras.Keys.SCAN_TYPE, ScanEnums.ScanType.SECURITY_SCAN));
        ScanResultActivity screen = controller.setup().get();
        // One second of looper time lets the result screen fill its cards.
        idle(1000);
        RecyclerView cards = (RecyclerView) screen.findViewById(R.id.result_desc);
        // TROJAN, PROTECTION, PRIVACY, CLIPBOARD, GARBAGE
        assertEquals(5, cards.getAdapter().getItemCount());

        // The fix asks the system to uninstall TROJAN through a result request; the test removes
        // the package and returns RESULT_OK, as the uninstaller would, then idles 5 s for the
        // remaining fixes.
        screen.findViewById(R.id.btn_process).performClick();
        ShadowActivity shadow = shadowOf(screen);
        Intent uninstall = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + TROJAN, uninstall.getDataString());
        shadowOf(app.getPackageManager()).deletePackage(TROJAN);
        shadow.receiveResult(uninstall, Activity.RESULT_OK, null);
        idle(5000);

        assertTrue(screen.isFinishing());
        assertFalse(manager.hasTrojans());
        // After the fix protection is on and RISKY is still listed under RISK, while the clipboard
        // and the junk file are gone and the level is SAFETY.
        assertTrue(PreferenceHelper.getInstance().isRealTimeProtection());
        assertEquals("RISK", manager.getAppMap().get(RISKY).getCategory().name());
        assertEquals("", manager.getClipboardText());
        assertFalse(junk.exists());
        assertEquals(RiskReport.Level.SAFETY, manager.getRiskLevel());
    }

    @Test
    public void aVirusFileAloneIsCountedGetsItsCardAndOneTapDeletesIt() throws Exception {
        // Both packages are removed so the only threat is the downloaded file.
        shadowOf(app.getPackageManager()).deletePackage(TROJAN);
        shadowOf(app.getPackageManager()).deletePackage(RISKY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File virus = new File(Environment.getExternalStorageDirectory(), "Download/game.apk");
        write(virus, EICAR);
        SecurityScanActivity scanScreen = Robolectric.buildActivity(SecurityScanActivity.class).setup().get();
        await(scanScreen::isFinishing);
        // The first started activity is the review; the second, the result, reports one threat.
        shadowOf(scanScreen).getNextStartedActivity();
        assertEquals(app.getString(R.string.result_activity_content_1, "1"),
                shadowOf(scanScreen).getNextStartedActivity().getStringExtra("content"));

        ScanResultActivity screen = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent(app, ScanResultActivity.class).putExtra(Extras.Keys.SCAN_TYPE, ScanEnums.ScanType.SECURITY_SCAN)).setup().get();
        idle(1000);
        RecyclerView cards = (RecyclerView) screen.findViewById(R.id.result_desc);
        // TROJAN_FILE, PROTECTION, PERMISSION
        assertEquals(3, cards.getAdapter().getItemCount());
        // One tap deletes the infected file itself.
        screen.findViewById(R.id.btn_process).performClick();
        idle(5000);
        assertFalse(virus.exists());
        // the fixed file leaves the counts at once, not only after the next scan
        assertEquals(0, SecuritySetup.getThreatCount());
    }

    @Test
    public void aFileCardViewReusedForAnAppTrojanShowsItsIgnore() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        write(new File(Environment.getExternalStorageDirectory(), "Download/game.apk"), EICAR);
        scan();
        ScanResultActivity screen = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent(app, ScanResultActivity.class).putExtra(Extras.Keys.SCAN_TYPE, ScanEnums.ScanType.SECURITY_SCAN)).setup().get();
        RecyclerView cards = (RecyclerView) screen.findViewById(R.id.result_desc);
        RecyclerView.Adapter adapter = cards.getAdapter();
        // TROJAN, TROJAN_FILE, ...: the file card's row view is bound again for the app trojan
        RecyclerView.ViewHolder row = adapter.createViewHolder(cards, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.rl_ignore).getVisibility());
    }

    @Test
    public void historyScreensListClearAndIgnoreAndTheClipboardPromptClears() throws Exception {
        // Registers BrowserProvider under the browser authority; its delete log is static, so it
        // is cleared first.
        Robolectric.setupContentProvider(BrowserProvider.class, "browser");
        BrowserProvider.deleted.clear();
        setClipboard("card 1234");
        ScanManager manager = scan();

        BrowsingHistoryActivity browsing = Robolectric.buildActivity(BrowsingHistoryActivity.class).setup().get();
        RecyclerView list = (RecyclerView) browsing.findViewById(R.id.recyclerView);
        // A measure spec of 0 is UNSPECIFIED; measuring and laying out the list makes it create
        // the child rows that getChildAt needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("https://one.example/", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // no app here opens web pages: the tap leaves the screen as it is
        shadowOf(app).checkActivities(true);
        list.getChildAt(0).performClick();
        shadowOf(app).checkActivities(false);
        browsing.findViewById(R.id.btn_clear).performClick();
        // Clear ends the screen with result code 33 and deletes through the provider starting at
        // /bookmarks, and the manager drops its browsing records.
        assertEquals(33, shadowOf(browsing).getResultCode());
        assertEquals("/bookmarks", BrowserProvider.deleted.get(0));
        assertFalse(manager.hasBrowsingRecords());

        SearchHistoryActivity search = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
        list = (RecyclerView) search.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("battery saver", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        search.findViewById(R.id.btn_igonre).performClick();
        // Ignore ends with code 44, and a fresh scan still finds no search records, so the ignore
        // outlasts the scan.
        assertEquals(44, shadowOf(search).getResultCode());
        assertFalse(scan().hasSearchRecords());

        final boolean[] acted = {false};
        ScanResultDialog dialog = new ScanResultDialog(search, 22);
        dialog.setCallback(() -> acted[0] = true);
        dialog.show();
        // The dialog shows the clipboard text; OK runs the callback and clears the clipboard that
        // the manager reports.
        assertEquals("card 1234", ((TextView) dialog.findViewById(R.id.tv_clipboard_content)).getText().toString());
        dialog.findViewById(R.id.btn_clip_ok).performClick();
        assertTrue(acted[0]);
        assertEquals("", manager.getClipboardText());
    }

    @Test
    public void permissionDetailGroupsTheRisksAndIgnoresOrUninstalls() throws Exception {
        ScanManager manager = scan();
        // PKG_KEY selects the app; the same intent is reused below with an unknown package.
        Intent intent = new Intent(app, PermissionDetailActivity.class)
                .putExtra(Extras.Keys.SCAN_TYPE, ScanEnums.ScanType.SECURITY_SCAN).putExtra("PKG_KEY", RISKY);
        PermissionDetailActivity screen = Robolectric.buildActivity(PermissionDetailActivity.class, intent).setup().get();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.listView);
        // RISKY's three permissions fall into two groups, of two and one.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("spy", ((TextView) screen.findViewById(R.id.tv_app_name)).getText().toString());

        // Cancel leaves RISKY in the app map but takes it off the risky apps; OK then asks the
        // system to uninstall it.
        screen.findViewById(R.id.bt_cancel).performClick();
        assertTrue(manager.getAppMap().containsKey(RISKY));
        assertFalse(manager.getRiskyApps().containsKey(RISKY));

        screen.findViewById(R.id.bt_ok).performClick();
        Intent uninstall = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("package:" + RISKY, uninstall.getDataString());

        // an app uninstalled since the scan: the screen closes
        intent.putExtra("PKG_KEY", "com.example.gone");
        // For a package the manager does not know, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(PermissionDetailActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void whitelistListsIgnoredAppsAndRemovesTheSelected() throws Exception {
        ScanManager manager = scan();
        // Ignoring the trojan is what puts it on the whitelist screen.
        manager.ignoreTrojan(manager.getTrojans().get(TROJAN));
        SecurityWhiteListActivity screen = Robolectric.buildActivity(SecurityWhiteListActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.recyclerView);
        // The whitelist adapter is set later, so the test waits for it before counting.
        await(() -> list.getExpandableListAdapter() != null);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(TROJAN, ((AppInfo) list.getExpandableListAdapter().getChild(0, 0)).getPackageName());

        screen.findViewById(R.id.iv_edit).performClick();
        // getChildView with no convertView makes a fresh row for the first ignored app.
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        ((CheckBox) row.findViewById(R.id.cb_action)).setChecked(true);
        // a choice cancelled is not deleted by a later delete with nothing checked
        screen.findViewById(R.id.rl_back).performClick();
        // One press enters edit mode and the next confirms; with nothing checked, that
        // confirmation deletes nothing.
        screen.findViewById(R.id.iv_edit).performClick();
        screen.findViewById(R.id.iv_edit).performClick();
        assertTrue(manager.getAppMap().containsKey(TROJAN));
        row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        ((CheckBox) row.findViewById(R.id.cb_action)).setChecked(true);
        screen.findViewById(R.id.iv_edit).performClick();
        // The confirming press deletes the checked app, which empties the map and shows the empty
        // view.
        assertTrue(manager.getAppMap().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void scanRulesJudgeFilesPermissionsAndTheIgnoredApps() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        install("com.example.camera", "/none.apk", "android.permission.CAMERA", "android.permission.SYSTEM_ALERT_WINDOW");
        // An infected file two folders below Download is found, while a clean one is not.
        write(new File(Environment.getExternalStorageDirectory(), "Download/a/b/game.apk"), EICAR);
        write(new File(Environment.getExternalStorageDirectory(), "Download/clean.apk"), "not a virus");
        ScanManager manager = scan();
        assertEquals(1, manager.getVirusFileCount());
        // one dangerous permission is not a risk, two are
        assertEquals(1, manager.getRiskyApps().size());
        assertTrue(manager.getRiskyApps().containsKey(RISKY));
        assertTrue(manager.getTrojans().containsKey(TROJAN));
        // The risky entry lists all three requested permissions.
        assertEquals(3, manager.getRiskyApps().get(RISKY).getPermissions().size());

        // After both are ignored, a new scan finds no trojans or risky apps, and INTERNET no
        // longer maps to a risk item.
        manager.ignoreTrojan(manager.getTrojans().get(TROJAN));
        manager.ignoreRiskyApps();
        manager = scan();
        assertFalse(manager.hasTrojans());
        assertFalse(manager.hasRiskyApps());
        assertNull(manager.findRiskItem("android.permission.INTERNET"));
    }
}
