/*
 * Wraps each teacher-notice server call in a static method that posts form fields with
 * HttpClientHelper, parses the JSON reply with fastjson and copies the result into a fresh
 * TTeacherNotice. The two list calls fill data, hasMore and pageTotal, the detail call fills map,
 * and the add, edit, remove and read calls read only code, msg and login and set data and map to
 * empty containers. Server snake_case keys become camelCase map keys, except teacher_id, which
 * keeps its name. Each method catches every exception, so a failed call returns an instance whose
 * fields are still null (hasMore false).
 */
package com.landenia.teacher.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 实体 : 老师通知信息
 */
public class TTeacherNotice {
    /**
     * Copied from the reply's "login" key by every call, through ParamUtil.parseString.
     */
    private String login;
    /**
     * Holds the single notice from queryTeacherNotice and an empty map after the write calls; the
     * list calls never set it, so it stays null there.
     */
    private Map<String, Object> map;
    /**
     * Reply code; 200 is the only value the parsers treat as success, -1 is the fallback given to
     * ParamUtil.parseInteger, and null means the call threw before the setters ran.
     */
    private Integer code;
    private String msg;
    /**
     * One map per notice from the list calls, each carrying an imageList; null after
     * queryTeacherNotice, which never sets it.
     */
    private List<Map<String, Object>> data;
    /**
     * Taken from "page_total" with 0 as fallback, and left at 0 whenever the code is not 200.
     */
    private Integer pageTotal;
    /**
     * Read from "hasmore"; false unless a 200 reply says otherwise.
     */
    private boolean hasMore;

