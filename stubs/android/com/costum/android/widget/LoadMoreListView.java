// Stand-in for the LoadMoreListView widget library (com.costum.android.widget), written for this app.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView that asks for the next page when its last row comes into view.
 * <p>
 * onLoadMore() is called once for each last row that comes into view (after a scroll, or after a
 * layout, e.g. when a short first page is shown whole). It is not called on an empty list, while a
 * load is in progress (until onLoadMoreComplete()), or after setmShouldLoadMore(false). While a
 * load is in progress a footer "加载中..." with a spinner is shown; the footer is not a clickable
 * row, so item positions stay those of the adapter.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private View mFooterContent;
	private boolean mShouldLoadMore = true;
	private boolean mIsLoadingMore = false;
	/** Row count whose last row has already asked for more; -1 when the last row is out of view. */
	private int mFiredForCount = -1;

	private final Runnable mCheckRunnable = new Runnable() {
		@Override
		public void run() {
			checkLastRow();
		}
	};

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LinearLayout footer = new LinearLayout(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, pad);
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setIndeterminate(true);
		content.addView(progressBar);
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setPadding(pad, 0, 0, 0);
		content.addView(text);
		content.setVisibility(View.GONE);
		footer.addView(content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterContent = content;
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
		scheduleCheck();
	}

	/** false stops all further onLoadMore() calls. */
	public void setmShouldLoadMore(boolean shouldLoadMore) {
		mShouldLoadMore = shouldLoadMore;
		scheduleCheck();
	}

	/** The page asked for has arrived (or failed): hides the footer and allows the next call. */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		showFooter(false);
		scheduleCheck();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		scheduleCheck();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		scheduleCheck();
	}

	/** Checked after the current layout pass, when the rows on screen are up to date. */
	private void scheduleCheck() {
		removeCallbacks(mCheckRunnable);
		post(mCheckRunnable);
	}

	private void checkLastRow() {
		if (isLayoutRequested()) {
			// A layout is pending (e.g. the data just changed); it schedules the check again.
			return;
		}
		int rows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		boolean lastRowVisible = rows > 0 && getChildCount() > 0
				&& getLastVisiblePosition() >= getHeaderViewsCount() + rows - 1;
		if (!lastRowVisible) {
			// Gone out of view: its next coming into view asks again (a load in progress
			// swallows that).
			if (!mIsLoadingMore) {
				mFiredForCount = -1;
			}
			return;
		}
		if (rows == mFiredForCount || mIsLoadingMore || !mShouldLoadMore
				|| mOnLoadMoreListener == null) {
			return;
		}
		mFiredForCount = rows;
		mIsLoadingMore = true;
		showFooter(true);
		mOnLoadMoreListener.onLoadMore();
	}

	private void showFooter(boolean show) {
		mFooterContent.setVisibility(show ? View.VISIBLE : View.GONE);
		// The footer may be off screen and detached; the list lays it out again when it shows.
		requestLayout();
	}
}
