package de.belvevel.lib.api.model;

import java.util.List;

/**
 * The session state the backend hands out on login: navigation, login state and basket count.
 */
public class Result {

    /**
     * Null when the backend sends no navigation. SessionController hands it out as it stands.
     */
    private List<NavigationItem> navigation;
    private boolean loggedIn;
    private int basketCount;

    public List<NavigationItem> getNavigation() {
        return navigation;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public int getBasketCount() {
        return basketCount;
    }
}
