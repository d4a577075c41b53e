/*
 * Talks to a messaging HTTP API: each static method posts a token and other form fields to one
 * endpoint, parses the JSON reply with fastjson and returns a new TMailBox built from it. There
 * are two parallel sets of calls, one under the Message path and one under the Teacher path. Each
 * set offers a list call, a detail call and an add call, and a remove call exists only under
 * Message. Every reply supplies code, msg and login. List calls also fill data with a page of
 * messages plus paging info, while detail calls put the message itself in map and its replies in
 * data. The methods share no state; if anything throws, the exception is printed and an instance
 * with every field still at its default is returned.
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
 * Holds the result of one API call; the static methods below create each instance and fill it only
 * after the whole reply has been read.
 */
public class TMailBox {
	/**
	 * Reply's login value after ParamUtil.parseString; null when the call threw before the setters
	 * ran.
	 */
	private    String login;
	/**
	 * Reply status; 200 is the only value on which the query methods read datas. It stays null
	 * when the call threw.
	 */
	private    Integer code;
	private    String msg;
	/**
	 * Message maps: a page of messages for list calls, the replies to one message for detail
	 * calls, and an empty list for add and remove.
	 */
	private    List<Map<String,Object>> data;
	/**
	 * The single message of a detail call; add and remove set an empty map, and list calls never
	 * set it, so it stays null there.
	 */
	private    Map<String,Object>  map;	
	/**
	 * Set only by the list calls, from page_total with 0 as the ParamUtil fallback; it stays 0
	 * when code is not 200.
	 */
	private    Integer pageTotal;
	/**
	 * Set only by the list calls from hasmore; false unless code is 200 and the reply says
	 * otherwise.
	 */
	private    boolean hasMore;
	
	
	
	
	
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
	 * Posts token and page number to the Message list endpoint and turns each entry of the datas
	 * array into a camelCase map in data, together with hasMore and pageTotal.
	 */
	public static TMailBox queryMailBoxList(String token,Integer page){
	
		TMailBox mailBox= new TMailBox();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", token));
            // String concatenation sends the page as text, e.g. 2 becomes "2", and a null page
            // becomes the text "null".
            params.add(new BasicNameValuePair("p", ""+page));
            String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Message/messageList", params);
            JSONObject object = JSONObject.parseObject(currentData);
            // A missing code key yields null, which concatenation turns into the string "null";
            // that string is passed to ParamUtil.parseInteger with -1 as the fallback.
            Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
            String msg= ParamUtil.parseString(object.getString("msg")); 
            String login = ParamUtil.parseString(object.getString("login")); 
            boolean isMore = false;
            Integer count = 0;
            List<Map<String,Object>>  tmpData= new ArrayList<Map<String,Object>>();
            // Paging fields and messages are read only for status 200; any other code returns msg
            // and login with an empty data list, hasMore false and pageTotal 0.
            if(tmpCode.equals(200)){
            	 // fastjson's getBooleanValue gives false when hasmore is absent.
            	 isMore = object.getBooleanValue("hasmore");
            	 count = ParamUtil.parseInteger(object.getString("page_total"), 0);
            	JSONArray dataArray =object.getJSONArray("datas");
            	
            	// A 200 reply without a datas array still succeeds, with an empty list.
            	if(dataArray!=null){
            		for (int i = 0; i < dataArray.size(); i++) {
            			JSONObject messageInfo = dataArray.getJSONObject(i);
            			Map<String,Object> map= new HashMap<String,Object>();
            			// Server keys are snake_case with a message_ prefix; callers read the
            			// camelCase keys set here, so renaming either side means updating both.
            			map.put("messageId", messageInfo.getString("message_id"));
            			map.put("messageTitle", messageInfo.getString("message_title"));
            			map.put("messageContent", messageInfo.getString("message_content"));
            			map.put("userName",messageInfo.getString("message_user_name"));
        				// Appending three zeros multiplies the numeric text by 1000, e.g.
        				// 1500000000 becomes 1500000000000, before ParamUtil.parseDateTime reads
        				// it.
        				map.put("addTime", ParamUtil.parseDateTime(messageInfo.getString("message_add_time")+"000"));
        				map.put("userType",messageInfo.getString("message_user_type"));
        				map.put("userName",messageInfo.getString("message_user_name"));
        				map.put("messageReId",messageInfo.getString("message_re_id"));
        				map.put("userHidden",messageInfo.getString("message_user_hidden"));
        				tmpData.add(map);	            
	            	}
            	}
            	
            }
           
            // All setters run only after parsing has finished, so an exception earlier leaves the
            // returned instance entirely at its defaults rather than half filled.
            mailBox.setMsg(msg);
            mailBox.setCode(tmpCode);
            mailBox.setData(tmpData);
            mailBox.setLogin(login);
            mailBox.setHasMore(isMore);
            mailBox.setPageTotal(count);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return mailBox;
	}
	
