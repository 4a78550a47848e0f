/*
 * Builds the app's start screen and hands a picked photo on to RepixActivity. onCreate inflates
 * one of seven layouts chosen by the static NUMBER, asks for write-storage permission and wires
 * the four buttons, a native ad and a horizontal list of ad apps. The start button opens a system
 * image picker. The result decodes the photo into the static sellectedIMG, stores its uri in
 * selectedUri, then shows an interstitial and opens RepixActivity once the ad closes or fails.
 * Result code 100 instead runs launchEditorWithImage, which turns selectedUri into a file path,
 * reads its EXIF rotation and passes both on as extras.
 */
package peltefen.magicphotolab.aview;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.repix.android.RepixActivity;

import java.io.File;
import java.util.List;

import paradva.nikunj.nikads.view.adapter.AdsAdapter_start_1;
import paradva.nikunj.nikads.view.handling.Base_am_interstial_new;
import paradva.nikunj.nikads.view.handling.Native;
import paradva.nikunj.nikads.view.i.InterstialListner;
import paradva.nikunj.nikads.view.model.AdsResponce;
import paradva.nikunj.nikads.view.ui.NativeAdListActivity;
import paradva.nikunj.nikads.view.util.Util;

import peltefen.magicphotolab.AppConfig;
import peltefen.magicphotolab.R;
import peltefen.magicphotolab.editor.EditorSession;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    ProgressDialog dilogads;
    private ImageView start, more, rate, share;
    private ImageView bg;
    ImageView more_icon;
    String[] shareTargets = new String[2];
    String[] shareLabels = new String[2];
    String[] shareValues = new String[2];
    String shareMessage = "Hey, Edit your photo instantly with this Awesome powerful Magic Photo Lab Effect App. Download from here\n";
    Intent intent;
    /**
     * Holds the bitmap decoded from the last picked image. It is set in onActivityResult before
     * RepixActivity opens, and being public static it outlives this activity instance and is
     * readable from other classes.
     */
    public static Bitmap sellectedIMG;
    String[] pathParts;
    public String shareText;
    Animation animation;
    EditorSession editorSession = new EditorSession();
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable; a back press
     * while it is true exits.
     */
    boolean doubleBackToExitPressedOnce;
    /**
     * Request codes that onActivityResult uses to tell results apart: 200 tags the image picker
     * started in onClick, 100 leads to launchEditorWithImage.
     */
    private final int requestCodeProcess = 100;
    private final int requestCodePick = 200;
    Dialog dialog;
    TextView label;
    FrameLayout adFrame;
    Base_am_interstial_new base_am_interstial_new;
    AppConfig appConfig = AppConfig.getInstance();

    /**
     * Null until a pick succeeds; launchEditorWithImage reads it without a null check, so it must
     * run only after a successful pick.
     */
    private Uri selectedUri;
    private RelativeLayout adContainer;
    private RecyclerView adRecyler;
    /**
     * Chooses start_screen_1 to start_screen_7 in setcontent and is also passed to the ads
     * adapter; any value outside 1 to 7 falls back to layout 1.
     */
    public static int NUMBER = 3;

    public StartActivity() {
        doubleBackToExitPressedOnce = false;
    }

    /**
     * Sends plain text holding a Play Store link built from the package name. There is no chooser,
     * and if no app handles ACTION_SEND, startActivity throws ActivityNotFoundException.
     */
    public static void shareApp(Context context) {
        String app_url = context.getPackageName();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out the App at: https://play.google.com/store/apps/details?id=" + app_url);
        sharingIntent.setType("text/plain");
        context.startActivity(sharingIntent);
    }


    LinearLayout menuRight, menuLeft;
    ImageView logoImage, titleImage;

    /**
     * setcontent must run before initView because findViewById only finds views once a layout is
     * inflated. The permission request is asynchronous and its boolean result is ignored here; the
     * answer arrives in onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setcontent();


        isStoragePermissionGranted();
        base_am_interstial_new = new Base_am_interstial_new(this);

        initView();

    }

    /**
     * For example NUMBER = 3 inflates start_screen_3, while 0 or 8 inflates start_screen_1. Every
     * layout must contain the ids initView looks up, or the later calls on those views throw
     * NullPointerException.
     */
    private void setcontent() {

        switch (NUMBER) {
            case 1:
                setContentView(R.layout.start_screen_1);
                break;
            case 2:
                setContentView(R.layout.start_screen_2);
                break;
            case 3:
                setContentView(R.layout.start_screen_3);
                break;
            case 4:
                setContentView(R.layout.start_screen_4);
                break;
            case 5:
                setContentView(R.layout.start_screen_5);
                break;
            case 6:
                setContentView(R.layout.start_screen_6);
                break;
            case 7:
                setContentView(R.layout.start_screen_7);
                break;
            default:
                setContentView(R.layout.start_screen_1);
        }

    }

    /**
     * The ad list is made visible only when at least one ad app is returned; otherwise it keeps
     * the visibility set in the layout, though the adapter is attached either way.
     */
    private void initView() {
        bg = findViewById(R.id.bg);

        start = findViewById(R.id.start);
        more = findViewById(R.id.more);
        rate = findViewById(R.id.rate);
        share = findViewById(R.id.share);
        adContainer = findViewById(R.id.ad_container);
        adRecyler = findViewById(R.id.ad_recyler);
        adRecyler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        Native.Admob(this, adContainer, true);

        List<AdsResponce> list = Util.getallAdsApps(this);
        if (list.size() > 0) {
            adRecyler.setVisibility(View.VISIBLE);
        }
        AdsAdapter_start_1 ads = new AdsAdapter_start_1(this, list, NUMBER);
        adRecyler.setAdapter(ads);

        start.setOnClickListener(this);
        rate.setOnClickListener(this);
        more.setOnClickListener(this);
        share.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, requestCodePick);
                }
                break;
            case R.id.rate:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                return;
            case R.id.more:
                startActivity(new Intent(this, NativeAdListActivity.class));
                return;
            case R.id.share:
                shareApp(this);
                return;
        }
    }

    /**
     * The incoming intent parameter hides the field of the same name inside this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == requestCodeProcess) {
            if (resultCode == RESULT_OK) {
                try {
                    launchEditorWithImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == requestCodePick) {

            if (resultCode == RESULT_OK) {
                try {

                    // getBitmap decodes the whole image at full size. Missing data or a failed
                    // decode throws, is printed, and no ad or editor follows.
                    selectedUri = intent.getData();
                    sellectedIMG = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedUri);
                    base_am_interstial_new.ShowInterstial(new InterstialListner() {

                        // Closing the ad and failing to load it both open RepixActivity without
                        // extras and with the transition animation turned off; the install
                        // callback does nothing.
                        @Override
                        public void onAdCloseClick() {
                            Intent intent = new Intent(StartActivity.this,RepixActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onAdFailedClick() {
                            Intent intent = new Intent(StartActivity.this,RepixActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onAdInstallClick() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tries to turn selectedUri into a file system path: documents from three known providers are
     * resolved by their authority, other content uris through getDataColumn, and file uris by
     * their path. Any uri no branch handles keeps its own string as the path.
     */
    private void launchEditorWithImage() {
        Context context = getApplicationContext();
        String path = String.valueOf(selectedUri);
        Log.e("*/*/*/*/*/*/*", "on URI 2 : " + selectedUri);
        Log.e("*/*/*/*/*/*/*", "on a : " + path);

        Uri contentUri = null;
        Log.e("*/*/*/*/*/*/*", "on Method");
        boolean isKitKat;

        // DocumentsContract exists only from API 19, so document uris are recognised only on
        // KitKat or newer; older devices take the content/file branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.e("*/*/*/*/*/*/*", "on if 19");
            isKitKat = true;
        } else {
            Log.e("*/*/*/*/*/*/*", "on else 19");
            isKitKat = false;
        }
        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context, selectedUri)) {
            // ExternalStorageProvider
            if ("com.android.externalstorage.documents".equals(selectedUri
                    .getAuthority())) {
                Log.e("*/*/*/*/*/*/*", "on if com...1");
                String docId = DocumentsContract.getDocumentId(selectedUri);
                pathParts = docId.split(":");
                // A document id such as "primary:DCIM/a.jpg" splits into type "primary" and
                // "DCIM/a.jpg", giving the external storage directory plus "/DCIM/a.jpg". Other
                // volumes leave path as the uri string.
                String type = pathParts[0];

                if ("primary".equalsIgnoreCase(type)) {
                    path = Environment.getExternalStorageDirectory() + "/"
                            + pathParts[1];
                }

            }

            // DownloadsProvider
            else if ("com.android.providers.downloads.documents"
                    .equals(selectedUri.getAuthority())) {
                Log.e("*/*/*/*/*/*/*", "on if com...2");
                final String docId = DocumentsContract.getDocumentId(selectedUri);
                // The downloads document id is parsed as a long; an id that is not a number throws
                // NumberFormatException, which reaches the catch in onActivityResult.
                final Uri downloadUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId));

                path = getDataColumn(context, downloadUri, null, null);

            }
            // MediaProvider
            else if ("com.android.providers.media.documents".equals(selectedUri
                    .getAuthority())) {
                Log.e("*/*/*/*/*/*/*", "on if com...3");
                // An id such as "image:42" selects the images collection and row 42.
                final String docId = DocumentsContract.getDocumentId(selectedUri);
                final String[] split = docId.split(":");
                final String splitType = split[0];

                if ("image".equals(splitType)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    Log.e("*/*/*/*/*/*/*", "on if com...3.1" + " URI : " + contentUri);
                } else if ("video".equals(splitType)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(splitType)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                Log.e("*/*/*/*/*/*/*", "on if com...3.2");
                // The part of the id after ":" picks the row of that collection. For a type other
                // than image, video or audio, contentUri stays null, the query fails and path
                // becomes the text "_data".
                path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});

                Log.e("*/*/*/*/*/*/*", "on if com...3.3 a : " + path);

            }


        } else {
            // Taken for uris that are not document uris, and for every uri before API 19.
            Log.e("*/*/*/*/*/*/*", "on if i = 0");
            // MediaStore (and general)
            if ("content".equalsIgnoreCase(selectedUri.getScheme())) {
                path = getDataColumn(context, selectedUri, null, null);
            }
            // File
            else if ("file".equalsIgnoreCase(selectedUri.getScheme())) {
                path = selectedUri.getPath();
            }
        }
        // When path is not a readable file, for example still the uri string or the text "_data",
        // reading the EXIF data fails and the rotation is 0.
        int rotation;
        rotation = getExifRotation(StartActivity.this, selectedUri, path);

        Log.e("*/*/*/*/*/*/*", "on i : " + rotation);
        Log.e("*/*/*/*/*/*/*", "on a : " + path);
        Log.e("*/*/*/*/*/*/*", "on imageUri : " + selectedUri);


        // Both imageUri and path carry the uri string; the resolved path is used only for reading
        // the rotation.
        Intent intent = new Intent(StartActivity.this, RepixActivity.class);
        intent.putExtra("imageUri", selectedUri.toString());
        intent.putExtra("path", selectedUri.toString());
        intent.putExtra("orientation", rotation);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270, with normal, missing and
     * mirrored values all giving 0. Any exception, including a null path in new File, makes the
     * result 0. notifyChange tells content observers of selectedimg that it changed before the
     * file is read.
     */
    @SuppressWarnings("null")
    private static int getExifRotation(Context context, final Uri selectedimg,
                                       String path) {
        int degrees, rotation;
        try {

            context.getContentResolver().notifyChange(selectedimg, null);
            File imageFile = new File(path);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    degrees = 0;
                    break;
            }
            // Only logging sits inside this try, so rotation ends up equal to degrees on both paths.
            try {

                Log.i("RotateImage", "Exif orientation: " + orientation);
                Log.i("RotateImage", "Rotate value: " + degrees);
                rotation = degrees;
            } catch (Exception ex) {
                ex.printStackTrace();
                rotation = degrees;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return rotation;
    }

    // Reads the "_data" column of the first row; returns the column name itself when reading fails.
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";

        Log.e("*/*/*/*/*/*/*", "on new method on ");
        try {
            Log.e("*/*/*/*/*/*/*", "try");
            Cursor queried = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);


            // A null cursor skips the read and the method returns null.
            if (queried != null) {
                Log.e("*/*/*/*/*/*/*", "try,if");
                try {
                    Log.e("*/*/*/*/*/*/*", "try,if,try");
                    // An empty cursor falls through, is closed, and the method returns null.
                    if (queried.moveToFirst()) {
                        Log.e("*/*/*/*/*/*/*", "try,if,try,if");
                        // getColumnIndexOrThrow throws IllegalArgumentException when the provider
                        // has no "_data" column, which leads to the inner catch and the "_data"
                        // result.
                        int column_index = queried.getColumnIndexOrThrow(column);
                        String value = queried.getString(column_index);
                        queried.close();
                        return value;
                    }
                } catch (Throwable readException) {
                    Log.e("*/*/*/*/*/*/*", "try,if,catch");
                    // if this close fails, the outer handler closes the cursor once more
                    cursor = queried;
                    Log.e("*/*/*/*/*/*/*", "try,if,catch,if");
                    queried.close();
                    return "_data";
                }
                Log.e("*/*/*/*/*/*/*", "try,if 2");
                queried.close();
            }
            return null;
        } catch (Throwable catchException) {
            Log.e("*/*/*/*/*/*/*", "catch");

            if (cursor != null) {
                Log.e("*/*/*/*/*/*/*", "catch,if");
                cursor.close();
            }
            return "_data";
        }
    }

    /**
     * A first press shows a toast and opens a 2000 ms window; a second press inside it calls super
     * and leaves. For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s each
     * only show the toast.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            Log.e("Now back", "else condition load");
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            (new Handler()).postDelayed(new Runnable() {

                public final void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * On API 23 and newer it returns false while the request is pending, and the answer arrives in
     * onRequestPermissionsResult under code 92. Older versions grant the permission at install, so
     * it returns true there.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                Log.v("permisson", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 92);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("permisson", "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is rechecked directly instead of reading grantResults. A denial shows a
        // toast and asks again with code 92, so this handler runs once more for the next answer,
        // unless the user chose never to be asked again: such a request would be denied at once.
        if (requestCode == 92) {
            if (ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission", "Permission is granted");
            } else {
                Toast.makeText(getApplicationContext(), "Enable Permission for Save photo in Gallary", Toast.LENGTH_LONG).show();
                Log.v("Permission", "Permission is revoked");
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 92);
                }
            }
        }
    }
}
