/*
 * Reads the server's latest release from the first record of a reply. Nothing can be changed
 * afterwards.
 */
package com.pelrovio.weyao.bean;

import java.util.List;
import java.util.Map;

/**
 * 服务器上最新的安卓版本
 */
public class Version {
    private int serverVersionCode;
    private String updateInfo;
    private String downloadUrl;

    /** data的第一条记录为 {serverVersionCode, updateInfo, downloadUrl} */
    public Version(List data) {
        Map map = (Map) data.get(0);
        // Gson's Double, such as 12.0, becomes "12.0" and then 12; a missing key throws
        // NumberFormatException.
        serverVersionCode = (int) Double.parseDouble(map.get("serverVersionCode") + "");
        updateInfo = (String) map.get("updateInfo");
        downloadUrl = (String) map.get("downloadUrl");
    }

    public int getServerVersionCode() {
        return serverVersionCode;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
