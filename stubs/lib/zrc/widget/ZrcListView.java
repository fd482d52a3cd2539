/*
 * 替身（stand-in）：下拉刷新列表库 zrc.widget.ZrcListView，只有应用调用的成员。
 * 一个普通 ListView，自带刷新头和加载更多尾（各一行文字）：refresh() 或在顶端下拉松手开始刷新并通知刷新监听；
 * 加载更多打开时滚到末尾（尾部露出）通知加载监听；点击行时报告不计刷新头的位置。
 */
package zrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ZrcListView extends ListView {

	public interface OnStartListener {
		void onStart();
	}

	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	private final TextView header;
	private final TextView footer;
	private OnStartListener onRefreshStart;
	private OnStartListener onLoadMoreStart;
	private boolean refreshing;
	private boolean loadMoreOn;
	private boolean loadingMore;
	private float downY = -1;

	private final Runnable hideHeader = new Runnable() {
		@Override
		public void run() {
			header.setVisibility(GONE);
		}
	};

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = addBar(true);
		footer = addBar(false);
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 只看位置（onScroll）
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// 最后一行（加载更多尾）露出即到了末尾
				if (visible > 0 && first + visible >= total && loadMoreOn && !loadingMore && !refreshing
						&& onLoadMoreStart != null) {
					loadingMore = true;
					footer.setText("正在加载…");
					onLoadMoreStart.onStart();
				}
			}
		});
	}

	/** 刷新头或加载尾：外包一层，文字隐藏时整行高度为 0 */
	private TextView addBar(boolean head) {
		LinearLayout box = new LinearLayout(getContext());
		TextView text = new TextView(getContext());
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setGravity(Gravity.CENTER);
		text.setVisibility(GONE);
		box.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (head) {
			addHeaderView(box, null, false);
		} else {
			addFooterView(box, null, false);
		}
		return text;
	}

	public void setOnRefreshStartListener(OnStartListener listener) {
		onRefreshStart = listener;
	}

	public void setOnLoadMoreStartListener(OnStartListener listener) {
		onLoadMoreStart = listener;
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(ZrcListView.this, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	/** 开始刷新：显示刷新头，通知刷新监听 */
	public void refresh() {
		refreshing = true;
		removeCallbacks(hideHeader);
		header.setText("正在刷新…");
		header.setVisibility(VISIBLE);
		if (onRefreshStart != null) {
			onRefreshStart.onStart();
		}
	}

	public void setRefreshSuccess(String msg) {
		endRefresh(msg);
	}

	public void setRefreshFail(String msg) {
		endRefresh(msg);
	}

	/** 结束刷新：刷新头显示 msg 一秒后收起 */
	private void endRefresh(String msg) {
		refreshing = false;
		header.setText(msg);
		header.setVisibility(VISIBLE);
		postDelayed(hideHeader, 1000);
	}

	/** 打开加载更多：显示加载尾 */
	public void startLoadMore() {
		loadMoreOn = true;
		loadingMore = false;
		footer.setText("上拉加载更多");
		footer.setVisibility(VISIBLE);
	}

	/** 一次加载更多结束，再滚到末尾时加载下一次 */
	public void setLoadMoreSuccess() {
		loadingMore = false;
		footer.setText("上拉加载更多");
	}

	/** 关闭加载更多：收起加载尾 */
	public void stopLoadMore() {
		loadMoreOn = false;
		loadingMore = false;
		footer.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 在顶端按下，向下拉过列表高度的四分之一后松手即刷新
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0 && !refreshing
				&& ev.getY() - downY > getHeight() / 4) {
			// The header does not follow the finger during the pull and appears only once the
			// finger is released, unlike the library's header, which is dragged down with the
			// finger.
			refresh();
		}
		return super.onTouchEvent(ev);
	}
}
