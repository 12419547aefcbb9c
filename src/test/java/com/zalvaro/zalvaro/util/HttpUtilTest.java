/*
 * Runs HttpUtil's calls against a MockWebServer and checks each call's method, token header, query
 * or body, and how the reply is delivered. Every callback puts its single result into the one-slot
 * replies queue. The OkHttp callbacks run on another thread, so those tests wait on the queue with
 * a timeout. The async JSON handler posts to the main looper, so awaitJson must idle that looper.
 * The tests expect the token under accToken for httpPostJson and syncGetJson, but under
 * accessToken for httpGet.
 */
package com.zalvaro.zalvaro.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.loopj.android.http.*;
import com.squareup.okhttp.*;
import com.squareup.okhttp.mockwebserver.*;
import cz.msebera.android.httpclient.Header;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    /**
     * Capacity one fits one reply per test; a second add would throw IllegalStateException.
     */
    private final BlockingQueue<Object> replies = new ArrayBlockingQueue<Object>(1);

    private final Callback okCallback = new Callback() {
        // Failures add nothing, so the later poll times out with null and the assertion fails.
        public void onFailure(Request request, IOException e) {
        }

        public void onResponse(Response response) throws IOException {
            replies.add(response.body().string());
        }
    };

    private final JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            replies.add(response.optInt("a"));
        }
    };

    // The async client posts its result to the main looper, which runs only when idled.
    private Object awaitJson() throws InterruptedException {
        // The loop stops once a reply arrives or after about 500 × 10 ms = 5 s, and then poll
        // returns null.
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.poll();
    }

    @Test
    public void httpPostJsonPostsTheMapAsFlatJson() throws Exception {
        server.enqueue(new MockResponse().setBody("posted"));
        HttpUtil.httpPostJson(server.url("/").toString(), Collections.singletonMap("roleType", "C"), "tok", okCallback);

        // takeRequest blocks until the server has received the request, so the header and body
        // checks never race the client.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("tok", request.getHeader("accToken"));
        // The one-entry map becomes a flat JSON object with no wrapping or extra fields.
        assertEquals("{\"roleType\":\"C\"}", request.getBody().readUtf8());
        assertEquals("posted", replies.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void httpGetSendsTheTokenAsAccessToken() throws Exception {
        server.enqueue(new MockResponse().setBody("got"));
        HttpUtil.httpGet(server.url("/").toString(), "tok", okCallback);

        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("tok", request.getHeader("accessToken"));
        assertEquals("got", replies.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void getJsonParsesTheReply() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"a\":1}"));
        HttpUtil.getJson(server.url("/a").toString(), jsonHandler);

        assertEquals(1, awaitJson());
        assertEquals("/a", server.takeRequest().getPath());
    }

    @Test
    public void getJsonWithParamsPutsThemInTheQuery() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"a\":2}"));
        HttpUtil.getJson(server.url("/a").toString(), new RequestParams("q", "x"), jsonHandler);

        assertEquals(2, awaitJson());
        // The RequestParams entry q=x is appended to the URL path as a query string.
        assertEquals("/a?q=x", server.takeRequest().getPath());
    }

    @Test
    public void syncGetJsonHasTheReplyBeforeReturning() throws Exception {
        server.enqueue(new MockResponse().setBody("sync"));
        HttpUtil.syncGetJson(server.url("/").toString(), "tok", new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                replies.add(new String(body));
            }

            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            }
        });

        // poll here does not wait, so the check passes only if the reply was queued before
        // syncGetJson returned.
        assertEquals("sync", replies.poll());
        assertEquals("tok", server.takeRequest().getHeader("accToken"));
    }
}
