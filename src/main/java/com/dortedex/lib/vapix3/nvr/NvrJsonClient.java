package com.dortedex.lib.vapix3.nvr;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.VapixHttpClient;
import com.dortedex.lib.vapix3.VapixJsonApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CancellationException;

import bolts.CancellationToken;

/**
 * Calls the recorder's (NVR's) JSON API, shared by the nvr clients. Each call is one POST of
 * {@code {"apiVersion":"1.0","context":"acc","method":..,"params":{..}}} (application/json) to
 * {@code /axis-cgi/nvr/<area>.cgi}; the recorder answers {@code {"apiVersion":"1.0","method":..,"data":{..}}}
 * or, when it refuses the call, {@code {..,"error":{"code":..,"message":..}}}, which becomes an
 * {@link NvrErrorException}. A call whose token was cancelled ends in a
 * {@link CancellationException}, which a bolts task turns into a cancelled task.
 */
public final class NvrJsonClient {
    public static final String API_VERSION = "1.0";
    private static final String CONTEXT = "acc";
    private static final String JSON_CONTENT_TYPE = "application/json";

    private final VapixHttpClient httpClient = new VapixHttpClient();

    /**
     * Calls the method with its params (none when null) and returns the answer's data (empty
     * when the answer has none).
     */
    public JsonObject call(VapixDevice device, String path, String method, JsonObject params, CancellationToken ct)
            throws VapixException {
        JsonObject request = VapixJsonApi.request(API_VERSION, method, params);
        request.addProperty("context", CONTEXT);
        return send(device, path, JSON_CONTENT_TYPE, request.toString().getBytes(StandardCharsets.UTF_8), ct);
    }

    /**
     * POSTs raw bytes (application/octet-stream) to {@code pathAndQuery} and reads the same JSON
     * answer as {@link #call}.
     */
    public JsonObject upload(VapixDevice device, String pathAndQuery, byte[] body, CancellationToken ct)
            throws VapixException {
        return send(device, pathAndQuery, "application/octet-stream", body, ct);
    }

    public static String optionalString(JsonObject object, String name) {
        JsonElement value = object.get(name);
        if (value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty()) {
            return null;
        }
        return value.getAsString();
    }

    public static String requiredString(JsonObject object, String name) throws VapixException {
        String value = optionalString(object, name);
        if (value == null) {
            throw new InvalidServerResponseVapixException("Recorder answer has no " + name);
        }
        return value;
    }

    public static int requiredInt(JsonObject object, String name) throws VapixException {
        try {
            return object.get(name).getAsInt();
        } catch (RuntimeException e) {
            throw new InvalidServerResponseVapixException("Recorder answer has no number " + name, e);
        }
    }

    public static boolean optionalBoolean(JsonObject object, String name) throws VapixException {
        JsonElement value = object.get(name);
        try {
            return value != null && !value.isJsonNull() && value.getAsBoolean();
        } catch (RuntimeException e) {
            throw new InvalidServerResponseVapixException("Recorder answer has a bad " + name, e);
        }
    }

    /**
     * The named array (empty when missing), each element an object.
     */
    public static JsonObject[] objects(JsonObject object, String name) throws VapixException {
        JsonElement value = object.get(name);
        if (value == null || value.isJsonNull()) {
            return new JsonObject[0];
        }
        try {
            JsonArray array = value.getAsJsonArray();
            JsonObject[] objects = new JsonObject[array.size()];
            for (int i = 0; i < objects.length; i++) {
                objects[i] = array.get(i).getAsJsonObject();
            }
            return objects;
        } catch (RuntimeException e) {
            throw new InvalidServerResponseVapixException("Recorder answer has a bad list " + name, e);
        }
    }

    private JsonObject send(VapixDevice device, String path, String contentType, byte[] body, CancellationToken ct)
            throws VapixException {
        byte[] answer;
        try {
            answer = httpClient.post(device, path, contentType, body, ct);
        } catch (VapixException e) {
            throwIfCancelled(ct);
            throw e;
        }
        throwIfCancelled(ct);
        JsonObject envelope = VapixJsonApi.reply(new String(answer, StandardCharsets.UTF_8), path);
        JsonElement error = envelope.get("error");
        if (error != null && !error.isJsonNull()) {
            JsonObject errorObject = error.isJsonObject() ? error.getAsJsonObject() : new JsonObject();
            JsonElement code = errorObject.get("code");
            int errorCode;
            try {
                errorCode = code == null ? 0 : code.getAsInt();
            } catch (RuntimeException e) {
                errorCode = 0;
            }
            throw new NvrErrorException(errorCode, String.valueOf(optionalString(errorObject, "message")));
        }
        return VapixJsonApi.data(envelope);
    }

    private static void throwIfCancelled(CancellationToken ct) {
        if (ct != null && ct.isCancellationRequested()) {
            throw new CancellationException();
        }
    }
}
