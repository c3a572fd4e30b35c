/*
 * Builds action-bar menu entries from the session's navigation items and maps clicks back to their
 * URLs. addNavigationItems copies the session list, then either adds only home entries in the
 * checkout section or, elsewhere, may append a photo-upload item, drops the login or logout link,
 * sorts and adds every item. A menu id comes from a fixed URL-to-resource-id map, falling back to
 * the item's list position. handleItemClicked treats the clicked id as an index into the list
 * built by the last addNavigationItems call, so that call must come first.
 */
package de.belvevel.lib.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import de.belvevel.R;
import de.belvevel.lib.Injector;
import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.api.model.NavigationItem;
import de.belvevel.lib.basket.BasketCountViewController;
import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.ui.BelvevelFragmentActivity;
import de.belvevel.lib.util.SectionsUtil.Section;
import de.belvevel.lib.util.web.WebViewController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Class which prepares the MenuItems of the Actionbar from the session's
 * NavigationItems.
 */
public class ActionBarItemsController {

	/**
	 * Substrings searched for in image URLs when choosing an icon.
	 */
	private static final String HOME = "home";
	private static final String SEARCH = "search";
	private static final String MY_BELVEVEL = "my_belvevel";
	private static final String BONUS_PROGRAM = "bonus_program";
	private static final String CART = "cart";
	private static final String REORDER = "reorder";
	private static final String GIFT_COUPON = "gift_coupon";
	private static final String SCANNER = "scanner";
	private static final String PHOTO_UPLOAD = "photo_upload";
	private static final String PHONE = "phone";
	private static final String LOGOUT = "logout";
	private static final String SERVICE = "service";
	private Context context;
	private List<NavigationItem> navigationItems;
	private BelvevelFragmentActivity activity;
	@Inject
	SessionController sessionController;
	@Inject
	BasketCountViewController basketCountViewController;
	@Inject
	WebViewController webViewController;
	/**
	 * Maps cart, search and native photo-upload URLs to fixed menu ids; every other URL gets its
	 * list index as id.
	 */
	private HashMap<String, Integer> urlActionIdMatching;

	public ActionBarItemsController(Context context) {
		this.context = context;
		// Fills the three @Inject fields, which the menu-building methods read.
		Injector.inject(this);
		fillHashMaps();
	}

	public void addNavigationItems(final BelvevelFragmentActivity activity, Menu menu, final Section currentSection) {
		// With no session items, the menu is left as is and navigationItems keeps whatever the
		// previous call stored.
		if (sessionController.getNavigationItems() == null)
			return;
		this.activity = activity;
		// A private copy, so the filtering, sorting and appending below never change the session's
		// own list.
		navigationItems = new ArrayList<NavigationItem>(sessionController.getNavigationItems());
		// Checkout shows only home entries, taken from the unfiltered, unsorted copy.
		if (currentSection == Section.CHECKOUT) {
			addHomeItem(menu);
		} else {
			if (currentSection == Section.UPLOAD_PHOTO)
				addPhotouploadItemIfNotAvailable();
			filterLoginLogoutLink();
			// Sorting comes after the append and the filter so each item's index here matches the
			// id addAllMenuItems gives it.
			Collections.sort(navigationItems);
			addAllMenuItems(menu, currentSection);
		}
	}

	/**
	 * The id is used as a list position: with 5 items, id 3 loads the fourth item's URL and id 7
	 * returns false so the caller can handle it.
	 */
	public boolean handleItemClicked(int actionId) {
		if (actionId >= navigationItems.size())
			return false;
		NavigationItem selectedItem = navigationItems.get(actionId);
		webViewController.loadRelativeUrl(selectedItem.getUrl());
		return true;
	}

	private void addAllMenuItems(Menu menu, final Section currentSection) {
		for (int i = 0; i < navigationItems.size(); i++) {
			NavigationItem navigationItem = navigationItems.get(i);
			// For example, the cart URL gets R.id.action_basket, while an unmapped URL at position
			// 3 gets id 3.
			Integer actionId = urlActionIdMatching.get(navigationItem.getUrl());
			if (actionId == null)
				actionId = i;
			getMenuFromNavigationItemAndAdd(menu, actionId, currentSection, navigationItem);
		}
	}

