package de.belvevel.lib.api.model;

/**
 * User data a shop page sends through the JavaScript interface, as {"result": {...}}.
 */
public class JavaScriptResult {

    private String userName;
    private String password;
    private int basketCount;

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public int getBasketCount() {
        return basketCount;
    }

    /**
     * The outer object of the page's message. getResult gives the inner user data.
     */
    public static class Wrapper {

        /**
         * Stays null when the message carries no result.
         */
        private JavaScriptResult result;

        public JavaScriptResult getResult() {
            return result;
        }
    }
}
