/*
 * Splits the emoji set into ViewPager pages of 21, each page a GridView whose EmojiGridAdapter
 * holds that page's slice. instantiateItem copies the slice out of a fresh Emoji instance, adds
 * the inflated grid to the pager and returns the view itself as the page key, which
 * isViewFromObject and destroyItem rely on. Taps go to the OnEmojiSelected callback given at
 * construction.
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
import com.dalmerex.zongliao.utilities.emoji.Emoji;
import com.dalmerex.zongliao.utilities.emoji.OnEmojiSelected;

public class EmojiAdapter extends PagerAdapter
{
	private static final int ONE_PAGE_COUNT = 21;
	private LayoutInflater _inflater;
	private Context _context;
	private OnEmojiSelected _onEmojiSelected;

	public EmojiAdapter(Context context, OnEmojiSelected onEmojiSelected)
	{
		_context = context;
		_inflater = LayoutInflater.from(context);
		_onEmojiSelected = onEmojiSelected;
	}

	@Override
	public int getCount()
	{
		// Ceiling division: 50 emoji give (49+21)/21 = 3 pages, 42 give exactly 2, and an empty
		// set gives 0.
		return (new Emoji().size() - 1 + ONE_PAGE_COUNT) / ONE_PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj)
	{
		return v == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Emoji mEmoji = new Emoji();
		int emoji_size = mEmoji.size();

		ViewPager pViewPager = (ViewPager) container;

		// The page covers indices [position*21, maxIndex); with 50 emoji, page 2 runs 42 to 50, so
		// grid gets 8 entries.
		int maxIndex = Math.min((position + 1) * ONE_PAGE_COUNT, emoji_size);

		Emoji[] grid = new Emoji[maxIndex - position * ONE_PAGE_COUNT];

		if (emoji_size > position * ONE_PAGE_COUNT)
		{
			int index = 0;
			for (int i = position * ONE_PAGE_COUNT; i < maxIndex; i++)
			{
				grid[index] = mEmoji.getEmoji(i);
				index++;
			}
		}

		View view = _inflater.inflate(R.layout.emoji_grid, null);
		GridView gridView = (GridView) view.findViewById(R.id.emoji_grid);
		gridView.setAdapter(new EmojiGridAdapter(_context, grid));
		pViewPager.addView(view);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// This position is the cell index within the page's grid, not the page position;
				// the final cell's item goes to onEmojiDeleted, any other cell's to
				// onEmojiSelected.
				EmojiGridAdapter adapter = (EmojiGridAdapter) parent.getAdapter();
				// the last cell of each page is the delete key
				if (position == adapter.getCount() - 1)
				{
					_onEmojiSelected.onEmojiDeleted(adapter.getItem(position));
				}
				else
				{
					_onEmojiSelected.onEmojiSelected(adapter.getItem(position));
				}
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
