/*
 * Tests HttpClientHelper's form POST and multipart POST against an in-process JDK HTTP server.
 * Before each test the server starts on a free loopback port. It records the request's
 * Content-Type and raw body into fields and answers with a fixed UTF-8 JSON reply. Each test then
 * checks both the string the helper returns and what actually reached the server, and the server
 * is stopped after each test.
 */
package android.frame.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class HttpClientHelperTest {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * ISO-8859-1 maps each byte to exactly one char and back. Decoding the multipart body with it
	 * allows byte-exact substring checks on binary and UTF-8 parts.
	 */
	private static final Charset RAW = Charset.forName("ISO-8859-1");
	private static final String REPLY = "{\"code\":200,\"msg\":\"保存成功\"}";

	private HttpServer server;
	private String url;
	private String contentType;
	private byte[] requestBody;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the OS pick a free port. The port is read back from getAddress when the url
		// is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Captured on the server's handler thread, so the test can assert on it after the
				// helper call returns.
				contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				requestBody = readAll(exchange.getRequestBody());
				// no charset in the reply: the helper must still read it as UTF-8
				exchange.getResponseHeaders().set("Content-Type", "text/html");
				byte[] reply = REPLY.getBytes(UTF8);
				// The declared length is the byte count of the UTF-8 reply, not its char count,
				// because each Chinese char takes several bytes.
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile/News/addNewsInfo";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void doPostSendsUtf8FormFields() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", "abc"));
		params.add(new BasicNameValuePair("title", "园所新闻 & 1+1=2"));

		assertEquals(REPLY, HttpClientHelper.doPost(url, params));
		assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
		// Splitting on '&' gives exactly two fields only if the '&', '+' and '=' inside the title
		// were percent-encoded.
		String[] fields = new String(requestBody, UTF8).split("&");
		assertEquals(2, fields.length);
		assertEquals("token=abc", fields[0]);
		assertTrue(fields[1].startsWith("title="));
		assertEquals("园所新闻 & 1+1=2", URLDecoder.decode(fields[1].substring("title=".length()), "UTF-8"));
	}

	@Test
	public void doDataSendsMultipartTextAndFile() throws Exception {
		File file = File.createTempFile("work", ".jpg");
		file.deleteOnExit();
		// These raw bytes are written to a temp file. The last assertion looks for them unchanged
		// between the part's blank line and its closing CRLF.
		byte[] fileBytes = {(byte) 0xff, (byte) 0xd8, 0, 1, 2, (byte) 0xe4, (byte) 0xff, (byte) 0xd9};
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(fileBytes);
		fos.close();
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		entity.addPart("title", new StringBody("小明的画", UTF8));
		entity.addPart("file", new FileBody(file));

		assertEquals(REPLY, HttpClientHelper.doData(url, entity));
		assertTrue(contentType.startsWith("multipart/form-data; boundary="));
		String body = new String(requestBody, RAW);
		// The title must appear as its UTF-8 bytes. They are re-read through ISO-8859-1 so both
		// sides compare byte for byte.
		assertTrue(body.contains("name=\"title\"\r\n\r\n" + new String("小明的画".getBytes(UTF8), RAW) + "\r\n"));
		assertTrue(body.contains("filename=\"" + file.getName() + "\""));
		assertTrue(body.contains("\r\n\r\n" + new String(fileBytes, RAW) + "\r\n"));
	}

	/**
	 * Reads the stream to its end in 1 KB chunks. read returns -1 only at end of stream, so
	 * partial reads keep the loop going.
	 */
	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
