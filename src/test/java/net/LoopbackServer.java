package net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Test HTTP server on 127.0.0.1, ephemeral port: gives queued answers (the last one repeats) and records the requests. */
public final class LoopbackServer {
    private final HttpServer server;
    private final LinkedList<Object[]> answers = new LinkedList<Object[]>();
    private final List<String> requests = new ArrayList<String>();

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public synchronized void answer(int code, byte[] body) {
        answers.add(new Object[] {code, body});
    }

    public void answer(int code, String body) throws IOException {
        answer(code, body.getBytes("UTF-8"));
    }

    /** Requests seen so far, each as "METHOD uri body". */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream is = ex.getRequestBody();
        byte[] buf = new byte[1024];
        for (int n; (n = is.read(buf)) != -1;) in.write(buf, 0, n);
        Object[] a;
        synchronized (this) {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + in.toString("UTF-8"));
            a = answers.size() > 1 ? answers.removeFirst() : answers.peekFirst();
        }
        byte[] body = a == null ? new byte[0] : (byte[]) a[1];
        ex.sendResponseHeaders(a == null ? 404 : (Integer) a[0], body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        ex.close();
    }
}