	private void addHomeItem(Menu menu) {
		for (int i = 0; i < navigationItems.size(); i++) {
			// The id is the position in the same list handleItemClicked reads, so clicking home
			// loads that item's URL.
			if (UrlUtil.isHome(navigationItems.get(i).getUrl())) {
				addMenuItem(menu, i, navigationItems.get(i), Section.CHECKOUT);
			}
		}
	}

	/**
	 * showAsIcon true keeps the item always in the bar; otherwise it appears only if there is
	 * room. An imageId of zero or less, such as the -1 from getDrawableIdFromImageUrl, adds no
	 * icon.
	 */
	private void addMenuItem(Menu menu, int itemId, int orderId, String text, int imageId, boolean showAsIcon) {
		int showAsActionFlag = MenuItem.SHOW_AS_ACTION_ALWAYS;
		if (!showAsIcon)
			showAsActionFlag = MenuItem.SHOW_AS_ACTION_IF_ROOM;
		MenuItem item = menu.add(Menu.NONE, itemId, orderId, Html.fromHtml(text))
				.setShowAsActionFlags(showAsActionFlag);
		if (imageId > 0) {
			final Drawable coloredDrawable = getGreyColoredDrawable(imageId);
			item.setIcon(coloredDrawable);
		}
	}

	private void addMenuItem(Menu menu, int itemId, NavigationItem navigationItem, Section currentSection) {
		addMenuItem(menu, itemId, navigationItem.getOrderNumber(), navigationItem.getLabel(),
				getDrawableIdFromImageUrl(navigationItem.getImageUrl()),
				shouldAlwaysShowItem(navigationItem.getUrl(), currentSection));
	}

