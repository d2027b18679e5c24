/*
 * Drives the home screen list. Row 0 is a looping banner pager, row 1 is a day-by-day syllabus
 * panel, and each later row shows one notice from homeInformList. The banner and syllabus rows are
 * inflated once and cached. The pager, indicator, syllabus list and text views found in them are
 * kept in fields that the setters update, so setHomeBannerList and setSyllabusDetailList need
 * getView to have built the matching row first. Raw touches from the home list also arrive here,
 * and they decide whether the home list, the inner syllabus list or the fragment's swipe-refresh
 * layout may take a drag.
 */
package com.pelrovio.weyao.adapter;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovio.weyao.R;
import com.pelrovio.weyao.activity.WebViewActivity;
import com.pelrovio.weyao.bean.HomeBanner;
import com.pelrovio.weyao.bean.HomeInform;
import com.pelrovio.weyao.bean.SyllabusDetail;
import com.pelrovio.weyao.fragment.HomeFragment;
import com.pelrovio.weyao.ui.DotIndicator;
import com.pelrovio.weyao.ui.RotateTextView;
import com.pelrovio.weyao.ui.RotateView;
import com.pelrovio.weyao.ui.WeyaoListView;
import com.pelrovio.weyao.util.AppUtils;
import com.pelrovio.weyao.util.WeyaoProfile;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeListViewAdapter extends BaseAdapter implements WeyaoListView.OnSingleTouchListener {
    /**
     * View type codes: BANNER_VIEW 0 for row 0, SYLLABUS_VIEW 1 for row 1, INFORM_VIEW 2 for
     * notices; ListView needs each to be below getViewTypeCount, which is 3.
     */
    private static final int SYLLABUS_VIEW = 1;
    private static final String TAG = HomeListViewAdapter.class
            .getSimpleName();
    private static final int BANNER_VIEW = 0;
    private static final int SCROLL_BANNER = 1;
    private static final int INFORM_VIEW = 2;
    /**
     * Cached banner row, returned for row 0 in place of convertView so the pager and its listener
     * are built only once.
     */
    private View bannerView;
    private ViewPager bannerViewPager;
    private BannerViewPagerAdapter bannerViewPagerAdapter;
    private HomeFragment homeFragment;
    private List<HomeBanner> homeBannerList;
    private int bannerNow = 1;
    private DotIndicator pagerIndicator;
    /**
     * Day shown by the syllabus panel, 1 = Monday to 7 = Sunday; it starts at today and is moved
     * by the previous and next buttons.
     */
    private int dayNow = getWeekDay();
    private View syllabusView;
    /**
     * Five buckets for Monday to Friday, index = course weekday - 1; they stay null until the
     * first setSyllabusDetailList call.
     */
    List<SyllabusDetail>[] syllabusDetailPerDay = new List[5];
    private ListView lvSyllabus;
    private SyllabusListViewAdapter syllabusListViewAdapter;
    private boolean lvSyllabusOnTop = true;
    private TextView tvSyllabusTitle;
    private TextView tvSyllabusPrompt;
    private List<HomeInform> homeInformList;
    private List<SyllabusDetail> syllabusDetailList;

    public HomeListViewAdapter(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    /**
     * Uses the pager, indicator and page adapter made in setupBannerView, so the banner row must
     * already exist.
     */
    public void setHomeBannerList(List<HomeBanner> homeBannerList) {
        Log.d(TAG, "setHomeBannerList");
        this.homeBannerList = homeBannerList;
        // pad with the last item in front and the first item at the end for endless scrolling
        if (homeBannerList != null && homeBannerList.size() > 1) {
            // The list passed in is changed in place. Example: [A, B, C] becomes [C, A, B, C] here
            // and [C, A, B, C, A] next, since get(1) is now A; pages 1 to 3 are the real banners.
            homeBannerList.add(0, homeBannerList.get(homeBannerList.size() - 1));
            homeBannerList.add(homeBannerList.size(), homeBannerList.get(1));
        }
        setPagerIndicator();
        bannerViewPagerAdapter.setHomeBannerList(homeBannerList);
        // Page 1 is the real first banner; with one banner or none there is no padding and the
        // pager stays on page 0.
        if (homeBannerList != null && homeBannerList.size() > 1)
            bannerViewPager.setCurrentItem(1, false);
    }

    public TextView getTvSyllabusPrompt() {
        return tvSyllabusPrompt;
    }

    public void setSyllabusPrompt(String text, int bgId) {
        if (tvSyllabusPrompt != null) {
            tvSyllabusPrompt.setText(text);
            tvSyllabusPrompt.setBackgroundResource(bgId);
        }
    }

    public void setSyllabusDetailList(List<SyllabusDetail> syllabusDetailList) {
        this.syllabusDetailList = syllabusDetailList;
        if (syllabusDetailList == null)
            throw new NullPointerException("syllabusDetailList为null");
        // The first call allocates the lists. Later calls clear and refill the same list objects,
        // so an adapter already holding a day's list sees the new entries.
        if (syllabusDetailPerDay[0] == null) {
            for (int j = 0; j < syllabusDetailPerDay.length; j++) {
                syllabusDetailPerDay[j] = new ArrayList<>();
            }
        } else {
            for (int j = 0; j < syllabusDetailPerDay.length; j++) {
                syllabusDetailPerDay[j].clear();
            }
        }
        // Each course weekday must be 1 to 5 to land in a bucket; a Monday course goes to index 0.
        for (SyllabusDetail syllabusDetail : syllabusDetailList)
            syllabusDetailPerDay[syllabusDetail.getCourseWeekDay() - 1].add(syllabusDetail);
        syllabusDataChange();
    }

    /**
     * Redraws the panel for dayNow in one of three ways. If the student has no class bound, the
     * list is hidden behind a text prompt. On Monday to Friday, a fresh SyllabusListViewAdapter
     * shows that day's bucket. On Saturday or Sunday, the list is hidden and the prompt shows only
     * the happy background.
     */
    private void syllabusDataChange() {
        tvSyllabusTitle.setText(parseWeekday(dayNow));
        if (WeyaoProfile.getStudent(homeFragment.getContext()).getStuClass() == null) {
            lvSyllabus.setVisibility(View.INVISIBLE);
            lvSyllabus.setAdapter(null);
            setSyllabusPrompt("绑定教务处后可以智能匹配你的课表哦~", 0);
        } else if (dayNow >= 1 && dayNow <= 5) {
            // Background id 0 clears the weekend background left by an earlier redraw.
            setSyllabusPrompt("", 0);
            // Before any detail list arrives the bucket is null; the syllabus adapter turns null
            // into an empty list, so an empty panel is shown.
            syllabusListViewAdapter = new SyllabusListViewAdapter(homeFragment.getActivity(), syllabusDetailPerDay[dayNow - 1]);
            lvSyllabus.setVisibility(View.VISIBLE);
            lvSyllabus.setAdapter(syllabusListViewAdapter);
        } else {
            lvSyllabus.setVisibility(View.INVISIBLE);
            lvSyllabus.setAdapter(null);
            setSyllabusPrompt("", R.drawable.happy);
        }
    }

    public void setHomeInformList(List<HomeInform> homeInformList) {
        this.homeInformList = homeInformList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The banner and syllabus rows come before the notices, so the count is at least 2.
        if (homeInformList == null) {
            return 2;
        } else {
            return homeInformList.size() + 2;// +2 for the banner and syllabus rows
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows 0 and 1 carry no data item; row n maps to notice n - 2, e.g. row 2 to the first
        // notice.
        if (position <= 1)
            return null;
        else
            return homeInformList.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        switch (position) {
            case 0:
                viewType = BANNER_VIEW;
                break;
            case 1:
                viewType = SYLLABUS_VIEW;
                break;
            default:
                viewType = INFORM_VIEW;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case BANNER_VIEW:
                // Row 0 ignores convertView and returns the cached banner view, so its pager,
                // adapter and listeners keep their state while the list scrolls.
                if (bannerView == null) {
                    convertView = LayoutInflater.from(homeFragment.getContext()).inflate(R.layout.listview_home_banner, null);
                    setupBannerView(convertView);
                    bannerView = convertView;
                } else {
                    convertView = bannerView;
                }
                break;
            case SYLLABUS_VIEW:
                // The syllabus row is cached in the same way, keeping its listeners and inner
                // adapter.
                if (syllabusView == null) {
                    convertView = LayoutInflater.from(homeFragment.getContext()).inflate(R.layout.listview_home_syllabus, null);
                    setupSyllabusView(convertView);
                    syllabusView = convertView;
                } else {
                    convertView = syllabusView;
                }
                break;
            default:
                InformView informView = null;
                // Notice rows reuse convertView only when it carries an InformView tag. Otherwise
                // a row is inflated, and its child views are looked up once and stored in the tag.
                if (convertView == null || convertView.getTag() == null) {
                    informView = new InformView();
                    convertView = LayoutInflater.from(homeFragment.getContext()).inflate(R.layout.listview_home_inform, null);
                    informView.imageIv = (ImageView) convertView.findViewById(R.id.home_fragment_inform_item_iv_image);
                    informView.titleTv = (TextView) convertView.findViewById(R.id.home_fragment_inform_item_tv_title);
                    informView.timeTv = (TextView) convertView.findViewById(R.id.home_fragment_inform_item_tv_time);
                    informView.rightTextTv = (RotateTextView) convertView.findViewById(R.id.home_fragment_inform_item_rotatetextview);
                    informView.rightTextBgV = (RotateView) convertView.findViewById(R.id.home_fragment_inform_item_rotateview);
                    convertView.setTag(informView);
                } else {
                    informView = (InformView) convertView.getTag();
                }

                informView.titleTv.setText(homeInformList.get(position - 2).getTitle());
                informView.timeTv.setText(homeInformList.get(position - 2).getCreateTime());
                informView.rightTextTv.setText(homeInformList.get(position - 2).getRightTitle());
                informView.rightTextBgV.setBgColor(homeInformList.get(position - 2).getRightTitleColor());
                Picasso.with(homeFragment.getContext())
                        .load(homeInformList.get(position - 2).getImgUrl())
                        .placeholder(R.drawable.placeholder)
                        .into(informView.imageIv);
        }
        return convertView;
    }

    private class InformView {
        public ImageView imageIv;
        public TextView titleTv;
        public TextView timeTv;
        public RotateTextView rightTextTv;
        public RotateView rightTextBgV;
    }

    /**
     * Binds the banner row. It creates the page adapter over the current banner list and adds the
     * page listener that makes scrolling loop. It then runs setHomeBannerList to apply padding,
     * dots and the starting page.
     */
    private void setupBannerView(View convertView) {
        bannerViewPager = (ViewPager) convertView.findViewById(R.id.vp_banner);
        pagerIndicator = (DotIndicator) convertView.findViewById(R.id.banner_indicator);
        bannerViewPagerAdapter = new BannerViewPagerAdapter(homeFragment.getActivity(), homeBannerList);
        bannerViewPager.setAdapter(bannerViewPagerAdapter);
        bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled->position=" + position + ";positionOffset->" + positionOffset);
                // Keeps pull-to-refresh from taking a horizontal banner drag; once the pager has
                // settled (offset 0) it is allowed again.
                homeFragment.getSwipeRefreshLayout().setShouldIntercept(positionOffset == 0);
                // The jump happens only once a scroll has settled (offset 0), so the swap is not
                // seen. With five padded pages, landing on page 4 jumps to 1 and landing on page 0
                // jumps to 3.
                if (positionOffset == 0 && homeBannerList != null && homeBannerList.size() > 1) {
                    // jump from the padding pages to the real first/last page
                    if (position == homeBannerList.size() - 1) {
                        bannerViewPager.setCurrentItem(1, false);
                    } else if (position == 0) {
                        bannerViewPager.setCurrentItem(homeBannerList.size() - 2, false);
                    } else {
                        Log.d(TAG, "onPageSelected->position=" + position);
                        // Real page p lights dot p - 1, e.g. page 1 lights the first dot.
                        pagerIndicator.setDotHighLight(position - 1);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // A newly selected page gives the drag back to pull-to-refresh.
                homeFragment.getSwipeRefreshLayout().setShouldIntercept(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setHomeBannerList(homeBannerList);
    }

    /**
     * Binds the syllabus row: a tap on any course opens the full timetable page, and the arrow
     * buttons step dayNow through the week before each redraw.
     */
    private void setupSyllabusView(View convertView) {
        lvSyllabus = (ListView) convertView.findViewById(R.id.lv_syllabus);

        lvSyllabus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is ignored; every course opens the same overview, with the
                // student's class passed as className in postData.
                String url = "http://api.campus-portal.example:7047/appserver/user/syllabusContent_query";
                Intent intent = new Intent(homeFragment.getContext(), WebViewActivity.class);
                intent.putExtra("title", "课程表总览");
                intent.putExtra("url", url);
                intent.putExtra("postData", "className=" + WeyaoProfile.getStudent(homeFragment.getContext()).getStuClass());
                homeFragment.getActivity().startActivity(intent);
            }
        });
        tvSyllabusTitle = (TextView) convertView.findViewById(R.id.tv_syllabus_title);
        tvSyllabusPrompt = (TextView) convertView.findViewById(R.id.tv_syllabus_prompt);
        tvSyllabusTitle.setText(parseWeekday(dayNow));
        syllabusDataChange();

        convertView.findViewById(R.id.iv_syllabus_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back from Monday wraps to 7, which syllabusDataChange shows as a
                // weekend day.
                if (dayNow == 1)
                    dayNow = 7;
                else
                    dayNow--;
                syllabusDataChange();
            }
        });

        convertView.findViewById(R.id.iv_syllabus_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dayNow == 7)
                    dayNow = 1;
                else
                    dayNow++;
                syllabusDataChange();
            }
        });
    }

    /**
     * Dots count only real banners, so a padded list of five pages gets three dots; with one
     * banner or none the dot count is left as it was.
     */
    private void setPagerIndicator() {
        Log.d(TAG, "setPagerIndicator()" + (homeBannerList == null ? 0 : homeBannerList.size()));
        if (homeBannerList != null && homeBannerList.size() > 1) {
            pagerIndicator.setDotCount(homeBannerList.size() - 2);
        }
    }

    @Override
    public void touch(float x, float y) {
        Log.d(TAG, "touch->x=" + x + "y=" + y);
        if (lvSyllabus != null && syllabusDetailList != null && lvSyllabus.getVisibility() == View.VISIBLE) {
            int[] position = new int[2];
            lvSyllabus.getLocationInWindow(position);
            // The hit box starts 90 dp above the list's window position, is 150 dp tall and is as
            // wide as the list.
            position[1] -= AppUtils.dpToPx(homeFragment.getContext(), 90);
            Log.d(TAG, "position=" + position[0] + "," + position[1]);
            // let the syllabus list scroll when the touch falls inside it
            if (x >= position[0] && x <= position[0] + lvSyllabus.getMeasuredWidth() && y >= position[1] && y < position[1] + AppUtils.dpToPx(homeFragment.getContext(), 150)) {
                // Inside the box the home list stops intercepting so the inner list can scroll.
                homeFragment.getLvHome().setShouldIntercept(false);
                // Pull-to-refresh may intercept only when the inner list sits at its very top: the
                // first row is visible with its top at 0, or there are no rows.
                if (lvSyllabus.getFirstVisiblePosition() == 0) {
                    View v = lvSyllabus.getChildAt(0);
                    lvSyllabusOnTop = (v == null || v.getTop() == 0);
                    if (!lvSyllabusOnTop) {
                        Log.d(TAG, "lvSyllabus no OnTop");
                        homeFragment.getSwipeRefreshLayout().setShouldIntercept(false);
                    } else {
                        Log.d(TAG, "lvSyllabusOnTop");
                        homeFragment.getSwipeRefreshLayout().setShouldIntercept(true);
                    }
                } else {
                    Log.d(TAG, "lvSyllabus no OnTop");
                    homeFragment.getSwipeRefreshLayout().setShouldIntercept(false);
                }
            } else {
                homeFragment.getLvHome().setShouldIntercept(true);
            }
        }
    }

    /**
     * Builds 星期 plus the character for day 1 to 7, with 今天是 in front when the day is today; any
     * other number returns null.
     */
    public String parseWeekday(int week) {
        int weekDay = getWeekDay();
        String result = "星期";
        if (weekDay == week) {
            result = "今天是" + result;
        }
        switch (week) {
            case 1:
                result += "一";
                break;
            case 2:
                result += "二";
                break;
            case 3:
                result += "三";
                break;
            case 4:
                result += "四";
                break;
            case 5:
                result += "五";
                break;
            case 6:
                result += "六";
                break;
            case 7:
                result += "天";
                break;
            default:
                result = null;
        }
        return result;
    }

    // 1 = Monday ... 7 = Sunday
    public int getWeekDay() {
        // Calendar counts Sunday as 1 through Saturday as 7. Sunday moves to 7 and every other day
        // drops by one, e.g. Wednesday 4 becomes 3.
        Calendar c = Calendar.getInstance();
        int week = c.get(Calendar.DAY_OF_WEEK);
        if (week == 1)
            week = 7;
        else
            week--;
        return week;
    }
}
