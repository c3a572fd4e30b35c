/*
 * Static factory for the app's alert dialogs: a message dialog with one OK button, an info dialog
 * that puts the error code under its text, and an error dialog whose Retry and Close buttons
 * report to a callback. Dialogs are only created here, so callers still have to show them.
 */
package de.belvevel.lib.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.belvevel.R;

/**
 * Builds the app's message, info and error dialogs. Info and error dialogs show a headline, a
 * text and the error code.
 */
public class DialogBuilder {

    /**
     * Neutral is Retry and negative is Close; the error dialog has no positive button.
     */
    public interface DialogClickedCallback {
        void onNegativeButtonClicked();

        void onNeutralButtonClicked();
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog.
     */
    public static AlertDialog buildMessageDialog(final Context context, final String title, final String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static AlertDialog buildInfoDialog(final Context context, final int headlineId, final int textId,
                                              final String code) {
        // The headline resource is resolved here because buildMessageDialog takes plain strings.
        return buildMessageDialog(context, context.getString(headlineId), getTextWithCode(context, textId, code));
    }

    /**
     * Retry and Close report to the callback. Only a recoverable error may be dismissed without a
     * choice.
     */
    public static AlertDialog buildErrorActionDialog(final Context context, final int headlineId, final int textId,
                                                     final String code, final boolean recoverable,
                                                     final DialogClickedCallback callback) {
        // As with any AlertDialog button, both buttons also dismiss the dialog after their
        // listener runs.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(headlineId)
                .setMessage(getTextWithCode(context, textId, code))
                .setNeutralButton(R.string.label_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        callback.onNeutralButtonClicked();
                    }
                })
                .setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        callback.onNegativeButtonClicked();
                    }
                })
                .create();
        // A non-cancelable dialog ignores the Back key and touches outside it.
        dialog.setCancelable(recoverable);
        return dialog;
    }

    private static String getTextWithCode(final Context context, final int textId, final String code) {
        // Two newlines leave a blank line between the text and the code, for example a text
        // "Please try again" and a code "X1" show the text, an empty line, then X1.
        return context.getString(textId) + "\n\n" + code;
    }
}
