/*
 * Fetches and edits a school's profile over HTTP POST and wraps each reply in a TSchool value.
 * Each static method builds form parameters that include the session token and posts them to a
 * fixed server path. It parses the JSON reply with fastjson and copies code, msg and related
 * top-level fields into a new instance. For a successful profile query, it also flattens the
 * nested "datas" object into a string-keyed map. Exceptions are caught and printed, so callers
 * always receive an instance, possibly with every field still null.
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

public class TSchool {

	private Integer code;
	private String msg;
	/**
	 * Only queryProfile sets this; editSchool leaves it null.
	 */
	private Integer error;
	/**
	 * Profile values stored under camelCase names taken from the reply's snake_case keys. It stays
	 * null if anything throws before the setters run.
	 */
	private Map<String, Object> map;
	/**
	 * Only editSchool fills this, from the reply's login field; queryProfile leaves it null.
	 */
	private String login;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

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

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	/**
	 * Posts the school id and token. On code 200 it copies "datas" into the map, including an
	 * imageList of per-image maps. A reply with any other code still sets code, error and msg, but
	 * the map stays empty.
	 */
	public static TSchool queryProfile(String token, String schoolId) {

		TSchool tSchool = new TSchool();
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", schoolId));
			params.add(new BasicNameValuePair("token", token));

			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/school/schoolInfo", params);
			// If the request or this parse throws, the catch below returns the instance with every
			// field unset.
			JSONObject rootObject = JSONObject.parseObject(currentData);

			// 转化整型参数
			Integer code = ParamUtil.parseInteger(rootObject.getInteger("code")
					+ "", -1);

			// As with code, the Integer is turned into text, so null becomes "null". That text is
			// passed to ParamUtil.parseInteger with -1 as its second argument.
			Integer error = ParamUtil.parseInteger(
					rootObject.getInteger("error") + "", -1);

			String msg = ParamUtil.parseString(rootObject.getString("msg"));

			Map<String, Object> data = new HashMap<String, Object>();

			// Integer.equals against the boxed 200, so only an exact 200 fills the map.
			if (code.equals(200)) {
				JSONObject object = rootObject.getJSONObject("datas");
				if (object != null) {

					data.put("schoolId",
							object.getString("school_id"));
					data.put("name", object.getString("name"));
					data.put("address",
							object.getString("address"));

					data.put("description",
							object.getString("description"));
					data.put("owner", object.getString("owner"));
					data.put("manager",
							object.getString("manager"));
					data.put("managerPhone",
							object.getString("manager_phone"));
					// Appending three zeros multiplies the numeric text by 1000, so "1500000000"
					// becomes "1500000000000" before ParamUtil.parseTime converts it.
					String addTime = object.getString("add_time")
							+ "000";
					data.put("addTime", ParamUtil.parseTime(addTime));

					data.put("status", object.getString("status"));
					data.put("logo", object.getString("logo"));

					// Stays empty when "images" is missing, so imageList is present whenever
					// "datas" was.
					List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();

					JSONArray imageArray = object
							.getJSONArray("images");
					if (imageArray != null) {

						for (int i = 0; i < imageArray.size(); i++) {
							JSONObject imageObject = imageArray
									.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("imageId",
									imageObject
											.getString("image_id"));
							map.put("title",
									imageObject
											.getString("title"));
							map.put("filePath",
									imageObject
											.getString("file_path"));
							imageList.add(map);
						}
					}

					data.put("imageList", imageList);
				}
			}

			// The setters run only after every parse step succeeds, so an exception anywhere above
			// leaves all fields of the returned instance null.
			tSchool.setMsg(msg);
			tSchool.setError(error);
			tSchool.setCode(code);
			tSchool.setMap(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tSchool;
	}

	/**
	 * Posts the edited profile fields together with the token and school id; images goes out as
	 * one string, in whatever form the caller built it. Only code, msg and login are read back,
	 * and the map is always set empty.
	 */
	public static TSchool editSchool(String token, String schoolId, String name,
			String owner, String manager, String managerPhone, String address,
			String description, String images) {
		TSchool tSchool = new TSchool();
		try {

			System.out.println("images:" + images);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", schoolId));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("owner", owner));
			params.add(new BasicNameValuePair("manager", manager));
			params.add(new BasicNameValuePair("manager_phone",
					managerPhone));

			params.add(new BasicNameValuePair("address", address));
			params.add(new BasicNameValuePair("description",
					description));
			params.add(new BasicNameValuePair("images", images));

			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/school/editSchoolInfo", params);

			JSONObject rootObject = JSONObject.parseObject(currentData);

			// 转化整型参数
			Integer code = ParamUtil.parseInteger(rootObject.getInteger("code")
					+ "", -1);

			String msg = ParamUtil.parseString(rootObject.getString("msg"));
			String login = ParamUtil.parseString(rootObject
					.getString("login"));
			Map<String, Object> data = new HashMap<String, Object>();

			tSchool.setMsg(msg);
			tSchool.setCode(code);
			tSchool.setLogin(login);
			tSchool.setMap(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tSchool;
	}

}
