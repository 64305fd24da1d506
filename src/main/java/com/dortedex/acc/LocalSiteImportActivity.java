/*
 * Imports a shared text file of cameras as a new local site, then hands off to the sites list.
 * onCreate resets snapshots, runs the import, starts the sites view in a fresh task and finishes,
 * so the activity shows nothing but toasts. The import takes the Uri from the intent, derives a
 * site name from the file name, opens a stream (falling back to the provider's file path column),
 * reads the first line as the format version, and turns each later line into a camera using the
 * column positions held by FileFormatVersion. The site and its cameras are saved only when at
 * least one camera line parses.
 */
package com.dortedex.acc;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.acc.analytics.AnalyticsLocalSiteImport;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.log.AxisLog;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * This mini-activity is used for importing a file using ACC's file format from another application
 * by sharing the file. It helps populate ACC's local site DB tables with a new site.
 */
public class LocalSiteImportActivity extends AppCompatActivity {

    /**
     * The name must end with this exact, case-sensitive suffix; otherwise trimAccsFileExtension
     * returns null and the import aborts.
     */
    private static final String ACCS_FILE_EXTENSION = ".accs";
    /**
     * Matched as a substring anywhere in the Uri's text, not only in its authority part.
     */
    private static final String GMAIL_AUTHORITY = "gmail-ls";
    private static final String FILE_SCHEME = "file";
    /**
     * Provider column read to get the shared file's name when the Uri is not a file Uri.
     */
    private static final String DISPLAY_NAME_COLUMN = "_display_name";
    /**
     * Provider column holding a file path, used by the fallback in getInputStream when the Uri
     * itself can't be opened.
     */
    private static final String DATA_COLUMN = "_data";
    /**
     * In format 2.0 the first field must equal this text; lines for other device types are
     * skipped.
     */
    private static final String FORMAT_V2_CAMERA_PREFIX = "Camera";
    /**
     * In format 2.0 the sixth field must equal this text, or the line is skipped.
     */
    private static final String FORMAT_V2_MISSING_RVP_LINK = "No RVP link";

