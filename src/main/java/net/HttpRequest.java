/*
 * Sends one blocking HTTP request and gathers the reply. The string constructor encodes the body
 * and delegates to the byte constructor. execute then sets the method and headers on the
 * connection, writes any body, and reads the whole reply only on code 200.
 */
package net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP请求：地址、方法、请求数据与请求头，经 Connector 阻塞发送
 */
public final class HttpRequest {
	private String url;
	private String method;
	private byte[] data;
	private Hashtable headers;

	public HttpRequest(String url, String method, byte[] data, Hashtable headers) {
		this.url = url;
		this.method = method;
		this.data = data;
		this.headers = headers;
	}

	// 字符串请求数据以 UTF-8 编码发送
	public HttpRequest(String url, String method, String data, Hashtable headers) {
		// Casting null picks the byte-array constructor, since a bare null would match both
		// constructors.
		this(url, method, (byte[]) null, headers);
		if (data != null) {
			try {
				this.data = data.getBytes("UTF-8");
			} catch (Exception e) {
				// If UTF-8 is unsupported, the body falls back to the platform's default encoding.
				this.data = data.getBytes();
			}
		}
	}

	/**
	 * 发送请求并读取应答；timeouts 交给 Connector.open，tip 不使用
	 */
	public static HttpResponse execute(HttpRequest request, boolean timeouts, String tip) throws IOException {
		HttpConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			conn = (HttpConnection) Connector.open(request.url, Connector.READ_WRITE, timeouts);
			conn.setRequestMethod(request.method);
			if (request.headers != null) {
				for (Enumeration e = request.headers.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					conn.setRequestProperty(key, (String) request.headers.get(key));
				}
			}
			if (request.data != null) {
				// The length counts encoded bytes rather than characters, so "hé" sends 3, not 2.
				conn.setRequestProperty("Content-Length", Integer.toString(request.data.length));
				out = conn.openOutputStream();
				out.write(request.data);
				out.flush();
			}
			int code = conn.getResponseCode();
			// Any code other than 200, including other 2xx codes, returns null data without
			// reading the body.
			if (code != HttpConnection.HTTP_OK) {
				return new HttpResponse(code, null);
			}
			in = conn.openInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Reads 1024-byte chunks until end of stream, so a 2500-byte body needs at least three
			// reads.
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new HttpResponse(code, bos.toByteArray());
		} finally {
			// Close errors are swallowed, so they cannot replace the returned response or an
			// exception already thrown.
			if (out != null) try { out.close(); } catch (IOException e) {}
			if (in != null) try { in.close(); } catch (IOException e) {}
			if (conn != null) try { conn.close(); } catch (IOException e) {}
		}
	}
}
