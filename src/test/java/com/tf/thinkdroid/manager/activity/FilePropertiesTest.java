/*
 * Tests the properties screen started with FilePropertiesActivity.INTENT_ACTION for an OLE
 * document, generated OOXML packages, a content URI, an unreadable attachment, plain files, a
 * folder and an intent that carries only extras. Each test starts the screen and reads what it
 * shows through rows, which flattens every list row into alternating label and value strings, or
 * through extended, which switches to the second tab first. Expected sizes and dates are built
 * with the same Formatter and ManagerUtils calls on the activity, so the checks do not depend on
 * locale formatting. Most files come from the TemporaryFolder rule; the context-menu test writes
 * into Fixture.storage so that the local tab lists the file.
 */
package com.tf.thinkdroid.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.tf.thinkdroid.manager.Fixture;
import com.tf.thinkdroid.manager.ManagerUtils;
import com.tf.thinkdroid.manager.local.LocalActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kr.co.lordedor.hancomviewer.filemanager.R;
import kr.co.lordedor.hancomviewer.host.BehindExpiryCheck;
import kr.co.lordedor.hancomviewer.host.Docs;
import kr.co.lordedor.hancomviewer.host.Host;

import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BehindExpiryCheck.class)
public class FilePropertiesTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so several tests can
     * each create plan.docx without clashing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Activity show(File file) {
        return Host.start(new Intent(FilePropertiesActivity.INTENT_ACTION, Uri.fromFile(file)));
    }

    /** The rows of the shown list once loading is done, as keys and values. */
    static List<String> rows(Activity activity) {
        // The rows are read only once no dialog is showing, so the assertions see the finished
        // list and not one that is still loading.
        Host.until(() -> Host.dialog() == null);
        TabHost tabs = activity.findViewById(R.id.tabhost);
        // Screens with a tab host keep the list as the current tab's view; screens without one
        // show a single list as the first child of the content view.
        ListView list = (ListView) (tabs != null ? tabs.getCurrentView()
                : ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        List<String> out = new ArrayList<>();
        // Each row view is built fresh with getView(i, null, list) instead of being taken from the
        // visible children, so rows scrolled off screen are read too, and their strings are
        // appended in order, e.g. "Size" then its formatted value.
        for (int i = 0; i < list.getCount(); i++) {
            out.addAll(Host.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    static List<String> extended(Activity activity) {
        ((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
        Host.settle();
        return rows(activity);
    }

    @Test
    public void oleDocumentFromContextMenuShowsSummaryTabs() throws Exception {
        // The file goes into the manager's storage rather than the temporary folder because the
        // test opens it from the local tab's list.
        File file = new File(Fixture.storage(), "memo.doc");
        POIFSFileSystem poifs = new POIFSFileSystem();
        SummaryInformation si = PropertySetFactory.newSummaryInformation();
        si.setTitle("Memo");
        si.setAuthor("Park");
        si.setPageCount(4);
        si.setLastSaveDateTime(new Date(1500000000000L));
        // The summary set and the document summary set are each written as their own stream, under
        // the standard stream name taken from the POI class.
        poifs.createDocument(si.toInputStream(), SummaryInformation.DEFAULT_STREAM_NAME);
        DocumentSummaryInformation dsi = PropertySetFactory.newDocumentSummaryInformation();
        dsi.setCompany("Acme");
        dsi.setLineCount(12);
        poifs.createDocument(dsi.toInputStream(), DocumentSummaryInformation.DEFAULT_STREAM_NAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            poifs.writeFilesystem(out);
        }
        LocalActivity local = Fixture.local(Fixture.managerReady());
        ListView list = (ListView) ((ViewGroup) local.getListView().getChildAt(0)).getChildAt(0);
        // Long-presses the first visible row of the local list, which the test expects to be
        // memo.doc.
        list.getChildAt(0).performLongClick();
        AlertDialog menu = (AlertDialog) Host.dialog();
        ListView items = menu.getListView();
        assertEquals("Properties", items.getItemAtPosition(items.getCount() - 1).toString());
        // Properties is expected as the last item of the context menu, so it is clicked by
        // position getCount() - 1.
        items.performItemClick(null, items.getCount() - 1, 0);
        Activity activity = Host.follow(local);
        assertEquals("Properties - memo.doc", activity.getTitle());
        // The basic tab shows size, title, author, last saved and pages in this fixed order. The
        // document summary values appear only on the extended tab, as lines then company, which is
        // not the order in which they were set.
        assertEquals(List.of("Size", Formatter.formatFileSize(activity, file.length()), "Title", "Memo", "Author", "Park",
                "Last saved", ManagerUtils.formatDateAndTime(activity, new Date(1500000000000L)), "Pages", "4"), rows(activity));
        assertEquals(List.of("Lines", "12", "Company", "Acme"), extended(activity));
    }

    /** A document with the given last-printed value among its core properties. */
    private File docx(String name, String lastPrinted) throws Exception {
        // r is the shared schema prefix; pr is the package relationships namespace built from it.
        String r = "http://schemas.openxmlformats.org/", pr = r + "package/2006/relationships/";
        // The array alternates entry name and entry content, so its length is even and the loop
        // below steps by two. The root relationships point to core.xml and app.xml. app.xml is
        // given the namespace 'x' instead of the extended-properties one, yet the tests still
        // expect its Company and Pages values to be shown.
        String[] parts = {
            "[Content_Types].xml", "<Types xmlns='" + r + "package/2006/content-types'>"
                + "<Default Extension='rels' ContentType='application/vnd.openxmlformats-package.relationships+xml'/>"
                + "<Override PartName='/docProps/core.xml' ContentType='application/vnd.openxmlformats-package.core-properties+xml'/>"
                + "<Override PartName='/docProps/app.xml' ContentType='application/vnd.openxmlformats-officedocument.extended-properties+xml'/></Types>",
            "_rels/.rels", "<Relationships xmlns='" + pr + "'>"
                + "<Relationship Id='rId1' Type='" + pr + "metadata/core-properties' Target='docProps/core.xml'/>"
                + "<Relationship Id='rId2' Type='" + r + "officeDocument/2006/relationships/extended-properties' Target='docProps/app.xml'/></Relationships>",
            "docProps/core.xml", "<cp:coreProperties xmlns:cp='" + r + "package/2006/metadata/core-properties'"
                + " xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:title>Plan</dc:title><dc:creator>Kim</dc:creator>"
                + "<cp:lastPrinted>" + lastPrinted + "</cp:lastPrinted></cp:coreProperties>",
            "docProps/app.xml", "<Properties xmlns='x'><Company>Acme</Company><Pages>3</Pages></Properties>",
        };
        File file = tmp.newFile(name);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < parts.length; i += 2) {
            zip.putNextEntry(new ZipEntry(parts[i]));
            zip.write(parts[i + 1].getBytes("UTF-8"));
        }
        // Closing the stream writes the zip's central directory; without it the file would not be
        // a readable zip.
        zip.close();
        return file;
    }

    @Test
    public void ooxmlDocumentShowsCoreAndExtendedTabs() throws Exception {
        File file = docx("plan.docx", "2020-05-01T10:00:00Z");
        Activity activity = show(file);
        // 1588327200000L is the same instant as the lastPrinted timestamp passed to docx, in
        // milliseconds, so the expected row is formatted with the same helper the screen uses.
        String printed = ManagerUtils.formatDateAndTime(activity, new Date(1588327200000L));
        assertEquals(List.of("Size", Formatter.formatFileSize(activity, file.length()),
                "Title", "Plan", "Creator", "Kim", "Last printed", printed), rows(activity));
        assertEquals(List.of("Company", "Acme", "Pages", "3"), extended(activity));
        // Reads the tab labels from the TabWidget to confirm that both tabs exist with these
        // titles.
        assertEquals(List.of("Basic", "Extended"), Host.texts(((TabHost) activity.findViewById(R.id.tabhost)).getTabWidget()));
    }

    @Test
    public void ooxmlDocumentWithDateOnlyLastPrintedShowsTheOtherProperties() throws Exception {
        File file = docx("plan.docx", "2020-05-01");
        Activity activity = show(file);
        // A lastPrinted value with a date but no time only drops the Last printed row. The size,
        // title and creator rows are still shown.
        assertEquals(List.of("Size", Formatter.formatFileSize(activity, file.length()), "Title", "Plan", "Creator", "Kim"),
                rows(activity));
    }

    @Test
    public void ooxmlDocumentThroughContentUriShowsCoreProperties() throws Exception {
        Uri uri = Uri.parse("content://downloads/all_downloads/7");
        byte[] bytes = Files.readAllBytes(docx("plan.docx", "2020-05-01T10:00:00Z").toPath());
        // The supplier returns a new stream over the same bytes on every call, so each time the
        // screen opens the URI it reads from the start.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        Activity activity = Host.start(new Intent(FilePropertiesActivity.INTENT_ACTION, uri));
        // Unlike a file URI, a content URI yields no Size row: the list starts directly with the
        // core properties.
        assertEquals(List.of("Title", "Plan", "Creator", "Kim", "Last printed",
                ManagerUtils.formatDateAndTime(activity, new Date(1588327200000L))), rows(activity));
    }

    @Test
    public void mailAttachmentThatCannotBeReadShowsAnEmptyList() {
        // No stream is registered for this URI. The title still comes from the "filename" extra,
        // and the list ends up empty instead of the screen failing.
        Activity activity = Host.start(new Intent(FilePropertiesActivity.INTENT_ACTION,
                Uri.parse("content://gmail-ls/messages/ann/42/attachments/0.1")).putExtra("filename", "plan.docx"));
        assertEquals("Properties - plan.docx", activity.getTitle());
        assertEquals(List.of(), rows(activity));
    }

    @Test
    public void hwpAndOtherFilesShowNameSizeAndDate() throws Exception {
        // An hwp file and a 300-byte pdf go through the same checks. Neither is read for document
        // properties; each shows only name, size and modification time.
        for (File file : new File[] {Docs.hwp(tmp.newFile("a.hwp"), 6000, "a", false), Docs.write(tmp.newFile("b.pdf"), new byte[300])}) {
            // The time is set before the screen opens so that the Last modified row matches the
            // fixed instant.
            file.setLastModified(1500000000000L);
            Activity activity = show(file);
            assertEquals(List.of("Name", file.getName(), "Size", Formatter.formatFileSize(activity, file.length()),
                    "Last modified", ManagerUtils.formatDateAndTime(activity, new Date(1500000000000L))), rows(activity));
        }
    }

    @Test
    public void folderSizeAppearsWhenComputed() throws Exception {
        File dir = tmp.newFolder("d");
        Docs.write(new File(dir, "x/y.bin"), new byte[2000]);
        Docs.write(new File(dir, "z.bin"), new byte[500]);
        // The folder's time is set after its children are written, because writing z.bin directly
        // into the folder changes the folder's modification time.
        dir.setLastModified(1500000000000L);
        Activity activity = show(dir);
        // The size row first shows the "Calculating…" placeholder. The test waits until it is
        // replaced by the computed total.
        Host.until(() -> !rows(activity).contains("Calculating…"));
        // The size counts files in nested folders too: 2000 bytes in x/y.bin plus 500 in z.bin
        // gives 2500.
        assertEquals(List.of("Name", "d", "Size", Formatter.formatFileSize(activity, 2500), "Last modified",
                ManagerUtils.formatDateAndTime(activity, new Date(1500000000000L))), rows(activity));
    }

    @Test
    public void actionWithoutDataShowsGivenExtras() {
        // With no data URI, every row comes straight from the extras. The filesize string is shown
        // as given and not reformatted, and shared=true becomes the "Sharing" / "Shared" row.
        Activity activity = Host.start(new Intent(FilePropertiesActivity.INTENT_ACTION)
                .putExtra("filename", "r.docx").putExtra("filesize", "2 KB").putExtra("creator", "Kim")
                .putExtra("shared", true).putExtra("authors", "Kim, Lee").putExtra("lastmodified", "today"));
        assertEquals("Properties - r.docx", activity.getTitle());
        assertEquals(List.of("Name", "r.docx", "Size", "2 KB", "Creator", "Kim", "Sharing", "Shared", "Author", "Kim, Lee",
                "Last modified", "today"), rows(activity));
    }
}
