/*
 * Every spinner row, closed or dropped down, comes from the same layout: a new row is inflated on
 * each call and filled from the model at that position, and the image is looked up by drawable
 * name at run time.
 */
package com.lansano.android.globeussdtdtigocash.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.android.globeussdtdtigocash.R;
import com.lansano.android.globeussdtdtigocash.entities.SpinnerModel;

import java.util.ArrayList;

/**
 * Spinner adapter for the categories: each row, closed and dropped down, shows the model's name
 * and the drawable ic_category_N for its image value N.
 */
public class CustomAdapter extends ArrayAdapter<SpinnerModel> {

	/**
	 * Row layout resource; it must contain views with the ids name and image.
	 */
	private final int layout;
	/**
	 * Used only to turn the drawable name into a resource id.
	 */
	private final Resources res;

	public CustomAdapter(Context context, int layout,
			ArrayList<SpinnerModel> data, Resources res) {
		super(context, layout, data);
		this.layout = layout;
		this.res = res;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, parent);
	}

	private View getCustomView(int position, ViewGroup parent) {
		// With attach set to false, parent only supplies layout params, so a null parent also
		// works; AddUSSDTest calls getDropDownView that way.
		View row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		SpinnerModel model = getItem(position);
		((TextView) row.findViewById(R.id.name)).setText(model.getCategoryName());
		((ImageView) row.findViewById(R.id.image)).setImageResource(res.getIdentifier(
				"ic_category_" + model.getImage(), "drawable", getContext().getPackageName()));
		return row;
	}
}
