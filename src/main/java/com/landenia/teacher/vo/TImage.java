/*
 * Uploads and deletes images on the server's per-feature endpoints. The named upload and remove
 * methods only choose an endpoint path and, for removal, the parameter naming the owning record.
 * They then delegate to uploadCommonImage or removeCommonImage. Uploads send a multipart form
 * through HttpClientHelper.doData; removals send form fields through HttpClientHelper.doPost.
 * Every reply is parsed into a fresh TImage holding code, msg, login and, for uploads, one map per
 * stored image with imageId and filePath. Exceptions never propagate, so a failed call returns a
 * TImage with unset fields.
 */
package com.landenia.teacher.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.BitmapUtil;
import android.frame.util.ParamUtil;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * One parsed reply; only a 200 code makes the upload parsers read datas.
 */
public class TImage {
	/**
	 * Reply status; -1 is the fallback handed to ParamUtil, and it stays null when the call threw
	 * before the setters ran.
	 */
	private Integer code;
	/**
	 * Uploaded images, each map with imageId and filePath; empty for removals and for non-200
	 * replies.
	 */
	private List<Map<String, Object>> data;
	private String login;
	private String msg;
	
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
	
	/**
	 * 上传教师照片
	 * @param token
	 * @return
	 */
	public static TImage uploadTeacherImage(String token, List<File> fileList) {
		// Each List<File> wrapper goes through the overload that decodes and re-encodes every file
		// as JPEG, not through uploadCommonFiles.
		return uploadCommonImage(token, "Teacher/upload", fileList);
	}
	
	/**
	 * 上传图文直播照片
	 * @param token
	 * @return
	 */
	public static TImage uploadNewsImage(String token, List<File> fileList) {
		return uploadCommonImage(token, "News/upload", fileList);
	}
	
	/**
	 * 上传班级照片
	 * @param token
	 * @return
	 */
	public static TImage uploadClassImage(String token, List<File> fileList) {
		return uploadCommonImage(token, "class/upload", fileList);
	}
	
	/**
	 * 上传亲子交流照片
	 * @param token
	 * @return
	 */
	public static TImage uploadCommunicationImage(String token, List<File> fileList) {
		return uploadCommonImage(token, "Circle/upload", fileList);
	}
	
	/**
	 * 上传幼儿食谱照片
	 * @param token
	 * @return
	 */
	public static TImage uploadRecipesImage(String token, List<File> fileList) {
		return uploadCommonImage(token, "foods/upload", fileList);
	}
	
	/**
	 * 上传幼儿公告照片
	 * @param token
	 * @return
	 */
	public static TImage uploadNoticeImage(String token, List<File> fileList) {
		return uploadCommonImage(token, "ClassNotice/upload", fileList);
	}
	
	/**
	 * 上传教学计划照片
	 * @param token
	 * @return
	 */
	public static TImage uploadCourseImage(String token, List<File> fileList) {
		return uploadCommonImage(token, "Syllabus/upload", fileList);
	}
	
	/**
	 * 上传学校照片
	 * @param token
	 * @return
	 */
	public static TImage uploadSchoolImage(String token, List<File> fileList) {
		return uploadCommonImage(token, "school/upload", fileList);
	}
	
	/**
	 * 上传教师公告照片
	 * @param token
	 * @return
	 */
	public static TImage uploadTeacherNoticeImage(String token, List<File> fileList) {
		return uploadCommonImage(token, "TeacherNotice/upload", fileList);
	}
	
	/**
	 * 上传用户头像
	 * @param token
	 * @return
	 */
	public static TImage uploadUserAvatar(String token, Bitmap bitmap) {
		// Passing a Bitmap selects the in-memory overload, which sends a single part named file.
		return uploadCommonImage(token, "Teacher/uploadPic", bitmap);
	}
	
