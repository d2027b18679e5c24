/*
 * Home page listing banner items, the class syllabus and notices, loaded by three server requests
 * on each refresh. onCreateView sets up the request queue, database helper and list, then runs
 * onRefresh; during a refresh each request path calls addResponseCount once, and the third call
 * ends the spinner. The syllabus path fetches the newest version number, compares it with the
 * stored one, and shows stored rows or, after an optional dialog, downloads, saves and shows new
 * rows. A MainActivity callback reloads the syllabus outside that count. onDestroy cancels
 * requests, stops the queue and closes the helper.
 */
package com.pelrovio.weyao.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelrovio.weyao.R;
import com.pelrovio.weyao.activity.MainActivity;
import com.pelrovio.weyao.activity.WebViewActivity;
import com.pelrovio.weyao.adapter.HomeListViewAdapter;
import com.pelrovio.weyao.bean.HomeBanner;
import com.pelrovio.weyao.bean.HomeInform;
import com.pelrovio.weyao.bean.JsonInterface;
import com.pelrovio.weyao.bean.SyllabusDetail;
import com.pelrovio.weyao.network.WeyaoRequest;
import com.pelrovio.weyao.network.WeyaoResponse;
import com.pelrovio.weyao.ui.WeyaoListView;
import com.pelrovio.weyao.ui.WeyaoRefreshLayout;
import com.pelrovio.weyao.util.AppUtils;
import com.pelrovio.weyao.util.WeyaoDatabase;
import com.pelrovio.weyao.util.WeyaoDatabaseUtil;
import com.pelrovio.weyao.util.WeyaoProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页页面
 */

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "HomeFragment";

    /**
     * Volley queue for every request of this fragment; all requests are tagged 1 so onDestroy can
     * cancel them together.
     */
    private RequestQueue mQueue;

    private View view;

    private WeyaoRefreshLayout swipeRefreshLayout;
    private WeyaoListView lvHome;
    private HomeListViewAdapter homeListViewAdapter;

    private WeyaoDatabaseUtil weyaoDatabaseUtil;

    /**
     * Latest parsed data; homeInformList is also read by the item click handler to find a notice's
     * title and url.
     */
    private List<HomeBanner> homeBannerList;
    private List<SyllabusDetail> syllabusDetailList;
    private List<HomeInform> homeInformList;

    /**
     * Counts finished request paths of the current refresh; reaches 3 when banner, syllabus and
     * notices are all done, and is then reset to 0 in addResponseCount.
     */
    private int responseCount = 0;

    /**
     * True until the first onRefresh, which is the only one that sets the syllabus loading prompt.
     */
    private boolean isFirstLoad = true;

    /**
     * 1 while a newer syllabus may be offered; set to 0 when the user declines, which stops
     * further prompts and downloads for the life of this fragment instance.
     */
    private int agreeUpdate = 1;

    public WeyaoRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public WeyaoListView getLvHome() {
        return lvHome;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home,container,false);
        // The queue and the database helper are made once per fragment, even when the view is
        // made again. The helper must exist before onRefresh runs, since the syllabus callbacks
        // read from it. Both are released in onDestroy.
        if (mQueue == null) mQueue = Volley.newRequestQueue(getContext());
        if (weyaoDatabaseUtil == null) weyaoDatabaseUtil = new WeyaoDatabaseUtil(new WeyaoDatabase(getContext()).getWritableDatabase());
        initView();
        setView();
        onRefresh();
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancelling tag 1 drops every kind of request this class sends, so no response from them
        // is delivered after this point; the database helper is closed last.
        mQueue.cancelAll(1);
        mQueue.stop();
        weyaoDatabaseUtil.close();
        super.onDestroy();
    }

    /**
     * 初始化视图
     */
    private void initView(){
        swipeRefreshLayout = (WeyaoRefreshLayout) view.findViewById(R.id.refresh_layout);
        lvHome = (WeyaoListView) view.findViewById(R.id.lv_home);
    }

    /**
     * 设置视图
     */
    private void setView(){

        homeListViewAdapter = new HomeListViewAdapter(this);
        lvHome.setAdapter(homeListViewAdapter);

        lvHome.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // WeyaoRefreshLayout is told to intercept only while row 0 is the first visible
                // row; this is re-evaluated on every scroll callback.
                if (firstVisibleItem == 0){
                    swipeRefreshLayout.setShouldIntercept(true);
                }else {
                    swipeRefreshLayout.setShouldIntercept(false);
                }
            }
        });

        //设置ListView 中Banner的触屏事件监听器
        lvHome.setOnSingleTouchListener(homeListViewAdapter);

        lvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 0 and 1 are not notices; from row 2 on, position minus 2 indexes
                // homeInformList, so row 2 opens notice 0, whose title and url go to
                // WebViewActivity.
                if (position > 1) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", homeInformList.get(position - 2).getTitle());
                    intent.putExtra("url", homeInformList.get(position - 2).getUrl());
                    startActivity(intent);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.base_system_blue_down);
        // The pull distance that triggers a refresh and the spinner's end offset are both 80 dp,
        // converted to pixels for the device.
        swipeRefreshLayout.setDistanceToTriggerSync((int) AppUtils.dpToPx(getContext(), 80));
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setProgressViewOffset(false,0, (int) AppUtils.dpToPx(getContext(), 80));
        // The spinner is shown before onCreateView calls onRefresh, so the first load is visible;
        // addResponseCount hides it after three completions.
        swipeRefreshLayout.setRefreshing(true);

        //更新完学生信息后的回调
        ((MainActivity)getActivity()).setOnGetStudentSuccess(new MainActivity.OnGetStudentSuccess() {
            @Override
            public void success(int bindStatus) {
                // Passes false so this reload neither counts toward nor ends a refresh cycle; it
                // runs only when the reported bindStatus is 1.
                if (bindStatus == 1){
                    getSyllabusData(false);
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        if (isFirstLoad) {
            homeListViewAdapter.setSyllabusPrompt("正在加载...", 0);
            isFirstLoad = false;
        }
        // All three requests start at once and may finish in any order; only the count in
        // addResponseCount decides when the spinner stops.
        getBannerData();
        getSyllabusData(true);
        getInformData();
    }

    /**
     * 获取 广告栏 数据
     */
    private void getBannerData(){

        Map<String,String> postData = new HashMap<>();
        postData.put("service","homeBannerService");
        postData.put("type","getHomeBanner");

        WeyaoResponse responseListener = new WeyaoResponse() {
            @Override
            public void onSuccess(JsonInterface jsonInterface) {

                addResponseCount();
                homeBannerList = new HomeBanner().parseMapList(jsonInterface.getData());
                homeListViewAdapter.setHomeBannerList(homeBannerList);

            }

            @Override
            public void onError(VolleyError volleyError) {
                // An error also counts, so a failed banner request does not leave the spinner
                // running.
                addResponseCount();
            }
        };

        WeyaoRequest weyaoRequest = new WeyaoRequest(WeyaoRequest.PUSH_SERVER_REQUEST,postData,responseListener);
        weyaoRequest.setTag(1);
        mQueue.add(weyaoRequest);

    }

    /**
     * 获取 课表 数据
     */
    private void getSyllabusData(final boolean shouldAddCount){

        // shouldAddCount is true from onRefresh and false from the student callback; each exit of
        // this method and of the requests it starts counts once only when it is true.
        Map<String,String> postData = new HashMap<>();
        postData.put("service","syllabusService");
        postData.put("type","getNewestSyllabusVersion");
        postData.put("userPhone", WeyaoProfile.getUserPhone(getContext()));
        postData.put("checkCode", WeyaoProfile.getCheckCode(getContext()));
        postData.put("className", WeyaoProfile.getStudent(getContext()).getStuClass());

        // The class name is put in the map before this check, and a HashMap accepts null, but with
        // no class no request is sent and, in a refresh, the path counts at once.
        if (WeyaoProfile.getStudent(getContext()).getStuClass() == null){
            if (shouldAddCount){
                addResponseCount();
            }
            return;
        }

        WeyaoResponse responseListener = new WeyaoResponse() {
            @Override
            public void onSuccess(JsonInterface jsonInterface) {

                // The last four characters of the result code decide success, and only 0001
                // continues; a code shorter than four characters makes substring throw.
                String last4Code = jsonInterface.getResCode().substring(jsonInterface.getResCode().length()-4, jsonInterface.getResCode().length());
                if ("0001".equals(last4Code)){

                    // The version is read from the first data element through its text form, so 5
                    // or 5.0 both give 5.
                    final int version = (int) Double.parseDouble(""+jsonInterface.getData().get(0));
                    // With 3 stored and 4 on the server the user is asked; with 0 stored the new
                    // rows are fetched without asking; with 4 stored nothing is downloaded and the
                    // stored rows are shown.
                    final int oldVersion = weyaoDatabaseUtil.getLocalSyllabusVersion();

                    if (version > oldVersion && agreeUpdate == 1) {
                        //版本不一致的话
                        if (oldVersion != 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            // Back presses and outside taps cannot dismiss the dialog, so one of
                            // the two buttons must run, and each leads to exactly one count for
                            // this path.
                            builder.setCancelable(false);
                            builder.setTitle("提示");
                            builder.setMessage("发现有更新的课程表数据，是否需要更新？更新操作会覆盖已编辑的课表信息");
                            builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Remembered for later refreshes: agreeUpdate 0 makes the
                                    // version check fall through to the stored rows without asking
                                    // again.
                                    agreeUpdate = 0;
                                    // Declined: the locally stored syllabus is shown instead.
                                    syllabusDetailList = weyaoDatabaseUtil.getSyllabusDetails();
                                    homeListViewAdapter.setSyllabusDetailList(syllabusDetailList);
                                    if (shouldAddCount) {
                                        addResponseCount();
                                    }
                                }
                            });
                            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The new version number is saved before the rows are fetched;
                                    // -1 is the failure value checked here.
                                    if (weyaoDatabaseUtil.saveOrUpdateSyllabusVersion(version) != -1) {
                                        // Passes the flag on, so the detail request, not this
                                        // button, does the single count for this path.
                                        getSyllabusDetailData(shouldAddCount);
                                    } else {
                                        showToast("抱歉，保存课表版本信息出错");
                                        if (shouldAddCount) {
                                            addResponseCount();
                                        }
                                    }
                                }
                            });
                            builder.show();
                        }else{
                            //初次获取，不用进行数据覆盖的提示
                            if (weyaoDatabaseUtil.saveOrUpdateSyllabusVersion(version) != -1) {
                                getSyllabusDetailData(shouldAddCount);
                            } else {
                                showToast("抱歉，保存课表版本信息出错");
                                if (shouldAddCount) {
                                    addResponseCount();
                                }
                            }
                        }
                    }else{
                        // Stored version is current or updates were declined: the rows already in
                        // the database are shown.
                        syllabusDetailList = weyaoDatabaseUtil.getSyllabusDetails();
                        homeListViewAdapter.setSyllabusDetailList(syllabusDetailList);
                        if (shouldAddCount) {
                            addResponseCount();
                        }
                    }
                }else{
                    // Any other result code still counts so the refresh can finish.
                    if (shouldAddCount) {
                        addResponseCount();
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (shouldAddCount) {
                    addResponseCount();
                }
            }
        };

        WeyaoRequest weyaoRequest = new WeyaoRequest(WeyaoRequest.SERVER_REQUEST,postData,responseListener);
        weyaoRequest.setTag(1);
        mQueue.add(weyaoRequest);

    }

    /**
     * Downloads the full syllabus rows for the student's class, stores them through
     * weyaoDatabaseUtil and shows them only if storing succeeds; it runs only after a newer
     * version number has been saved.
     */
    private void getSyllabusDetailData(final boolean shouldAddCount){
        Map<String,String> postData = new HashMap<>();
        postData.put("service","syllabusService");
        postData.put("type","getNewestSyllabus");
        postData.put("userPhone", WeyaoProfile.getUserPhone(getContext()));
        postData.put("checkCode", WeyaoProfile.getCheckCode(getContext()));
        postData.put("className", WeyaoProfile.getStudent(getContext()).getStuClass());

        WeyaoResponse responseListener = new WeyaoResponse() {
            @Override
            public void onSuccess(JsonInterface jsonInterface) {
                String last4Code = jsonInterface.getResCode().substring(jsonInterface.getResCode().length()-4, jsonInterface.getResCode().length());
                if ("0001".equals(last4Code)){
                    syllabusDetailList = new SyllabusDetail().parseMapList(jsonInterface.getData());
                    // A return of 1 is the success value checked here; on any other value the
                    // parsed list is still kept in syllabusDetailList but not handed to the
                    // adapter.
                    if (weyaoDatabaseUtil.saveOrUpdateSyllabusDetail(syllabusDetailList) == 1){
                        homeListViewAdapter.setSyllabusDetailList(syllabusDetailList);
                        if (shouldAddCount) {
                            addResponseCount();
                        }
                    }else{
                        showToast("抱歉，保存课表信息出错");
                        if (shouldAddCount) {
                            addResponseCount();
                        }
                    }
                }else if (shouldAddCount) {
                    addResponseCount();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Unlike the version request, a network error here shows a toast before counting.
                showToast("抱歉，获取新的课程表出错");
                if (shouldAddCount){
                    addResponseCount();
                }
            }
        };

        WeyaoRequest weyaoRequest = new WeyaoRequest(WeyaoRequest.SERVER_REQUEST,postData,responseListener);
        weyaoRequest.setTag(1);
        mQueue.add(weyaoRequest);

    }

    /**
     * 获取 通知 数据
     */
    private void getInformData(){

        Map<String,String> postData = new HashMap<>();
        postData.put("service","homeInformService");
        postData.put("type","getHomeInform");

        WeyaoResponse responseListener = new WeyaoResponse() {
            @Override
            public void onSuccess(JsonInterface jsonInterface) {
                // The count is raised before the code check, so a reply not ending in 0001
                // finishes this path without changing the notice list.
                String last4Code = jsonInterface.getResCode().substring(jsonInterface.getResCode().length()-4, jsonInterface.getResCode().length());
                addResponseCount();
                if ("0001".equals(last4Code)){
                    homeInformList = new HomeInform().parseMapList(jsonInterface.getData());
                    homeListViewAdapter.setHomeInformList(homeInformList);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // AppUtils.canAccessNetwork picks between a retry message and a request to turn
                // the network on.
                if (AppUtils.canAccessNetwork(getContext())){
                    showToast("加载失败，请稍后重试");
                }else{
                    showToast("请打开网络连接");
                }
                addResponseCount();
            }
        };

        WeyaoRequest weyaoRequest = new WeyaoRequest(WeyaoRequest.PUSH_SERVER_REQUEST,postData,responseListener);
        weyaoRequest.setTag(1);
        mQueue.add(weyaoRequest);

    }

    /*
        当请求的数量达到指定数量时就将刷新控件的动画置为false，表示刷新结束
     */
    private void addResponseCount(){
        responseCount++;
        // Three is the number of refresh paths (banner, syllabus, notices); resetting to 0 readies
        // the count for the next refresh.
        if (responseCount >= 3){
            responseCount = 0;
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * 显示 Toast
     * @param toShow 要显示的信息
     */
    private void showToast(String toShow){
        Toast.makeText(getContext(),toShow, Toast.LENGTH_SHORT).show();
    }

}
