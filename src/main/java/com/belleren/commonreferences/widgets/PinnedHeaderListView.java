/*
 * Draws one extra view over the top rows; this view is not a child of the list. On each layout it
 * asks the adapter which of three states applies to the first visible row, lets the adapter bind
 * the header, and places the header at the top or pushes it up as the next section arrives. For
 * anything to show, setPinnedHeaderView must have been called and the adapter must implement
 * PinnedHeaderAdapter.
 */
package com.belleren.commonreferences.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps a section header over its top, bound by the adapter to the first visible
 * row.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * getPinnedHeaderState returns one of the three constants for an adapter position. GONE hides
	 * the header, VISIBLE pins it at the top, and PUSHED_UP lets the first visible row push it
	 * upward.
	 */
	public interface PinnedHeaderAdapter {
		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position);
	}

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A non-null adapter that does not implement PinnedHeaderAdapter throws ClassCastException
		// here, after the list has already taken it. A null adapter leaves mAdapter null, and
		// configureHeaderView then does nothing.
		mAdapter = (PinnedHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs, so it can be as wide as the list.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// Every layout puts the header back at the top first; configureHeaderView may then
			// move it up.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Binds the pinned header to the row at the given list position. Positions count the list's
	 * header rows, the adapter's do not: while a header row is at the top, the pinned header is
	 * hidden.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		// For example, with one header row, list position 4 is adapter position 3, and list
		// position 0 becomes -1, which hides the pinned header.
		position -= getHeaderViewsCount();
		if (position < 0 || position >= ((ListAdapter) mAdapter).getCount()) {
			mHeaderViewVisible = false;
			return;
		}
		// A state outside the three constants leaves the header's visibility as it was.
		switch (mAdapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// The header moves up with the bottom of the first visible row once that bottom
			// passes the header's height.
			View firstView = getChildAt(0);
			int y = 0;
			// For example, with a header 40 px high and the first row's bottom at 25, y is -15.
			// The header then spans -15 to 25, so its bottom meets the row's bottom. While that
			// bottom is at 40 or more, y stays 0.
			if (firstView != null && firstView.getBottom() < mHeaderViewHeight) {
				y = firstView.getBottom() - mHeaderViewHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows so it covers them. Because it is not a child, nothing else
			// draws it.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
