package com.normevex.shalijin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List and grid adapter over a list of items: each row is inflated once from itemLayoutId, its views are kept in a
 * ViewHolder, and the subclass binds an item to it in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected int mItemLayoutId;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//复用行时取回它的 ViewHolder
		ViewHolder helper = convertView == null
				? new ViewHolder(LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false))
				: (ViewHolder) convertView.getTag();
		// Runs for new and recycled rows alike, so convert must set every view it uses or old
		// values show through.
		convert(helper, getItem(position));
		return helper.mConvertView;
	}

	public abstract void convert(ViewHolder helper, T item);
}
