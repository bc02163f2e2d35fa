/*
 * Supplies the four fixed tabs of the main screen, each backed by the fragment its class's
 * getInstance returns, with titles read from string resources. refresh and clear pass the call on
 * to the same four fragments through getRegisteredFragments, in tab order. destroyItem is
 * overridden with an empty body, so FragmentPagerAdapter does not detach pages that leave the
 * pager.
 */
package com.dorrono.naoentreaki.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.ui.fragments.ActivityFragment;
import com.dorrono.naoentreaki.ui.fragments.CalientesFragment;
import com.dorrono.naoentreaki.ui.fragments.LatestFragment;
import com.dorrono.naoentreaki.ui.fragments.RefreshableFragment;
import com.dorrono.naoentreaki.ui.fragments.TopFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm){
        super(fm);
    }

    /**
     * Calls refresh on each of the four tab fragments, from tab 0 to tab 3.
     */
    public void refresh(){
       for(int i = 0; i < getRegisteredFragments().length; i++){
           getRegisteredFragments()[i].refresh();
       }
    }

    public void clear(){
        for(int i = 0; i < getRegisteredFragments().length; i++){
            getRegisteredFragments()[i].clear();
        }
    }

    /**
     * Builds a new array on each call, in the same order as getItem's positions.
     */
    public RefreshableFragment[] getRegisteredFragments(){
        return new RefreshableFragment[]{
                CalientesFragment.getInstance(),
                LatestFragment.getInstance(),
                TopFragment.getInstance(),
                ActivityFragment.getInstance()};
    }


    @Override
    public Fragment getItem(int position) {
        Fragment f;
        // Positions 0 to 3 must match the order in getRegisteredFragments and getPageTitle; any
        // other position throws.
        switch(position){
            case 0:
                f = CalientesFragment.getInstance();
                break;
            case 1:
                f = LatestFragment.getInstance();
                break;
            case 2:
                f = TopFragment.getInstance();
                break;
            case 3:
                f = ActivityFragment.getInstance();
                break;
            default:
                throw new IllegalArgumentException("POSIÇÃO INVÁLIDA [" + position + "]");
        }
        return f;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem and getPageTitle.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch(position){
            case 0:
                title = NaoEntreAkiApplication.getContext().getString(R.string.home_tab_title);
                break;
            case 1:
                title = NaoEntreAkiApplication.getContext().getString(R.string.latest_tab_title);
                break;
            case 2:
                title = NaoEntreAkiApplication.getContext().getString(R.string.top_tab_title);
                break;
            case 3:
                title = NaoEntreAkiApplication.getContext().getString(R.string.activity_tab_title);
                break;
            default:
                throw new IllegalArgumentException("POSIÇÃO INVÁLIDA [" + position + "]");
        }
        return title;
    }

    /**
     * Because super is not called, FragmentPagerAdapter does not detach the page's fragment when
     * it leaves the pager's range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
