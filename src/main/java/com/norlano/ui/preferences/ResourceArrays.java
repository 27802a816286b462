/*
 * Converts a typed array resource into one string per entry, returning null instead when the id is
 * the -1 sentinel.
 */
package com.norlano.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;

public class ResourceArrays {
	public static String[] getStringArray(Context context, int arrayId) {
		String[] array;
		if (arrayId != -1) {
			TypedArray ta = context.getResources().obtainTypedArray(arrayId);
			int n = ta.length();
			array = new String[n];
			for (int i = 0; i < n; ++i) {
				array[i] = ta.getString(i);
			}
			// Recycling hands the TypedArray back for reuse, so every entry is read before this
			// call.
			ta.recycle();
			return array;
		} else {
			return null;
		}
	}
}