	/**
	 * Fetches one message by id from the Message detail endpoint; the message goes into map and
	 * each entry of its re_message array goes into data.
	 */
	public static TMailBox queryMailBox(String token,String id){
		
		TMailBox mailBox= new TMailBox();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("id", id));
            String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Message/messageInfo", params);
            JSONObject object = JSONObject.parseObject(currentData);
            Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
            String msg= ParamUtil.parseString(object.getString("msg")); 
            String login = ParamUtil.parseString(object.getString("login")); 
            List<Map<String,Object>>  tmpData= new ArrayList<Map<String,Object>>();
            // Created before the status check so that map is an empty map, not null, when code is
            // not 200 or datas is missing.
            Map<String,Object> map= new HashMap<String,Object>();
            
            if(tmpCode.equals(200)){
            	// Here datas is a single object, unlike the array returned by the list endpoint.
            	JSONObject messageInfo =object.getJSONObject("datas");
            	if(messageInfo !=null){
            			
            		map.put("messageId", messageInfo.getString("message_id"));
            		map.put("messageTitle", messageInfo.getString("message_title"));
        			map.put("messageContent", messageInfo.getString("message_content"));
        			map.put("userName",messageInfo.getString("message_user_name"));
    				map.put("addTime", ParamUtil.parseDateTime(messageInfo.getString("message_add_time")+"000"));
    				map.put("userType",messageInfo.getString("message_user_type"));
    				map.put("userName",messageInfo.getString("message_user_name"));
    				map.put("messageReId",messageInfo.getString("message_re_id"));
    				map.put("userHidden",messageInfo.getString("message_user_hidden"));
    				
    				// Replies use the same keys and renaming as the parent message; their order in
    				// data follows the order of the array.
    				JSONArray reMessage =messageInfo.getJSONArray("re_message");
    				if(reMessage!=null){
    					for (int i = 0; i < reMessage.size(); i++) {
    						JSONObject reMessageInfo = reMessage.getJSONObject(i);
    						Map<String,Object> reMap= new HashMap<String,Object>();
    						reMap.put("messageId", reMessageInfo.getString("message_id"));
    						reMap.put("messageTitle", reMessageInfo.getString("message_title"));
    						reMap.put("messageContent", reMessageInfo.getString("message_content"));
    						reMap.put("userName",reMessageInfo.getString("message_user_name"));
    						reMap.put("addTime", ParamUtil.parseDateTime(reMessageInfo.getString("message_add_time")+"000"));
    						reMap.put("userType",reMessageInfo.getString("message_user_type"));
    						reMap.put("userName",reMessageInfo.getString("message_user_name"));
    						reMap.put("messageReId",reMessageInfo.getString("message_re_id"));
    						reMap.put("userHidden",reMessageInfo.getString("message_user_hidden"));
    						tmpData.add(reMap);
						}
    				}
            		
            	}
            	
            }
           
            mailBox.setMsg(msg);
            mailBox.setCode(tmpCode);
            mailBox.setData(tmpData);
            mailBox.setMap(map);
            mailBox.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return mailBox;
	}
	
/**
 * Posts a new message or reply to the Message add endpoint; only code, msg and login are read from
 * the reply.
 */
