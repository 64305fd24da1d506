package com.dortedex.lib.vapix3.disks;

import com.dortedex.lib.vapix3.VapixDevice;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import bolts.Task;

/**
 * A device on 127.0.0.1 for the client tests: records each request and answers it with the
 * canned answer given for its path (the last one given repeats; 404 when none). It can hold its
 * answers back, so a test can cancel a request in flight.
 */
public final class CannedDeviceServer implements Closeable {
    /**
     * One request as the device saw it.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String contentType;
        public final byte[] body;

        Request(String method, String path, String query, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.contentType = contentType;
            this.body = body;
        }

        /**
         * The decoded query parameters, then the decoded form body's, in their order.
         */
        public Map<String, String> params() {
            Map<String, String> params = new LinkedHashMap<>();
            decodeInto(query, params);
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                decodeInto(bodyText(), params);
            }
            return params;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private static void decodeInto(String text, Map<String, String> params) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                params.put(decode(equals < 0 ? pair : pair.substring(0, equals)),
                        equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Deque<Answer>> answers = new ConcurrentHashMap<>();
    private volatile CountDownLatch arrived;
    private volatile CountDownLatch release;

    public CannedDeviceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * The device as a client addresses it.
     */
    public VapixDevice device() {
        return new VapixDevice("127.0.0.1", server.getAddress().getPort(), "root", "pass", "ACCC8E000001");
    }

    public CannedDeviceServer answer(String path, String body) {
        return answer(path, 200, body);
    }

    public CannedDeviceServer answer(String path, int status, String body) {
        answers.computeIfAbsent(path, key -> new ArrayDeque<>()).add(new Answer(status, body));
        return this;
    }

    public List<Request> requests() {
        return requests;
    }

    public Request lastRequest() {
        return requests.get(requests.size() - 1);
    }

    /**
     * From now on each request waits, once recorded, until {@link #release()}.
     */
    public void holdAnswers() {
        arrived = new CountDownLatch(1);
        release = new CountDownLatch(1);
    }

    public boolean awaitHeldRequest() throws InterruptedException {
        return arrived.await(5, TimeUnit.SECONDS);
    }

    public void release() {
        if (release != null) {
            release.countDown();
        }
    }

    /**
     * Waits up to 5 s for the task: its result, or its error thrown.
     */
    public static <T> T await(Task<T> task) throws Exception {
        if (!task.waitForCompletion(5, TimeUnit.SECONDS)) {
            throw new AssertionError("The task did not complete");
        }
        if (task.isCancelled()) {
            throw new CancellationException();
        }
        if (task.isFaulted()) {
            throw task.getError();
        }
        return task.getResult();
    }

    /**
     * Asserts that the task faults with an error of the expected type.
     */
    public static void assertFails(Class<? extends Exception> expected, Task<?> task) throws Exception {
        try {
            await(task);
        } catch (CancellationException e) {
            throw e;
        } catch (Exception e) {
            if (!expected.isInstance(e)) {
                throw new AssertionError("Expected " + expected.getSimpleName() + " but got " + e, e);
            }
            return;
        }
        throw new AssertionError("Expected " + expected.getSimpleName());
    }

    @Override
    public void close() {
        release();
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"), body));
            if (arrived != null) {
                arrived.countDown();
                release.await(10, TimeUnit.SECONDS);
            }
            Deque<Answer> queue = answers.get(exchange.getRequestURI().getPath());
            Answer answer;
            if (queue == null || queue.isEmpty()) {
                answer = new Answer(404, "no canned answer");
            } else {
                synchronized (queue) {
                    answer = queue.size() > 1 ? queue.poll() : queue.peek();
                }
            }
            byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
