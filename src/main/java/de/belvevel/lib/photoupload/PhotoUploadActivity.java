/*
 * Screen where a user titles a chosen picture, accepts a terms checkbox and uploads the picture
 * for a product. onCreate injects dependencies and binds views, then init reads the product path
 * and image URI from the launching Intent, loads a downscaled preview through Picasso, prefills
 * the user name, wires listeners and installs input filters. Every edit or checkbox change calls
 * validate to enable or disable the submit button. submit logs in through SessionController, and
 * only on success does sendPhoto turn the loaded bitmap into a file and upload it. A successful
 * upload opens the confirmation screen, and when that screen returns, this activity finishes.
 */
package de.belvevel.lib.photoupload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.belvevel.R;
import de.belvevel.lib.ErrorCode;
import de.belvevel.lib.Injector;
import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.login.UserController;
import de.belvevel.lib.photoupload.web.PhotoUploadApi;
import de.belvevel.lib.ui.ErrorRetryDelegate;
import de.belvevel.lib.ui.BelvevelFragmentActivity;
import de.belvevel.lib.util.IntentUtil;

import java.io.File;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Belvevel photo upload activity.
 * 
 */
public class PhotoUploadActivity extends BelvevelFragmentActivity implements ErrorRetryDelegate {
	
	private static final String TAG = PhotoUploadActivity.class.getName();
	
	/**
	 * These caps are applied through InputFilter.LengthFilter in init, after the character filter.
	 */
	private final static int MAX_INPUT_TITLE = 66;
	private final static int MAX_INPUT_USERNAME = 50;
	
	/**
	 * Intent extra keys read by loadDataFromIntent; the launching Intent is expected to carry
	 * both.
	 */
	public static final String EXTRA_PRODUCT_PATH = "product";
	public static final String EXTRA_IMAGE_URI = "imageUri";
	
	@Inject Picasso picasso;
	@Inject SessionController sessionController;
	@Inject PhotoUploadHelper photoUploadHelper;
	@Inject UserController userController;
	
	@Bind(R.id.txt_title) EditText editTextTitle;
	@Bind(R.id.txt_username) EditText editTextUsername;
	@Bind(R.id.img_preview) ImageView imageView;
	@Bind(R.id.btn_submit) Button submitBtn;
	@Bind(R.id.check_terms) CheckBox termsCheckbox;
	@Bind(R.id.txt_terms) TextView textTerms;
	
	/**
	 * Set only when Picasso delivers the preview, and sendPhoto uploads this bitmap rather than
	 * re-reading imageUri.
	 */
	private Bitmap imageBitmap;
	private String productPath;
	/**
	 * Holds this activity so the anonymous callbacks can reach resources and build intents.
	 */
	private Context context;
	private Uri imageUri;
	
	/*
	 * This filter rejects the input unless it contains only letters, spaces (' ') and hyphens.
	 */
	private final InputFilter letterSpaceHyphenFilter = new InputFilter() {
		
	    @Override
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	    	
	    	// A whole inserted chunk is dropped if any one character is not a letter, space or
	    	// hyphen, so a pasted "ab1" inserts nothing.
	    	for (int i = start; i < end; i++) {
	    		if (!Character.isLetter(source.charAt(i)) && !(source.charAt(i) == ' ') && !(source.charAt(i) == '-')) {
	    			return "";
	    		}
	    	}
	    	// Returning null keeps the inserted text unchanged, while the empty string above
	    	// replaces the whole chunk with nothing.
	    	return null;
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);

		// The layout must be set before ButterKnife.bind, and injection must come before init,
		// which uses picasso, sessionController and userController.
		Injector.inject(this);
		ButterKnife.bind(this);
		
		setToolbarTitleAndLogo(getString(R.string.title_photo_upload));
		context = this;
		
