/*
 * Builds a URL-encoded form body from a Hashtable, POSTs it to the address held under the
 * "api.url" key, and returns either the reply decoded as UTF-8 or an error string shaped
 * "code,message" with a negative code. When checkResponse is set, the reply's first
 * comma-separated field must parse as an integer. If it does not, parseResultCode yields -110 and
 * postParams repeats the request once, guarded by the static retrying flag, before returning a
 * -107 string. split and getPart supply the comma splitting behind that check.
 */
package api;

import net.HttpRequest;
import net.HttpResponse;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * 游戏服务端API交互客户端
 */
public final class ApiClient {
	// api.url 为请求地址，其余参数经 URL 编码后以 key=value&... 形式 POST 提交
	private static boolean checkResponse = true;
	private static boolean retrying = false;

	/**
	 * 访问网络获取数据
	 */
	public static String postParams(Hashtable hashtable, boolean timeouts) {
		// Error results keep the reply's "code,message" shape, so parseResultCode reads them as
		// their negative code; e.g. this one gives -101.
		if (hashtable == null) return "-101,Params is null";
		String url = "";
		HttpResponse response = null;
		try {
			byte[] resultData = null;
			String postBody = "";
			Object key, value;
			// Hashtable enumeration order is unspecified, so the pair order in the body can vary.
			// Every key and value is cast to String, so a non-String entry throws
			// ClassCastException, which the outer catch returns as -106.
			for (Enumeration enumeration = hashtable.keys(); enumeration.hasMoreElements();) {
				key = enumeration.nextElement();
				value = hashtable.get(key);
				String skey = (String) key;
				String sParam = (String) value;
				if (skey.equals("api.url")) {
					url = sParam;
				} else {
					postBody += (urlEncode(skey) + "=" + urlEncode(sParam) + "&");
				}
			}
			// Without an "api.url" entry, url stays empty and nothing is sent.
			if (url == null || url.equals("")) {
				return "-105,No [api.url] in the Hashtable";
			}

			// Drops the trailing '&' left by the loop; e.g. {a=1, b=2} gives "a=1&b=2&" and then
			// "a=1&b=2".
			if (!postBody.equals("")) {
				postBody = postBody.substring(0, postBody.length() - 1);
			}
			try {
				Hashtable headers = new Hashtable();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				HttpRequest httpRequest = new HttpRequest(url, "POST", postBody, headers);
				response = HttpRequest.execute(httpRequest, timeouts, "");
				if (response == null) {
					return "-100,hres==null";
				}
				if (response.getResponseCode() == HttpConnection.HTTP_OK) {
					resultData = response.getData();
				} else {
					return "-100,ResponseCode=" + response.getResponseCode();
				}
			} catch (SecurityException e) {
				return "-901,user canceled";
			} catch (Exception e) {
				e.printStackTrace();
				return "-106,Exception:" + e.toString();
			}
			if (resultData == null) {
				return "-100,byteRet==null";
			}
			String result;
			try {
				result = new String(resultData, "UTF-8");
			} catch (Exception e2) {
				// Falls back to the platform default encoding when UTF-8 decoding throws.
				result = new String(resultData);
			}
			// With the check off, the body is returned as is and retrying is left untouched.
			if (!checkResponse) {
				return result;
			}
			// Any reply whose first field is an integer other than -110 counts as good and clears
			// the flag; e.g. "0,ok" gives 0.
			if (-110 != parseResultCode(result)) {
				retrying = false;
				return result;
			}
			// 返回数据无法解析出结果码时重新请求一次
			if (!retrying) {
				// The nested call sees retrying true, so a second unreadable reply returns -107
				// instead of recursing again. The flag is static and shared by all calls.
				retrying = true;
				result = postParams(hashtable, timeouts);
				retrying = false;
				return result;
			}
			retrying = false;
			result = "-107,Get The Wrong Data:" + result;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return "-106,Excepion:" + e.toString();
		}
	}

	// 表单参数按 UTF-8 做 URL 编码：字母、数字与 -_.* 原样，其余字节写作 %XX
	private static String urlEncode(String s) throws Exception {
		// Encodes UTF-8 bytes, not chars: 'é' becomes "%C3%A9", and a space becomes "%20" rather
		// than '+'.
		byte[] bytes = s.getBytes("UTF-8");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
				sb.append((char) b);
			} else {
				// OR-ing with 0x100 forces three hex digits, so substring(1) keeps two with any
				// leading zero: 0x0A gives "10a" and then "0A".
				sb.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
			}
		}
		return sb.toString();
	}

	public static String[] split(String original, String separator) {
		// Returns null for null, blank or empty input or an empty separator. Adjacent separators
		// give empty fields: split("a,,b", ",") gives {"a", "", "b"}.
		if (original == null || original.trim().length() == 0) return null;
		if (original.equals("") || separator.equals("")) return null;
		try {
			Vector nodes = new Vector();
			int index = original.indexOf(separator);
			if (index == -1) return (new String[]{original});
			int i = 0;
			while (index < original.length() && index != -1) {
				nodes.addElement(original.substring(i, index));
				i = index + separator.length();
				index = original.indexOf(separator, i);
			}
			nodes.addElement(original.substring(i));
			String result[] = new String[nodes.size()];
			nodes.copyInto(result);
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	public static String getPart(String answer, int n) {
		if (n <= 0) return null;
		// n is 1-based. A reply with no comma, such as "0", yields null and so has no result code.
		if (answer.indexOf(",") < 0) return null;
		String[] parts = split(answer, ",");
		if (parts == null) return null;
		if (n > parts.length) return null;
		return parts[n - 1];
	}

	/**
	 * -110 doubles as the "unreadable" sentinel, so a reply whose real first field is -110 is
	 * treated as bad and triggers the retry.
	 */
	public static int parseResultCode(String answer) {
		try {
			if (answer == null || answer.equals("")) {
				return -110;
			}
			String sCode = getPart(answer, 1);
			if (sCode == null) {
				return -110;
			}
			try {
				return Integer.parseInt(sCode);
			} catch (Exception e) {}
			return -110;
		} catch (Exception e) {}
		return -110;
	}


}
