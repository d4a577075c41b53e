/*
 * Holds the outcome of one call to the teacher endpoints of a remote HTTP API, plus static methods
 * that make those calls and return a filled instance. Each static method builds a form-parameter
 * list with the token first and posts it through HttpClientHelper.doPost. It parses the reply with
 * fastjson, reads the top-level code, msg and login, and copies them into a new TTeacher. Only the
 * list and detail queries read the "datas" payload, and only when code equals 200: list rows go
 * into data along with the paging values, the single record into map. Any exception is printed and
 * swallowed, so the returned instance can have every field unset.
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
 * Description: 教師基本資訊實體物件
 */
public class TTeacher {

	/** 請求代碼 */
	private Integer code;
	/** 請求訊息 */
	private String msg;
	/** 資料物件集合 */
	private List<Map<String, Object>> data;
	/** 是否有更多 */
	private boolean hasMore;
	/** 翻頁次數 */
	private Integer pageTotal;
	/** 判斷是否登入 */
	private String login;
	/** 資料物件集合 */
	private Map<String, Object> map;
	
	/**
	 * @return the code
	 */
	public Integer getCode() {
		// Stays null when the request or parsing threw, because the setters run only after a
		// successful parse; check for null before unboxing or comparing.
		return code;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(Integer code) {
		this.code = code;
	}
	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}
	/**
	 * @param msg the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
	/**
	 * @return the data
	 */
	public List<Map<String, Object>> getData() {
		return data;
	}
	/**
	 * @param data the data to set
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}
	/**
	 * @return the hasMore
	 */
	public boolean isHasMore() {
		return hasMore;
	}
	/**
	 * @param hasMore the hasMore to set
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	/**
	 * @return the pageTotal
	 */
	public Integer getPageTotal() {
		return pageTotal;
	}
	/**
	 * @param pageTotal the pageTotal to set
	 */
	public void setPageTotal(Integer pageTotal) {
		this.pageTotal = pageTotal;
	}
	/**
	 * @return the login
	 */
	public String getLogin() {
		return login;
	}
	/**
	 * @param login the login to set
	 */
	public void setLogin(String login) {
		this.login = login;
	}
	/**
	 * @return the map
	 */
	public Map<String, Object> getMap() {
		return map;
	}
	/**
	 * @param map the map to set
	 */
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
		
	/*---------------------------業務邏輯---------------------------*/
	
	/**
	 * 經由api取回的教師清單
	 * @param token
	 * @param page
	 */
	public static TTeacher queryTeacherList(String token, Integer page) {		
		// A fresh instance per call, so no state is shared between requests.
		TTeacher bo = new TTeacher();
		String api = "http://203.0.113.10/mobile/Teacher/teacherList";
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("token", token));
			// The page is sent as text; a null Integer concatenates to the string "null".
			nvps.add(new BasicNameValuePair("p", page + ""));
			
			// A network failure thrown here jumps to the catch, leaving bo with no fields set.
			String strJson = HttpClientHelper.doPost(api, nvps);			
			
			JSONObject jObj = JSONObject.parseObject(strJson);
			
