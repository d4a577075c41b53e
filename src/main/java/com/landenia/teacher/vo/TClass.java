/*
 * Performs class-management requests against a remote server and carries the parsed reply back to
 * the caller. Each static method builds form parameters that start with the token, posts them
 * through HttpClientHelper.doPost, parses the JSON reply with fastjson and copies code, msg and
 * login into a new TClass. The two query methods read the payload only when code equals 200,
 * renaming snake_case keys to camelCase map keys. The list call fills data, pageTotal and hasMore,
 * and the detail call fills map. Add, edit and remove report only status, so callers must check
 * code, because exceptions are caught and a partly filled object is returned.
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

public class TClass {

	/**
	 * Copied from the reply's login key through ParamUtil.parseString by every static method.
	 */
	private String login;
	/**
	 * Status from the reply; the query methods treat 200 as success, and it stays null if an
	 * exception is thrown before the setters run.
	 */
	private Integer code;
	/**
	 * Set only by queryClassList: 0 unless code is 200 and page_total parses.
	 */
	private Integer pageTotal;
	private boolean hasMore;
	private String msg;
	/**
	 * Class maps from queryClassList; add, edit and remove set an empty list instead.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Single class from queryClass, or an empty map from the other non-list calls.
	 */
	private Map<String,Object> map;
	
	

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
	 * 分页获取班级列表
	 */
	public static TClass queryClassList(String token,Integer page) {
		TClass tClass = new TClass();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			// The page number is sent as text under the key p, so a null page becomes the string
			// "null".
			params.add(new BasicNameValuePair("p", page + ""));

			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/class/classList", params);

			// A reply that is not a JSON object makes this or the next line throw, and the catch
			// below then returns the blank TClass.
			JSONObject object = JSONObject.parseObject(currentData);

			// The Integer is turned into text before parsing, so a missing code arrives as "null";
			// -1 is the fallback handed to parseInteger.
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			boolean isMore = false;
			Integer count = 0;
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			// On any other code, isMore stays false, count stays 0 and tmpData stays empty, but
			// msg, code and login are still stored below for the caller.
			if (tmpCode.equals(200)) {
				isMore = object.getBooleanValue("hasmore");
				// Read as a string and parsed with a fallback of 0, so the reply may carry the
				// count as a number or as text.
				count = ParamUtil.parseInteger(object.getString("page_total"),
						0);
				JSONArray dataArray = object.getJSONArray("datas");
				if (dataArray != null) {
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						// Values are kept as strings; a key missing from an item yields a null
						// entry rather than a skipped one.
						itemData.put("classId", item.getString("class_id"));
						itemData.put("schoolId", item.getString("school_id"));
						itemData.put("name", item.getString("name"));
						itemData.put("managerName",
								item.getString("manager_name"));
						itemData.put("managerId", item.getString("manager_id"));
						itemData.put("description",
								item.getString("description"));

						// Every class map receives an imageList, empty when images is absent. For
						// example, one class with two images gives a data list of one map whose
						// imageList holds two maps.
						List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
						JSONArray imageArray = item.getJSONArray("images");
						if (imageArray != null) {
							for (int k = 0; k < imageArray.size(); k++) {
								JSONObject image = imageArray.getJSONObject(k);
								Map<String, Object> imageItem = new HashMap<String, Object>();
								imageItem.put("imageId",
										image.getString("image_id"));
								imageItem.put("title", image.getString("title"));
								imageItem.put("filePath",
										image.getString("file_path"));
								imageList.add(imageItem);
							}
						}
						itemData.put("imageList", imageList);
						tmpData.add(itemData);
					}
				}
			}
			// The setters run only after all parsing, so an exception inside the loops leaves
			// every field at its default instead of a half-built list.
			tClass.setMsg(msg);
			tClass.setCode(tmpCode);
			tClass.setData(tmpData);
			tClass.setLogin(login);
			tClass.setHasMore(isMore);
			tClass.setPageTotal(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tClass;
	}
	/**
	 * 获取班级详情
	 */
	public static TClass queryClass(String token,String id) {
		TClass tClass = new TClass();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));

			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/class/classInfo", params);

			JSONObject object = JSONObject.parseObject(currentData);

			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			
			// Stays empty when code is not 200 or datas is absent, so getMap is non-null whenever
			// parsing succeeded.
			Map<String, Object> itemData = new HashMap<String, Object>();
			if (tmpCode.equals(200)) {
				JSONObject dataObject = object.getJSONObject("datas");

				if (dataObject != null) {
					
					itemData.put("classId", dataObject.getString("class_id"));
					itemData.put("schoolId", dataObject.getString("school_id"));
					itemData.put("name", dataObject.getString("name"));
					itemData.put("managerName",
							dataObject.getString("manager_name"));
					itemData.put("managerId", dataObject.getString("manager_id"));
					itemData.put("description",
							dataObject.getString("description"));

					// Unlike the list call, each image map here also gets addTime.
					List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
					JSONArray imageArray = dataObject.getJSONArray("images");
					if (imageArray != null) {
						for (int k = 0; k < imageArray.size(); k++) {
							JSONObject image = imageArray.getJSONObject(k);
							Map<String, Object> imageItem = new HashMap<String, Object>();
							imageItem.put("imageId",
									image.getString("image_id"));
							imageItem.put("title", image.getString("title"));
							imageItem.put("filePath",
									image.getString("file_path"));
							// add_time is in seconds; append "000" to get milliseconds
							imageItem.put("addTime", ParamUtil.parseDateTime(image.getString("add_time")+"000"));
							imageList.add(imageItem);
						}
					}
					itemData.put("imageList", imageList);
				}
			}
			tClass.setMsg(msg);
			tClass.setCode(tmpCode);
			tClass.setMap(itemData);
			tClass.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tClass;
	}
	/**
	 * 添加班级
	 */
	public static TClass addClass(String token,String name,String schoolId,String managerId,String description,String images) {
		TClass tClass = new TClass();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("name", name));
			// The school and manager ids are sent under the short keys s_id and m_id.
			params.add(new BasicNameValuePair("s_id",schoolId));
			params.add(new BasicNameValuePair("m_id",managerId));
			params.add(new BasicNameValuePair("description",description));
			// The images string is posted exactly as given; its format is set by the caller.
			params.add(new BasicNameValuePair("images",images));
			
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/class/addClassInfo", params);

			JSONObject object = JSONObject.parseObject(currentData);

			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			// These empty collections make getData and getMap non-null after a successful reply;
			// the payload itself is not read.
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData =new HashMap<String, Object>();
			
			tClass.setMsg(msg);
			tClass.setCode(tmpCode);
			tClass.setData(tmpData);
			tClass.setLogin(login);
			tClass.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tClass;
	}
	
	/**
	 * 编辑班级
	 */
	public static TClass editClass(String token,String id,String managerId,String name,String description,String images) {
		TClass tClass = new TClass();
		try {
			// The signature takes managerId before name, unlike addClass, so callers must keep
			// this positional order; managerId is posted as m_id.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("name",name));
			params.add(new BasicNameValuePair("description",description));
			params.add(new BasicNameValuePair("m_id",managerId));
			params.add(new BasicNameValuePair("images",images));
			
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/class/editClassInfo", params);

			JSONObject object = JSONObject.parseObject(currentData);

			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			// As in addClass, only status fields come from the reply, and these empty collections
			// fill data and map.
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData =new HashMap<String, Object>();

			tClass.setMsg(msg);
			tClass.setCode(tmpCode);
			tClass.setData(tmpData);
			tClass.setLogin(login);
			tClass.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tClass;
	}
	/**
	 * 删除班级
	 */
	public static TClass removeClass(String token,String id) {
		TClass tClass = new TClass();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			
			// Removal posts to a different path from the other four calls, with only the token and
			// the id.
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/Teacher/delClass", params);

			JSONObject object = JSONObject.parseObject(currentData);

			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			// As in addClass, only status fields come from the reply, and these empty collections
			// fill data and map.
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData =new HashMap<String, Object>();

			tClass.setMsg(msg);
			tClass.setCode(tmpCode);
			tClass.setData(tmpData);
			tClass.setLogin(login);
			tClass.setMap(mapData);
		} catch (Exception e) {
			// Any failure is only printed, so the caller receives a TClass whose code is null and
			// must treat that as failure.
			e.printStackTrace();
		}
		return tClass;
	}
}
