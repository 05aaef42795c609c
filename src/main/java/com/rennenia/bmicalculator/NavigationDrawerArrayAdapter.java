/*
 * List adapter for drawer rows that puts each label into a TextView and shows the icon at the same
 * index as that view's left compound drawable.
 */
package com.rennenia.bmicalculator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class NavigationDrawerArrayAdapter extends ArrayAdapter<String> {
	private final Context context;

	private final String[] values;

	private final int[] icons;

	public NavigationDrawerArrayAdapter(Context context, String[] values,
			int[] drawableIds) {
		super(context, R.layout.list_item_layout, values);
		this.context = context;
		this.values = values;
		this.icons = drawableIds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item_layout, parent,
				false);
		TextView textView = (TextView) rowView.findViewById(R.id.text);
		textView.setText(values[position]);

		// Labels beyond the end of the icon array get no icon instead of an index error.
		if (position < icons.length) {
			textView.setCompoundDrawablesWithIntrinsicBounds(icons[position],
					0, 0, 0);
		}

		return rowView;
	}

}