public static TMailBox addMailBox(String token,String id,String isRemsg,String hidden,String title,String content){
		
		TMailBox mailBox= new TMailBox();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("id", id));
            // isRemsg and hidden are sent exactly as the caller gives them, as strings; their
            // accepted values are decided by the server.
            params.add(new BasicNameValuePair("is_remsg", isRemsg));
            params.add(new BasicNameValuePair("hidden", hidden));
            params.add(new BasicNameValuePair("title", title));
            params.add(new BasicNameValuePair("content", content));
            System.out.println("hidden: "+hidden);
            String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Message/addMessageInfo", params);
            JSONObject object = JSONObject.parseObject(currentData);
            Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
            String msg= ParamUtil.parseString(object.getString("msg")); 
            String login = ParamUtil.parseString(object.getString("login")); 
            // The empty list and map are set so callers reading data or map after an add get empty
            // collections instead of null.
            List<Map<String,Object>>  tmpData= new ArrayList<Map<String,Object>>();
            Map<String,Object> map= new HashMap<String,Object>();
           
            mailBox.setMsg(msg);
            mailBox.setCode(tmpCode);
            mailBox.setData(tmpData);
            mailBox.setLogin(login);
            mailBox.setMap(map);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return mailBox;
	}

/**
 * Deletes a message through the Message delete endpoint; the id goes out under the form key m_id,
 * not id as in the other calls.
 */
public static TMailBox removeMailBox(String token,String id){
	
	TMailBox mailBox= new TMailBox();
	try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("m_id", id));
        System.out.println("m_id: "+id);
        String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Message/delMessageInfo", params);
        JSONObject object = JSONObject.parseObject(currentData);
        Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
        String msg= ParamUtil.parseString(object.getString("msg")); 
        String login = ParamUtil.parseString(object.getString("login")); 
        List<Map<String,Object>>  tmpData= new ArrayList<Map<String,Object>>();
        // As with add, the reply carries only status fields, so data and map are set empty.
        Map<String,Object> map= new HashMap<String,Object>();
       
        mailBox.setMsg(msg);
        mailBox.setCode(tmpCode);
        mailBox.setData(tmpData);
        mailBox.setLogin(login);
        mailBox.setMap(map);
	} catch (Exception e) {
		e.printStackTrace();
	}	
	return mailBox;
}

/**
 * Same flow and parsing as queryMailBoxList, but against the Teacher list endpoint.
 */
public static TMailBox queryTeacherMailBoxList(String token,Integer page){
	
	TMailBox mailBox= new TMailBox();
	try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("p", ""+page));
        String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Teacher/messageList", params);
        JSONObject object = JSONObject.parseObject(currentData);
        Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
        String msg= ParamUtil.parseString(object.getString("msg")); 
        String login = ParamUtil.parseString(object.getString("login")); 
        boolean isMore = false;
        Integer count = 0;
        List<Map<String,Object>>  tmpData= new ArrayList<Map<String,Object>>();
        // Only a 200 status fills hasMore, pageTotal and the message list; otherwise they keep
        // false, 0 and empty.
        if(tmpCode.equals(200)){
        	 isMore = object.getBooleanValue("hasmore");
        	 count = ParamUtil.parseInteger(object.getString("page_total"), 0);
        	JSONArray dataArray =object.getJSONArray("datas");
        	
        	if(dataArray!=null){
        		for (int i = 0; i < dataArray.size(); i++) {
        			JSONObject messageInfo = dataArray.getJSONObject(i);
        			Map<String,Object> map= new HashMap<String,Object>();
        			map.put("messageId", messageInfo.getString("message_id"));
        			map.put("messageTitle", messageInfo.getString("message_title"));
        			map.put("messageContent", messageInfo.getString("message_content"));
        			map.put("userName",messageInfo.getString("message_user_name"));
    				// Same three-zero suffix before parsing as in the other methods, e.g.
    				// 1500000000 becomes 1500000000000.
    				map.put("addTime", ParamUtil.parseDateTime(messageInfo.getString("message_add_time")+"000"));
    				map.put("userType",messageInfo.getString("message_user_type"));
    				map.put("userName",messageInfo.getString("message_user_name"));
    				map.put("messageReId",messageInfo.getString("message_re_id"));
    				map.put("userHidden",messageInfo.getString("message_user_hidden"));
    				tmpData.add(map);	            
            	}
        	}
        	
        }
       
        mailBox.setMsg(msg);
        mailBox.setCode(tmpCode);
        mailBox.setData(tmpData);
        mailBox.setLogin(login);
        mailBox.setHasMore(isMore);
        mailBox.setPageTotal(count);
	} catch (Exception e) {
		e.printStackTrace();
	}	
	return mailBox;
}

