package com.common.evrelin.basic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.Predicate;

/** Finds views in a view tree, depth first, for the tests. */
public final class TestViews {
	private TestViews() {
	}

	/** The first view under root (root included) of this type that matches. */
	public static <T extends View> T find(View root, Class<T> type, Predicate<T> match) {
		if (type.isInstance(root) && match.test(type.cast(root))) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first TextView under root showing exactly this text. */
	public static TextView withText(View root, String text) {
		return find(root, TextView.class, t -> text.equals(t.getText().toString()));
	}
}
