/*
 * Wraps each call to the class circle server, a feed of posts with images, comments and likes.
 * Each static method sends form parameters with the caller's token to one endpoint through
 * HttpClientHelper.doPost and parses the JSON reply with fastjson. It copies the reply's code, msg
 * and login into a new TCommunication. Only when code is 200 do the read methods turn the reply's
 * snake_case fields into camelCase HashMaps, in data for lists or in map for a single record. The
 * methods share no state, so they can be called in any order.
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
 * 班级圈
 * 
 */
public class TCommunication {

	/**
	 * Holds the reply's code after it has been parsed again with -1 as the fallback. It stays null
	 * when an exception is thrown before setCode runs, so callers must check for null before
	 * comparing it with 200.
	 */
	private Integer code; // 状态码
	private String msg; // 要返回的提示信息
	/**
	 * Filled by every request method. It is empty for write calls and for a failed read, and it
	 * stays null only if an exception is thrown before setData runs.
	 */
	private List<Map<String, Object>> data; // 要返回的数据
	/**
	 * Set by the detail, write and unread-total methods but not by the two list queries. For the
	 * detail method it holds the whole post; for the unread total it holds only a "total" string.
	 */
	private Map<String, Object> map; // 要返回的数据
	private String login; // 登录状态
	/**
	 * Only queryCommunicationList sets this and pageTotal. Every other method leaves them at false
	 * and null.
	 */
	private boolean hasMore; // 是否有更多
	private Integer pageTotal; // 分页总数
	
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
	 * 查询班级圈列表
	 * 
	 * @param token
	 * @param type
	 * @param page
	 * @return
	 */
	public static TCommunication queryCommunicationList(String token,
			String type, Integer page) {
		// A new holder is built for each call. The method returns it even when the request fails,
		// so the caller gets an object rather than an exception.
		TCommunication dr = new TCommunication();
		// Every step from the POST to the last setter sits in one try. If any step throws, the
		// setters after it never run and the holder keeps its defaults.
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("type", type));
			// String concatenation turns the page number into form text, so page 2 is sent as p=2.
			params.add(new BasicNameValuePair("p", page + ""));

			JSONObject data = null;
			String result = HttpClientHelper.doPost("http://203.0.113.10/mobile/Circle/circleList",
					params);
			data = JSONObject.parseObject(result);
			
			// The Integer is turned back into text and handed to ParamUtil.parseInteger with -1 as
			// the fallback. Any later check compares the result with 200 through equals.
			Integer code = ParamUtil.parseInteger(data
					.getInteger("code") + "", -1);// 200：提交成功
			
			String msg = ParamUtil.parseString(data.getString("msg"));

			String login = ParamUtil.parseString(data.getString("login"));

			// These defaults are what callers see when code is not 200, because only the success
			// branch below overwrites them.
			boolean hasMore = false;
			
