package com.normevex.shalijin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A popup showing a list: the constructor keeps the data and runs the subclass's hooks, which find their views in
 * the content view.
 */
public abstract class BasePopupWindowForListView<T> extends PopupWindow {
	protected View mContentView;
	protected Context context;
	protected List<T> mDatas;

	public BasePopupWindowForListView(View contentView, int width, int height, boolean focusable, List<T> mDatas) {
		super(contentView, width, height, focusable);
		this.mContentView = contentView;
		this.context = contentView.getContext();
		this.mDatas = mDatas;
		//点击弹窗外面时关闭
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		// These hooks run inside the constructor, before any subclass field initializers, so a
		// subclass must not rely on its own initialized fields here.
		beforeInitWeNeedSomeParams();
		initViews();
		initEvents();
		init();
	}

	/**
	 * Called from the constructor with no arguments, so params is empty.
	 */
	protected abstract void beforeInitWeNeedSomeParams(Object... params);

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void init();

	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}
}
