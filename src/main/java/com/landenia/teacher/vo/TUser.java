/*
 * Performs the teacher login: checkLogin posts username, password and the fixed client value
 * "android", parses the JSON reply, and copies code, error, msg and one flat map of the token plus
 * the teacher's profile into a new TUser. A non-200 code gives an empty map, and any exception
 * leaves every field null. Map keys are camelCase versions of the server's keys, with birthday_m
 * and birthday_d renamed to birthdayMonth and birthdayDay.
 */
package com.landenia.teacher.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TUser {
    private Integer code;
    private String msg;
    /**
     * Read from the reply's separate "error" key with -1 as fallback; it is kept alongside code,
     * not derived from it.
     */
    private Integer error;
    /**
     * Flat map of the token and teacher profile strings; empty unless the code is 200 and "datas"
     * exists.
     */
    private Map<String, Object> data;

    public Integer getCode() {
        return code;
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

    public Integer getError() {
        return error;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public static TUser checkLogin(String userName, String password) {
        TUser entity = new TUser();
        String url = "http://203.0.113.10/mobile/login";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", userName));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("client", "android"));

            String currentData = HttpClientHelper.doPost(url, params);

            JSONObject object = JSONObject.parseObject(currentData);
            // As with code, a missing "error" key becomes the text "null" before parsing, so -1 is
            // its fallback.
            Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
            Integer tmpError = ParamUtil.parseInteger("" + object.getInteger("error"), -1);
            String msg = ParamUtil.parseString(object.getString("msg"));
            Map<String, Object> tmpData = new HashMap<String, Object>();
            if (tmpCode.equals(200)) {
                JSONObject item = object.getJSONObject("datas");
                if (item != null) {
                    // The token sits at the top of "datas" while the profile sits under
                    // "teacher_info"; both are merged into one map.
                    tmpData.put("token", item.getString("token"));

                    // teacher_info is read without a null check, so a reply lacking it ends in the
                    // catch block and the returned TUser keeps all fields null.
                    JSONObject teacherInfo = item.getJSONObject("teacher_info");
                    tmpData.put("teacherId", teacherInfo.getString("teacher_id"));
                    tmpData.put("teacherName", teacherInfo.getString("teacher_name"));
                    tmpData.put("password", teacherInfo.getString("password"));
                    tmpData.put("lastLoginTime", teacherInfo.getString("last_login_time"));
                    tmpData.put("lastLoginIp", teacherInfo.getString("last_login_ip"));
                    tmpData.put("loginCount", teacherInfo.getString("login_count"));
                    tmpData.put("email", teacherInfo.getString("email"));
                    tmpData.put("createTime", teacherInfo.getString("create_time"));
                    tmpData.put("updateTime", teacherInfo.getString("update_time"));
                    tmpData.put("status", teacherInfo.getString("status"));
                    tmpData.put("schoolId", teacherInfo.getString("school_id"));
                    tmpData.put("schoolName", teacherInfo.getString("school_name"));
                    tmpData.put("authority", teacherInfo.getString("authority"));
                    tmpData.put("classId", teacherInfo.getString("class_id"));
                    tmpData.put("phone", teacherInfo.getString("phone"));
                    tmpData.put("nickName", teacherInfo.getString("nick_name"));
                    tmpData.put("trueName", teacherInfo.getString("true_name"));
                    // The birthday arrives as two separate fields and is kept as two keys, not
                    // combined into a date.
                    tmpData.put("birthdayMonth", teacherInfo.getString("birthday_m"));
                    tmpData.put("birthdayDay", teacherInfo.getString("birthday_d"));
                    tmpData.put("teacherPic", teacherInfo.getString("teacher_pic"));
                    tmpData.put("teacherType", teacherInfo.getString("teacher_type"));
                }
            }

            // Setters run only after parsing finishes, so a failure part way leaves nothing half
            // set.
            entity.setMsg(msg);
            entity.setError(tmpError);
            entity.setCode(tmpCode);
            entity.setData(tmpData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }
}
