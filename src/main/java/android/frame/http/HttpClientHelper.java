/*
 * Provides the form POST, GET and multipart upload calls. Each one opens its connection through
 * openConnection, which sets a 10 s connect timeout and a read timeout chosen by the caller. It
 * writes the request body if there is one, then hands the connection to readBody, which collects
 * the whole reply in memory. doPost and doData close the output stream before reading, so the
 * request is complete before the reply is awaited.
 */
package android.frame.http;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP calls for worker threads. Fields go out UTF-8 encoded and the reply body comes back
 * as UTF-8 text. A failed connection or a non-2xx reply throws; callers catch it.
 */
public class HttpClientHelper {
	/**
	 * Both timeouts are in milliseconds: 10 s to connect, and 30 s to wait for reply data on form
	 * and GET calls.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/** 上传图片需要更长的时间 */
	private static final int DATA_READ_TIMEOUT = 120 * 1000;

	/** 表单提交 **/
	public static String doPost(String url, List<NameValuePair> params) throws IOException {
		HttpURLConnection conn = openConnection(url, READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream os = conn.getOutputStream();
		// Fields go out as a=1&b=x+y. The bytes match the charset named in the Content-Type header
		// above.
		os.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
		os.close();
		return readBody(conn);
	}

	/** GET 请求, 参数拼接在地址后面 **/
	public static String doGet(String url, Map<String, Object> params) throws IOException {
		// String.valueOf turns a null value into the text "null", not an empty field.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
		}
		if (!list.isEmpty()) {
			// Appends with & when the address already has a query. For example, "…/p?a=1" with {b:
			// "x y"} becomes "…/p?a=1&b=x+y". An empty map leaves the address unchanged.
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(list, "UTF-8");
		}
		return readBody(openConnection(url, READ_TIMEOUT));
	}

	/** 上传文件 (multipart) **/
	public static String doData(String url, MultipartEntity entity) throws IOException {
		HttpURLConnection conn = openConnection(url, DATA_READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// The header carries the entity's boundary, which must match the one writeTo puts between
		// parts so the server can split them.
		conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		OutputStream os = conn.getOutputStream();
		entity.writeTo(os);
		os.close();
		return readBody(conn);
	}

	/**
	 * openConnection goes through the JVM's proxy settings.
	 */
	private static HttpURLConnection openConnection(String url, int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(readTimeout);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Reads 1 KB at a time until end of stream, then decodes the whole body at once, so
		// multi-byte characters split across chunks stay intact.
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = is.read(buffer)) != -1) {
			body.write(buffer, 0, len);
		}
		is.close();
		return body.toString("UTF-8");
	}
}
