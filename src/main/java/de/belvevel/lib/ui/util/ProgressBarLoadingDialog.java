/*
 * Loading dialog using the shared progress-bar layout with the plain progressBarLoadingDialog
 * style.
 */
package de.belvevel.lib.ui.util;

import android.content.Context;

import de.belvevel.R;

public class ProgressBarLoadingDialog extends LoadingScreen {


	public ProgressBarLoadingDialog(Context context) {
		super(context, R.style.progressBarLoadingDialog);
		setContentView(R.layout.layout_progress_bar_loading_dialog);
		// Not cancelable, so back presses never fire the reset in LoadingScreen.
		setCancelable(false);
	}

}
