package com.galrotec.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PersianReshape {

	/** Sets the YekanMob.ttf face on the view and on every TextView below it. */
	public static void overrideFonts(Context context, View v) {
		// Recurses into groups. A ViewGroup itself never gets the face, only the TextViews inside
		// it.
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++)
				overrideFonts(context, group.getChildAt(i));
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "YekanMob.ttf"));
		}
	}
}