	/**
	 * 删除教学计划的照片
	 * @param token
	 * @param courseId
	 * @param imageId
	 * @return
	 */
	public static TImage removeCourseImage(String token, String courseId, String imageId){
		// id carries the image, and the second key names the owning record and differs per
		// endpoint (s_id, n_id, c_n_id, t_n_id, f_id, c_id, t_id); removeCommonImage then appends
		// token to this same list.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", imageId));
		params.add(new BasicNameValuePair("s_id", courseId));
		return removeCommonImage(token, "Syllabus/ImageDel", params);
	}
	
	/**
	 * 删除图文直播的照片
	 * @param token
	 * @param newsId
	 * @param imageId
	 * @return
	 */
	public static TImage removeNewsImage(String token, String newsId, String imageId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", imageId));
		params.add(new BasicNameValuePair("n_id", newsId));
		return removeCommonImage(token, "News/ImageDel", params);
	}
	
	/**
	 * 删除幼儿公告的照片
	 * @param token
	 * @param noticeId
	 * @param imageId
	 * @return
	 */
	public static TImage removeNoticeImage(String token, String noticeId, String imageId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", imageId));
		params.add(new BasicNameValuePair("c_n_id", noticeId));
		return removeCommonImage(token, "ClassNotice/ImageDel", params);
	}
	
	/**
	 * 删除教师公告的照片
	 * @param token
	 * @param noticeId
	 * @param imageId
	 * @return
	 */
	public static TImage removeTeacherNoticeImage(String token, String noticeId, String imageId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", imageId));
		params.add(new BasicNameValuePair("t_n_id", noticeId));
		return removeCommonImage(token, "TeacherNotice/imageDel", params);
	}
	
	/**
	 * 删除幼儿食谱的照片
	 * @param token
	 * @param recipesId
	 * @param imageId
	 * @return
	 */
	public static TImage removeRecipesImage(String token, String recipesId, String imageId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", imageId));
		params.add(new BasicNameValuePair("f_id", recipesId));
		return removeCommonImage(token, "foods/ImageDel", params);
	}
	
	/**
	 * 删除班级的照片
	 * @param token
	 * @param classId
	 * @param imageId
	 * @return
	 */
	public static TImage removeClassImage(String token, String classId, String imageId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", imageId));
		params.add(new BasicNameValuePair("c_id", classId));
		return removeCommonImage(token, "class/ImageDel", params);
	}
	
	/**
	 * 删除教师的照片
	 * @param token
	 * @param teacherId
	 * @param imageId
	 * @return
	 */
	public static TImage removeTeacherImage(String token, String teacherId, String imageId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", imageId));
		params.add(new BasicNameValuePair("t_id", teacherId));
		// Prints both ids to standard output before the request is made.
		System.out.println("id:"+imageId+" t_id:"+teacherId);
		return removeCommonImage(token, "Teacher/ImageDel", params);
	}
	
