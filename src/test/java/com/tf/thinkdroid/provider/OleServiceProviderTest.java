package com.tf.thinkdroid.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.seltatec.io.DocumentSession;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.StreamEntry;
import com.tf.thinkdroid.common.app.AndroidDocumentSession;
import com.tf.thinkdroid.common.ole.SmartOleFileSystem;
import com.tf.thinkdroid.common.ole.SmartOleFsFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OleServiceProviderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void largeFileIsCachedThroughProviderBeforeParsing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] big = new byte[SmartOleFileSystem.THRESHOLD + 1];
        big[big.length - 1] = 7;
        POIFSFileSystem poi = new POIFSFileSystem();
        poi.createDocument(new ByteArrayInputStream(big), "Big");
        File ole = tmp.newFile("big.doc");
        try (FileOutputStream out = new FileOutputStream(ole)) {
            poi.writeFilesystem(out);
        }
        DocumentSession session = new AndroidDocumentSession(Uri.fromFile(ole).toString(), app.getContentResolver());

        SmartOleFileSystem fs = (SmartOleFileSystem) new SmartOleFsFactory(app)
                .openFileSystem(RoBinary.createFileRoBinary(ole), session);
        assertEquals(big.length, ((StreamEntry) fs.getRoot().getEntry("Big")).getSize());
        fs.dispose();

        String uri = "content://" + OleServiceProvider.getAuthority(app) + "/" + Uri.encode(ole.getPath());
        DocumentSession providerSession = new AndroidDocumentSession(uri, app.getContentResolver());
        File cached = new File(providerSession.getStaticBaseDir() + "/__CACHED__");
        assertArrayEquals(Files.readAllBytes(ole.toPath()), Files.readAllBytes(cached.toPath()));
    }
}
