/*
 * Keeps the phone number and check code from a login reply, both read from the reply's first
 * record. There are no setters, so both keep the values read at construction.
 */
package com.pelrovio.weyao.bean;

import java.util.List;
import java.util.Map;

/**
 * 登陆返回的用户：手机号和本次登陆的校验码
 */
public class User {
    private String userPhone;
    private String checkCode;

    /** data的第一条记录为 {userPhone, checkCode} */
    public User(List data) {
        Map map = (Map) data.get(0);
        userPhone = (String) map.get("userPhone");
        checkCode = (String) map.get("checkCode");
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getCheckCode() {
        return checkCode;
    }
}
