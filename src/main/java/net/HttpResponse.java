/*
 * Holds one reply's status code and body; execute leaves the body null for any code but 200.
 */
package net;

/**
 * HTTP应答：应答码与应答数据
 */
public final class HttpResponse {
	private int responseCode;
	private byte[] data;

	public HttpResponse(int responseCode, byte[] data) {
		this.responseCode = responseCode;
		this.data = data;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public byte[] getData() {
		return data;
	}
}
