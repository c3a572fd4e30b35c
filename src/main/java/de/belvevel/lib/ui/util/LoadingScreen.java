/*
 * Base dialog that drives a progress bar which subclasses must place in their content view under
 * progressBarLoadingDialog. Low values show an indeterminate spinner, higher values a determinate
 * bar, and cancelling resets progress to zero.
 */
package de.belvevel.lib.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.widget.ProgressBar;

import de.belvevel.R;

public abstract class LoadingScreen extends Dialog {

	public LoadingScreen(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				setProgress(0);
			}
		});
	}

	public void setProgress(int progress) {
		// Null before a content view containing that id is set; setProgress then does nothing.
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarLoadingDialog);
		if (progressBar != null) {
			// Below 10 the bar spins indeterminately and above 10 it shows the value; exactly 10
			// keeps the current mode. For example, 5 spins, 50 shows half-full.
			if (progress < 10) progressBar.setIndeterminate(true);
			if (progress > 10) progressBar.setIndeterminate(false);
			progressBar.setProgress(progress);
		}
	}

}
