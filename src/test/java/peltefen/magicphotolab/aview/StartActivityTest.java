/*
 * Drives StartActivity under Robolectric and checks its start screen, image pick, editor launch,
 * store links, back-to-exit timing and storage permission handling. Helpers build the activity
 * through setup(), optionally granting storage first. They then feed results by request code: 200
 * for the image pick, 100 for the step that opens the editor with extras, and 92 for the storage
 * request. Pictures and documentsProvider register providers so that each kind of URI resolves to
 * a file that rotatedPicture writes under external storage. The static StartActivity.sellectedIMG
 * and the shadows' queues of started intents and toasts are the state each test reads back.
 */
package peltefen.magicphotolab.aview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import it.repix.android.RepixActivity;
import paradva.nikunj.nikads.view.ui.NativeAdListActivity;
import peltefen.magicphotolab.R;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private static final String STORE = "details?id=peltefen.magicphotolab";
    // A JPEG holding only an EXIF block with orientation 6 (rotate 90).
    private static final byte[] ROTATED_90_JPEG = HexFormat.of().parseHex(
            "ffd8ffe100224578696600004d4d002a00000008000101120003000000010006000000000000ffd9");

    /** Answers the "_data" column with the picture named by the selection's id, else by the URI's last segment. */
    public static class Pictures extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String id = selectionArgs == null ? uri.getLastPathSegment() : selectionArgs[0];
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            // The path is built on the same directory rotatedPicture writes to, so the activity
            // finds the file the test created and reads its EXIF orientation.
            cursor.addRow(new Object[]{new File(Environment.getExternalStorageDirectory(), id + ".jpg").getPath()});
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded. The other operations do nothing because the
         * tests only query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * The grant must come before setup(), because the activity checks storage while it starts.
     * Without the grant it asks for storage with request code 92, as startScreenShowsItsViews
     * shows.
     */
    private static StartActivity launch(boolean storageGranted) {
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private static File rotatedPicture(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Names such as "DCIM/b.jpg" need their folder to exist before the stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ROTATED_90_JPEG);
        }
        return file;
    }

    /** Picks the URI, answers the process request and returns the editor's intent. */
    private static Intent editorFor(Uri picked) {
        StartActivity activity = launch(true);
        // The pick must come first. On its own it already starts the editor without extras, as
        // pickedPhotoOpensTheEditorUnlessItCannotBeRead shows.
        activity.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(picked));
        activity.onActivityResult(100, Activity.RESULT_OK, null);
        // Robolectric hands back the most recently started intent. That is the one started after
        // request 100, which carries the extras, not the bare one started by the pick.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent startedByTapping(int viewId) {
        // Storage is granted so the activity starts without asking for it, and the tap is the only
        // thing under test.
        StartActivity activity = launch(true);
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void documentsProvider(String authority) {
        ProviderInfo info = new ProviderInfo();
        // The package name and the class name "Documents" must match the ComponentName on the
        // filter below, or the filter attaches to no provider.
        info.authority = authority;
        info.packageName = authority;
        info.name = "Documents";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addOrUpdateProvider(info);
        // A provider that answers DocumentsContract.PROVIDER_INTERFACE is what
        // DocumentsContract.isDocumentUri accepts, so document URIs of this authority count as
        // documents.
        packages.addIntentFilterForProvider(new ComponentName(authority, "Documents"),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    @Test
    public void startScreenShowsItsViews() {
        // Storage is not granted here, so setup leaves a permission request to check below.
        StartActivity activity = launch(false);

        for (int id : new int[]{R.id.bg, R.id.start, R.id.more, R.id.rate, R.id.share, R.id.ad_container}) {
            assertNotNull(activity.findViewById(id));
        }
        RecyclerView strip = activity.findViewById(R.id.ad_recyler);
        assertNotNull(strip.getAdapter());
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) strip.getLayoutManager()).getOrientation());
        // The strip is expected to stay hidden; with the ad stubs its list is empty.
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals(92, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void startPicksAnImageOnlyWhileStorageIsMounted() {
        StartActivity activity = launch(true);

        // With storage removed, the tap must start nothing at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.start).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.start).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // 200 is the request code the pick results in the other tests are sent back with.
        assertEquals(200, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
    }

    @Test
    public void pickedPhotoOpensTheEditorUnlessItCannotBeRead() throws IOException {
        StartActivity activity = launch(true);

        // Robolectric's getBitmap opens no stream, so the unreadable pick is an answer without a URI.
        StartActivity.sellectedIMG = null;
        // sellectedIMG is static and was just cleared. It stays null only if this answer reads no
        // picture; without the reset, a value left by an earlier test could make the assertion
        // fail.
        activity.onActivityResult(200, Activity.RESULT_OK, new Intent());
        assertNull(StartActivity.sellectedIMG);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The file holds only an EXIF block, yet it gives a picture here because Robolectric's
        // getBitmap opens no stream.
        activity.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(rotatedPicture("a.jpg"))));
        assertNotNull(StartActivity.sellectedIMG);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepixActivity.class.getName(), editor.getComponent().getClassName());
        // The pick alone starts the editor with no extras; the extras appear only after request
        // 100, which editorFor also answers.
        assertNull(editor.getExtras());
    }

    @Test
    public void editorOpensWithTheRotationOfThePickedFile() throws IOException {
        Uri picked = Uri.fromFile(rotatedPicture("DCIM/b.jpg"));
        Intent editor = editorFor(picked);

        assertEquals(RepixActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked.toString(), editor.getStringExtra("imageUri"));
        assertEquals(picked.toString(), editor.getStringExtra("path"));
        // EXIF orientation 6 must reach the editor as 90 degrees.
        assertEquals(90, editor.getIntExtra("orientation", -1));
        // A file that does not exist still opens the editor, with orientation 0.
        assertEquals(0, editorFor(Uri.parse("file:///nowhere/missing.jpg")).getIntExtra("orientation", -1));
    }

    @Test
    public void editorFindsTheFileBehindEachKindOfUri() throws IOException {
        // c.jpg is reached through the storage document id "primary:DCIM/c.jpg"; 5.jpg at the
        // storage root serves the other three URIs.
        rotatedPicture("DCIM/c.jpg");
        rotatedPicture("5.jpg");
        documentsProvider("com.android.externalstorage.documents");
        documentsProvider("com.android.providers.downloads.documents");
        documentsProvider("com.android.providers.media.documents");
        // One provider class is registered under three authorities. Each one answers with
        // <storage>/<id>.jpg, so every URI below must lead to a file with orientation 6.
        Robolectric.setupContentProvider(Pictures.class, "downloads");
        Robolectric.setupContentProvider(Pictures.class, "media");
        Robolectric.setupContentProvider(Pictures.class, "pictures");

        for (Uri picked : new Uri[]{
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:DCIM/c.jpg"),
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "5"),
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:5"),
                Uri.parse("content://pictures/5")}) {
            // The URI is the assertion message, so a failure names the kind of URI that lost its
            // file.
            assertEquals(picked.toString(), 90, editorFor(picked).getIntExtra("orientation", -1));
        }
    }

    @Test
    public void rateOpensTheStorePage() {
        Intent rate = startedByTapping(R.id.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://" + STORE, rate.getDataString());
    }

    @Test
    public void moreOpensTheAdList() {
        assertEquals(NativeAdListActivity.class.getName(), startedByTapping(R.id.more).getComponent().getClassName());
    }

    @Test
    public void shareSendsTheStoreLink() {
        Intent share = startedByTapping(R.id.share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Check out the App at: https://play.google.com/store/apps/" + STORE,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        StartActivity activity = launch(true);

        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Two seconds pass, so the first press's window has closed and the next press only shows
        // the toast again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // This press comes right after the one before it, inside the two-second window, so the
        // activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedStorageIsAskedForAgainUnlessNeverToBeAsked() {
        StartActivity activity = launch(false);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());

        // After a plain denial Android offers a rationale, so the request is made again.
        packages.setShouldShowRequestPermissionRationale(storage[0], true);
        // The activity was launched without storage, so setup left a request pending. This denial,
        // with a rationale on offer, must show one toast and queue a new request with code 92.
        answerStorage(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Enable Permission for Save photo in Gallary", ShadowToast.getTextOfLatestToast());
        assertEquals(92, shadowOf(activity).peekNextStartedActivityForResult().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Once granted, no toast is added (the count stays 1) and no request is queued.
        answerStorage(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // "Never ask again": Android would deny each new request at once, so none is made.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        packages.setShouldShowRequestPermissionRationale(storage[0], false);
        // The queue was emptied above, so this call queues the request that answerStorage answers
        // next. Without it, answerStorage would find nothing pending.
        activity.isStoragePermissionGranted();
        answerStorage(activity, PackageManager.PERMISSION_DENIED);
        // With no rationale, the denial still shows a toast (the second), but no new request
        // follows.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Answers the pending storage request as Android's permission dialog does. */
    private static void answerStorage(StartActivity activity, int result) {
        // Takes the pending request off the queue. receiveResult matches its intent to that
        // request's code, so the result comes back under 92.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The names and results extras are what Android's permission dialog returns, and the
        // activity's permission callback reads them; only the storage permission is answered.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }
}
