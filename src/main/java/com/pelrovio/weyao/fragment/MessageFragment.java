/*
 * Message page that lists messages fetched for the student's college and opens a tapped one in
 * WebViewActivity. getMessageData loads them on a pull-to-refresh or the first time the page
 * becomes visible after its view exists; a success replaces the list adapter, and any outcome
 * stops the spinner. messageList holds the last successful result and is what the click handler
 * reads. onDestroy cancels requests tagged 1 and stops the queue.
 */
package com.pelrovio.weyao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelrovio.weyao.R;
import com.pelrovio.weyao.activity.WebViewActivity;
import com.pelrovio.weyao.adapter.MessageListViewAdapter;
import com.pelrovio.weyao.bean.JsonInterface;
import com.pelrovio.weyao.bean.Message;
import com.pelrovio.weyao.network.DefaultResponseHandler;
import com.pelrovio.weyao.network.WeyaoRequest;
import com.pelrovio.weyao.network.WeyaoResponse;
import com.pelrovio.weyao.util.AppUtils;
import com.pelrovio.weyao.util.WeyaoProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RequestQueue mQueue;

    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private List<Message> messageList;
    /**
     * firstVisible limits the automatic load to once per fragment instance; isViewCreated holds it
     * back until onCreateView has set swipeRefreshLayout, since the visibility hint can arrive
     * earlier.
     */
    private boolean firstVisible = true;
    private boolean isViewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // One queue for the fragment's life, even when its view is made again; stopped in onDestroy.
        if (mQueue == null) mQueue = Volley.newRequestQueue(getContext());
        view = inflater.inflate(R.layout.fragment_message, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        listView = (ListView) view.findViewById(R.id.lv_message);
        setView();
        isViewCreated = true;
        return view;

    }

    /**
     * 设置视图
     */
    private void setView(){
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.base_system_blue_down);
        swipeRefreshLayout.setDistanceToTriggerSync((int) AppUtils.dpToPx(getContext(), 80));
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setProgressViewOffset(false,0, (int) AppUtils.dpToPx(getContext(), 80));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // messageList is null until the first successful load, and the size check ignores
                // any position past its end.
                if (messageList != null && position < messageList.size()) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", messageList.get(position).getTitle());
                    intent.putExtra("url", messageList.get(position).getTargetUrl());
                    startActivity(intent);
                }
            }
        });


    }

    @Override
    public void onRefresh() {
        // A user pull only sends the request; the layout has already turned its own spinner on.
        getMessageData();
    }

    /**
     * 获取 消息通知 数据
     */
    private void getMessageData(){
        Map<String,String> postData = new HashMap<>();
        postData.put("service","messageService");
        postData.put("type","getMessage");
        postData.put("userPhone", WeyaoProfile.getUserPhone(getContext()));
        postData.put("checkCode",WeyaoProfile.getCheckCode(getContext()));
        postData.put("collegeName",WeyaoProfile.getStudent(getContext()).getCollege());

        WeyaoResponse responseListener = new WeyaoResponse() {
            @Override
            public void onSuccess(JsonInterface jsonInterface) {
                // Only a result code ending in 0001 counts as success; a code shorter than four
                // characters makes substring throw.
                String last4Code = jsonInterface.getResCode().substring(jsonInterface.getResCode().length()-4,jsonInterface.getResCode().length());
                if ("0001".equals(last4Code)) {
                    messageList = new Message().parseMapList(jsonInterface.getData());
                    // A new adapter is built on each success, replacing the previous one, so the
                    // list shows the latest successful result.
                    listView.setAdapter(new MessageListViewAdapter(messageList));
                }else{
                    // Other codes are passed to DefaultResponseHandler with the current context,
                    // and the previous list stays on screen.
                    DefaultResponseHandler.handle(getContext(), jsonInterface);
                }
                // The spinner is stopped on both branches, since this page waits on a single
                // request.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Network-off and other failures get different toasts; the spinner stops either
                // way.
                if (AppUtils.canAccessNetwork(getContext())){
                    showToast("加载失败，请稍后重试");
                }else{
                    showToast("请打开网络连接");
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        WeyaoRequest weyaoRequest = new WeyaoRequest(WeyaoRequest.PUSH_SERVER_REQUEST,postData,responseListener);
        weyaoRequest.setTag(1);
        mQueue.add(weyaoRequest);

    }

    @Override
    public void onDestroy() {
        // Every request here is tagged 1, so this cancels all pending ones before the queue stops.
        mQueue.cancelAll(1);
        mQueue.stop();
        super.onDestroy();
    }

    /**
     * 显示 Toast
     * @param toShow 要显示的信息
     */
    private void showToast(String toShow){
        Toast.makeText(getContext(),toShow, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs once, the first time the page becomes visible after its view exists; it turns the
        // spinner on itself, because a load started in code has no pull gesture to show it.
        if (isVisibleToUser && firstVisible && isViewCreated){
            //第一次可见就刷新
            firstVisible = false;
            swipeRefreshLayout.setRefreshing(true);
            getMessageData();
        }
    }
}
