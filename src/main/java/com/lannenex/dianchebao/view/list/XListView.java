/*
 * Extends ListView with pull-to-refresh and load-more, driven entirely from touch handling. A
 * header row whose content height starts at 0 grows by half the finger distance on downward drags
 * while the first row shows. Releasing it above mRefreshThreshold sets mRefreshing, calls
 * onRefresh and holds the header open until stopRefresh. A footer row, shown only after
 * setPullLoadEnable(true), starts loading when tapped or when an upward drag at the last row
 * passes mLoadMoreThreshold, and stays busy until stopLoadMore. The drag state fields are reset at
 * every ACTION_DOWN, which is also caught in onInterceptTouchEvent in case a child takes the
 * touch.
 */
package com.lannenex.dianchebao.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.util.DensityUtil;

/**
 * 支持下拉刷新和加载更多的ListView。
 * 头部(xlistview_header)固定在位置0，调用方的position要减1；尾部(xlistview_footer)只在允许加载更多时显示。
 */
public class XListView extends ListView {

	/**
	 * Each callback leaves the list busy until the host calls the matching stopRefresh or
	 * stopLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 手指移动距离与头部拉伸距离之比 */
	private static final float OFFSET_RADIO = 2f;
	/** 头部内容没有测量高度时使用的刷新阈值 */
	private static final int REFRESH_THRESHOLD_DP = 60;
	/** 上拉加载更多的阈值 */
	private static final int LOAD_MORE_THRESHOLD_DP = 50;

	/**
	 * May be null; pulls still change the header and footer state, but nobody is notified.
	 */
	private IXListViewListener mListener;

	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderArrow;
	private View mHeaderProgress;
	/** 松开后触发刷新的头部高度 */
	private int mRefreshThreshold;
	/**
	 * True from the release that starts a refresh until stopRefresh. While it is true, a release
	 * holds the header at the threshold and cannot start a second refresh.
	 */
	private boolean mRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	private int mLoadMoreThreshold;
	private boolean mPullLoadEnable = false;
	/**
	 * Set by startLoadMore and cleared only by stopLoadMore. While it is set, upward drags add
	 * nothing to mFooterPull.
	 */
	private boolean mLoading = false;

	/** 上次触摸的y坐标，-1表示未记录 */
	private float mLastY = -1;
	/** 本次手势是否在拉伸头部 */
	private boolean mPullingHeader = false;
	/** 本次手势在底部上拉的距离 */
	private float mFooterPull = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部：可见高度由内容区的高度控制，初始为0
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		// 刷新阈值：内容区的固定高度，没有时用测量高度，再没有用60dp
		mRefreshThreshold = mHeaderContent.getLayoutParams().height;
		if (mRefreshThreshold <= 0) {
			// Measuring with UNSPECIFIED in both directions gives the content's natural height.
			mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mRefreshThreshold = mHeaderContent.getMeasuredHeight();
		}
		if (mRefreshThreshold <= 0) {
			mRefreshThreshold = DensityUtil.dip2px(context, REFRESH_THRESHOLD_DP);
		}
		// Needs mRefreshThreshold to be set already, because setHeaderHeight compares against it
		// to pick the hint.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		// 尾部：点击加载更多
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mLoadMoreThreshold = DensityUtil.dip2px(context, LOAD_MORE_THRESHOLD_DP);
		addFooterView(mFooterView, null, false);
		// Runs after setOnClickListener, which makes the footer clickable; this later
		// setClickable(false) is what leaves a new list's footer inert.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 是否允许加载更多，不允许时隐藏尾部内容 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// The footer row stays in the list when disabled; only its content goes GONE, so the row
		// takes no visible height.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(enable);
		if (enable) {
			setFooterReady(false);
		}
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so calling it during an ongoing pull does not
		// collapse the header under the finger.
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterReady(false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Records the start of every gesture here too, because a child that takes the touch can
		// keep ACTION_DOWN from reaching onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startGesture(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no recorded start counts as a zero delta instead of a jump from -1.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Takes over while the first row is visible and either the header is already open or
			// the finger moves down. An upward drag on an open header therefore shrinks it before
			// the list scrolls. Each pixel of finger movement changes the header by half a pixel:
			// an 80px drag adds 40px, and a 40px upward drag on a 120px header leaves 100px.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 第一行可见时下拉：拉伸头部，不滚动列表
				if (!mPullingHeader) {
					mPullingHeader = true;
					cancelSuperTouch(ev);
				}
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				// Skips super so the list does not scroll while the header is being stretched.
				return true;
			}
			// getCount includes the header and footer rows, so the last position is the footer row
			// itself. An upward delta of -30 adds 15 to mFooterPull; downward moves never subtract
			// from it.
			if (mPullLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 最后一行可见时上拉
				mFooterPull -= deltaY / OFFSET_RADIO;
				setFooterReady(mFooterPull > mLoadMoreThreshold);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPullingHeader) {
				mPullingHeader = false;
				// With a 60px threshold, a release at 75px starts a refresh and the header settles
				// at 60. A release at exactly 60 or below collapses it to 0. A release during a
				// running refresh snaps it back to 60.
				if (!mRefreshing && getHeaderHeight() > mRefreshThreshold) {
					startRefresh();
				}
				setHeaderHeight(mRefreshing ? mRefreshThreshold : 0);
				// Skipping super on release keeps the list from turning the drag into an item
				// click.
				return true;
			}
			// mFooterPull grows only while load-more is enabled and idle, so passing the threshold
			// here implies both held during the drag.
			if (mFooterPull > mLoadMoreThreshold) {
				startLoadMore();
			} else if (!mLoading && mPullLoadEnable) {
				setFooterReady(false);
			}
			// Cleared so the next gesture measures its own upward pull from zero.
			mFooterPull = 0;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startGesture(MotionEvent ev) {
		mLastY = ev.getRawY();
		mPullingHeader = false;
		mFooterPull = 0;
	}

	/** 拉伸头部时让ListView取消本次手势，避免被当作点击或长按 */
	private void cancelSuperTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void startRefresh() {
		// The flag is set before the callback, so a stopRefresh called inside onRefresh clears it
		// again and the release then collapses the header.
		mRefreshing = true;
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Taps reach here as well as drags, so this guard stops a disabled footer from loading.
		if (!mPullLoadEnable) {
			return;
		}
		mLoading = true;
		// The progress replaces the hint until stopLoadMore calls setFooterReady(false), which
		// swaps them back.
		mFooterHint.setVisibility(View.INVISIBLE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	/** 设置头部可见高度，并按高度切换提示状态 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights clamp to 0, so pushing up past fully closed keeps the header closed.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
		if (mRefreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
		} else {
			// Strictly greater, matching the release test, so a header exactly at the threshold
			// still shows the normal hint.
			boolean ready = lp.height > mRefreshThreshold;
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderProgress.setVisibility(View.GONE);
		}
	}

	/** 尾部提示：松开载入更多 / 查看更多 */
	private void setFooterReady(boolean ready) {
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
		mFooterProgress.setVisibility(View.GONE);
	}
}
