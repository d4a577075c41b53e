/*
 * Wraps calls to a remote teacher service about parents in a class. Each static method posts form
 * parameters with HttpClientHelper.doPost, parses the JSON reply with fastjson and copies the
 * result into a new TPatriarch. The list query fills data plus the paging fields hasMore and
 * pageTotal. The single query fills map. The add, edit and remove calls report only code, msg and
 * login, with empty collections. No state is shared between calls, and each call returns its own
 * instance.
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

public class TPatriarch {

	/**
	 * Status code from the reply. The query methods read the payload only when it equals 200. It
	 * stays null if the request or the parsing throws.
	 */
	private Integer code;

	private String msg;

	/**
	 * Copied as-is from the reply's login field through ParamUtil.parseString; nothing in this
	 * class interprets it.
	 */
	private String login;

	/**
	 * Rows from the list query, one map per parent with camel-case keys. It is empty when the code
	 * is not 200 or datas is missing.
	 */
	private List<Map<String, Object>> data;

	/**
	 * Single record from queryPatriarch. The add, edit and remove methods set it to an empty map.
	 */
	private Map<String, Object> map;

	/**
	 * Paging values from the list query. They stay false and 0 unless the code is 200.
	 */
	private boolean hasMore;

	private Integer pageTotal;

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

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public Integer getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(Integer pageTotal) {
		this.pageTotal = pageTotal;
	}

	/**
	 * Fetches one page of parents for the class classId. The page is sent as its decimal string,
	 * and a null page becomes the text "null" through concatenation. Every setter runs at the end
	 * of the try block, so any exception returns an object with all fields at their defaults
	 * rather than a partial result: code, msg, login, data and pageTotal are null and hasMore is
	 * false.
	 */
	public static TPatriarch queryPatriarchList(String token, String classId,
			Integer page) {
		TPatriarch patriarch = new TPatriarch();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("c_id", classId));
			params.add(new BasicNameValuePair("p", page + ""));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Teacher/listClassPatriarch", params);
			JSONObject object = JSONObject.parseObject(currentData);
			// getInteger gives null when code is absent, so the concatenation passes the string
			// "null" to parseInteger, with -1 as its second argument, instead of throwing here.
			Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			boolean isMore = false;
			Integer count = 0;
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			// Any other code, including -1, skips the payload and leaves data empty and the paging
			// fields at false and 0.
			if (tmpCode.equals(200)) {
				isMore = object.getBooleanValue("hasmore");
				// page_total is read as a string and parsed with 0 as the second argument.
				count = ParamUtil.parseInteger(object.getString("page_total"),0);
				JSONArray dataArray = object.getJSONArray("datas");
				// A missing datas key yields null here, which leaves the data list empty.
				if (dataArray != null) {
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						// Each server field is renamed to a camel-case key. A missing field is
						// stored as a null value under its key, because getString returns null.
						Map<String, Object> itemData = new HashMap<>();
						itemData.put("patriarchId", item.getString("patriarch_id"));
						itemData.put("patriarchName", item.getString("patriarch_name"));
						itemData.put("phone", item.getString("phone"));
						itemData.put("email", item.getString("email"));
						itemData.put("nickName", item.getString("nick_name"));
						itemData.put("trueName", item.getString("true_name"));
						itemData.put("password", item.getString("password"));
						// Appending three zeros turns a seconds count such as "1500000000" into
						// "1500000000000" before parseDateTime. A missing field gives the string
						// "null000".
						itemData.put("lastLoginTime", ParamUtil.parseDateTime(item.getString("last_login_time") + "000"));
						itemData.put("patriarchPic", item.getString("patriarch_pic"));
						// Every row gets an imageList entry, empty when images is absent, so
						// readers can iterate it without a null check.
						List<Map<String, Object>> imageList = new ArrayList<>();
						JSONArray imageArray = item.getJSONArray("images");
						if (imageArray != null) {
							for (int k = 0; k < imageArray.size(); k++) {
								JSONObject image = imageArray.getJSONObject(k);
								Map<String, Object> imageItem = new HashMap<>();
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
			patriarch.setMsg(msg);
			patriarch.setCode(tmpCode);
			patriarch.setData(tmpData);
			patriarch.setLogin(login);
			patriarch.setHasMore(isMore);
			patriarch.setPageTotal(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return patriarch;
	}

	/**
	 * Fetches one parent by id into map instead of data; hasMore and pageTotal are never set here.
	 * The map stays empty unless the code is 200 and datas is an object. As in the list query, an
	 * exception leaves every field at its default.
	 */
	public static TPatriarch queryPatriarch(String token, String id) {
		TPatriarch patriarch = new TPatriarch();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Teacher/patriarchInfo", params);

			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			Map<String, Object> itemData = new HashMap<String, Object>();
			if (tmpCode.equals(200)) {
				JSONObject dataObject = object.getJSONObject("datas");
				if (dataObject != null) {
					itemData.put("patriarchId", dataObject.getString("patriarch_id"));
					itemData.put("patriarchName", dataObject.getString("patriarch_name"));
					itemData.put("phone", dataObject.getString("phone"));
					itemData.put("email", dataObject.getString("email"));
					itemData.put("nickName", dataObject.getString("nick_name"));
					itemData.put("trueName", dataObject.getString("true_name"));
					// Uses the same seconds-to-milliseconds suffix as the list query.
					itemData.put("lastLoginTime", ParamUtil.parseDateTime(dataObject.getString("last_login_time") + "000"));
					itemData.put("status", dataObject.getString("status"));
					itemData.put("classId", dataObject.getString("class_id"));
					itemData.put("className", dataObject.getString("class_name"));
					itemData.put("birthdayMonth", dataObject.getString("birthday_m"));
					itemData.put("birthdayDay", dataObject.getString("birthday_d"));
					itemData.put("birthday", dataObject.getString("birthday"));
					itemData.put("patriarchPic", dataObject.getString("patriarch_pic"));
					itemData.put("description", dataObject.getString("patriarch_description"));
					List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
					// Dependents are stored under imageList with the imageId and filePath keys
					// that the list rows use for images. There is no title key, so a reader of
					// title gets null.
					JSONArray imageArray = dataObject.getJSONArray("dependents");
					if (imageArray != null) {
						for (int k = 0; k < imageArray.size(); k++) {
							JSONObject image = imageArray.getJSONObject(k);
							Map<String, Object> imageItem = new HashMap<String, Object>();
							imageItem.put("imageId", image.getString("dependents_id"));
							imageItem.put("filePath", image.getString("dependents_pic"));
							imageList.add(imageItem);
						}
					}
					itemData.put("imageList", imageList);
				}
			}
			patriarch.setMsg(msg);
			patriarch.setCode(tmpCode);
			patriarch.setMap(itemData);
			patriarch.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return patriarch;
	}

	/**
	 * Creates a parent account, sending trueName as both real_name and nick_name. Only code, msg
	 * and login are taken from the reply, and whatever datas holds is ignored. On a parsed reply,
	 * data and map become fresh empty collections, so callers must check code to learn the
	 * outcome.
	 */
	public static TPatriarch addPatriarch(String token, String name,String password,String trueName) {
		TPatriarch patriarch = new TPatriarch();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("username", name));
			params.add(new BasicNameValuePair("pass", password));
			params.add(new BasicNameValuePair("real_name", trueName));
			params.add(new BasicNameValuePair("nick_name", trueName));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Teacher/addPatriarch", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<>();
			patriarch.setMsg(msg);
			patriarch.setCode(tmpCode);
			patriarch.setData(tmpData);
			patriarch.setLogin(login);
			patriarch.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return patriarch;
	}

	/**
	 * Updates the parent identified by id with the same fields as addPatriarch, except that
	 * nick_name is not sent. The reply is handled as in addPatriarch: only code, msg and login are
	 * copied.
	 */
	public static TPatriarch editPatriarch(String token, String id, String name,String password,String trueName) {
		TPatriarch patriarch = new TPatriarch();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("username", name));
			params.add(new BasicNameValuePair("pass", password));
			params.add(new BasicNameValuePair("real_name", trueName));
			params.add(new BasicNameValuePair("id", id));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Teacher/updatePatriarch", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<>();
			patriarch.setMsg(msg);
			patriarch.setCode(tmpCode);
			patriarch.setData(tmpData);
			patriarch.setLogin(login);
			patriarch.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return patriarch;
	}

	/**
	 * Deletes the parent identified by id. A parsed reply gives empty data and map, as in
	 * addPatriarch, and an exception leaves every field at its default.
	 */
	public static TPatriarch removePatriarch(String token, String id) {
		TPatriarch patriarch = new TPatriarch();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Teacher/delPatriarch", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<>();
			patriarch.setMsg(msg);
			patriarch.setCode(tmpCode);
			patriarch.setData(tmpData);
			patriarch.setLogin(login);
			patriarch.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return patriarch;
	}

}
