/*
 * Tracks whether the web search bar is open, toggling it from the search menu item and resetting
 * it after each page load, while WebViewController does the showing and hiding.
 */
package de.belvevel.lib.util;

import de.belvevel.R;
import de.belvevel.lib.Injector;
import de.belvevel.lib.util.web.WebViewController;

import javax.inject.Inject;

public class SearchBarController {

	private boolean searchIsOpen;

	@Inject
	WebViewController webViewController;

	public SearchBarController() {
		Injector.inject(this);
	}

	public boolean onOptionsItemSelected(int id) {

		if (id == R.id.action_search) {
			showOrHideSearch();
			return true;
		}

		return false;
	}

	/**
	 * Search and home pages only mark the bar open without calling showSearchBar; any other page
	 * hides it.
	 */
	public void onPageFinished(String url) {
		if (!SectionsUtil.isSearch(url) && !SectionsUtil.isHome(url)) {
			hideSearchBar();
		} else {
			searchIsOpen = true;
		}
	}

	private void hideSearchBar() {
		webViewController.hideSearchBar();
		searchIsOpen = false;
	}

	private void showOrHideSearch() {
		if (!searchIsOpen) {
			showSearchBar();
		} else {
			hideSearchBar();
		}
	}

	private void showSearchBar() {
		webViewController.showSearchBar();
		searchIsOpen = true;
	}
}
