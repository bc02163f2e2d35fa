/*
 * Feeds a pager with one zoomable image page per Image in the given list, each built by
 * ImageZoomFragment.newInstance when the pager asks for that position. The list is held by
 * reference, so its size at each getCount call sets the page count.
 */
package com.dorrono.naoentreaki.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorrono.naoentreaki.model.Image;
import com.dorrono.naoentreaki.ui.fragments.ImageZoomFragment;

import java.util.List;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Image> urlImages;

    public GalleryPagerAdapter(List<Image> listImages, FragmentManager fm) {
        super(fm);
        this.urlImages = listImages;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageZoomFragment.newInstance(urlImages.get(position));
    }

    @Override
    public int getCount() {
        return urlImages.size();
    }
}
