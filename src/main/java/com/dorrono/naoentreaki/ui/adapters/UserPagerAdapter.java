/*
 * Builds a two-page pager for one user's profile. Page 0 shows that user's posts and page 1 shows
 * their replies. Each page is a new fragment given the nick passed to the constructor, and the tab
 * titles are read from string resources.
 */
package com.dorrono.naoentreaki.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.ui.fragments.UserPostsFragment;
import com.dorrono.naoentreaki.ui.fragments.UserRepliesFragment;

public class UserPagerAdapter extends FragmentStatePagerAdapter {

    private String userNick;

    public UserPagerAdapter(FragmentManager fm, String userNick) {
        super(fm);
        this.userNick = userNick;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position other than 0 or 1, and getCount keeps the pager inside that
        // range.
        Fragment result = null;


        switch (position) {
            case 0:
                result = new UserPostsFragment().setUserNick(userNick);
                break;
            case 1:
                result = new UserRepliesFragment().setUserNick(userNick);
                break;
        }

        return result;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the application-wide context exposed by NaoEntreAkiApplication and stay
        // null for positions outside 0 and 1.
        String title = null;

        switch (position) {
            case 0:
                title = NaoEntreAkiApplication.getContext().getString(R.string.card_info_posts);
                break;
            case 1:
                title = NaoEntreAkiApplication.getContext().getString(R.string.card_info_replies);
                break;
        }
        return title;
    }

}
