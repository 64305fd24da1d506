/*
 * Checks how SiteSyncRestClient turns HTTP answers into results or exceptions without a network. A
 * subclass of SiteSyncServiceFactory returns a Retrofit service whose OkHttp interceptor answers
 * every request with a fixed status and JSON body, or throws an IOException. getSites is the only
 * call made. failureOf reports the exact exception class it raised, and the success test reads the
 * parsed model.
 */
package com.dortedex.acc.sitesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * How the site repository's answers become the REST client's results and exceptions: 400 an
 * invalid request, 401 and 403 unauthorized, any other error a plain SiteSyncException, no
 * answer at all no contact, and a success without a body an error too.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteSyncRestErrorTest {

    /** The site repository answering every request with the given status and body. */
    private static SiteSyncRestClient clientAnswering(int code, String json) {
        // Overrides only getRestfulService. The interceptor never calls chain.proceed, so it
        // builds the answer itself instead of passing the request on.
        SiteSyncServiceFactory factory = new SiteSyncServiceFactory() {
            @Override
            <T> T getRestfulService(Class<T> api, String baseUrl, boolean enableLogging) {
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                    // A negative code makes the call fail with an IOException, which the test
                    // expects to become SiteSyncNoContactException.
                    if (code < 0) {
                        throw new IOException("Connection refused");
                    }
                    // Response.Builder needs the request and protocol to build. The body is typed
                    // application/json for every code, including a 204 with an empty body.
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(code).message("Status " + code)
                            .body(ResponseBody.create(MediaType.get("application/json"), json)).build();
                }).build();
                // Gson parses the body into the api's model types, as aSuccessfulAnswerIsParsed
                // relies on.
                return new Retrofit.Builder().baseUrl(baseUrl).client(client)
                        .addConverterFactory(GsonConverterFactory.create()).build().create(api);
            }
        };
        // Uses the factory overridden above, so every call of this client gets the canned answer.
        return new SiteSyncRestClient(factory, new AccWsAuthorizationProvider());
    }

    private static Class<?> failureOf(int code, String json) {
        try {
            clientAnswering(code, json).getSites();
            fail("Status " + code + " must fail");
            // fail throws an AssertionError, so this return is never reached; it only closes the
            // path for Java's return rule.
            return null;
        } catch (SiteSyncException e) {
            // Returns the exact class, so a parent and its subclasses are told apart: 404 has to
            // give SiteSyncException itself.
            return e.getClass();
        }
    }

    @Test
    public void eachFailingAnswerMapsToItsException() throws Exception {
        assertEquals(SiteSyncInvalidRequestException.class, failureOf(400, "{}"));
        assertEquals(SiteSyncUnauthorizedException.class, failureOf(401, "{}"));
        assertEquals(SiteSyncUnauthorizedException.class, failureOf(403, "{}"));
        assertEquals(SiteSyncException.class, failureOf(404, "{}"));
        assertEquals(SiteSyncException.class, failureOf(503, "{}"));
        // -1 selects the IOException path, and the empty body is never served.
        assertEquals(SiteSyncNoContactException.class, failureOf(-1, ""));
        // A success without a body.
        assertEquals(SiteSyncException.class, failureOf(204, ""));
    }

    @Test
    public void aSuccessfulAnswerIsParsed() throws Exception {
        // One site with id 1001, name Home and version 4; the generated model holds the id as a
        // Long and the version as an Integer.
        String json = "{\"siteList\":[{\"id\":1001,\"name\":\"Home\",\"version\":4}]}";
        com.dortedex.acc.sitesync.rest.autogen.model.Site site =
                clientAnswering(200, json).getSites().getSiteList().get(0);
        assertEquals(Long.valueOf(1001), site.getId());
        assertEquals("Home", site.getName());
        assertEquals(Integer.valueOf(4), site.getVersion());
    }
}
