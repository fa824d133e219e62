/*
 * Stand-in for zrc.widget.ZrcListView (a list library no registry serves): a ListView with the members the
 * app calls; once startLoadMore() is on, reaching the end of the list asks the load-more listener for more.
 */
package zrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Unlike ZrcListView, which pulls down to refresh through a header and shows loading more in a
 * footer, this stub has neither and only calls the load-more listener.
 */
public class ZrcListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	public interface OnStartListener {
		void onStart();
	}

	private OnStartListener loadMoreListener;
	private boolean loadMoreOn, loading;

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(ZrcListView.this, view, position, id);
			}
		});
	}

	public void setOnLoadMoreStartListener(OnStartListener listener) {
		loadMoreListener = listener;
	}

	public void startLoadMore() {
		loadMoreOn = true;
	}

	public void setLoadMoreSuccess() {
		loading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (loadMoreOn && !loading && loadMoreListener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			loadMoreListener.onStart();
		}
	}
}
