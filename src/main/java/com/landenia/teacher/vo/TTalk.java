/*
 * Talk messaging calls: listing the members one can talk with, paging through messages exchanged
 * with one member, counting and listing unread items, and sending a message. Each static method
 * posts form parameters with the session token to a fixed server path and parses the fastjson
 * reply. It fills a new TTalk with code, msg and login, plus either a list of per-row maps in data
 * or a single map in map, depending on the call. Only code 200 replies are unpacked beyond the
 * top-level fields. Exceptions are caught and printed, so every method returns an instance whose
 * fields keep their defaults if anything throws.
 */
package com.landenia.teacher.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TTalk implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer code;
	private String msg;
	/**
	 * Row list for the list-style calls. queryUnreadCount leaves it null, while
	 * queryUnreadTalkList and addTalk always set it empty.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Single-object results. queryUnreadCount and queryUnreadTalkList fill it, addTalk sets it
	 * empty, and the list calls leave it null.
	 */
	private Map<String, Object> map;
	private String login;
	/**
	 * Only queryTalkDetailList reads this from the reply. queryTalkList sets false, and the other
	 * calls keep the default false.
	 */
	private boolean hasMore;
	/**
	 * Page count read by queryTalkDetailList; queryTalkList always sets 0, and the other calls
	 * leave it null.
	 */
	private Integer pageTotal;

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
		return code;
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
	 * Posts only the token. On code 200 it turns each "datas" element into a map of joiner fields;
	 * unread is kept as the reply's string, not parsed as a number.
	 */
	public static TTalk queryTalkList(String token) {

		TTalk tTalk = new TTalk();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/TeacherTalk/classMember", params);
			// Every method reads code the same way: the reply's Integer is made into text and
			// passed with -1 to ParamUtil.parseInteger, then compared with 200.
			JSONObject rootObject = JSONObject.parseObject(currentData);
			// 转化整型参数
			Integer code = ParamUtil.parseInteger(rootObject.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(rootObject.getString("msg"));
			String login = ParamUtil.parseString(rootObject
					.getString("login"));

			// No paging here: hasMore and pageTotal are fixed at false and 0, whatever the reply
			// holds.
			boolean hasMore = false;
			Integer pageTotal = 0;
			List<Map<String, Object>> tList = new ArrayList<Map<String, Object>>();
			// A non-200 code, or a missing "datas" array, yields an empty list rather than null.
			if (code.equals(200)) {
				JSONArray array = rootObject.getJSONArray("datas");
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject object = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("joinerId",
								object.getString("joiner_id"));
						map.put("joinerType",
								object.getString("joiner_type"));
						map.put("pic",
								object.getString("pic"));
						map.put("trueName",
								object.getString("true_name"));
						map.put("unread",
								object.getString("unread"));
						map.put("phone",
								object.getString("phone"));
						tList.add(map);
					}

				}
			}
			// These setters follow all parsing, so an exception above leaves code, msg, data and
			// login null and hasMore false.
			tTalk.setMsg(msg);
			tTalk.setCode(code);
			tTalk.setData(tList);
			tTalk.setLogin(login);
			tTalk.setHasMore(hasMore);
			tTalk.setPageTotal(pageTotal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTalk;
	}

	/**
	 * Fetches one page of messages for the given joiner id and type. The page number is sent as
	 * text in parameter p, so page 2 goes out as "2". hasMore and pageTotal are read from the
	 * reply so the caller can decide whether to request the next page.
	 */
	public static TTalk queryTalkDetailList(String token, String id,
			String type, Integer page) {
		TTalk tTalk = new TTalk();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("type", type));
			params.add(new BasicNameValuePair("p", page + ""));
			System.out.println("ID: " + id + " type: " + type + " p: " + page);

			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/TeacherTalk/getTalkInfoList", params);
			JSONObject rootObject = JSONObject.parseObject(currentData);
			// 转化整型参数
			Integer code = ParamUtil.parseInteger(rootObject.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(rootObject.getString("msg"));
			String login = ParamUtil.parseString(rootObject
					.getString("login"));

			boolean hasMore = false;
			Integer pageTotal = 0;
			List<Map<String, Object>> tList = new ArrayList<Map<String, Object>>();
			if (code.equals(200)) {
				// getBooleanValue gives false when "hasmore" is absent, so a missing flag reads as
				// no further pages. page_total is passed to ParamUtil.parseInteger with 0 as its
				// second argument.
				hasMore = rootObject.getBooleanValue("hasmore");
				pageTotal = ParamUtil.parseInteger(
						rootObject.getString("page_total"), 0);
				JSONArray array = rootObject.getJSONArray("datas");
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject object = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// The same times-1000 step as in the school profile: "1500000000" becomes
						// "1500000000000" before ParamUtil.parseDateTime converts it.
						String addtime = object
								.getString("add_time") + "000";
						map.put("talkId",
								object.getString("talk_id"));
						map.put("joinerId",
								object.getString("joiner_id"));
						map.put("joinerType",
								object.getString("joiner_type"));
						map.put("message",
								object.getString("message"));
						map.put("readState",
								object.getString("read_state"));
						map.put("toJoinerId",
								object.getString("to_joiner_id"));
						map.put("toJoinerType", object
								.getString("to_joiner_type"));
						map.put("addTime",
								ParamUtil.parseDateTime(addtime));
						tList.add(map);
					}
				}
			}
			tTalk.setMsg(msg);
			tTalk.setCode(code);
			tTalk.setData(tList);
			tTalk.setLogin(login);
			tTalk.setHasMore(hasMore);
			tTalk.setPageTotal(pageTotal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTalk;
	}

	/**
	 * Reads a single unread value from the "datas" object into map under "unread", as a string.
	 * data is never set, so getData returns null for this result.
	 */
	public static TTalk queryUnreadCount(String token) {

		TTalk tTalk = new TTalk();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/TeacherTalk/getUnreadCount", params);
			JSONObject rootObject = JSONObject.parseObject(currentData);
			// 转化整型参数
			Integer code = ParamUtil.parseInteger(rootObject.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(rootObject.getString("msg"));
			String login = ParamUtil.parseString(rootObject
					.getString("login"));
			Map<String, Object> map = new HashMap<String, Object>();
			// Without code 200 or a "datas" object the map stays empty, so callers must check for
			// the "unread" key rather than assume it is there.
			if (code.equals(200)) {
				JSONObject object = rootObject.getJSONObject("datas");

				if (object != null) {

					map.put("unread",
							object.getString("unread"));
				}
			}
			tTalk.setMsg(msg);
			tTalk.setCode(code);
			tTalk.setMap(map);
			tTalk.setLogin(login);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTalk;
	}

	/**
	 * Collects three unread values from "datas" into map as strings, under talk, circle and
	 * notice. data is set to a list that is always empty.
	 */
	public static TTalk queryUnreadTalkList(String token) {
		TTalk tTalk = new TTalk();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));

			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/TeacherTalk/getUnreadList", params);
			System.out.println("currentData: " + currentData);

			JSONObject rootObject = JSONObject.parseObject(currentData);
			// 转化整型参数
			Integer code = ParamUtil.parseInteger(rootObject.getInteger("code")
					+ "", -1);

			String msg = ParamUtil.parseString(rootObject.getString("msg"));
			String login = ParamUtil.parseString(rootObject
					.getString("login"));
			List<Map<String, Object>> tList = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			if (code.equals(200)) {
				JSONObject object = rootObject.getJSONObject("datas");

				if (object != null) {

					map.put("talk",
							object.getString("talk"));
					map.put("circle",
							object.getString("circle"));
					map.put("notice",
							object.getString("notice"));
				}
			}

			tTalk.setMsg(msg);
			tTalk.setCode(code);
			tTalk.setData(tList);
			tTalk.setMap(map);
			tTalk.setLogin(login);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTalk;
	}

	/**
	 * Sends one message to the given id and type. Only code, msg and login are read from the
	 * reply; data and map are always new empty collections.
	 */
	public static TTalk addTalk(String token, String id, String type,
			String message) {
		TTalk tTalk = new TTalk();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("type", type));
			params.add(new BasicNameValuePair("message", message));
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/TeacherTalk/addTalk", params);
			JSONObject rootObject = JSONObject.parseObject(currentData);
			// 转化整型参数
			Integer code = ParamUtil.parseInteger(rootObject.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(rootObject.getString("msg"));
			String login = ParamUtil.parseString(rootObject
					.getString("login"));
			List<Map<String, Object>> tList = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();

			tTalk.setMsg(msg);
			tTalk.setCode(code);
			tTalk.setData(tList);
			tTalk.setLogin(login);
			tTalk.setMap(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTalk;
	}

	/**
	 * Parses the same per-message fields as queryTalkDetailList but sends no page number and reads
	 * no paging values. As a result hasMore stays false, and pageTotal and map stay null.
	 */
	public static TTalk queryUnreadTalkDetail(String token, String id,
			String type) {
		TTalk tTalk = new TTalk();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("type", type));
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/TeacherTalk/getUnread", params);
			System.out.println("currentData: " + currentData);

			JSONObject rootObject = JSONObject.parseObject(currentData);
			// 转化整型参数
			Integer code = ParamUtil.parseInteger(rootObject.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(rootObject.getString("msg"));
			String login = ParamUtil.parseString(rootObject
					.getString("login"));
			List<Map<String, Object>> tList = new ArrayList<Map<String, Object>>();
			// A non-200 code or a missing "datas" array leaves data as an empty list.
			if (code.equals(200)) {
				JSONArray array = rootObject.getJSONArray("datas");
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject object = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						String addtime = object
								.getString("add_time") + "000";
						map.put("talkId",
								object.getString("talk_id"));
						map.put("joinerId",
								object.getString("joiner_id"));
						map.put("joinerType",
								object.getString("joiner_type"));
						map.put("message",
								object.getString("message"));
						map.put("readState",
								object.getString("read_state"));
						map.put("toJoinerId",
								object.getString("to_joiner_id"));
						map.put("toJoinerType", object
								.getString("to_joiner_type"));
						map.put("addTime",
								ParamUtil.parseDateTime(addtime));
						tList.add(map);
					}
				}
			}
			tTalk.setMsg(msg);
			tTalk.setCode(code);
			tTalk.setData(tList);
			tTalk.setLogin(login);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTalk;
	}
}
