/*
 * Checks that ImagePickerListener turns a picked photo into a JSON upload to the mock server. The
 * setup points REMOTE_HOST at the server and stores the token "tok" in the preferences that
 * SharedPrefsUtil reads. It then builds a listener whose callback queues its first argument.
 * pickAndUpload writes a small temp photo, passes it in as a picker result and checks the token
 * header. The tests cover the upload path and body fields, the production switch, and inputs that
 * must send nothing.
 */
package com.zalvaro.zalvaro.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Base64;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import com.google.gson.Gson;
import com.squareup.okhttp.mockwebserver.*;
import com.zalvaro.zalvaro.constant.Constant;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerListenerTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    private final byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
    private final BlockingQueue<Object> replies = new ArrayBlockingQueue<Object>(1);
    private ImagePickerListener listener;

    @Before
    public void setUp() {
        // Built without a trailing slash, as Constant requires of REMOTE_HOST.
        Constant.REMOTE_HOST = "http://" + server.getHostName() + ":" + server.getPort();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("zalvaro", 0).edit().putString(Constant.TOKEN, "tok").commit();
        listener = new ImagePickerListener(context, args -> replies.add(args[0]));
    }

    @After
    public void tearDown() {
        // IS_PRODUCT is static, so it is reset here to keep it from leaking into later tests.
        Constant.IS_PRODUCT = false;
    }

    private RecordedRequest pickAndUpload() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), photo);
        PhotoInfo info = new PhotoInfo();
        info.setPhotoPath(file.getPath());
        listener.onHanlderSuccess(1001, Collections.singletonList(info));
        RecordedRequest request = server.takeRequest();
        assertEquals("tok", request.getHeader("accToken"));
        return request;
    }

    private static Map<?, ?> json(RecordedRequest request) {
        // Gson reads JSON numbers as Double, so the assertions on the string "1" also check that
        // bizType is sent as a string.
        return new Gson().fromJson(request.getBody().readUtf8(), Map.class);
    }

    @Test
    public void uploadsTheCroppedPhotoAndHandsOnTheReply() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"url\":\"x\"}"));
        RecordedRequest request = pickAndUpload();
        Map<?, ?> json = json(request);

        assertEquals("/zalvaro/rest/oss/manage/upload", request.getPath());
        assertEquals(Base64.encodeToString(photo, Base64.DEFAULT), json.get("base64Str"));
        assertEquals("C", json.get("roleType"));
        assertEquals("1", json.get("bizType"));
        // The file name is expected to be fixed, whatever name the temp file got.
        assertEquals("a.jpg", json.get("fileName"));
        assertEquals("test", json.get("cases"));
        assertEquals("{\"url\":\"x\"}", replies.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void productUploadsToTheProductPath() throws Exception {
        Constant.IS_PRODUCT = true;
        server.enqueue(new MockResponse());
        RecordedRequest request = pickAndUpload();

        assertEquals("/zalvaro/rest/utils/manage/upload", request.getPath());
        assertEquals("product", json(request).get("cases"));
    }

    @Test
    public void nullPhotoListOrUnreadablePhotoSendsNothing() throws Exception {
        listener.onHanlderSuccess(1001, null);
        // The path names no file, so reading it fails and no upload may start.
        listener.postImage("/missing.jpg");

        // Waits 500 ms; null means the server got no request from either call.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void failedUploadNeverReachesTheCallback() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("error"));
        pickAndUpload();

        // The server answers with status 500, and the callback must not run within one second.
        assertNull(replies.poll(1, TimeUnit.SECONDS));
    }
}
