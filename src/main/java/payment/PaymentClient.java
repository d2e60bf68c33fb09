/*
 * Sends charge requests and order-status queries to a payment server over blocking HTTP and
 * decodes the binary replies into String arrays. requestCharge checks its required arguments and
 * builds an ampersand-joined form body, with two fields passed through xorHexEncode. It POSTs that
 * body and hands a 200 reply to parseChargeResponse. queryChargeOrder GETs the order id as a query
 * parameter and hands the reply to parseQueryResponse. Each path returns an array instead of
 * throwing, with "-1" in slot 0 marking failure, so callers inspect slot 0 and, for charges, the
 * array length.
 */
package payment;

import net.HttpRequest;
import net.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class PaymentClient {
    // requestCharge
// Connection: blocking HTTP POST via HttpRequest / HttpResponse
// Response format:
//   Success (200, has body): the seven fields of parseChargeResponse
//   Failure (exception / null / non-200): [responseCode="-1", detail, "-1"]
//   Missing parameters: ["-1", "params error", null]
    public static String[]  requestCharge (
        String paytypeid,
        String sign,
        String payid,
        String fee,
        String productType, // goods type
        String payName,     // XOR-encoded before send
        String payTel,      // XOR-encoded before send
        String date,        // request URL; the default charge URL is used when empty
        boolean connectionFlag
    ) {
        String[] byteStream = new String[3];

        // payid, fee and productType are not checked and may be null or empty.
        if (paytypeid == null || paytypeid.equals("") ||
            sign      == null || sign.equals("")      ||
            payName   == null || payName.equals("")  ||
            payTel    == null || payTel.equals("")) {
            byteStream[0] = "-1";
            byteStream[1] = "params error";
            return byteStream;
        }

        String urlString = null;
        if (date != null && !date.equals("")) {
            urlString = date;
        } else {
            urlString = "https://wap.payment-host.example/pay/largecharge.do";
        }

        String encodedName = xorHexEncode(payName);
        String encodedTel  = xorHexEncode(payTel);

        StringBuffer postData = new StringBuffer();
        // Fields are joined by & in a fixed order and only goodsType carries a name; the other
        // values are sent bare, identified only by position.
        postData.append(new StringBuffer().append("").append(paytypeid).toString()).append("&");
        postData.append(new StringBuffer().append("").append(sign).toString()).append("&");
        postData.append(new StringBuffer().append("").append(payid).toString()).append("&");
        postData.append(new StringBuffer().append("").append(fee).toString()).append("&");
        postData.append("");
        postData.append(new StringBuffer().append("goodsType=").append(productType).toString()).append("&");
        postData.append(new StringBuffer().append("").append(encodedName).toString()).append("&");
        postData.append(new StringBuffer().append("").append(encodedTel).toString());
        postData.append("");

        String postDataStr = postData.toString();

        Hashtable reqHeaders = new Hashtable();
        reqHeaders.put("Content-Type", "application/x-www-form-urlencoded");

        // Connection: blocking HTTP POST
        HttpRequest hr = new HttpRequest(urlString, "POST", postDataStr, reqHeaders);
        HttpResponse resp = null;

        try {
            // connectionFlag is passed through unchanged; any Exception from execute is caught and
            // turned into a failure array holding its toString.
            resp = HttpRequest.execute(hr, connectionFlag, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            byteStream[0] = "-1";
            byteStream[1] = ex.toString();
            byteStream[2] = "-1";
            return byteStream;
        }

        if (resp == null) {
            byteStream[0] = "-1";
            byteStream[1] = "Response==null";
            byteStream[2] = "-1";
        } else if (resp.getResponseCode() != 200 || resp.getData() == null) {
            byteStream[0] = "-1";
            byteStream[1] = new StringBuffer().append("ResponseCode==").append(resp.getResponseCode()).toString();
            byteStream[2] = "-1";
        } else {
            // Success returns the seven-element array from the parser, whose slot 0 is itself "-1"
            // if decoding fails.
            String[] body = parseChargeResponse(resp.getData());
            return body;
        }

        return byteStream;
    }

    // queryChargeOrder
// Connection: blocking HTTP GET via HttpRequest / HttpResponse
// Response format: [responseCode, result]
//   Failure (exception / null / non-200 / missing order id): [responseCode="-1", detail]
    public static String[] queryChargeOrder (
        String orderId,     // sent as ?payid={orderId}
        String date,        // request URL; the default check URL is used when empty
        boolean connectionFlag
    ) {
        String[] byteStream = new String[2];

        if (orderId == null || orderId.equals("")) {
            byteStream[0] = "-1";
            byteStream[1] = "orderId is null";
            return byteStream;
        }

        String urlString = null;
        if (date != null && !date.equals("")) {
            urlString = date;
        } else {
            urlString = "https://wap.payment-host.example/pay/largecheck.do";
        }

        // orderId is appended as-is, with no URL encoding.
        String queryUrl = new StringBuffer().append(urlString).append("?payid=").append(orderId).toString();

        // Connection: blocking HTTP GET
        HttpRequest httpRequest = new HttpRequest(queryUrl, "GET", (byte[]) null, (Hashtable) null);
        HttpResponse httpResponse = null;

        try {
            httpResponse = HttpRequest.execute(httpRequest, connectionFlag, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            byteStream[0] = "-1";
            byteStream[1] = ex.toString();
            return byteStream;
        }

        // Failure arrays here have two slots, the same size as a successful parse.
        if (httpResponse == null) {
            byteStream[0] = "-1";
            byteStream[1] = "Response==null";
        } else if (httpResponse.getResponseCode() != 200 || httpResponse.getData() == null) {
            byteStream[0] = "-1";
            byteStream[1] = new StringBuffer().append("ResponseCode==").append(httpResponse.getResponseCode()).toString();
        } else {
            String[] body = parseQueryResponse(httpResponse.getData());
            return body;
        }

        return byteStream;
    }

    // parseChargeResponse layout:
//   [0]  responseCode  -> Integer.toString(readInt())
//   [1]..[6]           -> readUTF() each
    private static String[]     parseChargeResponse (byte[] byteStream) {
        // Each field after the big-endian int is read with DataInputStream.readUTF, which expects
        // a two-byte length prefix followed by modified UTF-8 bytes.
        String[] result = new String[7];

        ByteArrayInputStream bas    = null;
        DataInputStream      stream = null;
        int     responseCode;
        String  restret_sign = "";
        String  field_2      = "";
        String  field_3      = "";
        String  field_4      = "";
        String  restCode     = "";
        String  payid                   = "";

        try {
            bas    = new ByteArrayInputStream(byteStream);
            stream = new DataInputStream(bas);

            // A body shorter than the seven fields ends in EOFException, an IOException, which
            // lands in the catch below.
            responseCode     = stream.readInt();
            restret_sign     = stream.readUTF();
            field_2          = stream.readUTF();
            field_3          = stream.readUTF();
            field_4          = stream.readUTF();
            restCode         = stream.readUTF();
            payid            = stream.readUTF();

            bas.close();
            stream.close();

            result[0] = Integer.toString(responseCode); // [0]
            result[1] = restret_sign;                   // [1]
            result[2] = field_2;                        // [2]
            result[3] = field_3;                        // [3]
            result[4] = field_4;                        // [4]
            result[5] = restCode;                       // [5]
            result[6] = payid;                          // [6]

        } catch (IOException ex) {
            // Every slot is filled, so callers meet no null on this path.
            result[0] = "-1";
            result[1] = new StringBuffer().append("parseCharegeResponse() ERR:").append(ex.toString()).toString();
            result[2] = "-1"; result[3] = "-1"; result[4] = "-1"; result[5] = "-1"; result[6] = "-1";
        }

        return result;
    }

    // parseQueryResponse layout:
//   [0] responseCode  -> Integer.toString(readInt())
//   [1] result        -> readUTF()
    private static String[]     parseQueryResponse (byte[] byteStream) {
        // Same encoding as parseChargeResponse with only one string after the code; any bytes
        // beyond it are ignored.
        String[] result = new String[2];

        DataInputStream      stream = null;
        ByteArrayInputStream bas    = null;
        int     responseCode;
        String  restret_sign = "";

        try {
            bas    = new ByteArrayInputStream(byteStream);
            stream = new DataInputStream(bas);

            responseCode     = stream.readInt();
            restret_sign     = stream.readUTF();

            bas.close();
            stream.close();

            result[0] = Integer.toString(responseCode); // [0]
            result[1] = restret_sign;                   // [1]

        } catch (IOException ex) {
            result[0] = "-1";
            result[1] = new StringBuffer().append("parseQueryResponse() ERR:").append(ex.toString()).toString();
        }

        return result;
    }

    // XOR-encode text with the key; output = hex string of each XOR'd byte, zero-padded to 2 chars
    private static String       xorHexEncode (String text) {
        String key = "";    // empty key: the method returns null
        // Null or empty text returns null before any work is done.
        if (text == null || text.equals("") || key.equals("")) return null;

        byte[]  hashBytes = new byte[text.length()];
        String  result    = "";
        int     keyIndex  = 0;

        for (int k = 0; k < text.length(); k++) {
            char ch = text.charAt(k);
            // The cast keeps only the low eight bits of each char.
            byte b2 = (byte) ch;
            // The key index wraps to 0 after its last character, so a shorter key repeats across
            // the text.
            if (keyIndex == key.length()) {
                keyIndex = 0;
            }
            char keyChar = key.charAt(keyIndex);
            byte b3 = (byte) keyChar;

            hashBytes[k] = (byte) (b2 ^ b3);
            String hexStr = Integer.toHexString(hashBytes[k]);

            // Pads single-digit results, e.g. 0x0a gives "a" from toHexString and becomes "0a".
            while (hexStr.length() < 2) {
                hexStr = new StringBuffer().append("0").append(hexStr).toString();
            }

            result  = new StringBuffer().append(result).append(hexStr).toString();
            keyIndex++;
        }

        return result;
    }

}
