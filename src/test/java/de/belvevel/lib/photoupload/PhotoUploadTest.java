/*
 * Exercises the photo upload flow against the test shop backend. It covers picking a photo by
 * camera or gallery from the home screen, the upload form's rules, the upload request and its
 * errors, the how-to screen and the confirm screen. Most tests first log in from the splash screen
 * through ShopTest's helpers, so stored credentials decide the login state the form sees. Photos
 * are real JPEG temp files, so loading into the form's and confirm screen's ImageView can be
 * awaited with idleUntil. Sent uploads are then checked in the backend's record.
 */
package de.belvevel.lib.photoupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.webkit.WebView;

import de.belvevel.R;
import de.belvevel.lib.ShopTest;
import de.belvevel.lib.login.UserController;
import de.belvevel.lib.ui.HomeActivity;
import de.belvevel.lib.util.IntentUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import shopbackend.ShopBackend;

public class PhotoUploadTest extends ShopTest {

    /**
     * Product path inside page URLs; the form gets it back unchanged, while the backend records it
     * with a trailing slash.
     */
    private static final String PRODUCT = "/shop/tulips/12345";

    /**
     * Writes a 40x30 bitmap as a JPEG into a new temp file and returns its file URI, so image
     * loaders have real data to decode.
     */
    private static Uri photo() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers MediaStore.scanFile as a device's media provider does for the camera's file output. */
    private static void registerMediaProvider() {
        // Only call matters: it returns a fixed media content URI under EXTRA_STREAM, and the
        // other operations return empty results.
        ContentProvider media = new ContentProvider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
                return out;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        // Attaching the info gives the provider its context and authority; registering it with the
        // shadow resolver routes MediaStore calls to it.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    /**
     * Reads the message of the most recently shown alert dialog, which may be one from earlier in
     * the test.
     */
    private static String latestAlertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void cameraAndGalleryNeedPermissionsAndHandTheirPhotoToTheUploadForm() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, homeIntent(true)).setup();
        HomeActivity home = controller.get();
        WebView webView = webView(home);
        // Two history entries make the photo display page current with the product page before it;
        // rebuilding the menu then adds the photo item for that page.
        shadowOf(webView).pushEntryToHistory(backend.getUrl() + PRODUCT);
        shadowOf(webView).pushEntryToHistory(backend.getUrl() + "/customerpicturedisplay" + PRODUCT);
        home.supportInvalidateOptionsMenu();
        MenuItem photoMenu = menu(home).findItem(R.id.action_photo);

        // The camera asks for permissions with request code 1; denying CAMERA (-1) while granting
        // storage (0) gives a toast and no capture.
        home.onOptionsItemSelected(photoMenu.getSubMenu().findItem(R.id.action_photo_camera));
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(1, new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[] {-1, 0});
        assertEquals("Without camera access no photo can be taken.", ShadowToast.getTextOfLatestToast());

        // With both permissions granted, choosing the camera again starts the capture intent
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // Clears earlier started activities, so the next query returns the camera intent.
        shadowOf(home).clearNextStartedActivities();
        // The media provider is registered before the camera flow runs, so MediaStore calls during
        // it are answered.
        registerMediaProvider();
        home.onOptionsItemSelected(photoMenu.getSubMenu().findItem(R.id.action_photo_camera));
        IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // the screen is recreated while the camera app is open
        controller.recreate();
        home = controller.get();
        // The result carries no data intent, so the photo's file location must survive recreation
        // inside the activity itself.
        home.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        IntentForResult upload = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PhotoUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
        // The product path comes from the photo page URL, without the display prefix.
        assertEquals(PRODUCT, upload.intent.getStringExtra(PhotoUploadActivity.EXTRA_PRODUCT_PATH));
        // The camera photo is a JPEG file URI under the public Pictures folder.
        assertTrue(upload.intent.getStringExtra(PhotoUploadActivity.EXTRA_IMAGE_URI).matches("file:.*/Pictures/Belvevel/belvevel_.*\\.jpg"));

