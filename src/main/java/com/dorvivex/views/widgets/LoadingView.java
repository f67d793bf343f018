/*
 * A FrameLayout that inflates one layout holding a pull-to-refresh XListView, a loading panel and
 * an empty panel. The tip texts, and whether the refresh button is shown, come from the
 * LoadingView styleable attributes and are read once at construction. The list's listener, adapter
 * and stopRefresh are handed straight to the XListView. loadingView, emptyView and listView each
 * leave exactly one of the three views visible, and setEmptyText also switches to the empty panel.
 */
package com.dorvivex.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.markmao.pulltorefresh.widget.XListView;
import com.dorvivex.R;

public class LoadingView extends FrameLayout{

	private XListView mDataView;
	private View mLoadingView;
	private View mEmptyView;
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		// Inflating with this as root attaches the layout's children to this view, so the
		// findViewById calls below can reach them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_loading_list, this);
		mDataView = (XListView)findViewById(R.id.data_list);
		mDataView.setPullRefreshEnable(true);
		mLoadingView = findViewById(R.id.loading_view);
		mEmptyView = findViewById(R.id.empty_view);
		
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingView, 0, 0);
		
		// getString returns null when the attribute is not set in XML, and the tip TextView then
		// shows no text.
		String loadingText = a.getString(R.styleable.LoadingView_loadingText);
		String emptyText = a.getString(R.styleable.LoadingView_emptyText);
		boolean showButton = a.getBoolean(R.styleable.LoadingView_showButton, true);
		
		((TextView)mLoadingView.findViewById(R.id.loading_tip_tv)).setText(loadingText);
		((TextView)mEmptyView.findViewById(R.id.empty_tip_tv)).setText(emptyText);
		
		// refresh_btn is looked up across the whole inflated layout, not inside one panel.
		if(!showButton) {
			findViewById(R.id.refresh_btn).setVisibility(View.GONE);
		}
		
		// Recycling hands the TypedArray back, so every attribute must be read before this line.
		a.recycle();
	}

	public void setXListViewListener(XListView.IXListViewListener listener) {
		mDataView.setXListViewListener(listener);
	}
	
	public void setAdapter(BaseAdapter adapter) {
		mDataView.setAdapter(adapter);
	}
	
	public void stopRefresh() {
		mDataView.stopRefresh();
	}
	
	/**
	 * Changes the message and then shows the empty panel, so callers need no separate emptyView
	 * call.
	 */
	public void setEmptyText(String text) {
		((TextView)mEmptyView.findViewById(R.id.empty_tip_tv)).setText(text);
		emptyView();
	}
	
	public void loadingView() {
		mDataView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
	}
	
	public void emptyView() {
		mDataView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}
	
	public void listView() {
		mDataView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
	}
}
