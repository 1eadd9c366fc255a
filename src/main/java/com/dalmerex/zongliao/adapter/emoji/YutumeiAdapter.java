/*
 * Pages the built-in gif set into a ViewPager, 8 gifs per page, each page a GridView backed by a
 * YutumeiGridAdapter over its slice. Pages are built the same way as the emoji pager: a fresh
 * YutumeiGif supplies the slice, the inflated grid is added to the pager and returned as its own
 * key, and destroyItem removes it. Unlike the emoji pages, there is no delete cell.
 */
package com.dalmerex.zongliao.adapter.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.utilities.emoji.OnBuildInYutumeiGifSelected;
import com.dalmerex.zongliao.utilities.emoji.YutumeiGif;

public class YutumeiAdapter extends PagerAdapter
{
	private static final int ONE_PAGE_COUNT = 8;
	private LayoutInflater _inflater;
	private Context _context;
	private OnBuildInYutumeiGifSelected _onYutumeiGifSelected;

	public YutumeiAdapter(Context context, OnBuildInYutumeiGifSelected onYutumeiGifSelected)
	{
		_context = context;
		_inflater = LayoutInflater.from(context);
		_onYutumeiGifSelected = onYutumeiGifSelected;
	}

	@Override
	public int getCount()
	{
		// Ceiling division by 8: 20 gifs give (19+8)/8 = 3 pages, 16 give 2, none give 0.
		return (new YutumeiGif().size() - 1 + ONE_PAGE_COUNT) / ONE_PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj)
	{
		return v == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		YutumeiGif mYutumeiGif = new YutumeiGif();
		int emoji_size = mYutumeiGif.size();

		ViewPager pViewPager = (ViewPager) container;

		// Slice end is capped at the set size; with 20 gifs, page 2 covers indices 16 to 20, so
		// grid holds 4 entries.
		int maxIndex = Math.min((position + 1) * ONE_PAGE_COUNT, emoji_size);

		YutumeiGif[] grid = new YutumeiGif[maxIndex - position * ONE_PAGE_COUNT];

		if (emoji_size > position * ONE_PAGE_COUNT)
		{
			int index = 0;
			for (int i = position * ONE_PAGE_COUNT; i < maxIndex; i++)
			{
				grid[index] = mYutumeiGif.getEmoji(i);
				index++;
			}
		}

		View view = _inflater.inflate(R.layout.yutumei_grid, null);
		GridView gridView = (GridView) view.findViewById(R.id.yutumei_gridview);
		gridView.setAdapter(new YutumeiGridAdapter(_context, grid));
		pViewPager.addView(view);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Every tap, including on the last cell, is passed to onYutumeiGifSelected with
				// the tapped cell's item.
				YutumeiGridAdapter adapter = (YutumeiGridAdapter) parent.getAdapter();
				_onYutumeiGifSelected.onYutumeiGifSelected(adapter.getItem(position));
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view)
	{
		((ViewPager) collection).removeView((View) view);
	}
}
