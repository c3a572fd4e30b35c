/*
 * Plain data object for one entry of the navigation list carried by the login answer's Result. Its
 * natural order follows orderNumber, so a list of entries can be sorted directly.
 */
package de.belvevel.lib.api.model;

/**
 * One entry of the app's navigation; entries sort by their order number.
 */
public class NavigationItem implements Comparable<NavigationItem> {

    private String url;
    private String label;
    private String imageUrl;
    private int orderNumber;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    @Override
    public int compareTo(NavigationItem other) {
        // Comparing explicitly instead of subtracting cannot overflow for extreme order numbers;
        // for example 3 against 5 gives -1, equal numbers give 0.
        return orderNumber < other.orderNumber ? -1 : (orderNumber == other.orderNumber ? 0 : 1);
    }
}
