/*
 * Shows every view an adapter produces as a direct child of this LinearLayout, with no scrolling
 * or view reuse, and puts an optional empty view in their place when there is no adapter or it has
 * no items. Setting an adapter moves the shared data observer onto it and rebuilds at once. After
 * that, each change or invalidation the adapter reports rebuilds all children again. Each built
 * child gets click and long-click handlers that pass the layout, the view and the item position to
 * the listeners stored here.
 */
package com.solrotix.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class AdapterLinearLayout extends LinearLayout {
	private Adapter mAdapter;
	private OnItemClickListener mClickListener;
	private OnItemLongClickListener mLongClickListener;
	private View mEmptyView;

	/**
	 * One observer instance is shared across adapters, so the same object can be unregistered from
	 * the old adapter and registered on the new one.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onInvalidated() {
			super.onInvalidated();
			rebuild();
		}

		@Override
		public void onChanged() {
			super.onChanged();
			rebuild();
		}
	};

	public AdapterLinearLayout(final Context context) {
		this(context, null);
	}

	public AdapterLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unregistering before the field is replaced detaches the observer from the previous adapter;
	 * otherwise its changes would keep rebuilding this layout. A null adapter clears the children
	 * and shows the empty view.
	 */
	public void setAdapter(final Adapter adapter) {
		unregisterObserver();
		mAdapter = adapter;
		registerObserver();
		rebuild();
	}

	private void registerObserver() {
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
	}

	private void unregisterObserver() {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public OnItemClickListener getClickListener() {
		return mClickListener;
	}

	public void setClickListener(final OnItemClickListener clickListener) {
		mClickListener = clickListener;
	}

	public OnItemLongClickListener getLongClickListener() {
		return mLongClickListener;
	}

	public void setLongClickListener(final OnItemLongClickListener longClickListener) {
		mLongClickListener = longClickListener;
	}

	/**
	 * The view is added only when there are no children yet; a later rebuild decides again whether
	 * it is shown.
	 */
	public void setEmptyView(final View v) {
		mEmptyView = v;
		if (mEmptyView != null && getChildCount() == 0) {
			showEmptyView();
		}
	}

	public View getEmptyView() {
		return mEmptyView;
	}

	public int getCount() {
		return mAdapter != null ? mAdapter.getCount() : 0;
	}

	public Object getItemAtPostition(final int position) {
		return mAdapter != null ? mAdapter.getItem(position) : null;
	}

	/**
	 * Every call drops all children, then asks the adapter for each item with a null convertView,
	 * so a fresh view is built per item. An item whose view is null is skipped but keeps its
	 * position, so child index and item position can differ.
	 */
	private void rebuild() {
		removeAllViews();
		if (mAdapter != null) {
			final int count = mAdapter.getCount();
			if (count > 0) {
				hideEmptyViewIfShowing();
				for (int i = 0; i < count; ++i) {
					final View v = mAdapter.getView(i, null, this);
					if (v != null) {
						addClickListener(v, i);
						addLongClickListener(v, i);
						addView(v);
					}
				}
			} else {
				showEmptyView();
			}
		} else {
			showEmptyView();
		}
	}

	/**
	 * The handler returns true only when a listener is set, so without one the long press is left
	 * unconsumed.
	 */
	private void addLongClickListener(View v, final int pos) {
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean result = false;
				if (mLongClickListener != null) {
					mLongClickListener.onItemLongClick(AdapterLinearLayout.this, v, pos);
					result = true;
				}
				return result;
			}
		});
	}

	private void addClickListener(View v, final int pos) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after a rebuild
				// still receives clicks.
				if (mClickListener != null) {
					mClickListener.onItemClick(AdapterLinearLayout.this, v, pos);
				}
			}
		});
	}

	private void showEmptyView() {
		if (mEmptyView != null) {
			addView(mEmptyView);
		}
	}

	private void hideEmptyViewIfShowing() {
		if (mEmptyView != null && mEmptyView.getParent() == this) {
			hideEmptyView();
		}
	}

	private void hideEmptyView() {
		if (mEmptyView != null) {
			removeView(mEmptyView);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(AdapterLinearLayout parent, View view, int position);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(AdapterLinearLayout parent, View view, int position);
	}
}
