/*
 * Tracks the raw finger Y in onTouchEvent. A downward drag at the top grows the header and an
 * upward drag at the bottom builds up a footer pull count; on release, whichever one passes
 * mTriggerHeight starts a refresh or a load. A load also starts from a tap on the footer hint, or
 * when scrolling stops at the footer if auto load is on. mRefreshing and mLoading block repeats
 * until the caller ends them with stopRefresh or stopLoadMore, and every touch still goes on to
 * ListView for normal scrolling.
 */
package com.jalvario.schoolinhand.modules.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvario.schoolinhand.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。第一行是刷新头，所以列表位置比数据下标大 1；最后一行是“查看更多”。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private static final float OFFSET_RADIO = 1.8f; // 拉动距离与头部高度之比

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private TextView mFooterHint;
    /**
     * Set in init to 60 dp in pixels; at density 2 it is 120 px, which takes a 216 px drag because
     * of the 1.8 divisor.
     */
    private int mTriggerHeight; // 超过此高度松手即刷新/加载
    /**
     * -1 means no touch is in progress, so the first move after it yields a delta of 0.
     */
    private float mLastY = -1;
    private int mHeaderHeight;
    /**
     * The footer has no visible stretch; this only counts how far the user has pulled up past the
     * end.
     */
    private int mFooterPull;
    private boolean mEnablePullRefresh;
    private boolean mEnablePullLoad;
    private boolean mEnableAutoLoad;
    private boolean mRefreshing;
    private boolean mLoading;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Calls super so the list listens to its own scroll state for auto load; a later
        // setOnScrollListener call would replace this listener.
        super.setOnScrollListener(this);
        mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        // The header starts collapsed at height 0 and is added as not selectable, so the header
        // row cannot be clicked.
        setHeaderHeight(0);
        addHeaderView(header, null, false);
        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Load more starts off, which hides the footer hint until a caller enables it.
        setPullLoadEnable(false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterHint.setVisibility(enable ? VISIBLE : GONE);
    }

    /** 滚动到底部时自动加载更多 */
    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        // Collapses the header once the caller's refresh is done; until then the header stays at
        // trigger height and further pulls are ignored.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = Math.max(height, 0);
        mHeaderContent.getLayoutParams().height = mHeaderHeight;
        mHeaderContent.requestLayout();
    }

    private void startLoadMore() {
        // Shared by the footer tap, the release and auto load; mLoading stops them from calling
        // onLoadMore twice before stopLoadMore.
        if (mEnablePullLoad && !mLoading && mListener != null) {
            mLoading = true;
            mFooterHint.setText(R.string.xlistview_footer_hint_loading);
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - (mLastY < 0 ? ev.getRawY() : mLastY);
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
                    mHeaderHint.setText(mHeaderHeight > mTriggerHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                } else if (mEnablePullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1
                        && (mFooterPull > 0 || deltaY < 0)) {
                    // deltaY is negative when pulling up, so subtracting it grows the count; a 90
                    // px upward move adds 50.
                    mFooterPull = Math.max(mFooterPull - (int) (deltaY / OFFSET_RADIO), 0);
                    mFooterHint.setText(mFooterPull > mTriggerHeight
                            ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: // 松手
                mLastY = -1;
                if (!mRefreshing && mHeaderHeight > 0) {
                    // Past the trigger the header snaps to trigger height and stays as the
                    // refreshing indicator; otherwise it springs back to 0.
                    if (mHeaderHeight > mTriggerHeight && mListener != null) {
                        mRefreshing = true;
                        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                        setHeaderHeight(mTriggerHeight);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (mFooterPull > mTriggerHeight) {
                    startLoadMore();
                }
                mFooterPull = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 用户滚动停在底部(“查看更多”可见)时自动加载
        if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
