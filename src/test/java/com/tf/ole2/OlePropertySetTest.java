package com.tf.ole2;

import static org.junit.Assert.assertEquals;

import com.seltatec.io.DocumentSession;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.OleFileSystem;
import com.seltatec.ole.OleFileSystemFactory;
import com.seltatec.ole.StorageEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OlePropertySetTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsSummaryAndDocumentSummaryInformation() throws Exception {
        File file = tmp.newFile("memo.doc");
        POIFSFileSystem poifs = new POIFSFileSystem();
        SummaryInformation si = PropertySetFactory.newSummaryInformation();
        si.setTitle("Memo");
        si.setAuthor("Park");
        poifs.createDocument(si.toInputStream(), SummaryInformation.DEFAULT_STREAM_NAME);
        DocumentSummaryInformation dsi = PropertySetFactory.newDocumentSummaryInformation();
        dsi.setCompany("Acme");
        poifs.createDocument(dsi.toInputStream(), DocumentSummaryInformation.DEFAULT_STREAM_NAME);
        OutputStream out = new FileOutputStream(file);
        poifs.writeFilesystem(out);
        out.close();

        final String base = tmp.newFolder("session").getPath();
        DocumentSession session = new DocumentSession(file.getPath()) {
            protected RoBinary createBinary(String uri) { return null; }
            public String getSessionBaseDir() { return base; }
        };
        OleFileSystemFactory.setShared(new PoiFileSystemFactory());
        OleFileSystem fs = OleFileSystemFactory.getShared().openFileSystem(RoBinary.createFileRoBinary(file), session);
        StorageEntry root = fs.getRoot();
        assertEquals("Memo", root.getPropertySet(fs, "\u0005SummaryInformation").getProperty(2));
        assertEquals("Park", root.getPropertySet(fs, "\u0005SummaryInformation").getProperty(4));
        assertEquals("Acme", root.getPropertySet(fs, "\u0005DocumentSummaryInformation").getProperty(15));
    }
}
