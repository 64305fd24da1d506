/*
 * Turns the current row of a cursor over the joined camera and runtime columns into a Camera
 * object or single values, looking each column up by its unqualified name.
 */
package com.dortedex.acc.database;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.User;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;

public class CameraCursorTransformer {

    private CameraCursorTransformer() {
    }

    /**
     * The cursor must already sit on a row holding both tables' columns; _ID resolves to the
     * my_axis_camera id because the join projection renames the runtime id.
     */
    public static Camera transform(Cursor source) {
        String sn = source.getString(source.getColumnIndex(Contract.MY_AXIS_CAMERA.SERIAL_NUMBER));
        String name = source.getString(source.getColumnIndex(Contract.MY_AXIS_CAMERA.NAME));
        String currentAddress = source.getString(source.getColumnIndex(Contract.RUNTIME_CAMERA.CURRENT_ADDRESS));
        int currentPort = source.getInt(source.getColumnIndex(Contract.RUNTIME_CAMERA.CURRENT_PORT));
        ConnectionStatus status = ConnectionStatus.valueOf(source.getInt(source.getColumnIndex(Contract.RUNTIME_CAMERA.CONNECTION_STATUS)));
        int videoSource = source.getInt(source.getColumnIndex(Contract.MY_AXIS_CAMERA.VIDEO_SOURCE));
        int cameraId = source.getInt(source.getColumnIndex(BaseColumns._ID));

        Camera camera = new Camera(sn, name, currentAddress, currentPort, status, videoSource, cameraId);

        User user = new User();
        user.setRole(UserRole.valueOf(source.getInt(source.getColumnIndex(Contract.RUNTIME_CAMERA.USER_ROLE))));
        camera.setUser(user);

        // Null or empty text keeps the Camera's own default; any other text must match a constant
        // name exactly, or enum valueOf throws IllegalArgumentException.
        String streamAuthenticationMethod = source.getString(source.getColumnIndex(Contract.RUNTIME_CAMERA.STREAM_AUTHENTICATION_METHOD));
        if (!TextUtils.isEmpty(streamAuthenticationMethod)) {
            camera.setStreamAuthenticationMethod(StreamAuthenticationMethod.valueOf(streamAuthenticationMethod));
        }

        return camera;
    }

    /**
     * A null cursor yields UNKNOWN instead of failing, and getUserRole below follows the same
     * rule; a non-null cursor must be positioned on a row.
     */
    public static ConnectionStatus getConnectionStatus(Cursor source) {
        if (source == null) {
            return ConnectionStatus.UNKNOWN;
        }

        return ConnectionStatus.valueOf(source.getInt(source.getColumnIndex(Contract.RUNTIME_CAMERA.CONNECTION_STATUS)));
    }

    /**
     * Joins serial number and video source with an underscore, e.g. serial ABC with source 2 gives
     * ABC_2; a null field becomes the text null.
     */
    public static String getCameraIdentifier(Cursor source) {
        return source.getString(source.getColumnIndex(Contract.MY_AXIS_CAMERA.SERIAL_NUMBER))
                + "_"
                + source.getString(source.getColumnIndex(Contract.MY_AXIS_CAMERA.VIDEO_SOURCE));
    }

    public static UserRole getUserRole(Cursor source) {
        if (source == null) {
            return UserRole.UNKNOWN;
        }

        return UserRole.valueOf(source.getInt(source.getColumnIndex(Contract.RUNTIME_CAMERA.USER_ROLE)));
    }
}