        // The menu is read again because recreation made a new activity and menu.
        photoMenu = menu(home).findItem(R.id.action_photo);
        home.onOptionsItemSelected(photoMenu.getSubMenu().findItem(R.id.action_photo_gallery));
        IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // For the gallery, the picked content URI reaches the form unchanged.
        home.onActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        upload = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("content://media/7", upload.intent.getStringExtra(PhotoUploadActivity.EXTRA_IMAGE_URI));
    }

    @Test
    public void galleryStillWorksWhenThePictureFolderCannotBeMade() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // the folder's name is taken by a link into a plain file
        Files.createSymbolicLink(new File(pictures, "Belvevel").toPath(), new File(File.createTempFile("plain", ""), "x").toPath());
        HomeActivity home = startHome(true);
        webView(home).loadUrl(backend.getUrl() + "/customerpicturedisplay" + PRODUCT);
        home.supportInvalidateOptionsMenu();

        // The gallery asks only for storage, with request code 2; granting it makes the app try
        // the picture folder, and that fails here.
        home.onOptionsItemSelected(menu(home).findItem(R.id.action_photo).getSubMenu().findItem(R.id.action_photo_gallery));
        home.onRequestPermissionsResult(2, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[] {0});
        // The failure shows an alert, yet the gallery intent is still started.
        assertTrue(latestAlertMessage().endsWith("A4_"));
        IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        home.onActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals("content://media/7", shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra(PhotoUploadActivity.EXTRA_IMAGE_URI));
    }

    @Test
    public void howToScreenLoadsTheOrderHistoryThroughTheLogin() throws Exception {
        // As guest the how-to screen loads the login page; after credentials are stored it loads
        // the order page directly.
        homeIntent(false);
        PhotoUploadHowToActivity howTo = Robolectric.buildActivity(PhotoUploadHowToActivity.class).setup().get();
        assertEquals(backend.getUrl() + "/login", webView(howTo).getUrl());

        homeIntent(true);
        howTo = Robolectric.buildActivity(PhotoUploadHowToActivity.class).setup().get();
        assertEquals(backend.getUrl() + "/account/orders/reorder/reorderapp", webView(howTo).getUrl());
    }

    @Test
    public void submittedPhotoArrivesWithItsFieldsAndOpensTheConfirmScreen() throws Exception {
        homeIntent(true);
        Uri photo = photo();
        PhotoUploadActivity form = Robolectric.buildActivity(PhotoUploadActivity.class,
                IntentUtil.buildPhotoUploadIntent(RuntimeEnvironment.getApplication(), PRODUCT, photo.toString())).setup().get();
        // Waits until the photo has loaded; for a logged-in user the nickname field is already
        // filled.
        idleUntil(() -> form.imageView.getDrawable() != null);
        assertEquals("anna schmidt", form.editTextUsername.getText().toString());

        // This title is rejected as a whole, so the field stays empty; the plain title after it is
        // kept.
        form.editTextTitle.setText("Tulips 2024");
        assertEquals("", form.editTextTitle.getText().toString());
        form.editTextTitle.setText("Red tulips");
        // Submit stays disabled until the terms are accepted, and clicking the terms text accepts
        // them.
        assertFalse(form.submitBtn.isEnabled());
        form.textTerms.performClick();
        assertTrue(form.submitBtn.isEnabled());

        form.submitBtn.performClick();
        IntentForResult[] started = new IntentForResult[1];
        // The backend answers after the click returns, so the test polls until the form starts the
        // confirm screen.
        idleUntil(() -> (started[0] = shadowOf(form).getNextStartedActivityForResult()) != null);
        IntentForResult confirm = started[0];
        assertEquals(PhotoUploadConfirmActivity.class.getName(), confirm.intent.getComponent().getClassName());
        ShopBackend.Upload upload = backend.getUploads().get(0);
        // The backend record shows the product path with a trailing slash, each form field under
        // its request name, the checkbox sent as "on" and a non-empty file.
        assertEquals(PRODUCT + "/", upload.productPath);
        assertEquals("anna schmidt", upload.fields.get("nickName"));
        assertEquals("Red tulips", upload.fields.get("photoTitle"));
        assertEquals("on", upload.fields.get("uploadAgreement"));
        assertTrue(upload.file.length() > 0);

        // A successful result from the confirm screen finishes the form.
        form.onActivityResult(confirm.requestCode, Activity.RESULT_OK, null);
        assertTrue(form.isFinishing());
    }

    @Test
    public void formRulesAndErrors() throws Exception {
        homeIntent(false);
        Intent intent = IntentUtil.buildPhotoUploadIntent(RuntimeEnvironment.getApplication(), PRODUCT, photo().toString());
        PhotoUploadActivity form = Robolectric.buildActivity(PhotoUploadActivity.class, intent).setup().get();
        // As guest the form shows an alert as soon as it opens.
        assertTrue(latestAlertMessage().endsWith("U1"));

        // The 75-character title is cut to 66, so the field enforces a length limit.
        form.editTextTitle.setText("Tulpen-Gruß aus dem Garten mit sehr vielen Worten und noch mehr Worten dazu");
        assertEquals(66, form.editTextTitle.getText().length());
        // Enabling needs both a nickname and accepted terms; clearing the nickname disables submit
        // again.
        form.editTextUsername.setText("Anna");
        form.termsCheckbox.setChecked(true);
        assertTrue(form.submitBtn.isEnabled());
        form.editTextUsername.setText("");
        assertFalse(form.submitBtn.isEnabled());

        idleUntil(() -> form.imageView.getDrawable() != null);
        form.submitBtn.performClick();
        // Without a login the backend refuses with status 403 and records nothing. idleUntil gives
        // up silently after 500 rounds, so the message is asserted again.
        idleUntil(() -> latestAlertMessage().startsWith("403"));
        assertTrue(latestAlertMessage().startsWith("403"));
        assertTrue(backend.getUploads().isEmpty());

        // Credentials are now stored, but the stopped backend cannot be reached, so a network
        // alert appears instead.
        new UserController().storeUserCredentials(USER, PASSWORD);
        backend.stop();
        // The nickname was cleared above, and setting it again re-enables submit.
        form.editTextUsername.setText("Anna");
        form.submitBtn.performClick();
        idleUntil(() -> latestAlertMessage().endsWith("A4_RNETWORK"));
        assertTrue(latestAlertMessage().endsWith("A4_RNETWORK"));
    }

    @Test
    public void photoThatDidNotLoadIsNotSentAndTheLoadingDialogCloses() throws Exception {
        homeIntent(true);
        PhotoUploadActivity form = Robolectric.buildActivity(PhotoUploadActivity.class,
                IntentUtil.buildPhotoUploadIntent(RuntimeEnvironment.getApplication(), PRODUCT, "file:///missing.jpg")).setup().get();
        form.editTextTitle.setText("Red tulips");
        form.termsCheckbox.setChecked(true);
        form.submitBtn.performClick();
        // Submitting without a loaded image shows the could-not-create-file alert, closes the
        // loading dialog and sends no request.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(form.getString(R.string.photoupload_could_not_create_file), latestAlertMessage());
        assertFalse(form.isLoadingDialogShowing());
        assertTrue(backend.getUploads().isEmpty());
    }

    @Test
    public void confirmScreenShowsCaptionAndImageAndConfirmCloses() throws Exception {
        homeIntent(false);
        PhotoUploadConfirmActivity confirm = Robolectric.buildActivity(PhotoUploadConfirmActivity.class,
                IntentUtil.buildPhotoUploadConfirmIntent(RuntimeEnvironment.getApplication(), "Red tulips", photo().toString()))
                .setup().get();
        // The caption and image URI come from the intent built by IntentUtil.
        assertEquals("Red tulips", confirm.captionTextView.getText().toString());
        idleUntil(() -> confirm.imageView.getDrawable() != null);
        // Asserted again because idleUntil returns even when its condition never held.
        assertTrue(confirm.imageView.getDrawable() != null);

        // Confirming finishes the screen.
        confirm.confirmButton.performClick();
        assertTrue(confirm.isFinishing());
    }
}