    public TTeacherNotice() {
        super();
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    public Integer getCode() {
        return this.code;
    }

    public Integer getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(Integer pageTotal) {
        this.pageTotal = pageTotal;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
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

    public List<Map<String, Object>> getData() {
        return data;
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }

    /**
     * Posts the token and the page number as "p" and returns one page of notices; callers can page
     * on with hasMore and pageTotal.
     */
    public static TTeacherNotice queryTeacherNoticeList(String token, Integer page) {
        TTeacherNotice entity = new TTeacherNotice();
        String url = "http://203.0.113.10/mobile/TeacherNotice/teacherNoticeList";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", token));
            // String.valueOf on a null Integer resolves to the Object overload, so a null page is
            // sent as the text "null".
            params.add(new BasicNameValuePair("p", String.valueOf(page)));

            String currentData = HttpClientHelper.doPost(url, params);

            JSONObject object = JSONObject.parseObject(currentData);
            // If "code" is absent, getInteger gives null and the concatenation yields the text
            // "null", which is why the -1 fallback is passed.
            Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
            String msg = ParamUtil.parseString(object.getString("msg"));
            String login = ParamUtil.parseString(object.getString("login"));
            // These defaults are what a non-200 reply returns: hasMore false, pageTotal 0 and an
            // empty, non-null data list.
            boolean isMore = false;
            Integer count = 0;
            List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
            if (tmpCode.equals(200)) {
                // fastjson's getBooleanValue yields false when the key is missing, so no null
                // check is needed here.
                isMore = object.getBooleanValue("hasmore");
                count = ParamUtil.parseInteger(object.getString("page_total"), 0);
                JSONArray dataArray = object.getJSONArray("datas");
                // A 200 reply without "datas" still gives an empty list, not null.
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        Map<String, Object> itemData = new HashMap<String, Object>();
                        itemData.put("classNoticeId", item.getString("class_notice_id"));
                        itemData.put("title", item.getString("title"));
                        itemData.put("content", item.getString("content"));
                        // Unlike the other keys, this one keeps the server's snake_case name, so
                        // readers of the map must look up "teacher_id".
                        itemData.put("teacher_id", item.getString("teacher_id"));
                        itemData.put("hit", item.getString("hit"));
                        // Appending three zeros multiplies the text value by 1000, e.g.
                        // "1500000000" becomes "1500000000000"; a missing add_time becomes
                        // "null000".
                        itemData.put("addTime", ParamUtil.parseDateTime(item.getString("add_time") + "000"));
                        itemData.put("schoolId", item.getString("school_id"));
                        itemData.put("classId", item.getString("class_id"));
                        itemData.put("type", item.getString("type"));

                        // Every row gets an imageList, empty when the notice has no "images"
                        // array, so readers can iterate without a null check.
                        List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
                        JSONArray imageArray = item.getJSONArray("images");
                        if (imageArray != null) {
                            for (int j = 0; j < imageArray.size(); j++) {
                                JSONObject image = imageArray.getJSONObject(j);
                                Map<String, Object> imageItem = new HashMap<String, Object>();
                                imageItem.put("imageId", image.getString("image_id"));
                                imageItem.put("title", image.getString("title"));
                                imageItem.put("filePath", image.getString("file_path"));
                                imageList.add(imageItem);
                            }
                        }
                        itemData.put("imageList", imageList);

                        tmpData.add(itemData);
                    }
                }
            }

            // The setters run only after the whole reply is parsed, so any exception above leaves
            // every field at its default instead of a half-filled entity.
            entity.setMsg(msg);
            entity.setCode(tmpCode);
            entity.setData(tmpData);
            entity.setLogin(login);
            entity.setHasMore(isMore);
            entity.setPageTotal(count);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Same request fields and the same row parsing as queryTeacherNoticeList, only the endpoint
     * differs; a change to one parser should be mirrored in the other.
     */
    public static TTeacherNotice queryUnreadTeacherNoticeList(String token, Integer page) {
        TTeacherNotice entity = new TTeacherNotice();
        String url = "http://203.0.113.10/mobile/TeacherNotice/getUnreadNotice";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("p", String.valueOf(page)));
            String currentData = HttpClientHelper.doPost(url, params);

            JSONObject object = JSONObject.parseObject(currentData);
            Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
            String msg = ParamUtil.parseString(object.getString("msg"));
            String login = ParamUtil.parseString(object.getString("login"));
            boolean isMore = false;
            Integer count = 0;
            List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
            if (tmpCode.equals(200)) {
                isMore = object.getBooleanValue("hasmore");
                count = ParamUtil.parseInteger(object.getString("page_total"), 0);
                JSONArray dataArray = object.getJSONArray("datas");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        Map<String, Object> itemData = new HashMap<String, Object>();
                        itemData.put("classNoticeId", item.getString("class_notice_id"));
                        itemData.put("title", item.getString("title"));
                        itemData.put("content", item.getString("content"));
                        itemData.put("teacher_id", item.getString("teacher_id"));
                        itemData.put("hit", item.getString("hit"));
                        itemData.put("addTime", ParamUtil.parseDateTime(item.getString("add_time") + "000"));
                        itemData.put("schoolId", item.getString("school_id"));
                        itemData.put("classId", item.getString("class_id"));
                        itemData.put("type", item.getString("type"));

                        List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
                        JSONArray imageArray = item.getJSONArray("images");
                        if (imageArray != null) {
                            for (int j = 0; j < imageArray.size(); j++) {
                                JSONObject image = imageArray.getJSONObject(j);
                                Map<String, Object> imageItem = new HashMap<String, Object>();
                                imageItem.put("imageId", image.getString("image_id"));
                                imageItem.put("title", image.getString("title"));
                                imageItem.put("filePath", image.getString("file_path"));
                                imageList.add(imageItem);
                            }
                        }
                        itemData.put("imageList", imageList);

                        tmpData.add(itemData);
                    }
                }
            }

            entity.setMsg(msg);
            entity.setCode(tmpCode);
            entity.setData(tmpData);
            entity.setLogin(login);
            entity.setHasMore(isMore);
            entity.setPageTotal(count);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Posts the token and a notice id; here "datas" is a single object, not an array, and the
     * result goes into map while data, pageTotal and hasMore stay unset.
     */
    public static TTeacherNotice queryTeacherNotice(String token, String id) {
        TTeacherNotice entity = new TTeacherNotice();
        String url = "http://203.0.113.10/mobile/TeacherNotice/teacherNoticeInfo";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("id", id));

            String currentData = HttpClientHelper.doPost(url, params);

            JSONObject object = JSONObject.parseObject(currentData);
            Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
            String msg = ParamUtil.parseString(object.getString("msg"));
            String login = ParamUtil.parseString(object.getString("login"));

            // Stays empty, not null, when the code is not 200 or "datas" is missing.
            Map<String, Object> itemData = new HashMap<String, Object>();
            if (tmpCode.equals(200)) {
                JSONObject dataObject = object.getJSONObject("datas");
                if (dataObject != null) {
                    itemData.put("classNoticeId", dataObject.getString("class_notice_id"));
                    itemData.put("title", dataObject.getString("title"));
                    itemData.put("content", dataObject.getString("content"));
                    itemData.put("teacher_id", dataObject.getString("teacher_id"));
                    itemData.put("hit", dataObject.getString("hit"));
                    // Same times-1000 text step as the list parsers, e.g. "1500000000" becomes
                    // "1500000000000".
                    itemData.put("addTime", ParamUtil.parseDateTime(dataObject.getString("add_time") + "000"));
                    itemData.put("schoolId", dataObject.getString("school_id"));
                    itemData.put("classId", dataObject.getString("class_id"));
                    itemData.put("type", dataObject.getString("type"));
                    // The "unread" key is filled only by this detail call; list rows never carry
                    // it.
                    itemData.put("unread", dataObject.getString("unread"));

                    List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
                    JSONArray imageArray = dataObject.getJSONArray("images");
                    if (imageArray != null) {
                        for (int j = 0; j < imageArray.size(); j++) {
                            JSONObject image = imageArray.getJSONObject(j);
                            Map<String, Object> imageItem = new HashMap<String, Object>();
                            imageItem.put("imageId", image.getString("image_id"));
                            imageItem.put("title", image.getString("title"));
                            imageItem.put("filePath", image.getString("file_path"));
                            imageList.add(imageItem);
                        }
                    }
                    // imageList is present whenever datas was, even with no images.
                    itemData.put("imageList", imageList);
                }
            }

            entity.setMsg(msg);
            entity.setCode(tmpCode);
            entity.setMap(itemData);
            entity.setLogin(login);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Sends title, content and the images value as plain form fields; the reply body beyond code,
     * msg and login is not read.
     */
    public static TTeacherNotice addTeacherNotice(String token, String title, String content, String images) {
        TTeacherNotice entity = new TTeacherNotice();
        String url = "http://203.0.113.10/mobile/TeacherNotice/addTeacherNotice";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("title", title));
            params.add(new BasicNameValuePair("content", content));
            params.add(new BasicNameValuePair("images", images));

            String currentData = HttpClientHelper.doPost(url, params);

            JSONObject object = JSONObject.parseObject(currentData);
            Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
            String msg = ParamUtil.parseString(object.getString("msg"));
            String login = ParamUtil.parseString(object.getString("login"));
            List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
            // data and map are set to empty containers, so callers reading them after a successful
            // reply get empty values rather than null.
            Map<String, Object> mapData = new HashMap<String, Object>();

            entity.setMsg(msg);
            entity.setCode(tmpCode);
            entity.setData(tmpData);
            entity.setLogin(login);
            entity.setMap(mapData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Same request and reply handling as addTeacherNotice plus the notice id; success is judged by
     * the caller from code.
     */
    public static TTeacherNotice editTeacherNotice(String token, String id, String title, String content,
            String images) {
        TTeacherNotice entity = new TTeacherNotice();
        String url = "http://203.0.113.10/mobile/TeacherNotice/editTeacherNotice";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("id", id));
            params.add(new BasicNameValuePair("title", title));
            params.add(new BasicNameValuePair("content", content));
            params.add(new BasicNameValuePair("images", images));

            String currentData = HttpClientHelper.doPost(url, params);

            JSONObject object = JSONObject.parseObject(currentData);
            Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
            String msg = ParamUtil.parseString(object.getString("msg"));
            String login = ParamUtil.parseString(object.getString("login"));
            List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
            Map<String, Object> mapData = new HashMap<String, Object>();

            entity.setMsg(msg);
            entity.setCode(tmpCode);
            entity.setData(tmpData);
            entity.setLogin(login);
            entity.setMap(mapData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Posts only the token and id; the outcome is carried by code and msg alone.
     */
    public static TTeacherNotice removeTeacherNotice(String token, String id) {
        TTeacherNotice entity = new TTeacherNotice();
        String url = "http://203.0.113.10/mobile/TeacherNotice/delTeacherNotice";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("id", id));

            String currentData = HttpClientHelper.doPost(url, params);

            JSONObject object = JSONObject.parseObject(currentData);
            Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
            String msg = ParamUtil.parseString(object.getString("msg"));
            String login = ParamUtil.parseString(object.getString("login"));
            List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
            Map<String, Object> mapData = new HashMap<String, Object>();

            entity.setMsg(msg);
            entity.setCode(tmpCode);
            entity.setData(tmpData);
            entity.setLogin(login);
            entity.setMap(mapData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Posts the token and id to the set-read endpoint; like the other write calls it returns only
     * code, msg and login with empty data and map.
     */
    public static TTeacherNotice readNotice(String token, String id) {
        TTeacherNotice entity = new TTeacherNotice();
        String url = "http://203.0.113.10/mobile/TeacherNotice/setRead";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("id", id));

            String currentData = HttpClientHelper.doPost(url, params);

            JSONObject object = JSONObject.parseObject(currentData);
            Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
            String msg = ParamUtil.parseString(object.getString("msg"));
            String login = ParamUtil.parseString(object.getString("login"));
            List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
            Map<String, Object> mapData = new HashMap<String, Object>();

            entity.setMsg(msg);
            entity.setCode(tmpCode);
            entity.setData(tmpData);
            entity.setLogin(login);
            entity.setMap(mapData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }
}
