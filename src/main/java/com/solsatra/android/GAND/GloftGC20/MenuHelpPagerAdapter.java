/*
 * Supplies the help pager with an effectively endless run of positions that cycle through three
 * page fragments.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class MenuHelpPagerAdapter extends FragmentPagerAdapter 
{

	public MenuHelpPagerAdapter(MenuHelpActivity menuHelpActivity,FragmentManager fm) 
	{
		super(fm);
		
	}
	
	/** Practically endless; the three pages repeat. */
	@Override
	public final int getCount () 
	{
		return Integer.MAX_VALUE;
	}

	@Override
	public final Fragment getItem(int position) 
	{
		// Position modulo 3 picks the fragment, so position 7 shows page 1.
		return MenuPageFragment.newInstance(position % 3);
		
	}
}
