/*
 * Tests ApiClient.postParams against a LoopbackServer started before each test and stopped after
 * it. Each test queues answers on the server and then checks the returned text and the recorded
 * requests, which the tests read as method, path and body split at spaces.
 */
package api;

import static org.junit.Assert.assertEquals;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Hashtable;

import net.LoopbackServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ApiClientTest {
    private LoopbackServer server;

    @Before
    public void start() throws Exception {
        server = new LoopbackServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Hashtable params() {
        Hashtable t = new Hashtable();
        // postParams takes its target from the api.url key; the remaining keys are the ones
        // expected in the form.
        t.put("api.url", server.url("/api"));
        t.put("user", "hero");
        t.put("level", "7");
        return t;
    }

    @Test
    public void postsTheOtherKeysAsAFormAndAnswersTheBody() throws Exception {
        server.answer(200, "0,ok");
        assertEquals("0,ok", ApiClient.postParams(params(), false));
        String[] req = server.requests().get(0).split(" ");
        assertEquals("POST /api", req[0] + " " + req[1]);
        String[] form = req[2].split("&");
        // Sorting makes the check independent of Hashtable order.
        Arrays.sort(form);
        assertEquals("[level=7, user=hero]", Arrays.toString(form));
    }

    @Test
    public void valuesWithAmpersandOrEqualsStayOneParameter() throws Exception {
        server.answer(200, "0,ok");
        Hashtable t = params();
        t.put("user", "Tom & Jerry=1");
        ApiClient.postParams(t, false);
        // The limit of 3 keeps everything after the path as one body; the ampersand and equals
        // sign in the value must arrive encoded, or the split would give more than two fields.
        String[] form = server.requests().get(0).split(" ", 3)[2].split("&");
        Arrays.sort(form);
        assertEquals("level=7", form[0]);
        assertEquals("Tom & Jerry=1", URLDecoder.decode(form[1].substring("user=".length()), "UTF-8"));
    }

    @Test
    public void parameterErrors() {
        // Both errors come back before any request is sent, which the count of 0 confirms.
        assertEquals("-101,Params is null", ApiClient.postParams(null, false));
        Hashtable t = params();
        t.remove("api.url");
        assertEquals("-105,No [api.url] in the Hashtable", ApiClient.postParams(t, false));
        assertEquals(0, server.requests().size());
    }

    @Test
    public void non200AnswersItsCode() throws Exception {
        server.answer(500, "0,ok");
        // A 500 is reported with its code and not retried: only one request is made.
        assertEquals("-100,ResponseCode=500", ApiClient.postParams(params(), false));
        assertEquals(1, server.requests().size());
    }

    @Test
    public void bodyWithoutResultCodeIsAskedOnceMore() throws Exception {
        // The first body has no leading result code, so postParams asks once more and returns the
        // second body.
        server.answer(200, "hello");
        server.answer(200, "3,again");
        assertEquals("3,again", ApiClient.postParams(params(), false));
        assertEquals(2, server.requests().size());
    }

    @Test
    public void bodyWithoutResultCodeTwiceIsWrongData() throws Exception {
        server.answer(200, "hello");
        // Two requests are still made, and the error quotes the body that lacked a code.
        assertEquals("-107,Get The Wrong Data:hello", ApiClient.postParams(params(), false));
        assertEquals(2, server.requests().size());
    }
}
