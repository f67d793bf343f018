// Stand-in for the pull-to-refresh library's com.markmao.pulltorefresh.widget.XListView (no
// registry serves it): a ListView with one header row (the app's layout vw_header, so list
// positions run one ahead of the data) that grows as the list is pulled down from its top.
// Released past the threshold with pull refresh enabled, it shows the loading state and calls
// onRefresh; stopRefresh hides it again.
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivex.R;

public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();
    }

    /** Pull distance, in dp, past which a release refreshes. */
    private static final int REFRESH_DP = 60;
    /** Only this part of the finger's travel moves the header. */
    private static final float PULL_RATIO = 1.8f;

    private View mHeader;
    private View mHeaderContent;
    private TextView mHintText;
    private View mProgressBar;
    private View mArrow;
    private int mRefreshHeight;

    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mRefreshing;
    private float mLastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mRefreshHeight = (int) (REFRESH_DP * context.getResources().getDisplayMetrics().density);
        mHeader = LayoutInflater.from(context).inflate(R.layout.vw_header, null);
        mHeaderContent = mHeader.findViewById(R.id.header_content);
        mHintText = (TextView) mHeader.findViewById(R.id.header_hint_text);
        mProgressBar = mHeader.findViewById(R.id.header_progressbar);
        mArrow = mHeader.findViewById(R.id.header_arrow);
        setHeaderHeight(0);
        showState(false, false);
        addHeaderView(mHeader);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            showState(false, false);
            setHeaderHeight(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mLastY == -1) mLastY = ev.getRawY();
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            int height = headerHeight();
            if (getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                setHeaderHeight(Math.max(0, height + (int) (deltaY / PULL_RATIO)));
                if (mEnablePullRefresh && !mRefreshing) {
                    showState(headerHeight() > mRefreshHeight, false);
                }
                setSelection(0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mLastY = -1;
            if (mEnablePullRefresh && !mRefreshing && headerHeight() > mRefreshHeight) {
                mRefreshing = true;
                showState(false, true);
                if (mListener != null) mListener.onRefresh();
            }
            // A refresh keeps the header open at the threshold until stopRefresh.
            if (mRefreshing) {
                setHeaderHeight(mRefreshHeight);
            } else {
                setHeaderHeight(0);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    private int headerHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    /** Sizes the header's content; the header row itself wraps it and stays a list header. */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderContent.getLayoutParams();
        params.height = height;
        mHeaderContent.setLayoutParams(params);
    }

    /** Normal (pull down), ready (release to refresh) or loading. */
    private void showState(boolean ready, boolean loading) {
        mArrow.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        mArrow.setRotation(ready ? 180 : 0);
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        mHintText.setText(loading ? R.string.header_hint_refresh_loading
                : ready ? R.string.header_hint_refresh_ready : R.string.header_hint_refresh_normal);
    }
}
