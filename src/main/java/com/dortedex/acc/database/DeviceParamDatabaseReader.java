/*
 * Reads stored device parameters for one serial number through the ContentResolver and hands them
 * to parsers that turn them into typed results. Each public getter gives
 * fetchParamsMapFromDatabase a collection of parameter names taken from a parser. That method
 * queries the device-parameter content URI for those names and turns the rows into a name-to-value
 * map via paramCursorToMap. A name with no stored row is simply absent from the map, so the
 * parsers see only what the database holds.
 */
package com.dortedex.acc.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.device.producttype.ProductTypeParser;
import com.dortedex.acc.device.resolution.ResolutionParser;
import com.dortedex.acc.device.videosource.VideoSourceParser;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatusSimplifiedParser;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read device params from database
 */
public class DeviceParamDatabaseReader {
    private final ContentResolver contentResolver;

    public DeviceParamDatabaseReader(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public int getNumberOfVideoSources(String serialNumber) {
        return VideoSourceParser
                .parseNumberOfVideoSources(fetchParamsMapFromDatabase(serialNumber,
                        VideoSourceParser.VIDEO_SOURCE_PARAMETERS));
    }

    public MultiPortMultiViewStatus getMultiPortMultiViewStatus(String serialNumber) {
        Map<String, String> parameters = fetchParamsMapFromDatabase(serialNumber,
                MultiPortMultiViewStatusSimplifiedParser.MULTI_PORT_MULTI_VIEW_PARAMETERS);
        // When the parser rejects the stored values by throwing
        // InvalidServerResponseVapixException, the method returns null instead, so callers must
        // handle a null status.
        try {
            return MultiPortMultiViewStatusSimplifiedParser.parseMultiPortMultiViewStatus(parameters);
        } catch (InvalidServerResponseVapixException e) {
            return null;
        }
    }

    public Map<Resolution, String> getSupportedResolutions(String serialNumber, int videoChannel) {
        return ResolutionParser.parseResolutions(fetchParamsMapFromDatabase(serialNumber,
                ResolutionParser.RESOLUTION_PARAMETERS),
                videoChannel);
    }

    public ProductType getProductType(String serialNumber) {
        return ProductTypeParser
                .parseProductType(fetchParamsMapFromDatabase(serialNumber,
                        ProductTypeParser.PRODUCT_TYPE_PARAMETERS));
    }

    /**
     * Walks every row from the first one and maps param_name to param_value. A null cursor yields
     * an empty map. If two rows share a name, the later row wins because HashMap.put overwrites
     * the earlier value.
     */
    public Map<String, String> paramCursorToMap(Cursor cursor) {
        Map<String, String> map = new HashMap<>();
        if (cursor != null) {
            // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop below
            // runs zero times.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String key = cursor.getString(cursor.getColumnIndex("param_name"));
                String value = cursor.getString(cursor.getColumnIndex("param_value"));
                map.put(key, value);
                cursor.moveToNext();
            }
        }
        return map;
    }

    public Map<String, String> fetchParamsMapFromDatabase(
            String serialNumber, Collection<String> parameters
    ) {
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        // Returns early on an empty collection because the selection would otherwise end in an
        // empty "()", which is not valid SQL. The result is the immutable Collections.emptyMap,
        // unlike the HashMap returned otherwise.
        if (parameters.size() == 0) {
            return Collections.emptyMap();
        }

        // Placeholders and arguments must line up. For names A and B the selection is
        // serial_number = ? AND (param_name = ? OR param_name = ?) and the args are [serial, A,
        // B], with the names in the collection's iteration order.
        selection = createSelectionStringForFetchingParameters(parameters.size());
        selectionArgs = createSelectionArgsForFetchingParameters(serialNumber, parameters);

        // Java 7 way of doing getting a database cursor
        try (Cursor cursor = this.contentResolver.query(Contract.DEVICE_PARAM.CONTENT_URI, projection, selection,
                selectionArgs, sortOrder)) {
            // The map is filled while the cursor is still open; try-with-resources closes the
            // cursor after that, and the returned map no longer depends on it.
            return paramCursorToMap(cursor);
        }
    }

    /**
     * Builds one "param_name = ?" per name, joined with OR. For example, a count of 3 gives
     * serial_number = ? AND (param_name = ? OR param_name = ? OR param_name = ?).
     */
    private String createSelectionStringForFetchingParameters(final int parameterCount) {
        //final string refering to serial_number and param_name columns
        String selection = "serial_number = ? AND ("
                           + TextUtils.join(" OR ", Collections.nCopies(parameterCount,
                                                                        "param_name = ?")) + ")";

        return selection;
    }

    /**
     * The serial number must come first to match the first "?" in the selection. The list is sized
     * for it plus one entry per name.
     */
    private String[] createSelectionArgsForFetchingParameters(String serialNumber,
                                                              Collection<String> parameters) {
        List<String> selectionArgs = new ArrayList<>(parameters.size() + 1);
        selectionArgs.add(serialNumber);
        selectionArgs.addAll(parameters);
        return selectionArgs.toArray(new String[0]);
    }

}