    /**
     * Set in importAccsFile before getSiteName and getInputStream read it; getInputStream may
     * replace it with the path found by its fallback.
     */
    private Uri uri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the import, whatever its outcome.
        resetSnapshots();
        importAccsFile(getIntent());
        // Reached on success, on every failure and on the no-cameras case alike.
        goToSitesView();
        finish();
    }

    private void resetSnapshots() {
        SnapshotFileHandler snapshotFileHandler = new SnapshotFileHandler(getApplicationContext());
        snapshotFileHandler.reset();
    }

    /*
     * Import process
     */
    private void importAccsFile(Intent intent) {
        // Fetch data needed to import the accs file
        AxisLog.v("type=" + intent.getType());
        uri = intent.getData();
        AxisLog.v("uri=" + uri);

        // A null Uri ends the import with the failure toast before any name or stream lookup.
        if (uri == null) {
            // Import failed
            showLocalSiteImportFailedToast();
            AxisLog.e("Invalid uri, aborting local site import.");
            return;
        }

        // Null here means the file name lacked the .accs suffix, either from a file Uri or from a
        // Gmail display name.
        String siteName = getSiteName();
        if (siteName == null) {
            // Import failed
            showLocalSiteImportFailedToast();
            AxisLog.e("Invalid file name, aborting local site import.");
            return;
        }

        InputStream stream = getInputStream();
        if (stream == null) {
            // Import failed
            showLocalSiteImportFailedToast();
            AxisLog.e("Couldn't open .accs file.");
            return;
        }

        // Create a Site to link the cameras to
        String siteId = Long.toString(System.currentTimeMillis());
        Site site = new Site(siteId, siteName, 1, Site.SyncStatus.SYNC_DISABLED);

        List<MyAxisCamera> cameras = new ArrayList<>();
        FileFormatVersion version = FileFormatVersion.Unsupported;

        // The Scanner wraps the stream, and closing it on either exit below also closes the
        // stream.
        Scanner sc = new Scanner(stream, "UTF-8");
        boolean firstLine = true;
        while (sc.hasNextLine()) {
            String line = sc.nextLine();
            if (firstLine) {
                // The first line should contain the accs file-format version
                firstLine = false;
                // Matching is exact. For example, "2.0" selects Version_2_0, while "2.0 " with a
                // trailing space gives Unsupported.
                version = FileFormatVersion.fromString(line);
                if (version == FileFormatVersion.Unsupported) {
                    AxisLog.w("Unsupported accs version. line = " + line);
                }
                // The version line itself is never parsed as a camera.
                continue;
            }

            // An unsupported version aborts only when a second line exists. A file holding just an
            // unsupported version line falls through to the no-cameras toast instead of the
            // failure toast.
            if (version == FileFormatVersion.Unsupported) {
                showLocalSiteImportFailedToast();
                AxisLog.e("ACCS line format error. Aborting local import.");
                sc.close();
                return;
            }

            // Lines that fail to parse come back null and are dropped, so one bad line does not
            // fail the whole import.
            MyAxisCamera cam = accsLineToCamera(line, site, version);
            if (cam != null) {
                cameras.add(cam);
            }
        }
        sc.close();

        // The count is taken from the parsed list before the site is saved, so the stored count
        // matches the cameras saved with it.
        if (cameras.size() > 0) {
            // Import successful
            site.setCameraCount(cameras.size());
            site.save();
            MyAxisCamera.save(cameras);
            AnalyticsLocalSiteImport.logLocalSiteImport(true);
        } else {
            // If there was no error during import, but no cameras could be imported, notify the user.
            Toast.makeText(this, R.string.local_site_import_no_cameras_to_import, Toast.LENGTH_LONG).show();
        }
    }

    /*
     * Extracting data from the import intent
     */
    private String getSiteName() {
        // For file Uris the name comes only from the last path segment, and no provider query is
        // made.
        if (FILE_SCHEME.equals(uri.getScheme())) {
            // Uri looks like file:///storage/emulated/0/Download/ipaddresses.accs
            return trimAccsFileExtension(uri.getLastPathSegment());
        } else {
            // Other schemes keep this default name unless the Uri is a Gmail one. In that case a
            // display name without .accs turns the result into null and aborts the import.
            String siteName = getString(R.string.local_site_import_default_site_name);
            if (uri.toString().contains(GMAIL_AUTHORITY)) {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                try {
                    // moveToFirst is false on an empty cursor. The column check keeps
                    // getColumnIndex from returning -1.
                    if (cursor != null && cursor.moveToFirst() && Arrays.asList(cursor.getColumnNames()).contains(DISPLAY_NAME_COLUMN)) {
                        siteName = trimAccsFileExtension(cursor.getString(cursor.getColumnIndex(DISPLAY_NAME_COLUMN)));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return siteName;
        }
    }

    /**
     * Trim the accs file extension from the file name. If the file name doesn't have an accs file
     * extension, return null.
     *
     * @param fileName the file name
     * @return the file name without the accs extension
     */
    private String trimAccsFileExtension(String fileName) {
        // Example: "site.accs" has 9 characters and the suffix has 5, so substring(0, 4) gives
        // "site". "site.ACCS" gives null.
        if (fileName != null && fileName.endsWith(ACCS_FILE_EXTENSION)) {
            return fileName.substring(0, fileName.length() - ACCS_FILE_EXTENSION.length());
        }
        return null;
    }

    /**
     * Tries to open the file through the Uri retrieved in the starting intent.
     * If opening the file fails, tries some workarounds for specific email clients.
     *
     * @return InputStream to read the accs file or null if all workarounds failed.
     */
    private InputStream getInputStream() {
        InputStream stream = null;

        try {
            stream = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            // Stock android won't open the Uri. We need a work-around for the
            // standard email client to work. :(
            AxisLog.d("Couldn't open file.");
            // Fallback: read a file path from the provider's data column, parse it as the new Uri
            // and try opening again. On failure the method returns null.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst() && Arrays.asList(cursor.getColumnNames()).contains(DATA_COLUMN)) {
                    int column = cursor.getColumnIndex(DATA_COLUMN);
                    uri = Uri.parse(cursor.getString(column));
                    try {
                        stream = getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException e1) {
                        AxisLog.d("Default Android email client workaround failed.");
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SecurityException securityException) {
            // Permission and malformed-Uri failures on the first open are logged, and the method
            // returns null, which the caller treats as a failed import.
            AxisLog.e("Trying to open data file without persmission to do so. Aborting import.");
        } catch (IllegalArgumentException e) {
            AxisLog.e("Invalid argument in uri. Aborting import.");
        }

        return stream;
    }

    /**
     * Splits one line on ';' and builds a camera from the fields at the version's positions.
     * Example for 1.0: "cam1:80;1;ABC123;Door" gives host "cam1", port 80, video source 1, serial
     * "ABC123" and name "Door". For 2.0: "Camera;cam1:80;1;ABC123;Door;No RVP link". String.split
     * drops trailing empty fields, so "a;b;c;" counts as three.
     */
    private MyAxisCamera accsLineToCamera(String accsLine, Site site, FileFormatVersion version) {
        String[] parsedAccsLine = accsLine.split(";");
        // Version 1.0 needs exactly four fields.
        if (version == FileFormatVersion.Version_1_0 && parsedAccsLine.length != 4) {
            AxisLog.e("Wrong length on camera array. line=" + accsLine);
            return null;
        }
        if (version == FileFormatVersion.Version_2_0) {
            // Lines of four fields or fewer are rejected with an error before the device-type
            // check. Longer lines of another type are skipped with a warning.
            if (parsedAccsLine.length <= 4) {
                AxisLog.e("Unsupported length on camera array for version " + version.version
                        + ". line=" + accsLine);
                return null;
            }
            if (!FORMAT_V2_CAMERA_PREFIX.equals(parsedAccsLine[0])) {
                AxisLog.w("Unsupported device type. line=" + accsLine);
                return null;
            }
            if (parsedAccsLine.length != 6) {
                AxisLog.e("Wrong length on camera array. line=" + accsLine);
                return null;
            }
            if (!FORMAT_V2_MISSING_RVP_LINK.equals(parsedAccsLine[5])) {
                AxisLog.w("Only cameras without RVP link supported. line=" + accsLine);
                return null;
            }
        }
        // The host field must split on ':' into exactly two parts. "cam1" with no port, or a host
        // containing extra colons, is rejected.
        String[] hostChunks = parsedAccsLine[version.getHostIndex()].split(":");
        if (hostChunks.length != 2) {
            AxisLog.e("Wrong length on host array. host=" + Arrays.toString(hostChunks));
            return null;
        }

        MyAxisCamera camera = null;
        // Integer.parseInt throws NumberFormatException, a subclass of IllegalArgumentException,
        // so a non-numeric port or video source lands in the catch below and the line is skipped.
        try {
            camera = new MyAxisCamera.Builder()
                    .localAddress(hostChunks[0])
                    .localPort(Integer.parseInt(hostChunks[1]))
                    .name(parsedAccsLine[version.getNameIndex()])
                    .serialNumber(parsedAccsLine[version.getSerialNumberIndex()])
                    .videoSourceIndex(Integer.parseInt(parsedAccsLine[version.getVideoSourceIndex()]))
                    .site(site)
                    .build();
        } catch (IllegalArgumentException e) {
            // Several of the MyAxisCamera constructors use Strings that have to be parsed,
            // we can't guarantee that those will run smoothly. Just skip those cameras.
            AxisLog.e("Could not parse camera, " + e);
        }
        // Null whenever the build above threw.
        return camera;
    }

    /*
     * Launch site list view
     */
    private void goToSitesView() {
        IntentHelper helper = new IntentHelper();
        // Clearing the task makes the sites list the new root, so Back from it does not return
        // here.
        helper.startSitesActivity(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * Shared by every abort path. It logs a failed import, whereas the no-cameras path logs
     * nothing and success logs true.
     */
    private void showLocalSiteImportFailedToast() {
        Toast.makeText(this, R.string.local_site_import_accs_file_problem, Toast.LENGTH_LONG).show();
        AnalyticsLocalSiteImport.logLocalSiteImport(false);
    }

    /**
     * Each version carries its version text and the field positions of host, video source, serial
     * number and name. Unsupported holds -1 for every position and is never used for indexing,
     * because importAccsFile returns before parsing lines with it.
     */
    public enum FileFormatVersion {
        Version_1_0("1.0", 0, 1, 2, 3),
        Version_2_0("2.0", 1, 2, 3, 4),
        Unsupported;

        private final String version;
        private final int hostIndex;
        private final int videoSourceIndex;
        private final int serialNumberIndex;
        private final int nameIndex;

        /**
         * Used only by Unsupported.
         */
        FileFormatVersion() {
            version = "";
            hostIndex = -1;
            videoSourceIndex = -1;
            serialNumberIndex = -1;
            nameIndex = -1;
        }

        FileFormatVersion(String version, int hostIndex, int videoSourceIndex, int serialNumberIndex, int nameIndex) {
            this.version = version;
            this.hostIndex = hostIndex;
            this.videoSourceIndex = videoSourceIndex;
            this.serialNumberIndex = serialNumberIndex;
            this.nameIndex = nameIndex;
        }

        public int getHostIndex() {
            return hostIndex;
        }

        public int getVideoSourceIndex() {
            return videoSourceIndex;
        }

        public int getSerialNumberIndex() {
            return serialNumberIndex;
        }

        public int getNameIndex() {
            return nameIndex;
        }

        /**
         * Returns the first constant whose version text equals the input exactly. For example,
         * "1.0" gives Version_1_0, while "1.0.0" or "v1.0" gives Unsupported.
         */
        public static FileFormatVersion fromString(String version) {
            for (FileFormatVersion f : FileFormatVersion.values()) {
                if (f.version.equals(version)) {
                    return f;
                }
            }
            return Unsupported;
        }
    }
}
