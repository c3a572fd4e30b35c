package de.belvevel.lib.login;

import android.content.SharedPreferences;

import de.belvevel.lib.Injector;

import javax.inject.Inject;

/**
 * Keeps the user's shop credentials in the app's preferences.
 */
public class UserController {

    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_PASSWORD = "password";
    private static final int MAX_SAFE_USER_NAME = 50;

    @Inject
    SharedPreferences preferences;

    public UserController() {
        Injector.inject(this);
    }

    public String getUserName() {
        // Empty, not null, when nothing is stored.
        return preferences.getString(KEY_USER_NAME, "");
    }

    public String getPassword() {
        return preferences.getString(KEY_PASSWORD, "");
    }

    public void storeUserCredentials(final String userName, final String password) {
        preferences.edit().putString(KEY_USER_NAME, userName).putString(KEY_PASSWORD, password).apply();
    }

    public void clearUserCredentials() {
        // apply writes in the background, but the preferences read the change at once.
        preferences.edit().remove(KEY_USER_NAME).remove(KEY_PASSWORD).apply();
    }

    /**
     * The stored name as the upload form's name field takes it: an e-mail address loses its
     * domain, other characters than letters, spaces and hyphens become spaces, and at most 50
     * characters stay.
     */
    public String getSafeUserName() {
        String userName = getUserName();
        final int at = userName.indexOf('@');
        if (at >= 0) {
            // Only the part before the first @ stays, e.g. "jo.doe@x" gives "jo.doe" and then "jo
            // doe".
            userName = userName.substring(0, at);
        }
        final StringBuilder safeName = new StringBuilder();
        for (final char c : userName.toCharArray()) {
            safeName.append(Character.isLetter(c) || c == '-' ? c : ' ');
        }
        // The string is trimmed and runs of spaces collapse, e.g. "a1 2b" becomes "a b".
        final String trimmed = safeName.toString().trim().replaceAll(" +", " ");
        // Cutting at 50 can end on a space, hence the second trim. The result is empty when no
        // letter or hyphen is left.
        return trimmed.length() > MAX_SAFE_USER_NAME ? trimmed.substring(0, MAX_SAFE_USER_NAME).trim() : trimmed;
    }
}
