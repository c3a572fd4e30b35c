/*
 * Checks and requests the camera and write-storage runtime permissions for three flows: camera,
 * gallery and scanner. Each request method returns true only if everything its flow needs is
 * already granted; otherwise it starts an asynchronous system request tagged with the flow's
 * request code and returns false, so the caller continues once the result arrives, where
 * verifyPermissions and getStringIdForPermissions evaluate the grant results.
 */
package de.belvevel.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import de.belvevel.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

	/**
	 * Request codes come back with the permission result and tell the three flows apart.
	 */
	public static final int REQUEST_FOR_CAMERA = 1;
	public static final int REQUEST_FOR_GALLERY = 2;
	public static final int REQUEST_FOR_SCANNER = 0;

	private static final String PERMISSION_CAMERA = "android.permission.CAMERA";
	private static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

	/**
	 * Chooses the denial message: a lone missing camera permission gives the camera text, a lone
	 * missing storage permission the external-memory text, and two or zero missing give the
	 * general text. Example: permissions {CAMERA, WRITE_EXTERNAL_STORAGE} with results {denied,
	 * granted} leave [CAMERA] missing, so permissionDeniedCamera is returned.
	 */
	public static int getStringIdForPermissions(final String[] permissions, final int[] grantResults) {
		final List<String> missingPermissions = getMissingPermissions(permissions, grantResults);

		int stringId = R.string.permissionDeniedGeneral;
		if ((missingPermissions.size() == 1) && PERMISSION_CAMERA.equals(missingPermissions.get(0))) {
			stringId = R.string.permissionDeniedCamera;
		} else if ((missingPermissions.size() == 1)
				&& PERMISSION_WRITE_EXTERNAL_STORAGE.equals(missingPermissions.get(0))) {
			stringId = R.string.permissionDeniedExternalMemory;
		}

		return stringId;
	}

	/**
	 * The camera flow needs both permissions and asks, in one request, only for those not yet
	 * held.
	 */
	public static boolean requestPermissionsForCamera(final Activity activity) {
		boolean permissionsGranted = true;
		if (hasWritePermission(activity)) {
			if (!hasCameraPermission(activity)) {
				requestCameraPermission(activity, REQUEST_FOR_CAMERA);
				permissionsGranted = false;
			}
		} else if (hasCameraPermission(activity)) {
			requestWriteExternalPermission(activity, REQUEST_FOR_CAMERA);
			permissionsGranted = false;
		} else {
			requestWriteAndCameraPermission(activity, REQUEST_FOR_CAMERA);
			permissionsGranted = false;
		}

		return permissionsGranted;
	}

	/**
	 * The gallery flow needs only write-storage.
	 */
	public static boolean requestPermissionsForGallery(final Activity activity) {
		boolean permissionsGranted = true;
		if (!hasWritePermission(activity)) {
			requestWriteExternalPermission(activity, REQUEST_FOR_GALLERY);
			permissionsGranted = false;
		}

		return permissionsGranted;
	}

	public static boolean requestPermissionsForScanner(final Activity activity) {
		boolean permissionsGranted = false;
		if (hasCameraPermission(activity)) {
			permissionsGranted = true;
		} else {
			requestCameraPermission(activity, REQUEST_FOR_SCANNER);
		}
		return permissionsGranted;
	}

	/**
	 * An empty result array gives false; otherwise every entry must be granted.
	 */
	public static boolean verifyPermissions(final int[] grantResults) {
		boolean permissionsGranted = false;
		if (grantResults.length >= 1) {
			permissionsGranted = true;
			for (final int permission : grantResults) {
				if (permission != PackageManager.PERMISSION_GRANTED) {
					permissionsGranted = false;
					break;
				}
			}
		}
		return permissionsGranted;
	}

	/**
	 * Treats permissions and grantResults as parallel arrays indexed alike, walking the length of
	 * grantResults.
	 */
	private static List<String> getMissingPermissions(final String[] permissions, final int[] grantResults) {
		final List<String> permissionsMissing = new ArrayList<String>();
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				permissionsMissing.add(permissions[i]);
			}
		}
		return permissionsMissing;
	}

	private static boolean hasCameraPermission(final Context context) {
		return ActivityCompat.checkSelfPermission(context, PERMISSION_CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	private static boolean hasWritePermission(final Context context) {
		return ActivityCompat.checkSelfPermission(context, PERMISSION_WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	private static void requestCameraPermission(final Activity activity, final int requestFor) {
		ActivityCompat.requestPermissions(activity, new String[] { PERMISSION_CAMERA }, requestFor);
	}

	private static void requestWriteAndCameraPermission(final Activity activity, final int requestFor) {
		ActivityCompat.requestPermissions(activity, new String[] { PERMISSION_CAMERA, PERMISSION_WRITE_EXTERNAL_STORAGE }, requestFor);
	}

	private static void requestWriteExternalPermission(final Activity activity,
											   final int requestFor) {
		ActivityCompat.requestPermissions(activity, new String[] { PERMISSION_WRITE_EXTERNAL_STORAGE },
				requestFor);
	}
}
