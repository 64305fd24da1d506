package com.dortedex.acc.device.streamprofile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StreamProfileParametersParser {
    private StreamProfileParametersParser() {
    }

    /**
     * Method to create an url-friendly string for stream profile parameters
     *
     * @param parameters Map with the parameters. Keys should be the
     *                   url-friendly names of the parameters
     * @return The stream profile parameters in an url-friendly string
     */
    public static String buildStreamProfileParameters(final Map<String, String> parameters) {
        StringBuilder streamProfileParameters = new StringBuilder();
        List<String> keysList = new ArrayList<>(parameters.keySet());
        // Sort by key to ensure the parameters are in a certain order in the url
        Collections.sort(keysList);

        for (String key : keysList) {
            String value = parameters.get(key);
            // Keys and values are both form-encoded as UTF-8, so a space becomes "+". With the
            // sorted keys, equal maps always give equal strings.
            String keyValuePair = urlEncode(key) + "=" + urlEncode(value);
            if (streamProfileParameters.length() > 0) {
                streamProfileParameters.append("&");
            }
            streamProfileParameters.append(keyValuePair);
        }
        return streamProfileParameters.toString();
    }

    /**
     * Method to split stream profile parameters on the format videocodec=h264&resolution=3200x1800
     *
     * @param streamProfileParameters The stream profile parameters in an url-friendly string
     */
    public static Map<String, String> splitStreamProfileParameters(String streamProfileParameters) {
        // Values come back still URL-encoded. Every pair needs an "=", or reading index 1 throws
        // ArrayIndexOutOfBoundsException; an empty input also throws. For "a=b=c" only "b" is
        // kept, and a repeated key keeps its last value.
        String[] parameters = streamProfileParameters.split("&");
        Map<String, String> parametersMap = new HashMap<>();
        for (String parameter : parameters) {
            String[] nameAndValue = parameter.split("=");
            parametersMap.put(nameAndValue[0], nameAndValue[1]);
        }
        return parametersMap;
    }

    private static String urlEncode(final String utf8) {
        try {
            return URLEncoder.encode(utf8, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