	/**
	 * 删除学校的照片
	 * @param token
	 * @param schoolId
	 * @param imageId
	 * @return
	 */
	public static TImage removeSchoolImage(String token, String schoolId, String imageId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", imageId));
		params.add(new BasicNameValuePair("s_id", schoolId));
		return removeCommonImage(token, "school/ImageDel", params);
	}
	
	
	/**
	 * 上传单张图片
	 * @param token
	 * @param postMethod
	 * @param file
	 * @return
	 */
	public static TImage uploadCommonImage(String token, String postMethod, File file){
		// Sends one file unchanged as the multipart part file, next to the token part.
		TImage image = new TImage();
		try{
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("token", new StringBody(token));
			entity.addPart("file", new FileBody(file));
			String url = "http://203.0.113.10/mobile/"+postMethod;
			String currentData = HttpClientHelper.doData(url, entity);
			JSONObject object = JSONObject.parseObject(currentData);
			
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			
			// Only a 200 reply is read; datas is an object whose values are image objects, and its
			// keys are ignored.
			if(tmpCode.equals(200)){
				JSONObject dataItem = object.getJSONObject("datas");
				if(dataItem!=null){
					// This inner catch is empty: if a value isn't a JSON object, the cast fails
					// and the loop stops, but the images collected so far are kept and code, msg
					// and login are still set.
					try{
						Set<Entry<String, Object>> set = dataItem.entrySet();
						for(Iterator<Entry<String, Object>> it = set.iterator();it.hasNext();){
							Entry<String, Object> entry = it.next();
							JSONObject item = (JSONObject)entry.getValue();
							Map<String, Object> mapItem = new HashMap<String, Object>();
							mapItem.put("imageId", item.getString("images_id"));
							mapItem.put("filePath", item.getString("filepath"));
							tmpData.add(mapItem);
						}
					}catch(Exception e){
						
					}
				}
			}
			
			image.setMsg(msg);
			image.setCode(tmpCode);
			image.setData(tmpData);
			image.setLogin(login);
		}catch(Exception e){
			
		}
		
		// The outer catch is empty too, so a network or parse failure returns a TImage whose
		// fields are all null, with nothing logged.
		return image;
	}
	
	
	/**
	 * 上传单张图片
	 * @param token
	 * @param postMethod
	 * @param bitmap
	 * @return
	 */
	public static TImage uploadCommonImage(String token, String postMethod, Bitmap bitmap){
		// A null bitmap makes compress throw, and the empty outer catch hides it, so no request is
		// sent.
		TImage image = new TImage();
		try{
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("token", new StringBody(token));  
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG setting; the encoded bytes are held in memory and
			// named with the current time in milliseconds plus ".jpg".
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bitmapdata = baos.toByteArray();
			entity.addPart("file", new ByteArrayBody(bitmapdata, System.currentTimeMillis()+".jpg"));

			String url = "http://203.0.113.10/mobile/"+postMethod;
			String currentData = HttpClientHelper.doData(url, entity);
			JSONObject object = JSONObject.parseObject(currentData);
			
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			
			if(tmpCode.equals(200)){
				JSONObject dataItem = object.getJSONObject("datas");
				if(dataItem!=null){
					try{
						Set<Entry<String, Object>> set = dataItem.entrySet();
						for(Iterator<Entry<String, Object>> it = set.iterator();it.hasNext();){
							Entry<String, Object> entry = it.next();
							JSONObject item = (JSONObject)entry.getValue();
							Map<String, Object> mapItem = new HashMap<String, Object>();
							mapItem.put("imageId", item.getString("images_id"));
							mapItem.put("filePath", item.getString("filepath"));
							tmpData.add(mapItem);
						}
					}catch(Exception e){
						
					}
				}
			}
			
			image.setMsg(msg);
			image.setCode(tmpCode);
			image.setData(tmpData);
			image.setLogin(login);
		}catch(Exception e){
			
		}
		
		return image;
	}
	
