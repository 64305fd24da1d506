/*
 * Serves Picasso image requests for "snapshot" URIs that carry a camera's host:port authority,
 * plus serial, video source and credentials as query parameters. load first looks for a fully
 * written JPEG in the snapshot cache folder and otherwise downloads a snapshot from the camera,
 * blocking the Picasso worker thread until the asynchronous chain ends. A downloaded image is
 * returned to Picasso and also saved to disk in the background, with savingSnapshots marking files
 * still being written so they are not read half done. Static collections shared by all instances
 * record camera identifiers so the static clear and cancel methods can act on them later.
 */
package com.dortedex.acc.snapshot;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.image.ImageClient;
import com.dortedex.lib.vapix3.image.SnapshotOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class SnapshotRequestHandler extends RequestHandler {

    private static final String SCHEME_SNAPSHOT = "snapshot";

    private static final String QUERY_PARAM_SERIAL = "serial";
    private static final String QUERY_PARAM_VIDEO_SOURCE = "videoSource";
    private static final String QUERY_PARAM_USER = "user";
    private static final String QUERY_PARAM_PASS = "password";

    private static final String AUTHORITY_SEPARATOR = ":";

    // These tags are used to keep track of all loaded and requested snapshots to be able to clear
    // them from the memory cache of Picasso or cancel them whenever this is needed.
    private static final List<String> requestedSnapshots = Collections.synchronizedList(new
            ArrayList<String>());
    /**
     * requestedSnapshots gets an entry on every download attempt and cachedSnapshots on every
     * successful download; both are lists, so repeat loads of one camera add duplicates until the
     * matching static method clears them.
     */
    private static final List<String> cachedSnapshots = Collections.synchronizedList(new
            ArrayList<String>());
    // Identifiers whose snapshot file is still being written in the background.
    private static final Set<String> savingSnapshots = Collections.synchronizedSet(new
            HashSet<String>());

    //Must always be width x height
    private static final int[] SNAPSHOT_DEFAULT_RESOLUTION = {640, 360};

    private final Context context;
    /**
     * Each handler has its own file helper, but all point at the same cache folder, which is why
     * the saving markers are static and shared.
     */
    private final SnapshotFileHandler snapshotFileHandler;
    private final StreamProfileDatabaseReader databaseReader;

    public SnapshotRequestHandler(Context context) {
        this.context = context;
        this.snapshotFileHandler = new SnapshotFileHandler(context);
        this.databaseReader = new StreamProfileDatabaseReader();
    }

    @Override
    public boolean canHandleRequest(Request request) {
        // Only the scheme is checked; a malformed authority or missing query parameters are left
        // to load, where they throw.
        return SCHEME_SNAPSHOT.equals(request.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String authority = request.uri.getAuthority();
        // The authority must be "address:port", split at the last separator. A missing port throws
        // StringIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
        int separatorIndex = authority.lastIndexOf(AUTHORITY_SEPARATOR);
        // For example authority "cam.local:8080" gives address "cam.local" and port 8080;
        // splitting at the last colon keeps any earlier colons in the address.
        final String address = authority.substring(0, separatorIndex);
        int port = Integer.parseInt(authority.substring(separatorIndex + 1));
        final String serial = request.uri.getQueryParameter(QUERY_PARAM_SERIAL);
        // getQueryParameter returns null for a missing parameter, and Integer.parseInt then throws
        // NumberFormatException, so a URI without videoSource fails here.
        final int videoSource = Integer.parseInt(request.uri.getQueryParameter
                (QUERY_PARAM_VIDEO_SOURCE));
        String user = request.uri.getQueryParameter(QUERY_PARAM_USER);
        String password = request.uri.getQueryParameter(QUERY_PARAM_PASS);

        // One key serves as the download tag, the disk file name and the saving marker, so all
        // three agree on a single camera view.
        String cameraIdentifier = getCameraIdentifier(serial, videoSource);

        Result result;
        // An existing, fully saved file always wins over a download. Only clearMemoryAndDiskCache
        // removes it.
        if ((result = getSnapshotFromFile(cameraIdentifier)) != null) {
            return result;
        }

        return downloadSnapshot(cameraIdentifier, serial, new VapixDevice(address, port, user,
                password, serial), videoSource);
    }

    public static Uri createSnapshotUri(String address, int port, String serial, int videoSource, String user, String password) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(SCHEME_SNAPSHOT);
        uriBuilder.authority(address + AUTHORITY_SEPARATOR + port);
        uriBuilder.appendQueryParameter(QUERY_PARAM_SERIAL, serial);
        uriBuilder.appendQueryParameter(QUERY_PARAM_VIDEO_SOURCE, String.valueOf(videoSource));
        uriBuilder.appendQueryParameter(QUERY_PARAM_USER, user);
        uriBuilder.appendQueryParameter(QUERY_PARAM_PASS, password);

        return uriBuilder.build();
    }

    public static Uri createSnapshotUriFromCursor(Cursor cursor, String password) {
        Camera camera = CameraCursorTransformer.transform(cursor);
        return createSnapShotUriFromCamera(camera, password);
    }

    /**
     * Every field but the password comes from the Camera; the caller supplies the password.
     */
    public static Uri createSnapShotUriFromCamera(Camera camera, String password) {
        return createSnapshotUri(camera.getAddress(), camera.getPort(), camera.getSerialNumber
                (), camera.getVideoSource(), camera.getUsername(), password);
    }

    /**
     * Clears all cached snapshots from the memory and disk cache.
     */
    public static void clearMemoryAndDiskCache(Context context) {
        // Iterating a synchronized list needs the list's own lock held, or a concurrent add from a
        // running download could break the loop.
        synchronized (cachedSnapshots) {
            for (String cameraIdentifier : cachedSnapshots) {
                Picasso.with(context).invalidate(cameraIdentifier);
            }
            cachedSnapshots.clear();
        }
        // Files go after the memory entries, through a fresh helper since this method is static;
        // later loads then find no file and download again.
        new SnapshotFileHandler(context).reset();
    }

    /**
     * Cancels all active snapshot requests.
     */
    public static void cancelSnapshotRequests(Context context) {
        // Same locking rule as above; clearing afterwards means a later call only covers requests
        // made since.
        synchronized (requestedSnapshots) {
            for (String cameraIdentifier : requestedSnapshots) {
                Picasso.with(context).cancelTag(cameraIdentifier);
            }
            requestedSnapshots.clear();
        }
    }

    /**
     * Returns null when there is no file, the file is still being saved or the resolver gives no
     * stream, which makes load fall through to a download.
     */
    private Result getSnapshotFromFile(String cameraIdentifier) throws IOException {
        Result result = null;
        // The saving check comes first so a file still being written in the background is never
        // handed to Picasso half filled.
        if (!savingSnapshots.contains(cameraIdentifier)
                && snapshotFileHandler.snapshotExists(cameraIdentifier)) {
            Uri uri = Uri.fromFile(new File(snapshotFileHandler.getAbsolutePathToSnapshot
                    (cameraIdentifier)));
            // Read through the ContentResolver with a file URI; the open stream is handed to
            // Picasso inside the Result.
            InputStream inputStream = context.getContentResolver().openInputStream(uri);

            if (inputStream != null) {
                AxisLog.d("Loading existing snapshot from disk for camera: " + cameraIdentifier);
                result = new Result(inputStream, Picasso.LoadedFrom.DISK);
            }
        }
        return result;
    }

    private Result downloadSnapshot(final String cameraIdentifier, final String serial, final
    VapixDevice vapixDevice, final int videoSource) {
        AxisLog.d("Downloading snapshot for camera: " + cameraIdentifier);
        // Recorded before the download starts so cancelSnapshotRequests will pass this identifier
        // to Picasso's cancelTag.
        requestedSnapshots.add(cameraIdentifier);

        Task<Result> resultTask = Task.callInBackground(new Callable<StreamProfile>() {
            @Override
            public StreamProfile call() throws Exception {
                // The database read runs on a Bolts background thread; if it throws, the next step
                // sees a null result and falls back to the default size.
                return databaseReader.fetchStreamProfile(serial, videoSource, StreamProfileType
                        .LOW);
            }
        }).continueWithTask(new Continuation<StreamProfile, Task<byte[]>>() {
            @Override
            public Task<byte[]> then(Task<StreamProfile> task) throws Exception {
                StreamProfile profile = task.getResult();
                Resolution defaultSnapshotResolution = new Resolution(SNAPSHOT_DEFAULT_RESOLUTION);
                // With no stored low profile for this camera view, 640x360 is requested.
                Resolution resolution =
                        profile != null ? profile.getResolution() : defaultSnapshotResolution;

                return new ImageClient().getSnapshotAsync(vapixDevice, new SnapshotOptions(
                        resolution), videoSource, new CancellationTokenSource().getToken());
            }
        }).continueWith(new Continuation<byte[], Result>() {
            @Override
            public Result then(Task<byte[]> task) throws Exception {
                // continueWith runs even when an earlier step failed, and Bolts then returns null
                // from getResult, so any failure, including a failed download, ends in the null
                // branch.
                if (task.getResult() != null) {
                    // Two separate ByteArrayInputStreams over the same bytes let the background
                    // save and Picasso read at once without sharing a read position.
                    saveSnapshotToFileAsync(cameraIdentifier,
                            new ByteArrayInputStream(task.getResult()));
                    cachedSnapshots.add(cameraIdentifier);
                    return new Result(new ByteArrayInputStream(task.getResult()), Picasso.LoadedFrom
                            .NETWORK);
                } else {
                    AxisLog.w("Error with snapshot download for camera: " + cameraIdentifier);
                    return null;
                }
            }
        });

        try {
            // Picasso calls load off the main thread, so waiting here turns the asynchronous chain
            // into the synchronous Result that load must return.
            resultTask.waitForCompletion();
        } catch (InterruptedException ie) {
            AxisLog.w("Error with snapshot download for camera: " + cameraIdentifier);
            return null;
        }

        // Null when the chain failed or its last step threw.
        return resultTask.getResult();
    }

    private void saveSnapshotToFileAsync(final String cameraIdentifier, final InputStream
            inputStream) {
        // Set.add returns false while a save for this identifier is running, so only one writer
        // targets a file at a time; the skipped stream is simply dropped.
        if (!savingSnapshots.add(cameraIdentifier)) {
            return;
        }
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                AxisLog.d("Saving snapshot to file for camera: " + cameraIdentifier);
                try {
                    // saveSnapshotToFile closes the stream and logs its own failures; its boolean
                    // result is not used.
                    snapshotFileHandler.saveSnapshotToFile(cameraIdentifier, inputStream);
                } finally {
                    // Removed in finally so even a failed save stops blocking disk reads; until
                    // then load downloads again instead of reading the file.
                    savingSnapshots.remove(cameraIdentifier);
                }
                return null;
            }
        });
    }

    /**
     * For example serial "ABC" and source 1 give "ABC_1", stored as ABC_1.jpeg.
     */
    private String getCameraIdentifier(String serialNumber, int videoSource) {
        return serialNumber + "_" + videoSource;
    }

}
