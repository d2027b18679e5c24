/*
 * Gson fills both fields from a reply. Only resCode has a setter, and data is left as a raw list
 * for the beans to cast.
 */
package com.pelrovio.weyao.bean;

import java.util.List;

/**
 * 服务器返回的REST Json：resCode为"SSTTRRRR"（服务、类型、结果），data为记录列表。
 * Gson把记录解析为Map，数字解析为Double。
 */
public class JsonInterface {
    private String resCode;
    private List data;

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public List getData() {
        return data;
    }
}
