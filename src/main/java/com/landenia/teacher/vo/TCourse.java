/*
 * Wraps the server's syllabus endpoints. Each static method builds form parameters starting with
 * the session token, posts them through HttpClientHelper.doPost, and parses the JSON reply with
 * fastjson. It then copies the reply's code, msg and login into a fresh TCourse. queryCourseList
 * fills data, hasMore and pageTotal for one page; queryCourse fills map for a single entry;
 * addCourse, editCourse and removeCourse only report status and leave data and map as empty
 * collections. No state is shared between calls, and an exception is never propagated: it leaves
 * the returned object with its fields unset.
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
 * One parsed server reply; the content fields are filled only when code is 200, otherwise they
 * hold empty collections or stay null.
 */
public class TCourse {
	
	/**
	 * Status from the reply's code field; 200 is the only value treated as success, -1 is the
	 * fallback handed to ParamUtil, and it stays null when the request or parsing threw.
	 */
	private Integer code;
	/**
	 * Rows from queryCourseList, one map per entry with keys id, title, content, addTime,
	 * startTime, endTime and imageList; the add, edit and remove calls set it to an empty list.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Single entry from queryCourse, using the same keys as a data row; it is an empty map when
	 * the code isn't 200 or datas is missing.
	 */
	private Map<String, Object> map;
	/**
	 * Taken from hasmore in a list reply; false whenever the code isn't 200, since fastjson's
	 * getBooleanValue is skipped then.
	 */
	private boolean hasMore;
	/**
	 * Taken from page_total with 0 as the fallback; only queryCourseList sets it, so other calls
	 * leave it null.
	 */
	private Integer pageTotal;
	
