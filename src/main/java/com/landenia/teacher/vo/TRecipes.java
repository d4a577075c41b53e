/*
 * Wraps calls to a remote service for food entries, each with a title, content, add time, status
 * and images. Each static method posts form parameters with HttpClientHelper.doPost, parses the
 * JSON reply with fastjson and returns a new TRecipes. The paged list fills data along with
 * hasMore and pageTotal. The two single-entry queries fill map. The add, edit and remove calls
 * report only code, msg and login. List rows and single records carry the same keys, including an
 * imageList of maps with imageId, title and filePath. No state is kept between calls.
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

public class TRecipes {

	/**
	 * Reply status; only 200 makes the query methods read datas. It remains null if posting or
	 * parsing throws.
	 */
	private Integer code;

	private String msg;

	private String login;

	/**
	 * List rows from queryRecipesList. It is empty unless the code is 200 and datas is an array.
	 */
	private List<Map<String, Object>> data;

	/**
	 * Single entry from queryRecipes or queryLastRecipes. The add, edit and remove calls set it to
	 * an empty map.
	 */
	private Map<String, Object> map;

	/**
	 * Set only by queryRecipesList, and only when the code is 200. Otherwise it is false and
	 * pageTotal is 0, or pageTotal is null after an exception.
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
	 * Fetches one page of entries, sending only the token and the page number; unlike the parent
	 * list, no class id is sent. All setters run after parsing completes, so an exception returns
	 * an object whose fields are all at their defaults instead of a partly filled one.
	 */
	public static TRecipes queryRecipesList(String token, Integer page) {
		TRecipes recipes = new TRecipes();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("p", page + ""));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/foods/foodsList", params);
			JSONObject object = JSONObject.parseObject(currentData);
			// A missing code makes getInteger return null, which the concatenation turns into the
			// string "null" before it reaches parseInteger with -1 as the second argument.
			Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			boolean isMore = false;
			Integer count = 0;
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			if (tmpCode.equals(200)) {
				// getBooleanValue yields false when hasmore is absent, and page_total is parsed
				// with 0 as the second argument.
				isMore = object.getBooleanValue("hasmore");
				count = ParamUtil.parseInteger(object.getString("page_total"),0);
				JSONArray dataArray = object.getJSONArray("datas");
				if (dataArray != null) {
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						// Server snake_case names become camel-case keys. An absent field is
						// stored as a null value rather than left out.
						Map<String, Object> itemData = new HashMap<String, Object>();
						itemData.put("foodsId", item.getString("foods_id"));
						itemData.put("title", item.getString("title"));
						itemData.put("content", item.getString("content"));
						// Appending "000" scales a seconds string to milliseconds before parsing:
						// "1500000000" becomes "1500000000000". An absent add_time becomes
						// "null000".
						itemData.put("addTime", ParamUtil.parseDateTime(item.getString("add_time") + "000"));
						itemData.put("status", item.getString("status"));
						// imageList is always put on the row, empty when images is missing, so
						// every row has the same key set.
						List<Map<String, Object>> imageList = new ArrayList<>();
						JSONArray imageArray = item.getJSONArray("images");
						if (imageArray != null) {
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
			recipes.setMsg(msg);
			recipes.setCode(tmpCode);
			recipes.setData(tmpData);
			recipes.setLogin(login);
			recipes.setHasMore(isMore);
			recipes.setPageTotal(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recipes;
	}

	/**
	 * Fetches one entry by id into map, with fields and image layout matching a list row. The map
	 * stays empty unless the code is 200 and datas is an object. hasMore and pageTotal are not
	 * set.
	 */
	public static TRecipes queryRecipes(String token, String id) {
		TRecipes recipes = new TRecipes();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/foods/foodsInfo", params);

			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			Map<String, Object> itemData = new HashMap<String, Object>();
			if (tmpCode.equals(200)) {
				JSONObject dataObject = object.getJSONObject("datas");
				if (dataObject != null) {
					itemData.put("foodsId", dataObject.getString("foods_id"));
					itemData.put("title", dataObject.getString("title"));
					itemData.put("content", dataObject.getString("content"));
					itemData.put("addTime", ParamUtil.parseDateTime(dataObject.getString("add_time") + "000"));
					itemData.put("status", dataObject.getString("status"));
					List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
					JSONArray imageArray = dataObject.getJSONArray("images");
					if (imageArray != null) {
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
			recipes.setMsg(msg);
			recipes.setCode(tmpCode);
			recipes.setMap(itemData);
			recipes.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recipes;
	}

	/**
	 * Parses the reply exactly as queryRecipes does, but posts only the token to a different
	 * endpoint. It takes no id, so the server alone decides which entry comes back.
	 */
	public static TRecipes queryLastRecipes(String token) {
		TRecipes recipes = new TRecipes();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/PatriarchFoods/lastFoodsInfo", params);

			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			Map<String, Object> itemData = new HashMap<String, Object>();
			if (tmpCode.equals(200)) {
				JSONObject dataObject = object.getJSONObject("datas");
				if (dataObject != null) {
					itemData.put("foodsId", dataObject.getString("foods_id"));
					itemData.put("title", dataObject.getString("title"));
					itemData.put("content", dataObject.getString("content"));
					itemData.put("addTime", ParamUtil.parseDateTime(dataObject.getString("add_time") + "000"));
					itemData.put("status", dataObject.getString("status"));
					List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
					JSONArray imageArray = dataObject.getJSONArray("images");
					if (imageArray != null) {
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
			recipes.setMsg(msg);
			recipes.setCode(tmpCode);
			recipes.setMap(itemData);
			recipes.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recipes;
	}

	/**
	 * Creates an entry. images is sent as one form value exactly as given; this method does not
	 * split or join it. Any datas in the reply is discarded, and a parsed reply yields empty data
	 * and map, so code and msg are the only outcome.
	 */
	public static TRecipes addRecipes(String token, String title,String content,String images) {
		TRecipes recipes = new TRecipes();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("title", title));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("images", images));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/foods/foodsAdd", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<>();
			recipes.setMsg(msg);
			recipes.setCode(tmpCode);
			recipes.setData(tmpData);
			recipes.setLogin(login);
			recipes.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recipes;
	}

	/**
	 * Updates the entry identified by id, which is sent under the name f_id rather than id.
	 * Otherwise the request matches addRecipes, and the reply is reduced to code, msg and login.
	 */
	public static TRecipes editRecipes(String token, String id, String title,String content,String images) {
		TRecipes recipes = new TRecipes();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("f_id", id));
			params.add(new BasicNameValuePair("title", title));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("images", images));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/foods/foodsEdit", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<>();
			recipes.setMsg(msg);
			recipes.setCode(tmpCode);
			recipes.setData(tmpData);
			recipes.setLogin(login);
			recipes.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recipes;
	}

	/**
	 * Deletes the entry identified by id. The reply is reduced to code, msg and login with empty
	 * data and map, and an exception leaves every field at its default.
	 */
	public static TRecipes removeRecipes(String token, String id) {
		TRecipes recipes = new TRecipes();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Teacher/delFoods", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger("" + object.getInteger("code"), -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<>();
			recipes.setMsg(msg);
			recipes.setCode(tmpCode);
			recipes.setData(tmpData);
			recipes.setLogin(login);
			recipes.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recipes;
	}

}
