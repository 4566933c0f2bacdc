/*
 * Builds one help page as a fragment: newInstance stores the page number in the arguments, and
 * onCreateView reads it back to pick the title and text from the two parallel arrays below.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One of the three help pages: a title and its text.
 */
public class MenuPageFragment extends Fragment
{
	/**
	 * Both arrays are indexed by page from 0, so a page outside 0 to 2 makes onCreateView throw
	 * ArrayIndexOutOfBoundsException.
	 */
	static final int[]	titleIds	= { R.string.help_page_title_1, R.string.help_page_title_2, R.string.help_page_title_3 };
	static final int[]	textIds		= { R.string.help_page_text_1, R.string.help_page_text_2, R.string.help_page_text_3 };

	public static MenuPageFragment newInstance(int page)
	{
		MenuPageFragment fragment = new MenuPageFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The page is read from the arguments rather than a field, so it survives the system
		// recreating the fragment from saved state.
		int page = getArguments().getInt("page");
		View view = inflater.inflate(R.layout.multi_game_help_page, container, false);
		((TextView) view.findViewById(R.id.tvHelpPageTitle)).setText(titleIds[page]);
		((TextView) view.findViewById(R.id.tvHelpPageText)).setText(textIds[page]);
		return view;
	}
}
