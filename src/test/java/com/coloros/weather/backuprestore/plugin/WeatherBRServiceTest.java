/*
 * Tests the weather backup/restore binder service under Robolectric by binding it through the
 * package manager and driving it with raw binder transactions. Each transaction carries a target
 * folder path and returns a boolean result. One test writes a file under the app's files
 * directory, backs it up into a temporary folder, deletes it and restores it. Two more tests check
 * the failure cases: restoring from an empty folder, and backing up when a folder blocks the copy.
 */
package com.coloros.weather.backuprestore.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherBRServiceTest {
    /**
     * Written as the interface token at the start of every transaction in call.
     */
    private static final String DESCRIPTOR = "com.coloros.weather.backuprestore.plugin.IWeatherBRService";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Binds the service the manifest registers, as the backup app does. */
    private IBinder bind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, WeatherBRService.class.getName());
        // Resolving through the package manager makes the test fail at the next line when the
        // manifest does not declare the service, since info is then null.
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        // create() runs onCreate before onBind is called.
        WeatherBRService service = (WeatherBRService) Robolectric.buildService(cls, intent).create().get();
        return service.onBind(intent);
    }

    /** Calls a method of the binder the way a remote caller does, through a transaction. */
    private static boolean call(IBinder binder, int code, String path) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(path);
            // transact returns false when the binder does not handle the code, so an unknown code
            // fails here instead of reading an empty reply.
            assertTrue(binder.transact(code, data, reply, 0));
            // Rethrows any exception the service wrote into the reply before the result is read.
            reply.readException();
            // The result comes back as an int, and any nonzero value means true.
            return reply.readInt() != 0;
        } finally {
            // Recycling in finally returns both parcels even when an assertion above throws.
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void backupDataCopiesAppDataOutAndRestoreDataBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File city = new File(app.getFilesDir(), "cities/list.txt");
        city.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(city)) {
            out.write("beijing".getBytes("UTF-8"));
        }
        IBinder binder = bind();
        String path = tmp.getRoot().getPath();

        assertTrue(call(binder, 1, path));
        // The copy lands under datas/files in the target folder, so files/cities/list.txt becomes
        // path/datas/files/cities/list.txt.
        File copy = new File(path, "datas/files/cities/list.txt");
        assertEquals("beijing", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));

        // Deleting the original first proves that the content checked below came back from the
        // backup.
        city.delete();
        assertTrue(call(binder, 2, path));
        assertEquals("beijing", new String(Files.readAllBytes(city.toPath()), "UTF-8"));
    }

    @Test
    public void restoreDataFailsWithoutBackedUpData() throws Exception {
        // The new folder holds no backed-up data, so restore must report failure.
        assertFalse(call(bind(), 2, tmp.newFolder("empty").getPath()));
    }

    @Test
    public void backupDataFailsWhenAFileIsNotCopied() throws Exception {
        File city = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cities/list.txt");
        city.getParentFile().mkdirs();
        new FileOutputStream(city).close();
        File backup = tmp.newFolder("backup");
        // a folder already stands where the file's copy goes
        new File(backup, "datas/files/cities/list.txt").mkdirs();
        assertFalse(call(bind(), 1, backup.getPath()));
    }
}
