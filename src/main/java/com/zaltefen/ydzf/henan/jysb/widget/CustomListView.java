/*
 * A ListView with a pull-down header and a load-more footer. init inflates and measures the
 * header, then hides it with a negative top padding equal to its height. onTouchEvent moves the
 * header through the states DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and
 * changeHeaderViewByState redraws it for each one. Releasing in RELEASE_TO_REFRESH calls
 * onRefresh, and the caller must later call onRefreshComplete to hide the header. The footer
 * exists only after setOnLoadListener; isLoading stays set from loadMore until onLoadMoreComplete,
 * so scrolls or taps in between fire nothing.
 */
package com.zaltefen.ydzf.henan.jysb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 下拉刷新、上拉加载更多的列表 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉状态
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	// 手指移动距离与头部移动距离之比
	private static final int RATIO = 3;

	private LayoutInflater inflater;

	// 头部
	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * Header height in px. It is also the padding that hides the header, and the pull threshold
	 * once the drag is divided by RATIO.
	 */
	private int headContentHeight;
	/**
	 * Only onTouchEvent, refreshing and onRefreshComplete change this.
	 */
	private int state = DONE;
	private boolean isRecored;// 是否记录了起点
	private boolean isBack;// 是否从松开刷新退回下拉刷新
	/**
	 * Touch y at which the pull was recorded; drag distances are measured from here.
	 */
	private int startY;
	private OnRefreshListener refreshListener;

	// 底部
	private View endRootView;
	private ProgressBar endLoadProgressBar;
	private TextView endLoadTipsTextView;
	/**
	 * True from loadMore until onLoadMoreComplete; while it is set, further onLoadMore calls are
	 * blocked.
	 */
	private boolean isLoading;
	private OnLoadMoreListener loadMoreListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		// The header is inflated with no parent, so measureView supplies default layout params
		// before measuring it.
		headView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is measured before layout so that its height is known now; the negative top
		// padding then pushes it fully above the first row.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		headView.invalidate();
		// Added as a non-selectable header, so the header is list position 0.
		addHeaderView(headView, null, false);

		// When the pull passes the threshold, the arrow turns 180 degrees about its centre, and
		// fillAfter keeps it turned; reverseAnimation turns it back.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// The list listens to its own scroll state so that it can trigger load more at the end.
		setOnScrollListener(this);
		state = DONE;
		changeHeaderViewByState();
	}

	/** 测量头部高度 */
	private void measureView(View child) {
		// A header with no params is measured as MATCH_PARENT by WRAP_CONTENT.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Both specs are unbounded unless the params give a fixed height, so the header reports
		// its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a refresh listener the pull gesture is ignored. Every event still goes on to
		// ListView, so normal scrolling keeps working.
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A start point is recorded only when the list is already at the top, so a touch
				// that begins mid-list starts no pull.
				if (isAtTop() && !isRecored) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower and has now reached the top records its start here, so
				// the pull is counted from this point.
				if (!isRecored && isAtTop()) {
					isRecored = true;
					startY = y;
				}
				// While a refresh runs, moves leave the header alone.
				if (state != REFRESHING && isRecored) {
					// Example: with a 60 px header and RATIO 3, a 150 px drag moves the header 50
					// px, giving padding 50 - 60 = -10. At 180 px, 180/3 = 60 reaches the
					// threshold and the state becomes RELEASE_TO_REFRESH.
					int distance = y - startY;
					if (state == RELEASE_TO_REFRESH) {
						// setSelection(0) pins the list to the top, so the drag moves the header
						// and does not scroll the rows.
						setSelection(0);
						// Dragging back under the threshold returns to PULL_TO_REFRESH; dragging
						// up past the start point cancels to DONE.
						if (distance > 0 && distance / RATIO < headContentHeight) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						// Passing the threshold sets isBack, so that a later drag back plays the
						// reverse arrow turn once.
						if (distance / RATIO >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE) {
						// Any downward move from DONE starts a pull.
						if (distance > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					// Padding follows the drag only in the two pull states; DONE and REFRESHING
					// set their own padding in changeHeaderViewByState.
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						headView.setPadding(0, distance / RATIO - headContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing short of the threshold hides the header. Releasing past it starts a
				// refresh and calls onRefresh once.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				// Resets both flags so the next gesture records a fresh start point.
				isRecored = false;
				isBack = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/** 列表是否在最顶端 */
	private boolean isAtTop() {
		// An empty list counts as at the top; otherwise the first row must be position 0 and must
		// not sit above the list's top padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	/** 按状态更新头部 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			// clearAnimation before startAnimation restarts the turn even if one is still running.
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			// The reverse turn plays only when coming back from RELEASE_TO_REFRESH; entering from
			// DONE leaves the arrow unturned.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case REFRESHING:
			// Zero padding shows the whole header for as long as the refresh lasts.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			break;
		case DONE:
			// Hides the header again; lastUpdatedTextView keeps its visibility and text from
			// before.
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	/** 进入刷新状态，不回调监听（调用方自己取数据） */
	public void refreshing() {
		// The header stays shown until onRefreshComplete. Meanwhile onTouchEvent ignores drags and
		// onScrollStateChanged skips load more.
		state = REFRESHING;
		changeHeaderViewByState();
	}

	/** 刷新结束 */
	public void onRefreshComplete() {
		state = DONE;
		// Writes the completion time into the last-updated text, using a fixed pattern and the
		// China locale, before hiding the header.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
		lastUpdatedTextView.setText(getResources().getString(R.string.p2refresh_refresh_lasttime, time));
		changeHeaderViewByState();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 设置加载更多监听，并加上底部 */
	public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
		// The footer is built only on the first call; later calls just replace the listener.
		if (endRootView == null) {
			endRootView = inflater.inflate(R.layout.view_lv_footer, null);
			endLoadProgressBar = (ProgressBar) endRootView.findViewById(R.id.pull_to_refresh_progress);
			endLoadTipsTextView = (TextView) endRootView.findViewById(R.id.load_more);
			// Tapping the footer is a second way to reach loadMore, besides scrolling to the end.
			endRootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadMore();
				}
			});
			addFooterView(endRootView, null, false);
			// Gives the footer its idle look, with the progress bar hidden and isLoading cleared.
			onLoadMoreComplete();
		}
	}

	private void loadMore() {
		// Returns when no listener is set or a load is still running, so onLoadMore fires once per
		// load.
		if (loadMoreListener == null || isLoading) {
			return;
		}
		isLoading = true;
		endLoadProgressBar.setVisibility(View.VISIBLE);
		endLoadTipsTextView.setText(R.string.p2refresh_doing_end_refresh);
		loadMoreListener.onLoadMore();
	}

	/** 加载更多结束 */
	public void onLoadMoreComplete() {
		isLoading = false;
		// Before setOnLoadListener there is no footer, so only the flag is reset.
		if (endRootView != null) {
			endLoadProgressBar.setVisibility(View.GONE);
			endLoadTipsTextView.setText(R.string.p2refresh_end_click_load_more);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部并停止时加载更多（下拉刷新中不加载）
		if (scrollState == SCROLL_STATE_IDLE && state != REFRESHING
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and any footer, so once setOnLoadListener has added the
			// footer, this last position is the footer. loadMore still checks the listener and
			// isLoading itself.
			loadMore();
		}
	}

	/**
	 * Nothing is done per scroll frame; only the stop of a scroll matters here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		/**
		 * Called once per released pull; the implementer ends it with onRefreshComplete.
		 */
		void onRefresh();
	}

	/** 加载更多监听 */
	public interface OnLoadMoreListener {
		/**
		 * Called once per load; the implementer ends it with onLoadMoreComplete.
		 */
		void onLoadMore();
	}
}