	/**
	 * 上传多张图片
	 * @param token
	 * @param postMethod
	 * @param fileList
	 * @return
	 */
	public static TImage uploadCommonImage(String token, String postMethod, List<File> fileList){
		TImage image = new TImage();
		try{
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("token", new StringBody(token));  
			
			// A null list sends only the token; parts are numbered from 1, so two files become
			// file1 and file2.
			if(fileList!=null){
				int num = 1;
				for (File file : fileList) {
					// Prints each file's path to standard output before encoding.
					System.out.println("file" + num + ": " + file.getAbsolutePath());
					
					// BitmapUtil.decodeBitmap is called with 300 as its second argument, and the
					// result is re-encoded as JPEG, so the original bytes are never sent. If it
					// returns null, compress throws and no request is sent.
					Bitmap bitmap = BitmapUtil.decodeBitmap(file.getAbsolutePath(), 300);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] bitmapdata = baos.toByteArray();
					// Each part's filename is read from the clock at the moment that part is
					// built.
					entity.addPart("file"+num, new ByteArrayBody(bitmapdata, System.currentTimeMillis()+".jpg"));
					num++;
				}
			}
			
			String url = "http://203.0.113.10/mobile/"+postMethod;
			String currentData = HttpClientHelper.doData(url, entity);
			
			JSONObject object = JSONObject.parseObject(currentData);
			
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			
			if(tmpCode.equals(200)){
				JSONObject dataItem = object.getJSONObject("datas");
				if(dataItem!=null){
					try{
						Set<Entry<String, Object>> set = dataItem.entrySet();
						for(Iterator<Entry<String, Object>> it = set.iterator();it.hasNext();){
							Entry<String, Object> entry = it.next();
							JSONObject item = (JSONObject)entry.getValue();
							Map<String, Object> mapItem = new HashMap<String, Object>();
							mapItem.put("imageId", item.getString("images_id"));
							mapItem.put("filePath", item.getString("filepath"));
							tmpData.add(mapItem);
						}
					}catch(Exception e){
						
					}
				}
			}
			
			image.setMsg(msg);
			image.setCode(tmpCode);
			image.setData(tmpData);
			image.setLogin(login);
		}catch(Exception e){
			
		}
		
		return image;
	}
	
	/**
	 * Same part numbering and reply parsing as the List<File> image upload, but each file goes out
	 * as a FileBody with its bytes unchanged and no decoding step.
	 */
	public static TImage uploadCommonFiles(String token, String postMethod, List<File> fileList){
		TImage image = new TImage();
		try{
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("token", new StringBody(token));  
			
			if(fileList!=null){
				int num = 1;
				for (File file : fileList) {
					System.out.println("file" + num + ": " + file.getAbsolutePath());
					
					entity.addPart("file"+num, new FileBody(file));
					num++;
				}
			}
			
			String url = "http://203.0.113.10/mobile/"+postMethod;
			String currentData = HttpClientHelper.doData(url, entity);
			
			JSONObject object = JSONObject.parseObject(currentData);
			
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			
			if(tmpCode.equals(200)){
				JSONObject dataItem = object.getJSONObject("datas");
				if(dataItem!=null){
					try{
						Set<Entry<String, Object>> set = dataItem.entrySet();
						for(Iterator<Entry<String, Object>> it = set.iterator();it.hasNext();){
							Entry<String, Object> entry = it.next();
							JSONObject item = (JSONObject)entry.getValue();
							Map<String, Object> mapItem = new HashMap<String, Object>();
							mapItem.put("imageId", item.getString("images_id"));
							mapItem.put("filePath", item.getString("filepath"));
							tmpData.add(mapItem);
						}
					}catch(Exception e){
						
					}
				}
			}
			
			image.setMsg(msg);
			image.setCode(tmpCode);
			image.setData(tmpData);
			image.setLogin(login);
		}catch(Exception e){
			
		}
		
		return image;
	}
	
	/**
	 * 删除图片
	 * @param token
	 * @param postMethod
	 * @param params
	 * @return
	 */
	public static TImage removeCommonImage(String token, String postMethod, List<NameValuePair> params){
		// params must be a mutable list, since token is appended to it; the caller's list grows by
		// one entry on each call.
		TImage image = new TImage();
		try{
			
			params.add(new BasicNameValuePair("token", token));  
			String url = "http://203.0.113.10/mobile/" + postMethod;
			String currentData = HttpClientHelper.doPost(url, params);
			// The raw reply is printed before it is parsed.
			System.out.println("currentData: " + currentData);
			JSONObject object = JSONObject.parseObject(currentData);
			
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			
			// Only the status fields are read; data is always an empty list for removals.
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			
			image.setMsg(msg);
			image.setCode(tmpCode);
			image.setData(tmpData);
			image.setLogin(login);
		}catch(Exception e){
			// Unlike the upload paths, a failure here is printed; the returned object still has
			// null fields.
			e.printStackTrace();
		}
		
		return image;
	}
	
}