/**
 * Same flow as queryMailBox against the Teacher detail endpoint: the message goes into map and its
 * replies into data.
 */
public static TMailBox queryTeacherMailBox(String token,String id){
	
	TMailBox mailBox= new TMailBox();
	try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("id", id));
        String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Teacher/messageInfo", params);
        JSONObject object = JSONObject.parseObject(currentData);
        Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
        String msg= ParamUtil.parseString(object.getString("msg")); 
        String login = ParamUtil.parseString(object.getString("login")); 
        List<Map<String,Object>>  tmpData= new ArrayList<Map<String,Object>>();
        // Built before the status check, so a non-200 reply still leaves an empty map.
        Map<String,Object> map= new HashMap<String,Object>();
        
        if(tmpCode.equals(200)){
        	JSONObject messageInfo =object.getJSONObject("datas");
        	if(messageInfo !=null){
        			
        		map.put("messageId", messageInfo.getString("message_id"));
        		map.put("messageTitle", messageInfo.getString("message_title"));
    			map.put("messageContent", messageInfo.getString("message_content"));
    			map.put("userName",messageInfo.getString("message_user_name"));
				map.put("addTime", ParamUtil.parseDateTime(messageInfo.getString("message_add_time")+"000"));
				map.put("userType",messageInfo.getString("message_user_type"));
				map.put("userName",messageInfo.getString("message_user_name"));
				map.put("messageReId",messageInfo.getString("message_re_id"));
				map.put("userHidden",messageInfo.getString("message_user_hidden"));
				
				// A missing re_message array leaves data empty while map still holds the message.
				JSONArray reMessage =messageInfo.getJSONArray("re_message");
				if(reMessage!=null){
					for (int i = 0; i < reMessage.size(); i++) {
						JSONObject reMessageInfo = reMessage.getJSONObject(i);
						Map<String,Object> reMap= new HashMap<String,Object>();
						reMap.put("messageId", reMessageInfo.getString("message_id"));
						reMap.put("messageTitle", reMessageInfo.getString("message_title"));
						reMap.put("messageContent", reMessageInfo.getString("message_content"));
						reMap.put("userName",reMessageInfo.getString("message_user_name"));
						reMap.put("addTime", ParamUtil.parseDateTime(reMessageInfo.getString("message_add_time")+"000"));
						reMap.put("userType",reMessageInfo.getString("message_user_type"));
						reMap.put("userName",reMessageInfo.getString("message_user_name"));
						reMap.put("messageReId",reMessageInfo.getString("message_re_id"));
						reMap.put("userHidden",reMessageInfo.getString("message_user_hidden"));
						tmpData.add(reMap);
					}
				}
        		
        	}
        	
        }
       
        mailBox.setMsg(msg);
        mailBox.setCode(tmpCode);
        mailBox.setData(tmpData);
        mailBox.setMap(map);
        mailBox.setLogin(login);
	} catch (Exception e) {
		e.printStackTrace();
	}	
	return mailBox;
}


/**
 * Same request fields as addMailBox, posted to the Teacher add endpoint; only code, msg and login
 * come back.
 */
public static TMailBox addTeacherMailBox(String token,String id,String isRemsg,String hidden,String title,String content){
	
	TMailBox mailBox= new TMailBox();
	try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("is_remsg", isRemsg));
        params.add(new BasicNameValuePair("hidden", hidden));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("content", content));
        System.out.println("hidden: "+hidden);
        String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Teacher/addMessageInfo", params);
        JSONObject object = JSONObject.parseObject(currentData);
        Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
        String msg= ParamUtil.parseString(object.getString("msg")); 
        String login = ParamUtil.parseString(object.getString("login")); 
        List<Map<String,Object>>  tmpData= new ArrayList<Map<String,Object>>();
        // Set empty for the same reason as in addMailBox, so data and map are never null after a
        // completed call.
        Map<String,Object> map= new HashMap<String,Object>();
       
        mailBox.setMsg(msg);
        mailBox.setCode(tmpCode);
        mailBox.setData(tmpData);
        mailBox.setLogin(login);
        mailBox.setMap(map);
	} catch (Exception e) {
		e.printStackTrace();
	}	
	return mailBox;
}
	
}
