/*
 * Builds the Intent objects the app starts: implicit ones for system actions (image capture,
 * dialing, viewing a URI, picking an image, sending mail) and explicit ones for the app's own
 * activities with their extras. Each method keeps no state and only builds the Intent; starting it
 * is left to the caller.
 */
package de.belvevel.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.photoupload.PhotoUploadActivity;
import de.belvevel.lib.photoupload.PhotoUploadConfirmActivity;
import de.belvevel.lib.photoupload.PhotoUploadHowToActivity;
import de.belvevel.lib.ui.HomeActivity;

public class IntentUtil {

	/**
	 * EXTRA_OUTPUT tells the capture app to write the full-size photo to imageUri, so the result
	 * is read from that URI rather than from the returned Intent.
	 */
	public static Intent buildCameraIntent(final Uri imageUri) {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		return intent;
	}

	public static Intent buildDialIntent(final Uri phoneUri) {
		return new Intent(Intent.ACTION_DIAL, phoneUri);
	}

	public static Intent buildDownloadIntent(final Uri uri) {
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	public static Intent buildGalleryIntent() {
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * NEW_TASK together with CLEAR_TASK discards the existing task so HomeActivity starts as its
	 * only activity; a null startUrl leaves the extra out, otherwise it is first made absolute
	 * through UrlUtil.
	 */
	public static Intent buildHomeIntent(final Context context, final String startUrl) {
		final Intent intent = new Intent(context, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (startUrl != null) {
			intent.putExtra(HomeActivity.START_URL, UrlUtil.getAbsoluteUrl(startUrl));
		}
		return intent;
	}

	public static Intent buildMailIntent(final String url) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		// Only the first "mailto:" is removed, and the rest becomes the single recipient; the
		// message/rfc822 type narrows the chooser to apps that handle mail.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { url.replaceFirst("mailto:", "") });
		intent.setType("message/rfc822");
		return intent;
	}

	public static Intent buildPhotoUploadConfirmIntent(final Context context, final String title,
			final String imageUri) {
		final Intent intent = new Intent(context, PhotoUploadConfirmActivity.class);
		intent.putExtra(PhotoUploadConfirmActivity.EXTRA_CAPTION, title);
		intent.putExtra(PhotoUploadConfirmActivity.EXTRA_IMAGE_URI, imageUri);
		return intent;
	}

	public static Intent buildPhotoUploadIntent(final Context context, final String path, final String imageUri) {
		final Intent intent = new Intent(context, PhotoUploadActivity.class);
		intent.putExtra(PhotoUploadActivity.EXTRA_PRODUCT_PATH, path);
		intent.putExtra(PhotoUploadActivity.EXTRA_IMAGE_URI, imageUri);
		return intent;
	}

	public static Intent buildSplashIntent(final Context context) {
		// Reuses the app's own launcher intent; NO_HISTORY keeps the launched activity off the
		// back stack and CLEAR_TOP removes activities above it if it is already running.
		final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static Intent buildUploadGuideIntent(final Context context) {
		return new Intent(context, PhotoUploadHowToActivity.class);
	}

}
