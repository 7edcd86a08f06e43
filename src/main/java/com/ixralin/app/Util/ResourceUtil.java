/*
 * Each lookup resolves a resource name to an id at run time through Resources.getIdentifier.
 */
package com.ixralin.app.Util;

import android.content.Context;

/**
 * Looks up resource ids by name in the host application's package, so that the SDK does not
 * depend on its R class.
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		// getIdentifier returns 0 when no resource has that name and type, so a result of 0 means
		// the lookup failed.
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
