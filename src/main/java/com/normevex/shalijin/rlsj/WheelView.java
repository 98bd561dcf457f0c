/*
 * Draws text items around a highlighted centre row and lets a drag change the current item. A drag
 * adds to scrollingOffset and steps currentItem each time the offset passes a full item height; on
 * release the wheel snaps to the nearest item. Changing listeners hear every change of
 * currentItem, while scrolling listeners hear only a drag's start and end.
 */
package com.normevex.shalijin.rlsj;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮视图：显示适配器的当前项目及其上下的项目，上下拖动改变当前项目
 */
public class WheelView extends View {
	/** 可见项目数（当前项目居中） */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	//拖动中未换项的偏移（像素）和上次触点
	private float scrollingOffset;
	private float lastY;
	private boolean isScrolling;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		// Each row is twice the text size tall, and this height stays fixed after construction.
		itemHeight = (int) (paint.getTextSize() * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		//项目变少时停在最后一项
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setCurrentItem(int index) {
		// An adapter is needed here, and an empty one gives 0. Listeners fire only when the
		// clamped index differs from the current one.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Allows one digit's width per character plus one spare on each side, so two-digit items
		// take four "0" widths.
		int width = (int) (paint.measureText("0") * (adapter == null ? 2 : adapter.getMaximumLength() + 2));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		//当前项目的底色
		paint.setColor(0xFFBBDEFB);
		canvas.drawRect(0, center - itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
		if (adapter == null) {
			return;
		}
		// Runs from -3 to 3, one row beyond each visible edge, so rows sliding in during a drag
		// are already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				paint.setColor(i == 0 && scrollingOffset == 0 ? 0xFF000000 : 0xFF757575);
				// Shifts the baseline by half of ascent plus descent, so the text's middle sits on
				// the row centre.
				float y = center + i * itemHeight + scrollingOffset - (paint.ascent() + paint.descent()) / 2;
				canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Moves are measured as deltas, so this is their starting point.
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isScrolling) {
					isScrolling = true;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				scrollingOffset += event.getY() - lastY;
				lastY = event.getY();
				//向下拖出一项高度显示上一项，向上显示下一项
				int item = Math.max(0, Math.min(currentItem - (int) (scrollingOffset / itemHeight), adapter.getItemsCount() - 1));
				scrollingOffset -= (currentItem - item) * itemHeight;
				// At either end, any pull further past the edge is discarded.
				if ((item == 0 && scrollingOffset > 0) || (item == adapter.getItemsCount() - 1 && scrollingOffset < 0)) {
					scrollingOffset = 0;
				}
				setCurrentItem(item);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				//松开时停在最近的项目
				int offset = Math.round(scrollingOffset / itemHeight);
				scrollingOffset = 0;
				setCurrentItem(currentItem - offset);
				if (isScrolling) {
					isScrolling = false;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingFinished(this);
					}
				}
				invalidate();
				break;
		}
		return true;
	}
}
