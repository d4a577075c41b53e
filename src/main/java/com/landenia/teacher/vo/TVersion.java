/*
 * Asks the server for the current app version with a parameterless GET and returns it in a new
 * TVersion. On a 200 code the data map holds versionCode, versionName and downLoadPath, otherwise
 * it is empty; an exception leaves every field null.
 */
package com.landenia.teacher.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 实体 : 检查程序版本信息
 */
public class TVersion {
    private Integer code;
    private String msg;
    private Map<String, Object> data;

    public TVersion() {
        super();
    }

    public Integer getCode() {
        return this.code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public static TVersion queryVersion() {
        TVersion entity = new TVersion();
        String url = "http://203.0.113.10/mobile/Update";

        try {
            Map<String, Object> params = new HashMap<String, Object>();

            String currentData = HttpClientHelper.doGet(url, params);

            JSONObject object = JSONObject.parseObject(currentData);
            Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
            String msg = ParamUtil.parseString(object.getString("msg"));
            Map<String, Object> tmpData = new HashMap<String, Object>();
            if (tmpCode.equals(200)) {
                // "datas" is used without a null check, so a 200 reply lacking it ends in the
                // catch block with all fields null.
                JSONObject item = object.getJSONObject("datas");
                tmpData.put("versionCode", item.getString("version"));
                // versionName is taken from the "filename" key and downLoadPath from "url"; the
                // map keys do not match the server names.
                tmpData.put("versionName", item.getString("filename"));
                tmpData.put("downLoadPath", item.getString("url"));
            }

            entity.setMsg(msg);
            entity.setCode(tmpCode);
            entity.setData(tmpData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

}
