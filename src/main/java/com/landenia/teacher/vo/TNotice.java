/*
 * Wraps the class-notice endpoints. Every static method posts form parameters with
 * HttpClientHelper.doPost and parses the fastjson reply into a new TNotice with code, msg and
 * login. queryNoticeList turns the datas array into one map per notice and records hasMore and
 * pageTotal. queryNotice builds one map. addNotice, editNotice and removeNotice report only
 * status, with empty data and map. Unlike the news list, the notice list is selected by the login
 * token alone, with no school id parameter. Server keys such as class_notice_id, add_time and
 * file_path are renamed to camelCase. A caught exception is printed and leaves the result's fields
 * unset.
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
 * 班级通知实体类
 */
public class TNotice {
	/**
	 * Per-notice maps from queryNoticeList; an empty list from the write calls; null from
	 * queryNotice or after an exception.
	 */
	private List<Map<String,Object>> data;
	
	/**
	 * The single notice from queryNotice; an empty map from the write calls; never set by
	 * queryNoticeList.
	 */
	private Map<String,Object> map;
	
	/**
	 * Written only by queryNoticeList: parsed page_total on a 200 reply, 0 on any other code.
	 */
	private Integer pageTotal;
	
	private String login;
	/**
	 * 200 marks success, -1 is the parseInteger fallback for a missing or non-numeric code, and
	 * null means the request threw.
	 */
	private Integer code;
	/**
	 * False unless a 200 list reply has hasmore set to true.
	 */
	private boolean hasMore;
	private String msg;
	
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
	 *查询班级通知列表
	 *post 登录标识、页码
	 *返回结果 字符串
	 *{code：返回状态码，200 请求成功,
	 *msg：请求结果,
	 *login:用户登录状态, 
	 *hasmore:true/false 是否还有其他记录 
	 *page_total:总页数 
	 *datas : [] }
	 */
	public static TNotice queryNoticeList(String token,Integer page) {
		
		// Built outside the try, so callers always receive an object even when the post or parse
		// throws.
		TNotice  result = new TNotice();
		try {
		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		 	// The notice list is scoped by the token alone; no school or class id is sent.
		 	nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("p", page+""));
		 
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/ClassNotice/classNoticeList", nameValuePairs);
			// If the reply is not a JSON object, the next read throws and the catch returns result
			// untouched.
			JSONObject jsonObject=JSONObject.parseObject(currentData);
		 
			// A missing code concatenates to the text "null", for which parseInteger is given -1
			// as its fallback; {"code":200} gives 200.
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			 
			boolean hasmore =false;
			Integer page_total=0;
			
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
			
			// Paging fields and datas are read only for code 200; otherwise data stays empty,
			// hasMore false and page_total 0.
			if(tmpCode.equals(200)){
				hasmore = jsonObject.getBooleanValue("hasmore");
				// Reading page_total as a string lets parseInteger accept a number or numeric
				// text, with 0 as the fallback.
				page_total = ParamUtil.parseInteger(jsonObject.getString("page_total"),0);
				
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
				 
					// No datas array means an empty data list, not an error.
					if( jsonArray!=null){
						for(int i=0;i<jsonArray.size();i++){
							JSONObject tmpJsonObject = jsonArray.getJSONObject(i);
						
							Map<String,Object> tmpData = new HashMap<String,Object>();
							//通知字段：class_notice_id、title、content、publicer、hit、add_time、school_id、class_id、type、images
							  
							tmpData.put("classNoticeId", tmpJsonObject.getString("class_notice_id"));
							tmpData.put("title", tmpJsonObject.getString("title"));
							tmpData.put("content", tmpJsonObject.getString("content"));
							tmpData.put("publicer", tmpJsonObject.getString("publicer"));
							// hit is stored as the raw string from the reply, not converted to a
							// number.
							tmpData.put("hit", tmpJsonObject.getString("hit"));
							// The notice field is add_time, unlike addTime in the news replies;
							// three zeros are appended, so "1500000000" becomes "1500000000000",
							// before parseDateTime.
							tmpData.put("addTime", ParamUtil.parseDateTime(tmpJsonObject.getString("add_time")+"000"));
							tmpData.put("schoolId", tmpJsonObject.getString("school_id"));
							tmpData.put("classId", tmpJsonObject.getString("class_id"));
							tmpData.put("type", tmpJsonObject.getString("type"));
							
							//图片列表
							List<Map<String,Object>> imageList = new ArrayList<Map<String,Object>>();
							JSONArray tmpJsonArray = tmpJsonObject.getJSONArray("images");
							// Without an images array, imageList is still put as an empty list.
							if( tmpJsonArray!=null){
							
								for(int k=0;k<tmpJsonArray.size();k++){
									JSONObject imageObject = tmpJsonArray.getJSONObject(k);
									// Each image becomes a map with imageId, title and filePath
									// taken from image_id, title and file_path.
									Map<String,Object> subMap = new HashMap<String,Object>();
									
									//图片字段：image_id、title、file_path
									subMap.put("imageId", imageObject.getString("image_id"));
									subMap.put("title", imageObject.getString("title"));
									subMap.put("filePath", imageObject.getString("file_path"));
									
									imageList.add(subMap);
								}
								
							}
							tmpData.put("imageList", imageList);
							 
							
							//放到外层
							data.add(tmpData);
						}
					}
			}
		 
			// All fields are written together after parsing, so an exception earlier leaves every
			// field at its default.
			result.setMsg(msg);
			result.setCode(tmpCode);
			result.setData(data);
			result.setLogin(login);
			result.setHasMore(hasmore);
			result.setPageTotal(page_total);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return   result ;
	}
	
