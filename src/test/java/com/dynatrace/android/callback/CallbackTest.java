/*
 * Tests two helpers of the callback package. The first is an HTTP entity wrapper that must tell
 * its StreamListener once that its request is finished. The second is a lookup of form variables
 * in a request body. The wrapper test counts listener calls across three wrappers, and the lookup
 * test feeds HttpPost bodies and a GET request to RequestUtil.findInRequest.
 */
package com.dynatrace.android.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackTest {

    /**
     * Running total of listener calls across all wrappers in a test, so each assertion expects the
     * sum so far.
     */
    private int finished;
    private final StreamListener listener = () -> finished++;

    @Test
    public void entityWrapperFinishesItsRequestOnce() throws Throwable {
        CbHttpEntityWrapper consumed = new CbHttpEntityWrapper(new StringEntity("tulips"), listener);
        // Consuming reports once, so the finalize after it must not report again.
        consumed.consumeContent();
        consumed.finalize();
        assertEquals(1, finished);

        CbHttpEntityWrapper read = new CbHttpEntityWrapper(new StringEntity("tulips"), listener);
        // Once the content stream has been handed out, finalize leaves reporting to the stream,
        // and closing the stream reports.
        InputStream content = read.getContent();
        assertEquals('t', content.read());
        read.finalize();
        assertEquals(1, finished);
        content.close();
        assertEquals(2, finished);

        // A wrapper that is never read or consumed reports on finalize.
        new CbHttpEntityWrapper(new StringEntity("tulips"), listener).finalize();
        assertEquals(3, finished);
    }

    @Test
    public void postVariablesAreFoundInRepeatableBodiesOnly() throws Exception {
        HttpPost post = new HttpPost("https://www.belvevel.de/api/login");
        // Values come back URL-decoded; an empty value, a missing name and a GET request all give
        // null.
        post.setEntity(new StringEntity("userName=anna%40example.org&empty=&password=tulpe42"));
        assertEquals("anna@example.org", RequestUtil.findInRequest("userName", post));
        assertEquals("tulpe42", RequestUtil.findInRequest("password", post));
        assertNull(RequestUtil.findInRequest("empty", post));
        assertNull(RequestUtil.findInRequest("coupon", post));
        assertNull(RequestUtil.findInRequest("userName", new HttpGet("https://www.belvevel.de/?userName=anna")));

        // A name must match a whole key, so "name" is not found inside "nickname"; a value with a
        // broken percent escape gives null.
        post.setEntity(new StringEntity("nickname=bob&name=anna&discount=100%"));
        assertEquals("anna", RequestUtil.findInRequest("name", post));
        assertNull(RequestUtil.findInRequest("discount", post));

        // An InputStreamEntity is not repeatable, so its body is not read and the lookup gives
        // null.
        post.setEntity(new InputStreamEntity(new ByteArrayInputStream("userName=anna".getBytes()), 13));
        assertNull(RequestUtil.findInRequest("userName", post));
    }
}
