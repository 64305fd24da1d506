/*
 * Tests that the two clock clients talk to a FakeDevice as the device expects: TimeClient POSTs a
 * JSON setDateTime call to time.cgi carrying the instant in UTC, and DateClient sends the
 * calendar's local fields as query parameters to date.cgi. Each test queues the device's answers
 * with fake.answer, drives the async call to its end with await or awaitError, and then inspects
 * fake.lastRequest(). A JSON error object or an unexpected text body must fail the task with
 * InvalidServerResponseVapixException, and a 404 must fail it with HttpStatusVapixException.
 */
package com.dortedex.lib.vapix3.time;

import static com.dortedex.lib.vapix3.FakeDevice.await;
import static com.dortedex.lib.vapix3.FakeDevice.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.FakeDevice;
import com.dortedex.lib.vapix3.HttpStatusVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.date.DateClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * Setting the device clock: the time API first, date.cgi for older devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateTimeClientTest {
    private final FakeDevice fake = new FakeDevice();

    /**
     * The explicit constructor only declares throws Exception, which Java requires of every
     * constructor when a field initializer such as new FakeDevice() can throw a checked exception.
     */
    public DateTimeClientTest() throws Exception {
    }

    @After
    public void stop() {
        // Runs after every test, a failing one too, so each test's fake device is closed.
        fake.close();
    }

    @Test
    public void timeApiGetsTheTimeInUtc() throws Exception {
        fake.answer("{\"apiVersion\":\"1.0\",\"method\":\"setDateTime\",\"data\":{}}");

        await(new TimeClient().setDateTimeAsync(fake.device(), new Date(1714557600000L), null));

        FakeDevice.Request request = fake.lastRequest();
        assertEquals("POST", request.method);
        assertEquals("/axis-cgi/time.cgi", request.path);
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        assertEquals("setDateTime", body.get("method").getAsString());
        assertEquals("2024-05-01T10:00:00Z", body.getAsJsonObject("params").get("dateTime").getAsString());
    }

    @Test
    public void timeApiErrorOrMissingApiFailsTheTask() throws Exception {
        // An HTTP 200 answer whose JSON holds an error object still fails the task.
        fake.answer("{\"apiVersion\":\"1.0\",\"error\":{\"code\":2002,\"message\":\"Invalid parameter\"}}");
        assertTrue(awaitError(new TimeClient().setDateTimeAsync(fake.device(), new Date(), null))
                instanceof InvalidServerResponseVapixException);

        // The second answer is queued after the first call has finished, so each call sees its own
        // answer.
        fake.answer(new FakeDevice.Answer(404, "Not Found"));
        assertTrue(awaitError(new TimeClient().setDateTimeAsync(fake.device(), new Date(), null))
                instanceof HttpStatusVapixException);
    }

    @Test
    public void dateCgiGetsTheCalendarFields() throws Exception {
        fake.answer("OK");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Stockholm"));
        calendar.setTimeInMillis(1714557600000L);

        await(new DateClient().setDateAndTimeAsync(fake.device(), calendar, null));

        assertEquals("/axis-cgi/date.cgi", fake.lastRequest().path);
        Map<String, String> query = fake.lastRequest().query;
        assertEquals("set 2024-5-1 12:0:0", query.get("action") + " " + query.get("year") + "-" + query.get("month")
                + "-" + query.get("day") + " " + query.get("hour") + ":" + query.get("minute") + ":"
                + query.get("second"));

        // Any plain-text body other than the OK answer, here an error line, fails the task.
        fake.answer("Request failed: invalid date");
        assertTrue(awaitError(new DateClient().setDateAndTimeAsync(fake.device(), calendar, null))
                instanceof InvalidServerResponseVapixException);
    }
}
