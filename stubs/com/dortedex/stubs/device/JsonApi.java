/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * A JSON API CGI (time, light control, the recorder's areas): the request is a POST of
 * {@code {"apiVersion","method","params"}}, the answer {@code {"apiVersion","method","data"}} or,
 * for a refused call, {@code {"apiVersion","method","error":{"code","message"}}}.
 */
final class JsonApi implements Cgi {
    /** The API's methods: the answer's data for a method, or a {@link Refused} call. */
    @FunctionalInterface
    interface Methods {
        JsonObject call(String method, JsonObject params, HttpRequest request) throws Refused;
    }

    /** A call the API refuses, answered as its error object. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final int METHOD_NOT_SUPPORTED = 4002;
    static final int INVALID_PARAMETER = 4003;

    private final Methods methods;

    JsonApi(Methods methods) {
        this.methods = methods;
    }

    @Override
    public HttpResponse handle(HttpRequest request) {
        String method = "";
        JsonObject answer = new JsonObject();
        try {
            JsonElement body = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8));
            JsonObject call = body.getAsJsonObject();
            method = call.has("method") ? call.get("method").getAsString() : "";
            answer.addProperty("apiVersion", call.has("apiVersion") ? call.get("apiVersion").getAsString() : "1.0");
            answer.addProperty("method", method);
            JsonObject params = call.has("params") ? call.getAsJsonObject("params") : new JsonObject();
            answer.add("data", methods.call(method, params, request));
        } catch (Refused e) {
            answer.add("error", error(e.code, e.getMessage()));
        } catch (RuntimeException e) {
            answer.addProperty("method", method);
            answer.add("error", error(INVALID_PARAMETER, "Unreadable request: " + e.getMessage()));
        }
        return HttpResponse.json(answer.toString());
    }

    /** An answer for a method, with data or (when refused is not null) an error. */
    static HttpResponse answer(String method, JsonObject data, Refused refused) {
        JsonObject answer = new JsonObject();
        answer.addProperty("apiVersion", "1.0");
        answer.addProperty("method", method);
        if (refused != null) {
            answer.add("error", error(refused.code, refused.getMessage()));
        } else {
            answer.add("data", data);
        }
        return HttpResponse.json(answer.toString());
    }

    static Refused unknownMethod(String method) {
        return new Refused(METHOD_NOT_SUPPORTED, "Method not supported: " + method);
    }

    /** The string param, or a refusal naming it when it is missing. */
    static String string(JsonObject params, String name) throws Refused {
        JsonElement value = params.get(name);
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            throw new Refused(INVALID_PARAMETER, "Missing parameter " + name);
        }
        return value.getAsString();
    }

    static int integer(JsonObject params, String name) throws Refused {
        try {
            return params.get(name).getAsInt();
        } catch (RuntimeException e) {
            throw new Refused(INVALID_PARAMETER, "Missing or bad number " + name);
        }
    }

    static boolean bool(JsonObject params, String name) throws Refused {
        try {
            return params.get(name).getAsBoolean();
        } catch (RuntimeException e) {
            throw new Refused(INVALID_PARAMETER, "Missing or bad boolean " + name);
        }
    }

    static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }
}