	/**
	 *查询班级通知详情
	 *post 登录标识、通知标识
	 *返回结果 字符串
	 *{
	 *code：返回状态码，200 请求成功,
	 *msg：请求结果,  
	 *login:用户登录状态, 
	 *datas : {} 
	 *}
	 */
	public static TNotice queryNotice(String token,String id) {
		
		TNotice  result = new TNotice();
		try {
		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		 	nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("id", id));		 
		 
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/ClassNotice/classNoticeInfo", nameValuePairs);
			JSONObject jsonObject=JSONObject.parseObject(currentData);
		 
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			 
			// Empty unless code is 200 and datas is an object, so map is non-null once parsing
			// completes.
			Map<String,Object> tmpData = new HashMap<String,Object>();
			
			if(tmpCode.equals(200)){
			 
					// The detail reply carries datas as one object rather than an array.
					JSONObject dataObject = jsonObject.getJSONObject("datas");
				
					if(dataObject!=null){
					//通知字段：class_notice_id、title、content、publicer、hit、add_time、school_id、class_id、type、images
					 
						tmpData.put("classNoticeId", dataObject.getString("class_notice_id"));
						tmpData.put("title", dataObject.getString("title"));
						tmpData.put("content", dataObject.getString("content"));
						tmpData.put("publicer", dataObject.getString("publicer"));
						tmpData.put("hit", dataObject.getString("hit"));
						// add_time is scaled by appending three zeros before parseDateTime, as in
						// the list.
						tmpData.put("addTime", ParamUtil.parseDateTime(dataObject.getString("add_time")+"000"));
						tmpData.put("schoolId", dataObject.getString("school_id"));
						tmpData.put("classId", dataObject.getString("class_id"));
						tmpData.put("type", dataObject.getString("type"));
						
						List<Map<String,Object>> imageList = new ArrayList<Map<String,Object>>();
						// Images are converted the same way as in queryNoticeList.
						JSONArray tmpJsonArray = dataObject.getJSONArray("images");
						if( tmpJsonArray!=null){
						
							for(int k=0;k<tmpJsonArray.size();k++){
								JSONObject imageObject = tmpJsonArray.getJSONObject(k);
								Map<String,Object> subMap = new HashMap<String,Object>();
								
								//图片字段：image_id、title、file_path
								subMap.put("imageId", imageObject.getString("image_id"));
								subMap.put("title", imageObject.getString("title"));
								subMap.put("filePath", imageObject.getString("file_path"));
								
								imageList.add(subMap);
							}
							
						}
						tmpData.put("imageList", imageList);
					}
					 
						 
					}
			 
			// data, hasMore and pageTotal are not set here and keep their defaults: null, false
			// and null.
			result.setMsg(msg);
			result.setCode(tmpCode);
			result.setMap(tmpData);
			result.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return   result ;
	}
	
	
	/**
	 *添加班级通知
	 *post 登录标识、标题、内容、图片
	 *返回结果 字符串
	 *{code：返回状态码，200 请求成功,
	 *msg：请求结果, 
	 *login:用户登录状态
	 *}
	 */
	public static TNotice addNotice(String token,String title,String content,String images) {
		
		TNotice  result = new TNotice();
		try {
		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		 	// The token is the only identity sent; no school or class id is posted for a new
		 	// notice.
		 	nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("title", title));
			nameValuePairs.add(new BasicNameValuePair("content", content));
			// images is passed through as a single string without validation here.
			nameValuePairs.add(new BasicNameValuePair("images", images));
			
		 
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/ClassNotice/addClassNotice", nameValuePairs);
			JSONObject jsonObject=JSONObject.parseObject(currentData);
		 
			// Only code, msg and login are read from the reply; nothing else is parsed.
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			 
			
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
			
			Map<String,Object> mapData = new HashMap<String,Object>();
			 
			// Empty containers are stored so readers of data or map after a finished call do not
			// meet null.
			result.setMsg(msg);
			result.setCode(tmpCode);
			result.setData(data);
			result.setLogin(login);
			result.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return   result ;
	}
	
	
	/**
	 *编辑班级通知<br/>
	 *post 登录标识、通知标识、标题、内容、图片
	 *返回结果 字符串
	 *{code：返回状态码，200 请求成功,
	 *msg：请求结果, 
	 *login:用户登录状态
	 *}
	 */
	public static TNotice editNotice(String token,String id,String title,String content,String images) {
		
		TNotice  result = new TNotice();
		try {
		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		 	nameValuePairs.add(new BasicNameValuePair("token", token));
		 	// id picks the notice to edit; the other fields are sent as in addNotice.
		 	nameValuePairs.add(new BasicNameValuePair("id", id));
			nameValuePairs.add(new BasicNameValuePair("title", title));
			nameValuePairs.add(new BasicNameValuePair("content", content));
			nameValuePairs.add(new BasicNameValuePair("images", images));
			
		 
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/ClassNotice/editClassNotice", nameValuePairs);
			JSONObject jsonObject=JSONObject.parseObject(currentData);
		 
			// The reply is read for status fields only, as in addNotice.
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			 
			
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
			
			Map<String,Object> mapData = new HashMap<String,Object>();
			 
			result.setMsg(msg);
			result.setCode(tmpCode);
			result.setData(data);
			result.setLogin(login);
			result.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return   result ;
	}	
	
	/**
	 *删除班级通知<br/>
	 *post 登录标识、通知标识
	 *返回结果 字符串
	 *{code：返回状态码，200 请求成功,
	 *msg：请求结果, 
	 *login:用户登录状态
	 *}
	 */
	public static TNotice removeNotice(String token,String id) {
		
		TNotice  result = new TNotice();
		try {
		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		 	nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("id", id));
			
		 
			// Deletion posts to the Teacher path rather than ClassNotice; the reply yields status
			// only.
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Teacher/delClassNotice", nameValuePairs);
			JSONObject jsonObject=JSONObject.parseObject(currentData);
		 
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			 
			
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
			
			Map<String,Object> mapData = new HashMap<String,Object>();
			 
			// As in the other write calls, data and map are empty on success and null after an
			// exception.
			result.setMsg(msg);
			result.setCode(tmpCode);
			result.setData(data);
			result.setLogin(login);
			result.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return   result ;
	}	
}
