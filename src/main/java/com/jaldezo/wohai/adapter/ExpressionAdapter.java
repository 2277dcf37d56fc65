package com.jaldezo.wohai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * A grid of emoticons: each item is the name of the drawable it shows (b_N, delete_expression).
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast to ImageView, so every row in this grid must be one.
		ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
		// The item text is a drawable name resolved at runtime. getIdentifier returns 0 when no
		// drawable has that name.
		imageView.setImageResource(getContext().getResources().getIdentifier(getItem(position), "drawable",
				getContext().getPackageName()));
		return imageView;
	}
}
