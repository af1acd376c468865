/*
 * Caches one fixed-size ImageView per icon, followed by 15 invisible filler cells, and serves them
 * to a grid five per row. Callers step through rows with moveToNextPage and then fetch that row
 * with getViews. currentPage and lastPage are the state both depend on.
 */
package com.norretor.battery.optimize.view.otm;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norretor.battery.optimize.R;

import java.util.LinkedList;
import java.util.List;

public class AppOptimizeAdapter extends BaseAdapter {

	public OptimizeAppView			optimizeAppView;
	public List<Drawable>			listIcons;
	/**
	 * Stays 0 until the first moveToNextPage call, so getViews is meant to follow at least one
	 * successful move.
	 */
	public int						currentPage	= 0;
	public int						lastPage;
	public SparseArray<View>		cellViews;

	public AppOptimizeAdapter(OptimizeAppView optimizeAppView, List<Drawable> listIcons) {
		this.optimizeAppView = optimizeAppView;
		this.listIcons = listIcons;
		init();
		// With 10 icons there are 25 cells, five full rows, so lastPage is 5 - 1 - 3 = 1. With 7
		// icons the 22 cells give numRow 4 with a remainder, so lastPage is 4 - 3 = 1. Either way
		// two rows can be fetched, and the second is padded with filler cells where icons run out.
		int numView = getCount();
		int numRow = numView / 5;
		if (numView % 5 == 0) {
			lastPage = numRow - 1 - 3;
		} else {
			lastPage = numRow - 3;
		}
	}

	private List<View> collectViews(int startIndex, int endIndex) {
		List<View> views = new LinkedList<>();
		for (int i = startIndex; i <= endIndex; i++) {
			views.add(getView(i));
		}
		return views;
	}

	private void init() {
		int count = listIcons.size();
		cellViews = new SparseArray<>(count);
		int size = optimizeAppView.getResources().getDimensionPixelOffset(R.dimen.battery_front_app_grid_icon_size);
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(optimizeAppView.getContext());
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setImageDrawable(listIcons.get(i));
			imageView.setVisibility(View.VISIBLE);
			cellViews.put(i, imageView);
		}
		int iconCount = cellViews.size();
		// The three rows of invisible cells keep every index a row fetch reaches within the array.
		for (int j = iconCount; j < iconCount + 15; j++) {
			ImageView imageView = new ImageView(optimizeAppView.getContext());
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setVisibility(View.INVISIBLE);
			cellViews.put(j, imageView);
		}
	}

	@Override
	public int getCount() {
		return cellViews.size();
	}

	@Override
	public Object getItem(int position) {
		return cellViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the cached cell and ignores convertView, so each position keeps its own view
	 * instance.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return cellViews.get(position);
	}

	public List<View> getViews() {
		if (currentPage - 1 > lastPage)
			return null;
		// currentPage is one past the row returned because moveToNextPage increments it first. The
		// end index is inclusive, giving five views.
		int startIndex = (currentPage - 1) * 5;
		int endIndex = startIndex + 5 - 1;
		return collectViews(startIndex, endIndex);
	}

	/**
	 * Succeeds while currentPage is at most lastPage, so it returns true lastPage + 1 times and
	 * leaves currentPage at most lastPage + 1.
	 */
	public boolean moveToNextPage() {
		if (lastPage < currentPage)
			return false;
		currentPage += 1;
		return true;
	}

	private View getView(int position) {
		return cellViews.get(position);
	}
}
