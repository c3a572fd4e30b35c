/*
 * Loads a drawable resource with the call suited to the device's API level and returns a copy
 * tinted with the given color. SRC_IN keeps the image's alpha shape but paints every visible pixel
 * in that color.
 */
package de.belvevel.lib.ui.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class DrawableUtil {
	
	static public Drawable getColoredDrawableFromId(Context context,int drawableId, int color) {
		// A mutated copy, so the tint does not reach other uses of the same resource.
		Drawable drawable = getDrawableFromId(context, drawableId).mutate();
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return drawable;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static Drawable getDrawableFromId(Context context, int drawableId) {
		Drawable drawable;
		// Context.getDrawable exists only from API 21, so older devices load through Resources.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			drawable = context.getResources().getDrawable(drawableId);
		} else {
			drawable = context.getDrawable(drawableId);
		}
		return drawable;
	}
}
