/*
 * Loading dialog using the shared progress-bar layout with the dimming progressBarLoadingDialogDim
 * style.
 */
package de.belvevel.lib.ui.util;

import android.content.Context;

import de.belvevel.R;

public class ProgressBarLoadingDialogDim extends LoadingScreen {


	public ProgressBarLoadingDialogDim(Context context) {
		super(context, R.style.progressBarLoadingDialogDim);
		setContentView(R.layout.layout_progress_bar_loading_dialog);
		// Not cancelable, so back presses never fire the reset in LoadingScreen.
		setCancelable(false);
	}
}
