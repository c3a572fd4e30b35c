/*
 * Returns true only for the account, product details, shop and special offers sections.
 */
package de.belvevel.lib.ui.util;

import de.belvevel.lib.util.SectionsUtil.Section;

public class TitleUtil {

	public static boolean shouldShowTitle(Section currentSection) {
		return currentSection == Section.ACCOUNT || currentSection == Section.PRODUCT_DETAILS
				|| currentSection == Section.SHOP || currentSection == Section.SPECIAL_OFFERS;
	}
}