			Integer pageTotal = 0;

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// Only a 200 reply has its datas array read. For any other code the list stays empty,
			// and msg and login are still passed back.
			if (code.equals(200)) {
				// fastjson's getBooleanValue returns false when "hasmore" is absent, so a reply
				// without the key reads as the last page.
				hasMore = data.getBooleanValue("hasmore");
				// The page count is read as text and parsed with 0 as the fallback.
				pageTotal = ParamUtil.parseInteger(data.getString("page_total"), 0);
				JSONArray jsonArray = data.getJSONArray("datas");
				// A 200 reply with no datas array gives an empty list rather than null.
				if(jsonArray != null){
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject childData = jsonArray.getJSONObject(i);

						Map<String, Object> map = new HashMap<String, Object>();

						map.put("circleId",
								childData.getString("circle_id"));
						map.put("joinerId",
								childData.getString("circle_joiner_id"));
						map.put("joinerNickName",
								childData.getString("circle_joiner_nick_name"));
						map.put("joinerTrueName",
								childData.getString("circle_joiner_true_name"));
						map.put("content",
								childData.getString("circle_content"));
						// Appending "000" to the numeric text scales it by 1000 before parsing;
						// for example, "1500000000" becomes "1500000000000". The same step is used
						// for every time field in this class.
						map.put(
								"addTime",
								ParamUtil
										.parseDateTime(childData
												.getString("circle_add_time")
												+ "000"));

						map.put("schoolId",
								childData.getString("circle_school_id"));
						map.put("classId",
								childData.getString("circle_class_id"));
						map.put("goodValue",
								childData.getString("circle_good_value"));
						map.put("evalValue",
								childData.getString("circle_eval_value"));
						map.put("joinerType",
								childData.getString("circle_joiner_type"));
						map.put("goodEvalValue",
								childData.getString("good_eval_value"));
						// joiner
						JSONObject jdata = childData
								.getJSONObject("joiner");
						// Only the avatar field "pic" is taken from the nested joiner object. The
						// map stores it flat beside the post's own fields.
						map.put("pic", jdata.getString("pic"));
						// images
						List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
						// A post with no images array still gets an empty imageList, so readers of
						// the map can iterate it without a null check.
						JSONArray jaImages = childData.getJSONArray("images");
						if(jaImages != null){
							for (int j = 0; j < jaImages.size(); j++) {
								JSONObject imageData = jaImages.getJSONObject(j);
								Map<String, Object> imageMap = new HashMap<String, Object>();
								imageMap.put("imageId", imageData.getString("image_id"));
								imageMap.put("title", imageData.getString("title"));
								imageMap.put("filePath", imageData.getString("file_path"));
								images.add(imageMap);
							}
						}
						map.put("imageList", images);
						// eval
						List<Map<String, Object>> evalList = new ArrayList<Map<String, Object>>();
						// Each comment keeps its own circleId and both ends of a reply: the joiner
						// who wrote it and the joiner it answers, each with an id and a type.
						JSONArray evalArray = childData.getJSONArray("eval");
						if(evalArray != null){
							for(int k=0; k<evalArray.size(); k++){
								JSONObject evalData = evalArray.getJSONObject(k);
								Map<String, Object> evalMap = new HashMap<String, Object>();
								evalMap.put("circleEvalId", evalData.getString("circle_eval_id"));
								evalMap.put("circleId", evalData.getString("circle_id"));
								evalMap.put("evalAddTime",
										ParamUtil.parseDateTime(evalData.getString("circle_eval_add_time")+ "000"));
								evalMap.put("evalJoinerId", evalData.getString("circle_eval_joiner_id"));
								evalMap.put("evalJoinerType", evalData.getString("circle_eval_joiner_type"));
								evalMap.put("evalToJoinerId", evalData.getString("circle_eval_to_joiner_id"));
								evalMap.put("evalToJoinerType", evalData.getString("circle_eval_to_joiner_type"));
								evalMap.put("evalContent", evalData.getString("circle_eval_content"));
								// "from" and "to" are copied under the same names without being
								// renamed or parsed.
								evalMap.put("from", evalData.getString("from"));
								evalMap.put("to", evalData.getString("to"));
								
								evalList.add(evalMap);
							}
						}
						map.put("evalList", evalList);
						// good_eval
						List<Map<String, Object>> goodEvalList = new ArrayList<Map<String, Object>>();
						// Like entries are normalised to one shape: accountId, accountType,
						// nickName and trueName. This holds whichever kind of account gave the
						// like.
						JSONArray goodEvalArray = childData.getJSONArray("good_eval");
						if(goodEvalArray != null){
							for(int k=0; k<goodEvalArray.size(); k++){
								JSONObject goodEvalData = goodEvalArray.getJSONObject(k);
								Map<String, Object> goodEvalMap = new HashMap<String, Object>();
								// accountType is read through ParamUtil.parseString before equals
								// is called on it.
								String accountType = ParamUtil.parseString(goodEvalData.getString("accountType"));
								String accountId = "";
								// Only the exact text "teacher" reads teacher_id. Any other value,
								// including an empty one, reads patriarch_id. So a liker whose
								// type is "parent" gets its accountId from patriarch_id.
								if(accountType.equals("teacher")){//区分老师与家长
									accountId = goodEvalData.getString("teacher_id");
								}else{
									accountId = goodEvalData.getString("patriarch_id");
								}
								goodEvalMap.put("accountId", accountId);
								goodEvalMap.put("accountType", accountType);
								goodEvalMap.put("nickName", goodEvalData.getString("nick_name"));
								goodEvalMap.put("trueName", goodEvalData.getString("true_name"));
								
								goodEvalList.add(goodEvalMap);
							}
						}
						map.put("goodEvalList", goodEvalList);

						// Posts are added in the order the server's array lists them.
						list.add(map);
					}
				}
			}
			// These setters run whatever the code, so a non-200 reply still gives the caller msg
			// and login, for example to tell that the token is no longer accepted.
			dr.setMsg(msg);
			dr.setCode(code);
			dr.setData(list);
			dr.setLogin(login);
			dr.setHasMore(hasMore);
			dr.setPageTotal(pageTotal);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dr;
	}
	
	/**
	 * 查询班级圈详情
	 * 
	 * @param token
	 * @param id
	 * @return
	 */
	public static TCommunication queryCommunication(String token, String id){
		// Fetches one post by id. The parsing matches one entry of the list query, but the result
		// is placed in map.
		TCommunication dr = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			// The post id is sent as "id", while the write methods below send ids as "c_id".
			params.add(new BasicNameValuePair("id", id));
			
			JSONObject data = null;
			String result = HttpClientHelper.doPost("http://203.0.113.10/mobile/Circle/circleInfo",
					params);
			data = JSONObject.parseObject(result);
			
			Integer code = ParamUtil.parseInteger(data
					.getInteger("code") + "", -1);// 200：提交成功
			
			String msg = ParamUtil.parseString(data.getString("msg"));
			
			String login = ParamUtil.parseString(data.getString("login"));
			
			// In this method the list stays empty and the post goes into map. Callers should read
			// getMap, not getData.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			// For a non-200 reply, or a 200 reply without a datas object, map is returned empty
			// but not null.
			if (code.equals(200)) {
				// Here "datas" is a single object rather than an array, which is the main
				// difference from the list reply.
				JSONObject childData = data.getJSONObject("datas");
				if(childData != null){
						map.put("circleId",
								childData.getString("circle_id"));
						map.put("joinerId",
								childData.getString("circle_joiner_id"));
						map.put("joinerNickName",
								childData.getString("circle_joiner_nick_name"));
						map.put("joinerTrueName",
								childData.getString("circle_joiner_true_name"));
						map.put("content",
								childData.getString("circle_content"));
						map.put(
								"addTime",
								ParamUtil
										.parseDateTime(childData
												.getString("circle_add_time")
												+ "000"));

						map.put("schoolId",
								childData.getString("circle_school_id"));
						map.put("classId",
								childData.getString("circle_class_id"));
						map.put("goodValue",
								childData.getString("circle_good_value"));
						map.put("evalValue",
								childData.getString("circle_eval_value"));
						map.put("joinerType",
								childData.getString("circle_joiner_type"));
						map.put("goodEvalValue",
								childData.getString("good_eval_value"));
						// joiner
						JSONObject jdata = childData
								.getJSONObject("joiner");
						// The avatar is stored flat under "pic", as in the list query.
						map.put("pic", jdata.getString("pic"));
						// images
						List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
						JSONArray jaImages = childData.getJSONArray("images");
						if(jaImages != null){
							for (int j = 0; j < jaImages.size(); j++) {
								JSONObject imageData = jaImages.getJSONObject(j);
								Map<String, Object> imageMap = new HashMap<String, Object>();
								imageMap.put("imageId", imageData.getString("image_id"));
								imageMap.put("title", imageData.getString("title"));
								imageMap.put("filePath", imageData.getString("file_path"));
								images.add(imageMap);
							}
						}
						map.put("imageList", images);
						// eval
						List<Map<String, Object>> evalList = new ArrayList<Map<String, Object>>();
						JSONArray evalArray = childData.getJSONArray("eval");
						if(evalArray != null){
							for(int k=0; k<evalArray.size(); k++){
								JSONObject evalData = evalArray.getJSONObject(k);
								Map<String, Object> evalMap = new HashMap<String, Object>();
								evalMap.put("circleEvalId", evalData.getString("circle_eval_id"));
								evalMap.put("circleId", evalData.getString("circle_id"));
								evalMap.put("evalAddTime",
										ParamUtil.parseDateTime(evalData.getString("circle_eval_add_time")+ "000"));
								evalMap.put("evalJoinerId", evalData.getString("circle_eval_joiner_id"));
								evalMap.put("evalJoinerType", evalData.getString("circle_eval_joiner_type"));
								evalMap.put("evalToJoinerId", evalData.getString("circle_eval_to_joiner_id"));
								evalMap.put("evalToJoinerType", evalData.getString("circle_eval_to_joiner_type"));
								evalMap.put("evalContent", evalData.getString("circle_eval_content"));
								evalMap.put("from", evalData.getString("from"));
								evalMap.put("to", evalData.getString("to"));
								
								evalList.add(evalMap);
							}
						}
						map.put("evalList", evalList);
						// good_eval
						List<Map<String, Object>> goodEvalList = new ArrayList<Map<String, Object>>();
						JSONArray goodEvalArray = childData.getJSONArray("good_eval");
						if(goodEvalArray != null){
							for(int k=0; k<goodEvalArray.size(); k++){
								JSONObject goodEvalData = goodEvalArray.getJSONObject(k);
								Map<String, Object> goodEvalMap = new HashMap<String, Object>();
								String accountType = ParamUtil.parseString(goodEvalData.getString("accountType"));
								String accountId = "";
								// Uses the same teacher/parent rule as the list query: only
								// "teacher" selects teacher_id.
								if(accountType.equals("teacher")){//区分老师与家长
									accountId = goodEvalData.getString("teacher_id");
								}else{
									accountId = goodEvalData.getString("patriarch_id");
								}
								goodEvalMap.put("accountId", accountId);
								goodEvalMap.put("accountType", accountType);
								goodEvalMap.put("nickName", goodEvalData.getString("nick_name"));
								goodEvalMap.put("trueName", goodEvalData.getString("true_name"));
								
								goodEvalList.add(goodEvalMap);
							}
						}
						map.put("goodEvalList", goodEvalList);
				}
			}
			dr.setMsg(msg);
			dr.setCode(code);
			dr.setData(list);
			// hasMore and pageTotal are not set here, so they keep their defaults.
			dr.setMap(map);
			dr.setLogin(login);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dr;
	}
	
	/**
	 * 发表班级圈
	 * 
	 * @param token
	 * @param type
	 * @param content
	 * @param images
	 * @return
	 */
	public static TCommunication addCommunication(String token, String type, String content, String images){
		// Posts a new entry. The reply's datas is not read, so success can only be judged from
		// code and msg.
		TCommunication dr = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("type", type));
			params.add(new BasicNameValuePair("content", content));
			// images is sent as a single string exactly as the caller passes it.
			params.add(new BasicNameValuePair("images", images));

			JSONObject data = null;
			String result = HttpClientHelper.doPost("http://203.0.113.10/mobile/Circle/addCircleInfo",
					params);
			data = JSONObject.parseObject(result);
			
			Integer code = ParamUtil.parseInteger(data
					.getInteger("code") + "", -1);// 200：提交成功
			
			String msg = ParamUtil.parseString(data.getString("msg"));

			String login = ParamUtil.parseString(data.getString("login"));

			// The empty list and map are set so that callers of write methods get non-null
			// containers, as they do from the read methods.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			
			dr.setMsg(msg);
			dr.setCode(code);
			dr.setData(list);
			dr.setLogin(login);
			dr.setMap(map);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dr;
	}
	
	/**
	 * 删除班级圈
	 * 
	 * @param token
	 * @param id
	 * @return
	 */
	public static TCommunication removeCommunication(String token, String id){
		// Deletes a post. As with the other write methods, only code, msg and login are read back.
		TCommunication dr = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			// The post id is sent under the key "c_id", not "id" as in the detail query.
			params.add(new BasicNameValuePair("c_id", id));

			JSONObject data = null;
			String result = HttpClientHelper.doPost("http://203.0.113.10/mobile/Circle/delCircleInfo",
					params);
			data = JSONObject.parseObject(result);
			
			Integer code = ParamUtil.parseInteger(data
					.getInteger("code") + "", -1);// 200：提交成功
			
			String msg = ParamUtil.parseString(data.getString("msg"));

			String login = ParamUtil.parseString(data.getString("login"));

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			
			dr.setMsg(msg);
			dr.setCode(code);
			dr.setData(list);
			dr.setLogin(login);
			dr.setMap(map);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dr;
	}
	
	/**
	 * 赞
	 * 
	 * @param token
	 * @param circleId
	 * @return
	 */
	public static TCommunication okPraise(String token, String circleId){
		// Adds a like to the post with the given id, sent as "c_id". The reply is read the same
		// way as for the other write methods.
		TCommunication dr = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("c_id", circleId));

			JSONObject data = null;
			String result = HttpClientHelper.doPost("http://203.0.113.10/mobile/Circle/goodEval",
					params);
			data = JSONObject.parseObject(result);
			
			Integer code = ParamUtil.parseInteger(data
					.getInteger("code") + "", -1);// 200：提交成功
			
			String msg = ParamUtil.parseString(data.getString("msg"));

			String login = ParamUtil.parseString(data.getString("login"));

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			
			dr.setMsg(msg);
			dr.setCode(code);
			dr.setData(list);
			dr.setLogin(login);
			dr.setMap(map);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dr;
	}
	
	/**
	 * 取消赞
	 * 
	 * @param token
	 * @param circleId
	 * @return
	 */
	public static TCommunication canclePraise(String token, String circleId){
		// Removes the caller's like from the post. The endpoint and parameters mirror okPraise
		// apart from the path.
		TCommunication dr = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("c_id", circleId));

			JSONObject data = null;
			String result = HttpClientHelper.doPost("http://203.0.113.10/mobile/Circle/goodEvalCancle",
					params);
			data = JSONObject.parseObject(result);
			
			Integer code = ParamUtil.parseInteger(data
					.getInteger("code") + "", -1);// 200：提交成功
			
			String msg = ParamUtil.parseString(data.getString("msg"));

			String login = ParamUtil.parseString(data.getString("login"));

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			
			dr.setMsg(msg);
			dr.setCode(code);
			dr.setData(list);
			dr.setLogin(login);
			dr.setMap(map);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dr;
	}
	
	/**
	 * 发表评论
	 * 
	 * @param token
	 * @param circleId
	 * @param content
	 * @param joinId
	 * @param joinType
	 * @return
	 */
	public static TCommunication addCommunicationEval(String token, String circleId, String content, String joinId, String joinType){
		// Adds a comment to a post. joinId and joinType name the joiner being replied to.
		TCommunication dr = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("c_id", circleId));
			params.add(new BasicNameValuePair("content", content));
			// The target joiner is sent as "t_j_id" and "t_j_type". In the list query these come
			// back as evalToJoinerId and evalToJoinerType.
			params.add(new BasicNameValuePair("t_j_id", joinId));
			params.add(new BasicNameValuePair("t_j_type", joinType));

			JSONObject data = null;
			String result = HttpClientHelper.doPost("http://203.0.113.10/mobile/Circle/circleEval",
					params);
			data = JSONObject.parseObject(result);
			
			Integer code = ParamUtil.parseInteger(data
					.getInteger("code") + "", -1);// 200：提交成功
			
			String msg = ParamUtil.parseString(data.getString("msg"));

			String login = ParamUtil.parseString(data.getString("login"));

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			
			dr.setMsg(msg);
			dr.setCode(code);
			dr.setData(list);
			dr.setLogin(login);
			dr.setMap(map);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dr;
	}
	
	/**
	 * 删除评论
	 * 
	 * @param token
	 * @param circleEvalId
	 * @return
	 */
	public static TCommunication removeCommunicationEval(String token, String circleEvalId){
		// Deletes one comment by its id, sent as "c_e_id". That is the value the list query stores
		// as circleEvalId and the unread list stores as evalId.
		TCommunication dr = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("c_e_id", circleEvalId));

			JSONObject data = null;
			String result = HttpClientHelper.doPost("http://203.0.113.10/mobile/Circle/delCircleEval",
					params);
			data = JSONObject.parseObject(result);
			
			Integer code = ParamUtil.parseInteger(data
					.getInteger("code") + "", -1);// 200：提交成功
			
			String msg = ParamUtil.parseString(data.getString("msg"));

			String login = ParamUtil.parseString(data.getString("login"));

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			
			dr.setMsg(msg);
			dr.setCode(code);
			dr.setData(list);
			dr.setLogin(login);
			dr.setMap(map);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dr;
	}
	
	/**
	 * 未读消息
	 * 
	 * @param token
	 * @return
	 */
	public static TCommunication queryUnreadCommunicationList(String token){
		// Lists unread comments for the token's account. Each entry becomes one map in data; map
		// and the paging fields are left unset.
		TCommunication dr = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));

			JSONObject data = null;
			String result = HttpClientHelper.doPost("http://203.0.113.10/mobile/Circle/unreadCircleEval",
					params);
			data = JSONObject.parseObject(result);
			
			Integer code = ParamUtil.parseInteger(data
					.getInteger("code") + "", -1);// 200：提交成功
			
			String msg = ParamUtil.parseString(data.getString("msg"));
			
			String login = ParamUtil.parseString(data.getString("login"));
			
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// Non-200 replies, or 200 replies without a datas array, return an empty list.
			if (code.equals(200)) {
				JSONArray jsonArray = data.getJSONArray("datas");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject childData = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						
						// The keys here differ from the evalList entries in the post queries:
						// evalId instead of circleEvalId, and joinerId instead of evalJoinerId.
						map.put("evalId", childData.getString("circle_eval_id"));
						map.put("circleId", childData.getString("circle_id"));
						map.put("addTime",
								ParamUtil.parseDateTime(childData
										.getString("circle_eval_add_time")
										+ "000"));

						map.put("joinerId", childData.getString("circle_eval_joiner_id"));
						map.put("joinerType", childData.getString("circle_eval_joiner_type"));
						map.put("toJoinerId", childData.getString("circle_eval_to_joiner_id"));
						map.put("toJoinerType", childData.getString("circle_eval_to_joiner_type"));
						map.put("content",
								childData.getString("circle_eval_content"));
						// The read state is kept as the server's raw string; no parsing is done.
						map.put("readState",
								childData.getString("circle_eval_read_state"));
						// Every entry gets the constant type "from", which callers can use to tell
						// these maps apart from other map shapes.
						map.put("type", "from");
						// from
						JSONObject jdata = childData.getJSONObject("from");
						// Only the avatar of the nested "from" object is kept, stored flat under
						// "pic".
						map.put("pic", jdata.getString("pic"));
						
						list.add(map);
					}
				}
			}
			// map is not set here, so getMap returns null for this result.
			dr.setMsg(msg);
			dr.setCode(code);
			dr.setData(list);
			dr.setLogin(login);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dr;
	}

	/**
	 * 未读消息总数
	 * 
	 * @param token
	 * @return
	 */
	public static TCommunication queryUnreadCommunicationTotal(String token){
		// Fetches the count of unread comments. The count is returned in map under "total", not in
		// data.
		TCommunication dr = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));

			JSONObject data = null;
			String result = HttpClientHelper.doPost("http://203.0.113.10/mobile/Circle/unreadCircleEvalQuantity",
					params);
			data = JSONObject.parseObject(result);
			
			Integer code = ParamUtil.parseInteger(data
					.getInteger("code") + "", -1);// 200：提交成功
			
			String msg = ParamUtil.parseString(data.getString("msg"));

			String login = ParamUtil.parseString(data.getString("login"));

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			
			// For a non-200 reply, map stays empty, so callers see no "total" key rather than a
			// zero.
			if (code.equals(200)) {
				// The integer datas is turned into text and parsed again with -1 as the fallback,
				// in the same way as code.
				Integer total = ParamUtil.parseInteger(data.getInteger("datas")+"", -1);
				// The count is stored as a String, so a reply with datas 5 gives map {"total":
				// "5"}. Callers must parse it before doing arithmetic.
				map.put("total", total + "");
			}
			dr.setMsg(msg);
			dr.setCode(code);
			dr.setData(list);
			dr.setLogin(login);
			dr.setMap(map);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dr;
	}
}
