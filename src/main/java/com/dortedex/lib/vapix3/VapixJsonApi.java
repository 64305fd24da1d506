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
        JsonObject request = new JsonObject();
        request.addProperty("apiVersion", apiVersion);
        request.addProperty("method", method);
        if (params != null) {
            request.add("params", params);
        }
        String answer = httpClient.postText(device, path, VapixHttpClient.CONTENT_TYPE_JSON, request.toString(),
                cancellationToken);
        JsonObject reply;
        try {
            JsonElement element = JsonParser.parseString(answer);
            if (!element.isJsonObject()) {
                throw new InvalidServerResponseVapixException("Not a JSON object from " + device + ": " + answer);
            }
            reply = element.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new InvalidServerResponseVapixException("Unreadable JSON from " + device, e);
        }
        if (reply.has("error")) {
            throw new InvalidServerResponseVapixException(method + " failed on " + device + ": " + reply.get("error"));
        }
        JsonElement data = reply.get("data");
        return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
    }
}
