/*
 * Holds one message and builds messages from the server's Maps. MessageListViewAdapter shows title
 * and createTime, and targetUrl is only stored here.
 */
package com.pelrovio.weyao.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学院发布的一条消息
 */
public class Message {
    private String title;
    private String createTime;
    private String targetUrl;

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * Makes one Message per record, in order; missing keys leave null fields.
     */
    public List<Message> parseMapList(List<Map> data) {
        List<Message> messageList = new ArrayList<>();
        for (Map map : data) {
            Message message = new Message();
            message.title = (String) map.get("title");
            message.createTime = (String) map.get("createTime");
            message.targetUrl = (String) map.get("targetUrl");
            messageList.add(message);
        }
        return messageList;
    }
}
