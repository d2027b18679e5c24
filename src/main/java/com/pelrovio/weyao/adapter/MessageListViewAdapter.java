/*
 * Binds a list of messages to item_message rows, one row per element, showing each message's title
 * and creation time. The list is kept by reference, so changes to it appear once the view is told
 * the data changed.
 */
package com.pelrovio.weyao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrovio.weyao.R;
import com.pelrovio.weyao.bean.Message;

import java.util.List;

/**
 * 消息页列表：每行显示消息标题和发布时间
 */
public class MessageListViewAdapter extends BaseAdapter {
    private List<Message> messageList;

    public MessageListViewAdapter(List<Message> messageList) {
        this.messageList = messageList;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, and nothing here relies on distinct ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates the layout and stores its two TextViews as its tag. A recycled row
        // reuses that tag, so findViewById runs once per row view rather than on every bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.home_fragment_inform_item_tv_title);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.home_fragment_inform_item_tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvTitle.setText(messageList.get(position).getTitle());
        viewHolder.tvTime.setText(messageList.get(position).getCreateTime());
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
    }
}