			// -1 is the fallback handed to ParamUtil.parseInteger. With no "code" key, getInteger
			// yields null and the concatenation passes the text "null" to the parser.
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			
			// These defaults are what a non-200 reply returns: hasMore false, pageTotal 0 and an
			// empty, non-null data list.
			boolean hasmore = false;
			Integer page_total = 0;
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			// equals compares the boxed value; == on two Integer objects would compare references.
			if(code.equals(200)) {
				// getBooleanValue gives false when "hasmore" is absent.
				hasmore = jObj.getBooleanValue("hasmore");				
				// page_total is read as a string and parsed with fallback 0.
				page_total = ParamUtil.parseInteger(jObj.getString("page_total"), 0);
				
				JSONArray dataJArr = jObj.getJSONArray("datas");
				// A missing "datas" array leaves data empty rather than null.
				if(dataJArr != null) {
					for(int i = 0; i < dataJArr.size(); i++) {									
						JSONObject dObj = dataJArr.getJSONObject(i);
						
						// Rows are re-keyed to camelCase names, so screens read "teacherId",
						// "teacherName" and so on, not the JSON field names.
						Map<String, Object> r = new HashMap<String, Object>(); // 當前筆資料						
						r.put("teacherId", dObj.getString("teacher_id"));//教師ID
						r.put("teacherName", dObj.getString("teacher_name"));//教師名稱
						r.put("phone", dObj.getString("phone"));//手機
						r.put("email", dObj.getString("email"));//信箱
						r.put("nickName", dObj.getString("nick_name"));//暱稱
						r.put("trueName", dObj.getString("true_name"));//姓名
						// 秒轉毫秒後解析
						r.put("lastLoginTime", ParamUtil.parseDateTime(dObj.getString("last_login_time") + "000"));//最近登入時間
						r.put("teacherPic", dObj.getString("teacher_pic"));//教師頭像
						r.put("description", dObj.getString("teacher_description"));//教師描述
						//图片
						List<Map<String, Object>> imgLs = new ArrayList<Map<String, Object>>();
						// Images are optional per row.
						JSONArray imgJArr = dObj.getJSONArray("images");
						if(imgJArr != null) {
							for(int j = 0; j < imgJArr.size(); j++) {
								JSONObject imgObj = imgJArr.getJSONObject(j);
								Map<String, Object> imgMap = new HashMap<String, Object>(); // 当前笔数据
								imgMap.put("imageId", imgObj.getString("image_id"));//图片ID
								imgMap.put("title", imgObj.getString("title"));//图片名称
								imgMap.put("filePath", imgObj.getString("file_path"));//图片路径
								imgLs.add(imgMap);
							}
						}
						// imageList is always put, possibly as an empty list, so readers can
						// iterate without a null check.
						r.put("imageList", imgLs);
					
						data.add(r);
					}
				}
			}
			// The setters run only after all parsing succeeds; an exception above leaves every
			// field unset instead of half-filled.
			bo.setMsg(msg);
			bo.setCode(code);
			bo.setData(data);
			bo.setLogin(login);
			bo.setHasMore(hasmore);
			bo.setPageTotal(page_total);
			
		} catch(Exception e) {e.printStackTrace();}
		
		return bo;
	}
	
	/**
	 * 經由api取回的教師資訊
	 * @param token
	 * @param id
	 */
	public static TTeacher queryTeacher(String token, String id) {		
		// Same request and parse pattern as queryTeacherList, but for one teacher selected by id.
		TTeacher bo = new TTeacher();
		String api = "http://203.0.113.10/mobile/Teacher/teacherInfo";
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("token", token));
			nvps.add(new BasicNameValuePair("id", id));
			
			String strJson = HttpClientHelper.doPost(api, nvps);
			
			JSONObject jObj = JSONObject.parseObject(strJson);
			
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			
			// Created before the code check, so map is an empty, non-null map when code is not 200
			// or "datas" is absent.
			Map<String, Object> r = new HashMap<String, Object>(); // 當前筆資料

			if(code.equals(200)) {					
				// Here "datas" is a single object, not an array as in the list reply.
				JSONObject dObj = jObj.getJSONObject("datas");
				
				if(dObj != null) {
					r.put("teacherId", dObj.getString("teacher_id"));//教師ID
					r.put("teacherName", dObj.getString("teacher_name"));//教師名稱
					r.put("phone", dObj.getString("phone"));//手機
					r.put("email", dObj.getString("email"));//信箱
					r.put("nickName", dObj.getString("nick_name"));//暱稱
					r.put("trueName", dObj.getString("true_name"));//姓名
					// 秒轉毫秒後解析
					r.put("lastLoginTime", ParamUtil.parseDateTime(dObj.getString("last_login_time") + "000"));//最近登入時間
					// Status, class and birthday fields appear only in this detail reply, not in
					// list rows.
					r.put("status", dObj.getString("status"));//狀態
					r.put("classId", dObj.getString("class_id"));//班ID
					r.put("className", dObj.getString("class_name"));//班級名稱
					r.put("birthdayMonth", dObj.getString("birthday_m"));//出生月
					r.put("birthdayDay", dObj.getString("birthday_d"));//出生日
					r.put("teacherPic", dObj.getString("teacher_pic"));//教師頭像
					r.put("description", dObj.getString("teacher_description"));//教師描述
					//图片
					List<Map<String, Object>> imgLs = new ArrayList<Map<String, Object>>();
					JSONArray imgJArr = dObj.getJSONArray("images");
					if(imgJArr != null) {
						for(int j = 0; j < imgJArr.size(); j++) {
							JSONObject imgObj = imgJArr.getJSONObject(j);
							Map<String, Object> imgMap = new HashMap<String, Object>(); // 当前笔数据
							imgMap.put("imageId", imgObj.getString("image_id"));//图片ID
							imgMap.put("title", imgObj.getString("title"));//图片名称
							imgMap.put("filePath", imgObj.getString("file_path"));//图片路径
							imgLs.add(imgMap);
						}
					}
					// imageList is present even when no images came back.
					r.put("imageList", imgLs);
				}

			}
			bo.setMsg(msg);
			bo.setCode(code);
			// The record goes into map; data is never set here and stays null.
			bo.setMap(r);
			bo.setLogin(login);
			
		} catch(Exception e) {e.printStackTrace();}
		
		return bo;
	}
	
	/**
	 * 經由api回傳修改後的教師密碼狀態
	 * @param token
	 * @param oriPassword
	 * @param newPassword
	 * @param confirmPassword
	 */
	public static TTeacher passwordTeacher(String token, String oriPassword, String newPassword, String confirmPassword) {
		// Only the status fields of the reply are read; no payload is parsed.
		TTeacher bo = new TTeacher();
		String api = "http://203.0.113.10/mobile/Teacher/updatePass";
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("token", token));
			nvps.add(new BasicNameValuePair("o_p", oriPassword));
			nvps.add(new BasicNameValuePair("n_p", newPassword));
			// The confirmation is sent as its own parameter alongside the new password; no
			// comparison of the two is made here.
			nvps.add(new BasicNameValuePair("c_p", confirmPassword));
			
			String strJson = HttpClientHelper.doPost(api, nvps);			
			
			JSONObject jObj = JSONObject.parseObject(strJson);
			
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			
			// Empty data and map are set so callers get non-null collections after a successful
			// parse.
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			
			Map<String, Object> map = new HashMap<String, Object>();
			// On exception these setters are skipped and every field stays null.
			bo.setMsg(msg);
			bo.setCode(code);
			bo.setData(data);
			bo.setLogin(login);
			bo.setMap(map);
			
		} catch(Exception e) {e.printStackTrace();}
		
		return bo;
	}
	
	/**
	 * 經由api新增後的教師資訊及狀態
	 * @param token
	 * @param name
	 * @param password
	 * @param email
	 * @param schoolId
	 * @param classId
	 * @param phone
	 * @param nickName
	 * @param trueName
	 * @param birthdayMonth
	 * @param birthdayDay
	 * @param description
	 * @param images
	 */
	public static TTeacher addTeacher(String token, String name, String password, String email, String schoolId, 
			String classId, String phone, String nickName, String trueName, String birthdayMonth, String birthdayDay, 
			String description, String images) {
		TTeacher bo = new TTeacher();
		// Creates a teacher; images is posted as one string value, not as a list.
		String api = "http://203.0.113.10/mobile/Teacher/addTeacherInfo";
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("token", token));
			nvps.add(new BasicNameValuePair("name", name));
			// Form keys are abbreviated (pass, mail, s_id, c_id) and must match what the endpoint
			// expects.
			nvps.add(new BasicNameValuePair("pass", password));
			nvps.add(new BasicNameValuePair("mail", email));
			nvps.add(new BasicNameValuePair("s_id", schoolId));
			nvps.add(new BasicNameValuePair("c_id", classId));
			nvps.add(new BasicNameValuePair("phone", phone));
			nvps.add(new BasicNameValuePair("nick_name", nickName));
			nvps.add(new BasicNameValuePair("true_name", trueName));
			nvps.add(new BasicNameValuePair("birthday_m", birthdayMonth));
			nvps.add(new BasicNameValuePair("birthday_d", birthdayDay));
			nvps.add(new BasicNameValuePair("description", description));
			nvps.add(new BasicNameValuePair("images", images));
			
			String strJson = HttpClientHelper.doPost(api, nvps);		
			
			JSONObject jObj = JSONObject.parseObject(strJson);
			
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			
			// Only code, msg and login carry information; data and map are empty placeholders.
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			
			Map<String, Object> map = new HashMap<String, Object>();
			bo.setMsg(msg);
			bo.setCode(code);
			bo.setData(data);
			bo.setLogin(login);
			bo.setMap(map);
			
		} catch(Exception e) {e.printStackTrace();}
		
		return bo;
	}
	
	/**
	 * 經由api編輯後的教師資訊及狀態
	 * @param token
	 * @param id
	 * @param name
	 * @param password
	 * @param email
	 * @param schoolId
	 * @param classId
	 * @param phone
	 * @param nickName
	 * @param trueName
	 * @param birthdayMonth
	 * @param birthdayDay
	 * @param state
	 * @param description
	 * @param images
	 */
	public static TTeacher editTeacher(String token, String id, String name, String password, String email, 
			String schoolId, String classId, String phone, String nickName, String trueName, String birthdayMonth, 
			String birthdayDay, String state, String description, String images) {
		// Takes the same parameters as addTeacher, plus the teacher id and a state value.
		TTeacher bo = new TTeacher();
		String api = "http://203.0.113.10/mobile/Teacher/editTeacherInfo";
		// Writes classId to standard output before the request is made.
		System.out.println("classId: " + classId);
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("token", token));
			// The id selects which teacher the endpoint updates.
			nvps.add(new BasicNameValuePair("id", id));
			nvps.add(new BasicNameValuePair("name", name));
			nvps.add(new BasicNameValuePair("pass", password));
			nvps.add(new BasicNameValuePair("mail", email));
			nvps.add(new BasicNameValuePair("s_id", schoolId));
			nvps.add(new BasicNameValuePair("c_id", classId));
			nvps.add(new BasicNameValuePair("phone", phone));
			nvps.add(new BasicNameValuePair("nick_name", nickName));
			nvps.add(new BasicNameValuePair("true_name", trueName));
			nvps.add(new BasicNameValuePair("birthday_m", birthdayMonth));
			nvps.add(new BasicNameValuePair("birthday_d", birthdayDay));
			// state is sent only by this edit request.
			nvps.add(new BasicNameValuePair("state", state));
			nvps.add(new BasicNameValuePair("description", description));
			nvps.add(new BasicNameValuePair("images", images));
			
			String strJson = HttpClientHelper.doPost(api, nvps);		
			
			JSONObject jObj = JSONObject.parseObject(strJson);
			
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			
			// As in the other update calls, no payload is parsed and the collections are left
			// empty.
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			
			Map<String, Object> map = new HashMap<String, Object>();
			bo.setMsg(msg);
			bo.setCode(code);
			bo.setData(data);
			bo.setLogin(login);
			bo.setMap(map);
			
		} catch(Exception e) {e.printStackTrace();}
		
		return bo;
	}


	/**
	 * 經由api回傳刪除後的教師狀態
	 * @param token
	 * @param id
	 */
	public static TTeacher removeTeacher(String token, String id) {
		// Deletes the teacher with the given id; success is judged from the returned code alone.
		TTeacher bo = new TTeacher();
		String api = "http://203.0.113.10/mobile/Teacher/delTeacher";
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("token", token));
			nvps.add(new BasicNameValuePair("id", id));
			
			String strJson = HttpClientHelper.doPost(api, nvps);			
			
			JSONObject jObj = JSONObject.parseObject(strJson);
			
			// A missing code gives the -1 fallback, as in the other methods.
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			
			// An empty map and list are set so the returned object matches the other update calls.
			Map<String, Object> map = new HashMap<String, Object>();
			bo.setMsg(msg);
			bo.setCode(code);
			bo.setData(data);
			bo.setLogin(login);
			bo.setMap(map);
			
		} catch(Exception e) {e.printStackTrace();}
		
		// The instance is returned even after a caught exception, so callers must test getCode for
		// null.
		return bo;
	}
}
