package com.jaldezo.wohai;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helper: finds drawn views by their text. */
public final class Views {

	/** The first TextView under view (itself included) that shows exactly this text. */
	public static View findText(View view, String text) {
		// Matches the whole text exactly; subclasses such as Button count too.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			// Depth-first in child order, so the earliest match in the tree wins.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
