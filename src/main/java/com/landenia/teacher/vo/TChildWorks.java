/*
 * Result holder for a child's works, filled by static calls that post to the server's opus
 * endpoints and parse the JSON reply. Each call builds a new instance and copies code, msg and
 * login from the reply. The list call also fills hasMore, pageTotal and a list of item maps, and
 * the detail call fills one map; both put each item's fields under the keys id, title, content,
 * filePath and addTime. Exceptions are caught, so a call still returns an instance, whose fields
 * stay unset if the failure came before the setters.
 */
package com.landenia.teacher.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class TChildWorks {

	/**
	 * Server status; the calls below read items only when it is 200, and -1 is the parse fallback
	 * they pass.
	 */
	private Integer code;
	private String msg;
	private String login;
	/**
	 * Item maps from the list call; the add and remove calls set an empty list.
	 */
	private List<Map<String,Object>> data;
	/**
	 * Single item from the detail call; the remove call sets an empty map.
	 */
	private Map<String,Object> map;
	/**
	 * Taken from the reply's "hasmore", read only on code 200.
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
	 * 获取作品列表
	 */
	public static TChildWorks queryChildWorksList(String token,Integer p){
		// Posts the token and page number p as form fields; p goes through string concatenation,
		// so a null p is sent as "null".
		TChildWorks childWorks = new TChildWorks();
		try {
			List<NameValuePair> nvps=new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("token",token));
			nvps.add(new BasicNameValuePair("p",p+""));
			StringBuffer url = new StringBuffer("http://203.0.113.10/mobile/opus/opusList");
			String currentData = HttpClientHelper.doPost(url.toString(), nvps);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer code = ParamUtil.parseInteger(jsonObject.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			Integer page_total=0;
			boolean hasmore=false;
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
			// Paging fields and items are read only for code 200; otherwise hasMore stays false,
			// pageTotal 0 and data empty, while msg and login are still set.
			if(code==200){
				hasmore=jsonObject.getBooleanValue("hasmore");
				page_total=ParamUtil.parseInteger(jsonObject.getString("page_total"),0);
				JSONArray jsonArray = jsonObject.getJSONArray("datas");
				// A reply without a "datas" array leaves the list empty.
				if (null!=jsonArray) {
					for (int i = 0; i < jsonArray.size(); i++) {
						// The top-level object is no longer needed here, so the variable is reused
						// for each item.
						jsonObject = jsonArray.getJSONObject(i);
						Map<String,Object> map = new HashMap<String,Object>();
						/**获取数据**/
						String opus_id = jsonObject.getString("opus_id");
						String title = jsonObject.getString("title");
						String content = jsonObject.getString("content");
						String opus_file_path = jsonObject.getString("opus_file_path");
						String opus_add_time = jsonObject.getString("opus_add_time");
						/**封装数据**/
						map.put("id", opus_id);
						map.put("title", title);
						map.put("content", content);
						map.put("filePath", opus_file_path);
						// Appending "000" multiplies the numeric text by 1000, so 1500000000
						// becomes 1500000000000 before ParamUtil.parseDateTime reads it.
						map.put("addTime", ParamUtil.parseDateTime(opus_add_time + "000"));		
						data.add(map);
					}
				}
			}
			// Reached only if nothing above threw; a failed request leaves code, msg and the rest
			// unset.
			childWorks.setMsg(msg);
			childWorks.setCode(code);
			childWorks.setData(data);
			childWorks.setLogin(login);
			childWorks.setHasMore(hasmore);
			childWorks.setPageTotal(page_total);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return childWorks;
	}

	/**
	 * 获取作品详情
	 */
	public static TChildWorks queryChildWorks(String token,String id){
		// Posts the token and the work id; the reply's "datas" here is a single object, not an
		// array.
		TChildWorks childWorks = new TChildWorks();
		try {
			List<NameValuePair> nvps=new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("token",token));
			nvps.add(new BasicNameValuePair("id",id));
			StringBuffer url = new StringBuffer("http://203.0.113.10/mobile/opus/opusInfo");
			String currentData = HttpClientHelper.doPost(url.toString(), nvps);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer code = ParamUtil.parseInteger(jsonObject.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			Map<String,Object> map = new HashMap<String,Object>();
			// On a code other than 200 or a missing "datas", the map stays empty but is still set
			// below.
			if(code==200){
				jsonObject = jsonObject.getJSONObject("datas");
				if (null!=jsonObject) {
					/**获取数据**/
					String opus_id = jsonObject.getString("opus_id");
					String title = jsonObject.getString("title");
					String content = jsonObject.getString("content");
					String opus_file_path = jsonObject.getString("opus_file_path");
					String opus_add_time = jsonObject.getString("opus_add_time");
					/**封装数据**/
					map.put("id", opus_id);
					map.put("title", title);
					map.put("content", content);
					map.put("filePath", opus_file_path);
					// Same conversion of the add time as in the list call.
					map.put("addTime", ParamUtil.parseDateTime(opus_add_time + "000"));
				}
			}
			childWorks.setMsg(msg);
			childWorks.setCode(code);
			childWorks.setMap(map);
			childWorks.setLogin(login);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return childWorks;
	}

	/**
	 * 添加作品
	 */
	public static TChildWorks addChildWorks(String token,String title,String content,File file){
		// Builds a multipart form with token, title and content as text parts and the file as a
		// binary part named "file".
		TChildWorks childWorks = new TChildWorks();
		try {

			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			Charset chars = Charset.forName("UTF-8");
			// Title and content are encoded as UTF-8, while the token is built without an explicit
			// charset.
			reqEntity.addPart("token", new StringBody(token));
			reqEntity.addPart("title", new StringBody(title, chars));
			reqEntity.addPart("content", new StringBody(content,chars));
			FileBody fileBody = new FileBody(file);
			reqEntity.addPart("file",fileBody);

			StringBuffer url = new StringBuffer("http://203.0.113.10/mobile/opus/opusImages");
			// doData sends the multipart entity rather than form fields.
			String currentData = HttpClientHelper.doData(url.toString(), reqEntity);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer code = ParamUtil.parseInteger(jsonObject.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			// Only code, msg and login are read from the reply; data is set to an empty list.
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
			childWorks.setMsg(msg);
			childWorks.setCode(code);
			childWorks.setData(data);
			childWorks.setLogin(login);
		} catch (Exception e) {
		}
		// Exceptions in this method are swallowed without printing, so an unset code is the only
		// sign that the upload failed.
		return childWorks;
	}
	/**
	 * 删除作品
	 */
	public static TChildWorks removeChildWorks(String token,String id){
		// Posts the token and id of the work to delete; the result carries code, msg and login
		// plus an empty list and map, so callers reading either get an empty collection.
		TChildWorks childWorks = new TChildWorks();
		try {
			List<NameValuePair> nvps=new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("token",token));
			nvps.add(new BasicNameValuePair("id",id));
			// Writes the id to standard output before the request.
			System.out.println(id);
			StringBuffer url = new StringBuffer("http://203.0.113.10/mobile/opus/opusDel");
			String currentData = HttpClientHelper.doPost(url.toString(), nvps);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer code = ParamUtil.parseInteger(jsonObject.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String,Object>();
			/**封装数据***/
			childWorks.setMsg(msg);
			childWorks.setCode(code);
			childWorks.setData(data);
			childWorks.setLogin(login);
			childWorks.setMap(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return childWorks;
	}

}
