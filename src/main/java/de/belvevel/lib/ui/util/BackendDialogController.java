/*
 * Shows a non-cancelable single-choice dialog of backend URLs read from a string-array resource.
 * Picking one shows a toast with its domain, dismisses the dialog, sets the URL in UrlUtil and
 * notifies the callback. startBackendSelection must run before a click, since it fills choiceList
 * and creates the dialog.
 */
package de.belvevel.lib.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import de.belvevel.R;
import de.belvevel.lib.api.UrlUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class responsible for giving the user a possibility to select between different backend systems
 * and swapping an active backend based on a user's selection
 */
public class BackendDialogController implements DialogInterface.OnClickListener {
  private static final int AMOUNT_OF_BACKEND_TYPES = 3;
  /**
   * Static, yet every constructor replaces it with a new false flag, so it reports the state of
   * the latest instance.
   */
  private static volatile AtomicBoolean backendDialogShown;
  private final Context context;
  private String[] choiceList = new String[AMOUNT_OF_BACKEND_TYPES];
  private AlertDialog alert = null;
  private final BackendChosenCallback callback;
  
  public BackendDialogController(Context context, BackendChosenCallback callback) {
    this.context = context;
    this.callback = callback;
    backendDialogShown = new AtomicBoolean(false);
  }
  
  public boolean isBackendDialogShown(){
    return backendDialogShown.get();
  }
  
  @Override public void onClick(@NonNull DialogInterface dialog, int which) {
    // The flag is already true from startBackendSelection; setting it again keeps it true after a
    // choice.
    backendDialogShown.set(true);
    String url = choiceList[which];
    Toast.makeText(context, "Using " + UrlUtil.getURLDomain(url), Toast.LENGTH_SHORT).show();
    alert.dismiss();
    UrlUtil.setUrl(url);
    callback.onBackendChosen();
  }
  
  public void startBackendSelection() {
    backendDialogShown.set(true);
    AlertDialog.Builder builder =
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.popup_theme));
    builder.setTitle("Choose Backend");
    choiceList = context.getResources().getStringArray(R.array.debug_environments_array);
    // The third entry of the array is preselected.
    int selected = 2;
    alert = builder.setSingleChoiceItems(choiceList, selected, this)
        .create();
    // Without cancel the user must pick an entry, which is the only path to the callback.
    alert.setCancelable(false);
    alert.show();
  }
  
  public interface BackendChosenCallback {
    void onBackendChosen();
  }
}
