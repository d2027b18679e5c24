/*
 * Holds one home-page notice and builds a list of them from the server's records, one object per
 * Map, in the same order. The getters give read-only access to each field, including the corner
 * label's text and colour.
 */
package com.pelrovio.weyao.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页的一条通知；rightTitle显示在颜色为rightTitleColor（"#RRGGBB"）的角标上
 */
public class HomeInform {
    private String title;
    private String createTime;
    private String rightTitle;
    private String rightTitleColor;
    private String imgUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRightTitle() {
        return rightTitle;
    }

    public String getRightTitleColor() {
        return rightTitleColor;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Uses no state of the object it is called on. Each key is copied as a String: a missing key
     * leaves the field null, and a non-string value throws ClassCastException.
     */
    public List<HomeInform> parseMapList(List<Map> data) {
        List<HomeInform> homeInformList = new ArrayList<>();
        for (Map map : data) {
            HomeInform homeInform = new HomeInform();
            homeInform.title = (String) map.get("title");
            homeInform.createTime = (String) map.get("createTime");
            homeInform.rightTitle = (String) map.get("rightTitle");
            homeInform.rightTitleColor = (String) map.get("rightTitleColor");
            homeInform.imgUrl = (String) map.get("imgUrl");
            homeInform.url = (String) map.get("url");
            homeInformList.add(homeInform);
        }
        return homeInformList;
    }
}
