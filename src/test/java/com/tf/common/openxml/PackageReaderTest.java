package com.tf.common.openxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltatec.io.DocumentSession;
import com.seltatec.io.RoBinary;
import com.tf.common.openxml.exceptions.InvalidContentTypeException;
import com.tf.common.openxml.exceptions.MissingContentTypeException;
import com.tf.common.openxml.types.CT_CoreProperties;
import com.tf.common.openxml.types.CT_ExtendedProperties;
import com.tf.common.openxml.types.CT_Relationships;
import com.tf.common.openxml.types.ST_ContentType;
import com.tf.io.CachedZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackageReaderTest {

    private static final String R = "http://schemas.openxmlformats.org/", PR = R + "package/2006/relationships/",
            OR = R + "officeDocument/2006/relationships/", APP = "application/vnd.openxmlformats-officedocument.extended-properties+xml";

    private static final String[] PARTS = {
        "[Content_Types].xml", "<Types xmlns='" + R + "package/2006/content-types'>"
            + "<Default Extension='rels' ContentType='application/vnd.openxmlformats-package.relationships+xml'/>"
            + "<Default Extension='XML' ContentType='application/xml'/>"
            + "<Override PartName='/docProps/app.xml' ContentType='" + APP + "'/></Types>",
        "_rels/.rels", "<Relationships xmlns='" + PR + "'>"
            + "<Relationship Id='rId1' Type='" + PR + "metadata/core-properties' Target='docProps/core.xml'/>"
            + "<Relationship Id='rId2' Type='" + OR + "extended-properties' Target='/docProps/app.xml'/>"
            + "<Relationship Id='rId3' Type='" + OR + "custom-properties' Target='docProps/custom.xml'/>"
            + "<Relationship Id='rId4' Type='urn:thumb' Target='docProps/thumb.jpeg'/></Relationships>",
        "word/_rels/document.xml.rels", "<Relationships xmlns='" + PR + "'>"
            + "<Relationship Id='rId1' Type='urn:app' Target='../docProps/app.xml'/></Relationships>",
        "docProps/core.xml", "<cp:coreProperties xmlns:cp='" + R + "package/2006/metadata/core-properties'"
            + " xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:title>Plan</dc:title><dc:creator>Kim</dc:creator>"
            + "<cp:lastPrinted>2020-05-01T10:00:00Z</cp:lastPrinted></cp:coreProperties>",
        "docProps/app.xml", "<Properties xmlns='x'><Company>Acme</Company><Pages>3</Pages></Properties>",
        "docProps/custom.xml", "<Properties xmlns='y' xmlns:vt='z'>"
            + "<property pid='2' name='Client'><vt:lpwstr>Lee</vt:lpwstr></property></Properties>",
        "docProps/thumb.jpeg", "jpeg",
    };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PackageReader reader;

    @Before
    public void open() throws Exception {
        File file = tmp.newFile("plan.docx");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < PARTS.length; i += 2) {
            zip.putNextEntry(new ZipEntry(PARTS[i]));
            zip.write(PARTS[i + 1].getBytes("UTF-8"));
        }
        zip.close();
        final String base = tmp.newFolder("session").getPath();
        DocumentSession session = new DocumentSession(file.getPath()) {
            protected RoBinary createBinary(String uri) { return null; }
            public String getSessionBaseDir() { return base; }
        };
        session.begin();
        reader = new PackageReader(CachedZipFile.create(RoBinary.createFileRoBinary(file), session), session);
    }

    @Test
    public void readsCoreExtendedAndCustomProperties() {
        CT_CoreProperties core = reader.getCoreProperties();
        assertEquals("Plan", core.getTitle());
        assertEquals("Kim", core.getCreator());
        assertEquals("2020-05-01T10:00:00Z", core.getLastPrinted());
        CT_ExtendedProperties app = reader.getExtendedProperties();
        assertEquals("Acme", app.getCompany());
        assertEquals(Integer.valueOf(3), app.getPages());
        assertNull(app.getWords());
        assertEquals("Lee", reader.getCustomProperties().getProperty("Client"));
    }

    @Test
    public void partStreamsResolveTargetsAndCheckContentTypes() throws Exception {
        CT_Relationships doc = reader.getRelationships("/word/document.xml");
        Scanner s = new Scanner(reader.getPartStreamByID(doc, "rId1", new URI("urn:app"), new ST_ContentType(APP)));
        assertTrue(s.nextLine().contains("Acme"));
        CT_Relationships pkg = reader.getPackageRelationships();
        try {
            reader.getPartStreamByType(pkg, new URI(PR + "metadata/core-properties"), new ST_ContentType(APP));
            throw new AssertionError();
        } catch (InvalidContentTypeException expected) {
        }
        try {
            reader.getPartStreamByType(pkg, new URI("urn:thumb"), null);
            throw new AssertionError();
        } catch (MissingContentTypeException expected) {
        }
    }
}
