package com.dortedex.lib.vapix3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import bolts.CancellationToken;

/**
 * Calls one of the device's JSON APIs (time, light control): POST to the API's CGI a body
 * {"apiVersion": v, "method": m, "params": {...}} and read {"data": {...}} back, or
 * {"error": {"code": c, "message": "..."}}, which fails the call.
 */
public final class VapixJsonApi {
    private VapixJsonApi() {
    }

    /**
     * Returns the answer's data object, empty when the answer has none.
     */
    public static JsonObject call(VapixHttpClient httpClient, VapixDevice device, String path, String apiVersion,
                                  String method, JsonObject params, CancellationToken cancellationToken)
            throws VapixException {
        String answer = httpClient.postText(device, path, VapixHttpClient.CONTENT_TYPE_JSON,
                request(apiVersion, method, params).toString(), cancellationToken);
        JsonObject reply = reply(answer, device.toString());
        if (reply.has("error")) {
            throw new InvalidServerResponseVapixException(method + " failed on " + device + ": " + reply.get("error"));
        }
        return data(reply);
    }

    /**
     * The request body: apiVersion, method and params (none when null).
     */
    public static JsonObject request(String apiVersion, String method, JsonObject params) {
        JsonObject request = new JsonObject();
        request.addProperty("apiVersion", apiVersion);
        request.addProperty("method", method);
        if (params != null) {
            request.add("params", params);
        }
        return request;
    }

    /**
     * The answer as a JSON object.
     */
    public static JsonObject reply(String answer, String from) throws InvalidServerResponseVapixException {
        try {
            JsonElement element = JsonParser.parseString(answer);
            if (!element.isJsonObject()) {
                throw new InvalidServerResponseVapixException("Not a JSON object from " + from + ": " + answer);
            }
            return element.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new InvalidServerResponseVapixException("Unreadable JSON from " + from, e);
        }
    }

    /**
     * The answer's data object, empty when the answer has none.
     */
    public static JsonObject data(JsonObject reply) throws InvalidServerResponseVapixException {
        JsonElement data = reply.get("data");
        if (data == null || data.isJsonNull()) {
            return new JsonObject();
        }
        if (!data.isJsonObject()) {
            throw new InvalidServerResponseVapixException("The answer's data is not an object");
        }
        return data.getAsJsonObject();
    }
}