	/**
	 * A photo entry that opens a submenu offering camera or gallery; both children reuse the
	 * parent's order number.
	 */
	private void addPhotoUploadSubMenu(Menu menu, NavigationItem navigationItem) {
		final SubMenu subMenu = menu
				.addSubMenu(Menu.NONE, R.id.action_photo, navigationItem.getOrderNumber(),
						Html.fromHtml(navigationItem.getLabel()))
				.setIcon(getGreyColoredDrawable(R.drawable.ic_photoupload));
		addMenuItem(subMenu, R.id.action_photo_camera, navigationItem.getOrderNumber(),
				context.getResources().getString(R.string.TakePhoto), R.drawable.ic_photoupload_camera, true);
		addMenuItem(subMenu, R.id.action_photo_gallery, navigationItem.getOrderNumber(),
				context.getResources().getString(R.string.PhotoLibrary), R.drawable.ic_photoupload_library, true);
		subMenu.getItem().setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * An existing item counts as the photo-upload entry when its image URL contains the
	 * photo_upload substring.
	 */
	private void addPhotouploadItemIfNotAvailable() {
		for (NavigationItem navigationItem : navigationItems) {
			if (navigationItem.getImageUrl().contains(PHOTO_UPLOAD))
				return;
		}
		// This appends to this controller's copy of the session's list, so other screens do not
		// get the entry.
		navigationItems.add(buildPhotouploadNavigationItem());
	}

	/**
	 * The image URL is the bare PHOTO_UPLOAD string, so the check above finds this item and the
	 * icon lookup picks the photo-upload icon.
	 */
	private NavigationItem buildPhotouploadNavigationItem() {
		NavigationItem item = new NavigationItem();
		item.setUrl(WebViewController.NATIVE_PHOTO_UPLOAD_URL);
		item.setLabel(context.getString(R.string.Photoupload));
		item.setImageUrl(PHOTO_UPLOAD);
		return item;
	}

	private void fillHashMaps() {
		urlActionIdMatching = new HashMap<String, Integer>();
		urlActionIdMatching.put(UrlUtil.CART, R.id.action_basket);
		urlActionIdMatching.put(UrlUtil.SEARCH, R.id.action_search);
		urlActionIdMatching.put(WebViewController.NATIVE_PHOTO_UPLOAD_URL, R.id.action_photo);
	}

	/**
	 * When logged in the login link is dropped, otherwise the logout link; matching is exact
	 * string equality on the URL.
	 */
	private void filterLoginLogoutLink() {
		final List<NavigationItem> filteredItems = new ArrayList<NavigationItem>();
		String exceptUrl = sessionController.getLoginUrl();
		if (!sessionController.isLoggedIn())
			exceptUrl = sessionController.getLogoutUrl();
		for (NavigationItem item : navigationItems) {
			if (!exceptUrl.equals(item.getUrl()))
				filteredItems.add(item);
		}
		navigationItems = filteredItems;
	}

	/**
	 * The first matching substring wins, so a URL containing both search and cart gets the search
	 * icon; -1 means no match.
	 */
	private int getDrawableIdFromImageUrl(String imageUrl) {
		if (imageUrl.contains(SEARCH))
			return R.drawable.ic_search;
		else if (imageUrl.contains(HOME))
			return R.drawable.ic_home;
		else if (imageUrl.contains(MY_BELVEVEL))
			return R.drawable.ic_account;
		else if (imageUrl.contains(BONUS_PROGRAM))
			return R.drawable.ic_bonusprogram;
		else if (imageUrl.contains(CART))
			return R.drawable.ic_cart;
		else if (imageUrl.contains(REORDER))
			return R.drawable.ic_reorder;
		else if (imageUrl.contains(GIFT_COUPON))
			return R.drawable.ic_gift;
		else if (imageUrl.contains(SCANNER))
			return R.drawable.ic_barcode;
		else if (imageUrl.contains(PHOTO_UPLOAD))
			return R.drawable.ic_photoupload;
		else if (imageUrl.contains(PHONE))
			return R.drawable.ic_contact;
		else if (imageUrl.contains(LOGOUT))
			return R.drawable.ic_logout;
		else if (imageUrl.contains(SERVICE))
			return R.drawable.ic_info;
		else
			return -1;
	}

	private Drawable getGreyColoredDrawable(int drawableId) {
		int color;
		// Context.getColor exists only from API 23, so older devices read the color through
		// Resources.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			color = context.getResources().getColor(R.color.zoo_text);
		} else {
			color = context.getColor(R.color.zoo_text);
		}
		return DrawableUtil.getColoredDrawableFromId(context, drawableId, color);
	}

	private void getMenuFromNavigationItemAndAdd(Menu menu, int actionId, final Section currentSection,
												 NavigationItem navigationItem) {
		// Only the UPLOAD_PHOTO section turns the photo entry into a submenu; elsewhere it is a
		// plain item.
		if (actionId == R.id.action_photo && currentSection == Section.UPLOAD_PHOTO) {
			addPhotoUploadSubMenu(menu, navigationItem);
		} else {
			addMenuItem(menu, actionId, navigationItem, currentSection);
		}
	}

	/**
	 * In the SEARCH and default sections this also asks for a basket count update, once for each
	 * item added.
	 */
	private boolean shouldAlwaysShowItem(String url, final Section currentSection) {
		boolean showAsIcon = false;
		switch (currentSection) {
		case SEARCH:
			basketCountViewController.updateBasketCountWhenReady(activity, sessionController.getBasketCount());
			if (UrlUtil.isUrlBarcodeScanner(url) || UrlUtil.isUrlCart(url))
				showAsIcon = true;
			break;
		case UPLOAD_PHOTO:
			if (UrlUtil.isUrlNativePhotoUpload(url) || UrlUtil.isUrlSearch(url))
				showAsIcon = true;
			break;
		case CHECKOUT:
			// In checkout only the home link is pinned as an icon.
			showAsIcon = UrlUtil.isHome(url);
			break;
		default:
			basketCountViewController.updateBasketCountWhenReady(activity, sessionController.getBasketCount());
			if (UrlUtil.isUrlCart(url) || UrlUtil.isUrlSearch(url))
				showAsIcon = true;
			break;
		}
		return showAsIcon;
	}
}
