/*
 * Base activity for screens built around a web view, wiring the toolbar, options menu, loading
 * dialog, error dialogs, runtime permissions, barcode scanning and photo capture to the injected
 * WebViewController. onCreate injects the fields before anything reads them, then builds the
 * toolbar and starts the session controller. For photos, a menu item checks permissions,
 * startCamera or startGallery stores imageUri, and onActivityResult hands the URI to the web
 * controller for upload; imageUri is kept across recreation through the saved state. The loading
 * dialog is created lazily, shared by the show, hide and progress methods, and dropped after it is
 * dismissed.
 */
package de.belvevel.lib.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.belvevel.R;
import de.belvevel.lib.Injector;
import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.photoupload.PhotoUploadActivity;
import de.belvevel.lib.photoupload.PhotoUploadHelper;
import de.belvevel.lib.ui.util.ActionBarItemsController;
import de.belvevel.lib.ui.util.DialogBuilder;
import de.belvevel.lib.ui.util.DialogBuilder.DialogClickedCallback;
import de.belvevel.lib.ui.util.LoadingScreen;
import de.belvevel.lib.ui.util.ProgressBarLoadingDialog;
import de.belvevel.lib.ui.util.ProgressBarLoadingDialogDim;
import de.belvevel.lib.ui.util.TitleUtil;
import de.belvevel.lib.util.IntentUtil;
import de.belvevel.lib.util.PermissionUtil;
import de.belvevel.lib.util.SearchBarController;
import de.belvevel.lib.util.SectionsUtil;
import de.belvevel.lib.util.SectionsUtil.Section;
import de.belvevel.lib.util.debug.ViewTracesActivity;
import de.belvevel.lib.util.web.WebViewController;

import javax.inject.Inject;

import net.hockeyapp.android.CrashManager;

