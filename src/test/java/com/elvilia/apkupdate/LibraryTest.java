package com.elvilia.apkupdate;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.javascript.TestSupport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A zip with index.html and a nested js/main.js. */
    public static byte[] zip(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("js/"));
            zip.putNextEntry(new ZipEntry("js/main.js"));
            zip.write(text.getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html></html>".getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    @After
    public void reset() throws Exception {
        TestSupport.resetStatics();
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void unZipFolderRebuildsTheTreeAndReplacesFiles() throws Exception {
        File zipFile = new File(app.getCacheDir(), "res.zip");
        File out = new File(app.getFilesDir(), "out");
        new File(out, "js").mkdirs();
        Files.write(new File(out, "js/main.js").toPath(), "old".getBytes());
        try (FileOutputStream stream = new FileOutputStream(zipFile)) {
            stream.write(zip("new"));
        }
        ZipUtil.UnZipFolder(zipFile.getPath(), out.getPath());
        assertEquals("new", read(new File(out, "js/main.js")));
        assertEquals("<html></html>", read(new File(out, "index.html")));

        assertThrows(Exception.class, () -> ZipUtil.UnZipFolder(new File(app.getCacheDir(), "none.zip").getPath(), out.getPath()));
    }

    @Test
    public void installActionOpensTheInstallerThroughTheProvider() {
        new DownLoadRunnable(app, "http://127.0.0.1/new.apk", new Handler(Looper.getMainLooper()));
        app.sendBroadcast(new Intent("INSTALL_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.szpld.hcrtwyx.nearme.tap.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/MyApp_gg.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
