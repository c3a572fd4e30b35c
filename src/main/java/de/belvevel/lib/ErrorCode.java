package de.belvevel.lib;

/**
 * Utility class to define error id constants for (Handled) Exceptions and Errors reported to the
 * Dynatrace Crash and Exception reporting. Error identifiers follow the schema <br><br>
 *
 * [1st prefix][2ond Generic Err-ID or free text][3rd Specific Err-ID][4th  free text]<ul>
 * <li> [1st prefix]         : one of the prefixes defined below - mandatory</li>
 * <li> [2ond Generic Err-ID]: short code text to describe the kind of Error - mandatory</li>
 * <li> [3rd Specific Err-ID]: well defined free text for specific error cases - optional</li>
 * <li> [4th  free text]     : free text with additional information</li></ul>
 *
 * Examples:
 * <ul>
 * <li> H_N200       : HTTP response was not HTTP_OK.
 * </ul>
 */
public final class ErrorCode {

    /**
     * Prefix for any errors that are Retrofit Errors (HTTP communication)
     */
    public static final String ERROR_RETROFIT_PREFIX = "R";

    /**
     * Generic errorID (2nd) for HTTP 200 not OK error of retrofit api service
     */
    public static final String ERROR_RETROFIT_SERVER = "R2";

    /**
     * Generic errorID (2nd) for (HTTP-level) network problem from retrofit api service/network util
     */
    public static final String ERROR_RETROFIT_NETWORK = "R1";

    /**
     * This follows the schema with prefix "H" and generic ID "N200", matching the H_N200 example
     * above. Unlike the retrofit and action codes, the "H" prefix has no constant of its own, so
     * this literal does not follow changes to the other prefixes. The action codes are built by
     * concatenation, so ACTION_LOGIN is "A1_".
     */
    public static final String ERROR_HTTP_NOT_OK = "H_N200";

    /**
     * first character of the action related errors
     */
    static final String ACTION_PREFIX = "A";

    /**
     * Prefix for any Errors that occurs at login at pre or shop
     */
    public static final String ACTION_LOGIN = ACTION_PREFIX + "1_";

    /**
     * Prefix for any Errors that occurs at logout at pre or shop
     */
    public static final String ACTION_LOGOUT = ACTION_PREFIX + "2_";

    /**
     * Prefix for any Errors that occurs at interceptor usage of webview
     */
    public static final String ACTION_WEBVIEW = ACTION_PREFIX + "3_";

    /**
     * Prefix for any Errors that occurs at photoupload of app
     */
    public static final String ACTION_PHOTOUPLOAD = ACTION_PREFIX + "4_";


    /**
     * Generic errorID (2nd) for HTTP timeouts
     */
    public static final String HTTP_TIMEOUT = "TIMEOUT";

    /**
     * Prefix for any SSL certificate errors
     */
    public static final String ERROR_SSL = "S_";

    /**
     * Prefix for any function that uses an user that is not login and that will break the app behaviour
     */
    public static final String ERROR_USER_NOT_LOGGED_IN = "U1";
}
