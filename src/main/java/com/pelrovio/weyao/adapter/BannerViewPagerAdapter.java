/*
 * Supplies the pages of a banner ViewPager. Each banner entry becomes a full-size ImageView that
 * Picasso fills from the entry's image url, and the view may open a web page when tapped. All page
 * views are built at once in notifyDataSetChanged and kept in imageList, and each page's key is
 * its own View. An empty or null banner list yields one placeholder page.
 */
package com.pelrovio.weyao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrovio.weyao.R;
import com.pelrovio.weyao.bean.HomeBanner;
import com.pelrovio.weyao.global.WeyaoApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPagerAdapter extends PagerAdapter {
    private static final String TAG = BannerViewPagerAdapter.class.getSimpleName();
    /**
     * Index i holds the page for banner entry i, and the list's size is the page count.
     */
    private List<View> imageList = new ArrayList<>();
    private Activity activity;
    private List<HomeBanner> homeBannerList;

    public BannerViewPagerAdapter(Activity activity, List<HomeBanner> homeBannerList) {
        this.activity = activity;
        this.homeBannerList = homeBannerList;
        // Builds imageList right away so getCount is correct once a pager attaches.
        notifyDataSetChanged();
    }

    public void setHomeBannerList(List<HomeBanner> homeBannerList) {
        this.homeBannerList = homeBannerList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop every page after a data change and fetch all of them
        // again from the rebuilt imageList.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "instantiateItem");
        // Returning the view itself as the page key is what lets isViewFromObject compare by
        // identity.
        container.addView(imageList.get(position));
        return imageList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 父容器中删除该页自己的View：重建后imageList已不再持有旧页
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        Log.d(TAG, "notifyDataSetChanged()");
        imageList.clear();
        // With no banners one placeholder page is built, so getCount is 1 here, never 0.
        if (homeBannerList == null || homeBannerList.size() == 0) {
            final ImageView imageView = new ImageView(WeyaoApplication.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.placeholder_high_quality);
            imageList.add(imageView);
        } else {
            for (int i = 0; i < homeBannerList.size(); i++) {
                final ImageView imageView = new ImageView(WeyaoApplication.getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(params);
                // Read into finals so the click listener keeps this entry's values.
                final String url = homeBannerList.get(i).getTargetUrl();
                final int permission = homeBannerList.get(i).getPermission();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only permission 1 reacts to a tap, by starting the implicit WEBVIEW
                        // action with the target url as the url extra.
                        if (permission == 1) {
                            Intent intent = new Intent("cn.weyao.WEBVIEW");
                            intent.putExtra("url", url);
                            activity.startActivity(intent);
                        }
                    }
                });
                Picasso.with(WeyaoApplication.getContext())
                        .load(homeBannerList.get(i).getImageUrl())
                        .placeholder(R.drawable.placeholder_high_quality)
                        .into(imageView);
                imageList.add(imageView);
            }
        }
        // The base call comes after imageList is complete, so the pager sees the new page count.
        super.notifyDataSetChanged();
    }
}
