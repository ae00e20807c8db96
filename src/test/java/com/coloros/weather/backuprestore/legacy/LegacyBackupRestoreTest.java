/*
 * Backs up and restores the legacy weather city table the way the backup app does. agent resolves
 * an action to the manifest's service, builds it, and stores the agent it creates under model id
 * 320. backup and restore run the SDK engines over a SimpleTransport folder and block on a latch
 * until the end callback, for at most 20 seconds. The listener records every progress event in
 * progress. Tests fill the table through WeatherInfor.CONTENT_URI and compare rows read back
 * sorted by code.
 */
package com.coloros.weather.backuprestore.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.SparseArray;

import com.coloros.backup.sdk.BackupAgent;
import com.coloros.backup.sdk.IBackupAgentFactory;
import com.coloros.backup.sdk.OnProgressListener;
import com.coloros.backup.sdk.backup.BackupEngine;
import com.coloros.backup.sdk.restore.RestoreEngine;
import com.coloros.backup.sdk.simple.SimpleTransport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the legacy backup and restore agents as the backup app does: the action resolves to the
 * service the manifest registers, the service (an IBackupAgentFactory) makes the agent, and the
 * SDK's engines drive it over a SimpleTransport folder.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyBackupRestoreTest {
    /**
     * The only model the engines are given; agent stores its agent under the same id.
     */
    private static final ArrayList<Integer> WEATHER = new ArrayList<Integer>(Collections.singletonList(320));
    private Application app;
    private ContentResolver cr;
    private SimpleTransport transport;
    /**
     * Progress events in order: "start", one count per finished item, "end" with the success flag,
     * or "err".
     */
    private final List<String> progress = Collections.synchronizedList(new ArrayList<String>());

    private final OnProgressListener listener = new OnProgressListener() {
        public void onStart(BackupAgent agent) {
            progress.add("start");
        }

        public void onOneFinished(BackupAgent agent, int count) {
            progress.add("" + count);
        }

        public void onEnd(BackupAgent agent, boolean isSuccess) {
            progress.add("end " + isSuccess);
        }

        public void onErr(Exception e) {
            progress.add("err");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        transport = new SimpleTransport(app);
    }

    private SparseArray<BackupAgent> agent(String action) throws Exception {
        // Takes the first service that the manifest registers for the action. Its class must
        // implement IBackupAgentFactory for the cast below.
        String name = app.getPackageManager().queryIntentServices(new Intent(action), 0).get(0).serviceInfo.name;
        Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
        SparseArray<BackupAgent> agents = new SparseArray<BackupAgent>();
        agents.put(320, ((IBackupAgentFactory) service).createBackupAgent(app));
        return agents;
    }

    private Object backup() throws Exception {
        // The one-slot array lets the done lambda hand back the result. startBackup must return
        // true, and the latch must open within 20 seconds.
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        BackupEngine engine = new BackupEngine(app, agent("com.oppo.backup.backup_service"), listener);
        engine.setBackupModelList(WEATHER);
        engine.setITransport(transport);
        engine.setOnBackupDoneListner(r -> { result[0] = r; done.countDown(); });
        assertTrue(engine.startBackup());
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    private void restore() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        RestoreEngine engine = new RestoreEngine(app, agent("com.oppo.backup.restore_service"), listener);
        engine.setRestoreModelList(WEATHER);
        engine.setITransport(transport);
        engine.setOnRestoreEndListner(r -> done.countDown());
        // Restores from the same transport path the backup wrote to.
        engine.startRestore(transport.getBackupPath());
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private void addCity(String name, String code, String remark) {
        ContentValues v = new ContentValues();
        v.put("city_name", name);
        v.put("city_code", code);
        v.put("remark", remark);
        cr.insert(WeatherInfor.CONTENT_URI, v);
    }

    private String cities() {
        StringBuilder sb = new StringBuilder();
        // Sorting by code keeps the compared string independent of insert order.
        try (Cursor c = cr.query(WeatherInfor.CONTENT_URI, new String[] {"city_name", "city_code", "remark"},
                null, null, "city_code ASC")) {
            while (c.moveToNext()) {
                sb.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append(';');
            }
        }
        return sb.toString();
    }

    @Test
    public void backupOfTwoCitiesIsRestoredIntoEmptiedTable() throws Exception {
        addCity("Beijing", "101010100", "r1");
        addCity("Shanghai", "101020100", "r2");
        assertEquals(BackupEngine.BackupResultType.Success, backup());
        assertTrue(new File(transport.getBackupPath(), "weather_backup.xml").isFile());
        // One count per city, 1 and then 2, before a successful end.
        assertEquals("[start, 1, 2, end true]", progress.toString());

        cr.delete(WeatherInfor.CONTENT_URI, null, null);
        // starting a restore on the emptied table succeeds
        assertTrue(agent("com.oppo.backup.restore_service").get(320).onStart());
        restore();
        assertEquals("Beijing 101010100 r1;Shanghai 101020100 r2;", cities());
        // The first broadcast recorded after the restore is the auto-update action.
        assertEquals("com.oppo.weather.auto_update_by_other_app",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void restoreSkipsUnknownCityCodeEvenAsLastRecord() throws Exception {
        addCity("Beijing", "101010100", "r1");
        addCity("Nowhere", "999999999", "r3");
        addCity("Shanghai", "101020100", "r2");
        backup();
        // The parser's set yields 999999999 last of these three codes.
        restore();
        // The unknown code is dropped even though it is the last record parsed, and the two known
        // cities are restored.
        assertEquals("Beijing 101010100 r1;Shanghai 101020100 r2;", cities());
    }

    @Test
    public void backupMovesPlainFileOutOfTheWayOfItsFolder() throws Exception {
        // A plain file sits where the backup folder goes. The backup must still leave a non-empty
        // XML inside a folder at that path.
        File folder = new File(transport.getBackupPath());
        folder.getParentFile().mkdirs();
        new FileOutputStream(folder).close();
        addCity("Beijing", "101010100", "r1");
        backup();
        assertTrue(new File(folder, "weather_backup.xml").length() > 0);
    }
}