public abstract class BelvevelFragmentActivity extends AppCompatActivity implements ErrorRetryDelegate,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = BelvevelFragmentActivity.class.getName();
    private static final String IMAGE_URI = "imageUri";

    /**
     * Target of the current camera or gallery pick. It is set before the picker starts and read
     * back in onActivityResult, so it must survive until the result arrives; the saved instance
     * state keeps it when the activity is recreated meanwhile.
     */
    private Uri imageUri;

    /**
     * Injected fields stay package-private so the generated adapter in this package can assign
     * them; all are null until Injector.inject runs in onCreate.
     */
    @Inject
    SessionController sessionController;

    @Inject
    WebViewController webViewController;

    @Inject
    PhotoUploadHelper photoUploadHelper;

    @Inject
    SectionsUtil sectionsUtil;

    @Inject
    SearchBarController searchBarController;

    @Inject
    ActionBarItemsController actionBarItemsController;

    /**
     * Created on demand by showProgressLoadingBarDialog and reset to null by
     * hideProgressLoadingDialog, so a later show builds a fresh dialog.
     */
    private LoadingScreen progressBarLoadingDialog;
    private int loadingProgress;
    /**
     * Refreshed by setToolbarTitleAndLogo; setTitleInToolbar and setLogoInToolbar read it and are
     * only called after its null check.
     */
    private Toolbar toolbar;

    public Section getCurrentSection() {
        // The section lookup depends on whether this activity is a PhotoUploadActivity; every
        // toolbar, menu and title decision below goes through this value.
        return sectionsUtil.getSection(this instanceof PhotoUploadActivity);
    }

    public void hideProgressLoadingDialog() {

        // The dismissal is skipped while the activity is finishing, and in that case the reference
        // is kept.
        if (!isFinishing() && progressBarLoadingDialog != null && progressBarLoadingDialog.isShowing()) {

            progressBarLoadingDialog.dismiss();
            progressBarLoadingDialog = null;
        }
    }

    public void loadHome() {
        loadHome(null);
    }

    public void loadHome(String section) {

        // The section is passed to IntentUtil and is null when called from loadHome().
        // overridePendingTransition(0, 0) suppresses the switch animation. The dialog is hidden
        // before finish() because hideProgressLoadingDialog does nothing once isFinishing() is
        // true.
        startActivity(IntentUtil.buildHomeIntent(this, section));
        overridePendingTransition(0, 0);
        hideProgressLoadingDialog();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Scanner results are checked first. A scan with null contents is not consumed and falls
        // through to the photo checks below.
        if (!handleBarcodeScannerResult(requestCode, resultCode, intent)) {

            if (resultCode == RESULT_OK) {
                // A gallery pick carries a content URI in the result intent. The camera writes to
                // the imageUri prepared in startCamera, so no data is read from the intent.
                if (requestCode == WebViewController.GALLERY_PICTURE && intent != null && intent.getData() != null) {
                    imageUri = intent.getData();
                    showAcquiredBitmap();
                } else if (requestCode == WebViewController.CAMERA_PICTURE) {
                    showAcquiredBitmap();
                }
            }
            //clean up WebView when canceled
            if (requestCode == WebViewController.DO_UPLOAD || (resultCode == RESULT_CANCELED
                    && (requestCode == WebViewController.GALLERY_PICTURE || requestCode == WebViewController.CAMERA_PICTURE))) {

                webViewController.goBackToProduct();
            } else if (requestCode == WebViewController.SHOW_UPLOAD_HOWTO) {
                loadHome();
            }

        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items depend on the current section; onLoadFinished calls
        // supportInvalidateOptionsMenu so they are rebuilt after each load.
        actionBarItemsController.addNavigationItems(this, menu, getCurrentSection());
        return super.onCreateOptionsMenu(menu);
    }

    public void onLoadFinished() {

        // The header and menu are refreshed before the loading dialog is hidden. On HOME the
        // toolbar is rebuilt with a null title, so the logo shows.
        Section section = getCurrentSection();
        Log.i(TAG, "loaded section:" + section.toString());
        if (section == Section.HOME) {
            setToolbarTitleAndLogo(null);
        } else if (section == Section.LOGIN) {
            webViewController.showKeyboard();
        }

        refreshHeader();
        supportInvalidateOptionsMenu();
        hideProgressLoadingDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // true marks the item as consumed; only the photo action and unmatched items fall back to
        // the superclass result.
        boolean result = true;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            handleBackPressed(false);
        } else if (id == R.id.action_photo && getCurrentSection() != Section.UPLOAD_PHOTO) {
            webViewController.startPhotoUpload();
            result = super.onOptionsItemSelected(item);
        } else if (id == R.id.action_photo_camera) {
            // When this returns false, the REQUEST_FOR_CAMERA branch in onRequestPermissionsResult
            // starts the camera after the grant.
            if (PermissionUtil.requestPermissionsForCamera(this)) {
                startCamera();
            }
        } else if (id == R.id.action_photo_gallery) {
            if (PermissionUtil.requestPermissionsForGallery(this)) {
                // Unlike startGallery(), this path leaves imageUri untouched; a successful pick
                // replaces it with the URI from the result intent.
                webViewController.startGallery();
            }
        } else if (id == R.id.action_basket) {
            webViewController.showCart();
        } else if (!searchBarController.onOptionsItemSelected(id) && !actionBarItemsController.handleItemClicked(id)) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial in grantResults shows a toast whose text PermissionUtil picks from the
        // permissions and results.
        if (PermissionUtil.verifyPermissions(grantResults)) {
            if (requestCode == PermissionUtil.REQUEST_FOR_SCANNER) {
                startScan();
            } else if (requestCode == PermissionUtil.REQUEST_FOR_CAMERA) {
                startCamera();
            } else if (requestCode == PermissionUtil.REQUEST_FOR_GALLERY) {
                startGallery();
            }
        } else {
            showErrorToast(PermissionUtil.getStringIdForPermissions(permissions, grantResults));
        }
    }

    public void onSessionCompleted() {
        webViewController.redirectIfPossible();
    }

    public void scrollToTop() {
        final View content = findViewById(R.id.content);
        if (content != null) {
            content.scrollTo(0, 0);
        }
    }

    public void setToolbarTitleAndLogo(String title) {

        // The toolbar is looked up again on each call, and nothing changes when the layout has
        // none. Example: on HOME with a null title, the title stays empty, the logo shows with no
        // click listener, and the up arrow is hidden.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            Section currentSection = getCurrentSection();
            String toolbarTitle = setTitleInToolbar(title, currentSection);

            setLogoInToolbar(TextUtils.isEmpty(toolbarTitle), currentSection);

            setHomeAsUp(currentSection == Section.HOME);
        }
    }

    public void showConnectionError(String code, boolean recoverable) {
        Log.d("connection error", "offline, code:" + code);
        showError(R.string.label_connection_error_headline, R.string.label_connection_error_text, code, recoverable);
    }

    public void showInfo(String code) {
        Log.d("connection info", "online, code:" + code);
        showInfo(R.string.label_connection_info_headline, R.string.label_connection_info_text, code);
    }

    public void showKeyboard(View textField) {

        // With a null field the soft keyboard is toggled rather than shown for a specific view.
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (textField != null) {
            textField.requestFocus();
            imm.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    public void showProgressLoadingBarDialog(boolean isDim) {

        // An existing dialog is reused, so isDim only takes effect on the first call after a hide:
        // show(true) then show(false) keeps the dimmed dialog.
        if (progressBarLoadingDialog == null) {

            if (isDim) {
                progressBarLoadingDialog = new ProgressBarLoadingDialogDim(this);
            } else {
                progressBarLoadingDialog = new ProgressBarLoadingDialog(this);
            }
            progressBarLoadingDialog.setCancelable(true);
            progressBarLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressBarLoadingDialog.isShowing() && !isFinishing()) {
            progressBarLoadingDialog.show();
        }
    }

    public void showServerError(String code) {
        Log.e("connection error", "server error, code:" + code);
        showError(R.string.label_server_error_headline, R.string.label_server_error_text, code, true);
    }

    public void startScan() {
        // The scan result returns through onActivityResult and is parsed by
        // handleBarcodeScannerResult.
        new IntentIntegrator(this).initiateScan(); // `this` is the current Activity
    }

    public boolean isLoadingDialogShowing() {
        return (progressBarLoadingDialog != null && progressBarLoadingDialog.isShowing());
    }

    protected void handleBackPressed(boolean forceStop) {
        // forceStop skips the web history; otherwise the activity closes only when handleBackSteps
        // reports that the web view did not consume the back step.
        if (forceStop || !webViewController.handleBackSteps()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before setToolbarTitleAndLogo, which reads sectionsUtil through
        // getCurrentSection, and before sessionController is used.
        Injector.inject(this);
        setToolbarTitleAndLogo(null);
        sessionController.init(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pending camera or gallery target so a result arriving after recreation
        // still finds the file URI.
        imageUri = savedInstanceState.getParcelable(IMAGE_URI);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(IMAGE_URI, imageUri);
    }

    @Override
    protected void onResume() {
        super.onResume();

        sessionController.onResume(this);
        // Crash reporting is registered on every resume, using the app identifier from string
        // resources.
        CrashManager.register(this, getString(R.string.hockey_id));
    }

    /**
     * The base header refresh only hides the product title; onLoadFinished calls it after each
     * load.
     */
    protected void refreshHeader() {
        hideProductTitle();
    }

    protected void showAlert(String title, String message) {
        if (!isFinishing()) {
            DialogBuilder.buildMessageDialog(this, title, message).show();
        }
    }

    private boolean handleBarcodeScannerResult(int requestCode, int resultCode, Intent intent) {
        boolean handled = false;
        //check for barcode scanner result
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                webViewController.startEANSearch(result.getContents());
                handled = true;
            }
        }
        return handled;
    }

    private void hideProductTitle() {

        TextView title = (TextView) findViewById(R.id.product_title);

        // The title is only hidden here, never shown again; TitleUtil decides per section.
        if (title != null && !TitleUtil.shouldShowTitle(getCurrentSection())) {
            title.setVisibility(View.GONE);
        }
    }

    private void setHomeAsUp(boolean isHome) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Every section except HOME gets a back arrow in place of the home icon.
            actionBar.setDisplayShowHomeEnabled(!isHome);
            actionBar.setDisplayHomeAsUpEnabled(!isHome);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_back);
        }
    }

    private void setLogoInToolbar(boolean isTitleEmpty, Section currentSection) {

        ImageView belvevelLogo = (ImageView) toolbar.findViewById(R.id.logo_toolbar);

        // The logo appears only when the title is empty; off HOME, tapping it returns home.
        if (!isTitleEmpty) {
            belvevelLogo.setVisibility(View.GONE);
        } else {
            belvevelLogo.setVisibility(View.VISIBLE);

            if (currentSection != Section.HOME) {
                belvevelLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadHome();
                    }
                });
            }
        }
    }

    private void startTracesView() {

        Intent intent = new Intent(this, ViewTracesActivity.class);
        startActivity(intent);
    }

    /**
     * The final title is returned so the caller can decide whether to show the logo.
     */
    private String setTitleInToolbar(String title, Section currentSection) {
        /* upload how-to screen takes its title from the resources */
        if (currentSection == Section.UPLOAD_HOWTO) {
            title = getString(R.string.Photoupload);
        }
        toolbar.setTitle(title);
        return title;
    }

    private void showAcquiredBitmap() {
        // A missing imageUri, such as a camera result without a prepared target, shows the generic
        // server error alert instead of uploading.
        if (imageUri != null) {
            webViewController.startPhotoUpload(imageUri.toString());
        } else {
            showAlert(getString(R.string.label_server_error_headline), getString(R.string.label_server_error_text));
        }
    }

    private void showInfo(int headline, int text, String code) {
        if (!isFinishing()) {
            DialogBuilder.buildInfoDialog(this, headline, text, code).show();
        }
    }

    public void showError(int headline, int text, String code, final boolean recoverable) {

        if (!isFinishing()) {
            // The negative button closes the activity only for unrecoverable errors; the neutral
            // button retries through this activity's ErrorRetryDelegate implementation.
            DialogBuilder.buildErrorActionDialog(this, headline, text, code, recoverable, new DialogClickedCallback() {
                @Override
                public void onNegativeButtonClicked() {
                    //close activity if error is not recoverable
                    if (!recoverable) {
                        finish();
                    }
                }

                @Override
                public void onNeutralButtonClicked() {
                    onErrorRetry();
                }
            }).show();
        }
    }

    private void showErrorToast(int stringId) {

        Toast.makeText(this, getString(stringId), Toast.LENGTH_LONG).show();
    }

    private void startCamera() {
        // The output URI is prepared before the camera starts, because the camera result intent is
        // not read and the photo is found through this field.
        imageUri = photoUploadHelper.getOutputMediaFileUri(this);
        webViewController.startCamera(imageUri);
    }

    private void startGallery() {

        // A target URI is set here too, but a successful gallery result overwrites it with the
        // picked content URI.
        imageUri = photoUploadHelper.getOutputMediaFileUri(this);
        webViewController.startGallery();
    }

    public void setLoadingProgress(int progress) {

        // Progress updates are dropped when no dialog exists.
        if (progressBarLoadingDialog != null) {
            progressBarLoadingDialog.setProgress(progress);
        }
    }
}
