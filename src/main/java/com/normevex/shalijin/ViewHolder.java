/*
 * Keeps a row's views by id, so findViewById runs once per id. The tag lets an adapter get the
 * holder back from a recycled convertView.
 */
package com.normevex.shalijin;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one adapter row, looked up once by id.
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	final View mConvertView;

	public ViewHolder(View convertView) {
		mConvertView = convertView;
		convertView.setTag(this);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked: a wrong type fails with ClassCastException where the caller
		// assigns the result.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		// Returns this so calls chain.
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}
}