	private String msg;
	/**
	 * Passed through from the reply's login field, like msg; this class never inspects either
	 * value.
	 */
	private String login;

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
	 * Fetches one page of entries, sending the page number as p. The reply is only walked when
	 * code is 200, so a non-200 reply yields an empty data list, hasMore false and pageTotal 0.
	 */
	public static TCourse queryCourseList(String token, Integer page){
		TCourse course = new TCourse();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			// Concatenation turns a null page into the text "null" instead of throwing.
			params.add(new BasicNameValuePair("p", page + ""));
			String url = "http://203.0.113.10/mobile/" + "Syllabus/syllabusList";
			String currentData = HttpClientHelper.doPost(url, params);
			JSONObject object = JSONObject.parseObject(currentData);
			
			// getInteger returns null when code is absent, and null + "" is the string "null", so
			// ParamUtil always receives text and -1 is offered as the fallback.
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			
			boolean isMore = false;
			Integer count = 0;
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			// equals on the boxed Integer compares values, so the autoboxed 200 matches a reply
			// code of 200.
			if(tmpCode.equals(200)){
				isMore = object.getBooleanValue("hasmore");
				count = ParamUtil.parseInteger(object.getString("page_total"), 0);
				JSONArray dataArray = object.getJSONArray("datas");
				// A reply without datas leaves tmpData empty instead of failing.
				if(dataArray!=null){
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						itemData.put("id", item.getString("syllabus_id"));
						itemData.put("title", item.getString("syllabus_title"));
						itemData.put("content", item.getString("syllabus_content"));
						// Appending three zeros multiplies the digit string by 1000, e.g.
						// "1400000000" becomes "1400000000000", before ParamUtil.parseDateTime; a
						// missing field becomes "null000".
						itemData.put("addTime", ParamUtil.parseDateTime(item.getString("syllabus_add_time") + "000"));
						itemData.put("startTime", item.getString("syllabus_start_date"));
						itemData.put("endTime", item.getString("syllabus_end_date"));
						
						// Every row gets an imageList, empty when images is absent, so callers can
						// iterate it without a null check; each image map holds imageId, title and
						// filePath.
						List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
						JSONArray imageArray = item.getJSONArray("images");
						if(imageArray!=null){
							for (int k = 0; k < imageArray.size(); k++) {
								JSONObject image = imageArray.getJSONObject(k);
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
			
			// The setters run only after all parsing above has finished, so an exception anywhere
			// leaves every field at its default: code, msg, login, data and pageTotal null,
			// hasMore false.
			course.setMsg(msg);
			course.setCode(tmpCode);
			course.setData(tmpData);
			course.setLogin(login);
			course.setHasMore(isMore);
			course.setPageTotal(count);
		}catch(Exception e){
			// The exception is only printed; the caller still receives the object and can detect
			// failure by its null code.
			e.printStackTrace();
		}
		
		
		return course;
	}
	
	/**
	 * Fetches one entry by id. Unlike the list call, datas is read as a single JSON object and the
	 * result goes into map, not data; images are converted the same way.
	 */
	public static TCourse queryCourse(String token, String id){
		TCourse course = new TCourse();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			String url = "http://203.0.113.10/mobile/" + "Syllabus/syllabusInfo";
			String currentData = HttpClientHelper.doPost(url, params);
			JSONObject object = JSONObject.parseObject(currentData);
			
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			
			Map<String, Object> itemData = new HashMap<String, Object>();
			if(tmpCode.equals(200)){
				JSONObject dataObject = object.getJSONObject("datas");
				if(dataObject!=null){
					itemData.put("id", dataObject.getString("syllabus_id"));
					itemData.put("title", dataObject.getString("syllabus_title"));
					itemData.put("content", dataObject.getString("syllabus_content"));
					// Same three-zero scaling as the list rows before the time is parsed.
					itemData.put("addTime", ParamUtil.parseDateTime(dataObject.getString("syllabus_add_time") + "000"));
					itemData.put("startTime", dataObject.getString("syllabus_start_date"));
					itemData.put("endTime", dataObject.getString("syllabus_end_date"));
					
					List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
					JSONArray imageArray = dataObject.getJSONArray("images");
					if(imageArray!=null){
						for (int k = 0; k < imageArray.size(); k++) {
							JSONObject image = imageArray.getJSONObject(k);
							Map<String, Object> imageItem = new HashMap<String, Object>();
							imageItem.put("imageId", image.getString("image_id"));
							imageItem.put("title", image.getString("title"));
							imageItem.put("filePath", image.getString("file_path"));
							
							imageList.add(imageItem);
						}
					}
					itemData.put("imageList", imageList);
				}
			}
			
			course.setMsg(msg);
			course.setCode(tmpCode);
			// map is set even when the code isn't 200, as an empty HashMap; data, hasMore and
			// pageTotal are left untouched.
			course.setMap(itemData);
			course.setLogin(login);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return course;
	}
	
	/**
	 * Creates an entry; only the reply's status fields are read, and data and map are set to empty
	 * collections. images goes out as one string in whatever format the caller built.
	 */
	public static TCourse addCourse(String token, String title, String content, String startTime, String endTime, String images){
		TCourse course = new TCourse();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("title", title));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("start_date", startTime));
			params.add(new BasicNameValuePair("end_date", endTime));
			params.add(new BasicNameValuePair("images", images));
			String url = "http://203.0.113.10/mobile/" + "Syllabus/addSyllabusInfo";
			String currentData = HttpClientHelper.doPost(url, params);
			JSONObject object = JSONObject.parseObject(currentData);
			
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			
			course.setMsg(msg);
			course.setCode(tmpCode);
			course.setData(tmpData);
			course.setLogin(login);
			course.setMap(mapData);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return course;
	}
	
	/**
	 * Same request and reply handling as addCourse, with id added to select the entry being
	 * changed.
	 */
	public static TCourse editCourse(String token, String id, String title, String content, String startTime, String endTime,  String images){
		TCourse course = new TCourse();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("title", title));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("start_date", startTime));
			params.add(new BasicNameValuePair("end_date", endTime));
			params.add(new BasicNameValuePair("images", images));
			String url = "http://203.0.113.10/mobile/" + "Syllabus/editsyllabusInfo";
			String currentData = HttpClientHelper.doPost(url, params);
			JSONObject object = JSONObject.parseObject(currentData);
			
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			
			course.setMsg(msg);
			course.setCode(tmpCode);
			course.setData(tmpData);
			course.setLogin(login);
			course.setMap(mapData);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return course;
	}
	
	/**
	 * 删除教学计划
	 * @param token
	 * @param id
	 * @return
	 */
	public static TCourse removeCourse(String token, String id){
		// Deletes an entry by id through an endpoint under Teacher rather than Syllabus; the reply
		// handling matches addCourse.
		TCourse course = new TCourse();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));

			String url = "http://203.0.113.10/mobile/" + "Teacher/delSyllabus";
			String currentData = HttpClientHelper.doPost(url, params);
			JSONObject object = JSONObject.parseObject(currentData);
			
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			
			course.setMsg(msg);
			course.setCode(tmpCode);
			course.setData(tmpData);
			course.setLogin(login);
			course.setMap(mapData);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return course;
	}
	

}
