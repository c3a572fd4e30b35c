/*
 * Confirmation screen that shows the uploaded picture with its caption, both taken from the
 * launching Intent, and closes when its button is pressed.
 */
package de.belvevel.lib.photoupload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.belvevel.R;
import de.belvevel.lib.Injector;
import de.belvevel.lib.ui.BelvevelFragmentActivity;

import javax.inject.Inject;

public class PhotoUploadConfirmActivity extends BelvevelFragmentActivity {
	
	/**
	 * Keys read in showImageWithCaption; the image URI is expected as a string and is parsed
	 * there.
	 */
	public final static String EXTRA_CAPTION = "caption";
	public final static String EXTRA_IMAGE_URI = "imageUri";
	
	@Inject Picasso picasso;
	@Inject PhotoUploadHelper photoUploadHelper;
	
	@Bind(R.id.upload_caption_text) TextView captionTextView;
	@Bind(R.id.upload_confirm_button) Button confirmButton;
	@Bind(R.id.img_preview) ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_confirm);
		
		Injector.inject(this);
		ButterKnife.bind(this);
		
		Intent intent = getIntent();
		
		// Without an Intent the views keep their layout defaults and the confirm button gets no
		// listener.
		if (intent!=null) {
			showImageWithCaption(intent);
		}
	}
	
	private void showImageWithCaption(Intent intent) {
		
		String caption = intent.getStringExtra(EXTRA_CAPTION);
		captionTextView.setText(caption);
		
		Uri uri = Uri.parse(intent.getStringExtra(EXTRA_IMAGE_URI));
		// The image is scaled to fit a MAX_IMAGE_DIMENSION square with its aspect ratio kept, the
		// same sizing as the preview on the upload screen.
		picasso.load(uri).resize(PhotoUploadHelper.MAX_IMAGE_DIMENSION, PhotoUploadHelper.MAX_IMAGE_DIMENSION).centerInside().into(imageView);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing lets the upload screen's onActivityResult run, which then closes that
				// screen too.
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		
		handleBackPressed(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu stays empty.
		return true;
	}
	
	@Override
	public void onErrorRetry() {
		
	}
	
}
