package com.dortedex.acc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileDb;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static MyAxisCamera camera(Site site, String serial, String address, int port) {
        return new MyAxisCamera.Builder().localAddress(address).localPort(port).name("Cam " + serial)
                .serialNumber(serial).videoSourceIndex(0).site(site).build();
    }

    private Site siteWithTwoCameras() {
        Site site = new Site("1700000000000", "Home", 1, Site.SyncStatus.SYNC_DISABLED);
        List<MyAxisCamera> cameras = Arrays.asList(camera(site, "ACCC8E000001", "127.0.0.1", 8081),
                camera(site, "ACCC8E000002", "127.0.0.1", 8082));
        site.setCameraCount(cameras.size());
        assertTrue(site.save());
        assertEquals(2, MyAxisCamera.save(cameras));
        return site;
    }

    private int count(android.net.Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void siteWithTwoCamerasIsWrittenReadUpdatedAndDeletedWithItsCameras() {
        Site site = siteWithTwoCameras();
        List<MyAxisCamera> stored = MyAxisCamera.getAll(site);
        assertEquals(2, stored.size());
        long firstId = stored.get(0).getLocalDatabaseId();

        ContentValues runtime = new ContentValues();
        runtime.put(Contract.RUNTIME_CAMERA.CONNECTION_STATUS, ConnectionStatus.CONNECTED.getValue());
        runtime.put(Contract.RUNTIME_CAMERA.USER_ROLE, UserRole.ADMIN.getValue());
        runtime.put(Contract.RUNTIME_CAMERA.CURRENT_ADDRESS, "127.0.0.1");
        runtime.put(Contract.RUNTIME_CAMERA.CURRENT_PORT, 8081);
        new RuntimeCameraDatabaseWriter(resolver).update(runtime, firstId);
        new DeviceParamDatabaseWriter(resolver).update(Collections.singletonMap("Brand.ProdType", "Network Camera"),
                "ACCC8E000001");
        new StreamProfileDb("ACCC8E000001", 0, StreamProfileType.LOW, "ACC_Low", "h264", "640x360", 5, 640, 360).save();

        try (Cursor cursor = resolver.query(ContentUris.withAppendedId(
                Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, firstId), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            Camera camera = CameraCursorTransformer.transform(cursor);
            assertEquals("ACCC8E000001_0", camera.getIdentifier());
            assertEquals(ConnectionStatus.CONNECTED, camera.getConnectionStatus());
            assertEquals(UserRole.ADMIN, camera.getUserRole());
            assertEquals(8081, camera.getPort());
            assertEquals(StreamAuthenticationMethod.RTSP, camera.getStreamAuthenticationMethod());
        }
        Map<String, String> params = new DeviceParamDatabaseReader(resolver)
                .fetchParamsMapFromDatabase("ACCC8E000001", Collections.singletonList("Brand.ProdType"));
        assertEquals("Network Camera", params.get("Brand.ProdType"));
        StreamProfile low = new StreamProfileDatabaseReader().fetchStreamProfile("ACCC8E000001", 0, StreamProfileType.LOW);
        assertEquals(640, low.getResolution().getWidth());

        site.setSiteName("Cabin");
        assertTrue(site.save());
        assertEquals("Cabin", Site.get(site.getContentProviderId()).getName());
        assertEquals(1, Site.getAll().size());

        assertTrue(site.delete());
        assertEquals(0, count(Contract.MY_AXIS_CAMERA.CONTENT_URI));
        assertEquals(0, count(Contract.RUNTIME_CAMERA.CONTENT_URI));
    }

    @Test
    public void joinedViewListsCamerasWithoutRuntimeRowAsUnknown() {
        Site site = siteWithTwoCameras();
        try (Cursor cursor = resolver.query(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, null,
                Contract.MY_AXIS_CAMERA.SITE_LOCAL_DB_ID + " = ?", new String[]{site.getContentProviderId()}, null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(ConnectionStatus.UNKNOWN, CameraCursorTransformer.getConnectionStatus(cursor));
            assertEquals(UserRole.UNKNOWN, CameraCursorTransformer.getUserRole(cursor));
        }
    }

    @Test
    public void savingStoredCamerasUpdatesThemAndDeleteNotInListKeepsTheGivenOnes() {
        Site site = siteWithTwoCameras();
        List<MyAxisCamera> stored = MyAxisCamera.getAll(site);
        stored.get(0).setLocalAddress("127.0.0.2");
        MyAxisCamera.save(stored);
        assertEquals(2, count(Contract.MY_AXIS_CAMERA.CONTENT_URI));
        assertEquals("127.0.0.2", MyAxisCamera.getAll(site).get(0).getLocalAddress());

        MyAxisCamera.deleteAllNotInList(site.getContentProviderId(), stored.subList(1, 2));
        List<MyAxisCamera> left = MyAxisCamera.getAll(site);
        assertEquals(1, left.size());
        assertEquals("ACCC8E000002", left.get(0).getSerialNumber());
    }

    @Test
    public void singleRowUriIgnoresTheCallersSelection() {
        Site site = siteWithTwoCameras();
        long id = Long.parseLong(site.getContentProviderId());
        try (Cursor cursor = resolver.query(ContentUris.withAppendedId(Contract.SITE.CONTENT_URI, id), null,
                "name = ?", new String[]{"not this"}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void streamProfileRowIsUniquePerSerialSourceAndType() {
        new StreamProfileDb("S1", 0, StreamProfileType.HIGH, "ACC_High", "h264", "1920x1080", 15, 1920, 1080).save();
        new StreamProfileDb("S1", 0, StreamProfileType.HIGH, "ACC_High", "h264", "1280x720", 10, 1280, 720).save();
        assertEquals(1, count(Contract.STREAM_PROFILE.CONTENT_URI));
        StreamProfileDatabaseReader reader = new StreamProfileDatabaseReader();
        assertEquals(1280, reader.fetchStreamProfile("S1", 0, StreamProfileType.HIGH).getResolution().getWidth());
        assertNull(reader.fetchStreamProfile("S1", 0, StreamProfileType.LOW));
    }

    @Test(expected = IllegalArgumentException.class)
    public void cameraWithoutSerialNumberIsRefused() {
        new MyAxisCamera.Builder().name("No serial").videoSourceIndex(0).build();
    }
}