		init();
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		// This runs on every start, not only the first, so the title field is targeted again
		// whenever the screen comes back to the foreground.
		showKeyboard(editTextTitle);
	}
	
	private void fillChosenImage() {
		
		Target target = new Target() {
	        @Override
	        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
	        	
	        	imageView.setImageBitmap(bitmap);
	        	imageBitmap = bitmap;
	        }

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				imageView.setImageDrawable(errorDrawable);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				imageView.setImageDrawable(placeHolderDrawable);
			}
	    };
		// The tag keeps a strong reference to the Target, which Picasso holds only weakly, so the
		// callbacks are not collected before the load finishes.
		imageView.setTag(target);
		
		// resize with centerInside scales the picture to fit inside a MAX_IMAGE_DIMENSION square
		// and keeps its aspect ratio. For example, a 4000x3000 photo ends up as wide as the square
		// and three quarters as tall.
		picasso.load(imageUri).resize(PhotoUploadHelper.MAX_IMAGE_DIMENSION, PhotoUploadHelper.MAX_IMAGE_DIMENSION).centerInside().into(target);
	}
	
	private void fillUserName() {
		
		if (sessionController.isLoggedIn()) {
			editTextUsername.setText(userController.getSafeUserName());
		}
		else {
			// No name is prefilled here, so validate keeps submit disabled until the user types a
			// name.
			showServerError(ErrorCode.ERROR_USER_NOT_LOGGED_IN);
		}
	}
	
	private void init() {
		
		loadDataFromIntent();
		fillChosenImage();
		fillUserName();
		setListeners();
		// The character filter runs before the length cap, so a rejected chunk never counts toward
		// the limit.
		editTextTitle.setFilters(new InputFilter[]{ letterSpaceHyphenFilter, new InputFilter.LengthFilter(MAX_INPUT_TITLE) });
		editTextUsername.setFilters(new InputFilter[]{ letterSpaceHyphenFilter, new InputFilter.LengthFilter(MAX_INPUT_USERNAME) });
	}
	
	private void loadDataFromIntent() {
		
		Intent intent = getIntent();
		
		if (intent != null) {
			productPath = intent.getStringExtra(EXTRA_PRODUCT_PATH);
			imageUri = Uri.parse(intent.getStringExtra(EXTRA_IMAGE_URI));
		}
	}
	
	private void sendPhoto() {
		
		final String title = editTextTitle.getText().toString();
		final String username = editTextUsername.getText().toString();
		final PhotoUploadApi uploadApi = new PhotoUploadApi(productPath);
		// The file is built from the bitmap kept by the preview load, not from the original URI.
		final File photoFile = photoUploadHelper.getFileFromBitmap(imageBitmap, context);
		
		if (photoFile == null) {
			// The progress dialog opened in submit is closed on this early exit as well as in both
			// upload callbacks.
			hideProgressLoadingDialog();
			showAlert(context.getResources().getString(R.string.photoupload_could_not_upload_picture_headline), context.getResources().getString(R.string.photoupload_could_not_create_file));
			return;
		}
		
		uploadApi.upload(photoFile, username, title, new retrofit.Callback<Response>() {
			@Override
			public void success(Response t, Response response) {
				
				hideProgressLoadingDialog();
				// Request code 0 is not checked: any return from the confirmation screen reaches
				// onActivityResult, which finishes this activity.
				startActivityForResult(IntentUtil.buildPhotoUploadConfirmIntent(context, title, String.valueOf(imageUri)), 0);
				
			}
			
			@Override
			public void failure(RetrofitError error) {
				
				hideProgressLoadingDialog();
				Log.e(TAG, error.toString());
				showAlert(null, error.getMessage());
			}
		});
	}
	
	private void setListeners() {
		
		TextChangedListener textListener = new TextChangedListener();
		editTextUsername.addTextChangedListener(textListener);
		editTextTitle.addTextChangedListener(textListener);
		
		termsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				validate();
			}
		});
		
		textTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling fires onCheckedChanged, so tapping the terms text also reruns validate.
				termsCheckbox.toggle();
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	
	private void submit() {

		showProgressLoadingBarDialog(true);
		
		// The upload starts only from this callback, so every submit logs in first, and the
		// session result is stored before sendPhoto runs.
		sessionController.performLogin(new retrofit.Callback<de.belvevel.lib.api.model.Response>() {
			@Override
			public void success(de.belvevel.lib.api.model.Response response, Response response2) {
				sessionController.setSessionResultFromResponse(response);
				sendPhoto();
			}
			
			@Override
			public void failure(RetrofitError error) {
				
				Log.e(TAG, error.getMessage(), error.getCause());
				// The error code concatenates the action, the retrofit prefix and the enum name of
				// the failure kind, for example NETWORK for a network failure.
				showServerError(ErrorCode.ACTION_PHOTOUPLOAD + ErrorCode.ERROR_RETROFIT_PREFIX + error.getKind().name());
			}
		});
	}
	
	private void validate() {
		
		// Submit is enabled only when both fields hold at least one character and the terms box is
		// checked; if any one of these fails, the button is disabled.
		submitBtn.setEnabled(!editTextTitle.getText().toString().isEmpty() && !editTextUsername.getText().toString().isEmpty() && termsCheckbox.isChecked());
	}
	
	class TextChangedListener implements TextWatcher {
		
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    	
	    }
	
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	      
	    }
	
	    @Override
	    public void afterTextChanged(Editable editable) {
	    	validate();
	    }
	}
	
	@Override
	public void onErrorRetry() {
		// Repeats the whole init sequence: it re-reads the Intent and reloads the preview and the
		// user name.
		init();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes regardless of request or result code, so leaving the confirmation screen also
		// closes this one.
		finish();
	}
	
	@Override
	public void onBackPressed() {
		
		handleBackPressed(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar home button behaves like the back key.
				handleBackPressed(true);
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu stays empty.
		return true;
	}
	
}
