/*
 * Turns the server's banner records, each a Map, into HomeBanner objects in the same order.
 */
package com.pelrovio.weyao.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页广告栏的一项：图片、点击后打开的链接，permission为1时才可点击
 */
public class HomeBanner {
    private String imageUrl;
    private String targetUrl;
    private int permission;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public int getPermission() {
        return permission;
    }

    public List<HomeBanner> parseMapList(List<Map> data) {
        List<HomeBanner> homeBannerList = new ArrayList<>();
        for (Map map : data) {
            HomeBanner homeBanner = new HomeBanner();
            homeBanner.imageUrl = (String) map.get("imageUrl");
            homeBanner.targetUrl = (String) map.get("targetUrl");
            // Gson yields numbers as Double, so the value goes through its string form: 1.0
            // becomes "1.0" and then 1. A missing key gives "null" and a NumberFormatException.
            homeBanner.permission = (int) Double.parseDouble(map.get("permission") + "");
            homeBannerList.add(homeBanner);
        }
        return homeBannerList;
    }
}
