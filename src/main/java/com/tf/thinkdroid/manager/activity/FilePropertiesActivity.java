package com.tf.thinkdroid.manager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tf.common.openxml.PackageReader;
import com.tf.common.openxml.types.CT_CoreProperties;
import com.tf.common.openxml.types.CT_ExtendedProperties;
import com.tf.io.CachedZipFile;
import com.tf.ole2.PoiFileSystemFactory;
import com.tf.thinkdroid.common.app.AndroidDocumentSession;
import com.tf.thinkdroid.common.app.AndroidFallbackSession;
import com.tf.thinkdroid.common.util.FileType;
import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.common.util.GmailAttachment;
import com.tf.thinkdroid.common.widget.TFProgressDialog;
import com.tf.thinkdroid.manager.FilePropertyKeys;
import com.tf.thinkdroid.manager.ManagerUtils;
import com.seltatec.io.DocumentSession;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.OleFileSystem;
import com.seltatec.ole.OleFileSystemFactory;
import com.seltatec.ole.PropertySet;
import com.seltatec.ole.StorageEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.lordedor.hancomviewer.filemanager.R;

import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.xml.sax.SAXException;

/**
 * Activity for showing properties of a file
 * 
 * @see com.tf.thinkdroid.manager.FilePropertyKeys
 */
public class FilePropertiesActivity extends Activity {
    
    public static final String CACHE_DIR_NAME = ".seltatec";
    
    /**
     * The intent action of this Activity. You can start this Activity with this action.
     */
    public static final String INTENT_ACTION = "com.tf.intent.action.VIEW_PROPERTIES";
    /**
     * Extra of file name. The value of this extra is a string.
     */
    public static final String EXTRA_FILENAME = "filename";
    /**
     * Extra of file size. The value of this extra is a string.
     */
    public static final String EXTRA_FILESIZE = "filesize";
    /**
     * Extra of 'created' property of a file.
     */
    public static final String EXTRA_CREATED = "created";
    /**
     * Extra of creator of a file. The value of this extra is a string.
     */
    public static final String EXTRA_CREATOR = "creator";
    /**
     * Extra indicating a file is shared or not. The value of this extra is a boolean.
     */
    public static final String EXTRA_SHARED = "shared";
    /**
     * Extra of 'last modified date' property. The value of this extra is a string.
     */
    public static final String EXTRA_LASTMODIFIED = "lastmodified";
    /**
     * Extra of authors of a file. The value of this extra is a string.
     */
    public static final String EXTRA_AUTHORS = "authors";
    
    private static final int TYPE_OLE_COMPOUND = 0;
    private static final int TYPE_OPENXML = 1;
    private static final int TYPE_OTHERS = 2;
    private static final int TYPE_DRM = 3;
    
    private static final int DIALOG_PROGRESS = 1;
    
    private static final String TAG_BASIC = "basic";
    private static final String TAG_EXTENDED = "extended";
    private TabHost tabHost;
    private HashMap<String, ArrayList<FileProperty>> properties;
    private ArrayList<FileProperty> basicProperties;
    private ArrayList<FileProperty> extendedProperties;
    private ListView listView;
    private ProgressDialog progressDialog;
    private DirectorySizeCalculator dirSizeCaculator;
    
    private int type;
    private Uri uri;
    private File tempFile;
    private Resources mResources;
    private boolean isGmailData = false;
    private RoBinary srcBinary = null;

    private static String extStorageDir = null;
    
    public static final Pattern dateTimePattern = Pattern.compile("(\\d\\d\\d\\d)\\-(\\d\\d)\\-(\\d\\d)[Tt]" +
    		"(\\d\\d):(\\d\\d):(\\d\\d)(\\.(\\d+))?([Zz]|((\\+|\\-)(\\d\\d):(\\d\\d)))?");
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uri = getIntent().getData();
        mResources = getResources();
        isGmailData = GmailAttachment.isGmailUri(uri);
        final String fileName = getIntent().getStringExtra(EXTRA_FILENAME);
        if (fileName != null){
        	final String title = getString(R.string.fileproperties) + " - " + fileName;
        	setTitle(title);
        }
        init(savedInstanceState);
        initView();
    }
    
    private void init(Bundle savedInstanceState) {
        initPropertiesMap();
        try {
            srcBinary = getRoBinary(getContentResolver(), uri);
			type = getFileType();
		} catch (Exception ex) {
			ex.printStackTrace();
			type = TYPE_OTHERS;
		}
    }

    private int getFileType() throws  Exception {
        int retType = TYPE_OTHERS;
        
        if (uri != null) {
			String ext = FileUtils.getExtension(uri.toString());
			if (isLordedorFile(ext)) {
				return retType;
			}
			
			int fileType = FileType.of(srcBinary, uri.toString(), getContentResolver());
			switch (fileType) {
			case FileType.TYPE_COMPOUND:
				retType = TYPE_OLE_COMPOUND;
				break;
			case FileType.TYPE_OOXML:
				retType = TYPE_OPENXML;
				break;
			}
        }
        return retType;
    }
    
    private void initView() {
        if (type == TYPE_OLE_COMPOUND || type == TYPE_OPENXML) {
            setContentTabView();
            
        } else if (type == TYPE_OTHERS) {
            setContentListView();
        }
        else if(type == TYPE_DRM){
        	setContentListView();
        }
        
        FilePropertiesListUpdater updater = new FilePropertiesListUpdater();
        updater.start();
    }
    
    private void initPropertiesMap() {
        properties = new HashMap<String, ArrayList<FileProperty>>();
        properties.put(TAG_BASIC,  new ArrayList<FileProperty>());
        properties.put(TAG_EXTENDED, new ArrayList<FileProperty>());
    }
    
    private void setContentTabView() {
        tabHost = initTabView();
    }
    
    private TabHost initTabView() {
        setContentView(R.layout.fileprop_tab);
        
        // Setting tabs
        final TabHost host = (TabHost) findViewById(R.id.tabhost);
        host.setup();
        TabHost.TabContentFactory factory = new TabContentFactory();
        TabHost.TabSpec tabSpec = host.newTabSpec(TAG_BASIC);
        tabSpec.setIndicator(getString(R.string.fileprop_basic), getResources().getDrawable(R.drawable.tab_fileprop_basic));
        tabSpec.setContent(factory);
        host.addTab(tabSpec);
        
        tabSpec = host.newTabSpec(TAG_EXTENDED);
        tabSpec.setIndicator(getString(R.string.fileprop_extended), getResources().getDrawable(R.drawable.tab_fileprop_extended));
        tabSpec.setContent(factory);
        host.addTab(tabSpec);
        
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                final ListView listView = (ListView) host.getCurrentView();
                if(!listView.getAdapter().isEmpty())
                    listView.getEmptyView().setVisibility(View.INVISIBLE);
                else
                    listView.getEmptyView().setVisibility(View.VISIBLE);
            }
        });
        
        return host;
    }
    
    private void setContentListView() {
        listView = initListView();
    }
    
    private ListView initListView() {
        ListView listView = createListView(properties.get(TAG_BASIC));
        this.setContentView(listView);
        return listView;
    }
    
    private ListView createListView(ArrayList<FileProperty> objects) {
        ListView listView = new ListView(this);
        ArrayAdapter<FileProperty> adapter = new ArrayAdapter<FileProperty>(this, R.layout.fileprop_item, R.id.fileprop_key, objects){
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                final FileProperty prop = getItem(position);

                TextView tv = (TextView) v.findViewById(R.id.fileprop_key);
                tv.setText(prop.name);

                tv = (TextView) v.findViewById(R.id.fileprop_value);
                tv.setText(prop.value.toString());

                return v;
            }
        };
        
        listView.setAdapter(adapter);
        return listView;
    }
    
    private void updateList() {
        if (tabHost == null) {
            notifyListDataSetChanged(listView);
        } else {
            ListView listView = (ListView) tabHost.getCurrentView();
            notifyListDataSetChanged(listView);
        }
    }
    
    private void notifyListDataSetChanged(ListView listView) {
        if (listView != null && listView.getAdapter() != null) {
            ArrayAdapter<FileProperty> adapter = (ArrayAdapter<FileProperty>)listView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog = null;
        properties = null;
        if (isFinishing()) {
            if (dirSizeCaculator != null && dirSizeCaculator.isAlive()) {
                dirSizeCaculator.interrupt();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void beforeListUpdate() {
        runOnUiThread(new Runnable() {
            public void run() {
                showDialog(DIALOG_PROGRESS);
            }
        });
    }
    
    private void updateProps() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (basicProperties != null && properties != null) {
                    final ArrayList<FileProperty> basic = properties.get(TAG_BASIC);
                    int size = basicProperties.size();
                    for (int i = 0; i < size; i++) {
                        basic.add(basicProperties.get(i));
                    }
                }
                if (extendedProperties != null && properties != null) {
                    final ArrayList<FileProperty> extended = properties.get(TAG_EXTENDED);
                    int size = extendedProperties.size();
                    for (int i = 0; i < size; i++) {
                        extended.add(extendedProperties.get(i));
                    }
                }
            }
        });
    }
    
    private void endListUpdate() {
        runOnUiThread(new Runnable() {
            public void run() {
                hideProgressDialog();
                updateList();
            }
        });
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
    
    class FilePropertiesListUpdater extends Thread {
        
        @Override
        public void run() {
            beforeListUpdate();
            if (type == TYPE_OLE_COMPOUND) {
                initOleCompoundFileProperties();
            }
            else if (type == TYPE_OPENXML) {
                initOpenxmlFileProperties();
            }
            else if (type == TYPE_OTHERS) {
                initBasicFileProperties();
            }
            updateProps();
            endListUpdate();
        }
        
    }
    
    class TabContentFactory implements TabHost.TabContentFactory {

        @Override
        public View createTabContent(String tag) {
            final ListView listView = createListView(properties.get(tag));
            // set an empty view of the list.
            listView.setEmptyView(findViewById(R.id.empty));
            listView.getEmptyView().setVisibility(View.INVISIBLE);
            return listView;
        }
        
    }

    private void initOleCompoundFileProperties() {
        InputStream is = null;
        DocumentSession session = null;
        OleFileSystem fs;
        StorageEntry root;
        try {
            Uri uri = this.getIntent().getData();
            String path = uri.toString();
            ContentResolver cr = getContentResolver();
            session = new AndroidDocumentSession(path, cr);
            
            session.begin();
            
            OleFileSystemFactory.setShared(new PoiFileSystemFactory());
            fs = OleFileSystemFactory.getShared().openFileSystem(srcBinary, session);
            root = fs.getRoot();
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
            
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
            
        } catch (IOException e) {
            e.printStackTrace();
            initBasicFileProperties();
            return;
            
        } catch (OfficeXmlFileException e) {
            e.printStackTrace();
            initBasicFileProperties();
            return;
            
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        basicProperties = new ArrayList<FileProperty>(10);
        final Resources res = mResources;
        PropertySet propertySet = root.getPropertySet(fs, PropertySet.STREAM_NAME_SUMMARY_INFORMATION);
        if (uri.getScheme().equals("file")) {
            String filePath = uri.getPath();
            File file = new File(filePath);
            basicProperties.add(new FileProperty(res.getString(R.string.fileprop_filesize), Formatter.formatFileSize(this, file.length())));
        }
        if (propertySet != null) {
            fillSummaryInfomations(basicProperties, propertySet);
        }
        
        extendedProperties = new ArrayList<FileProperty>(10);
        propertySet = root.getPropertySet(fs, PropertySet.STREAM_NAME_DOCUMENT_SUMMARY);
        if (propertySet != null) {
            fillDocumentSummarys(extendedProperties, propertySet);
        }
        if (session != null) {
            session.end();
        }
    }

    private ArrayList<FileProperty> fillSummaryInfomations(ArrayList<FileProperty> props, PropertySet propertySet) {
        final Set<Integer> keys = FilePropertyKeys.getSummaryInformationKeys();
        final Iterator<Integer> iterator = keys.iterator();
        final Resources res = mResources;
        while (iterator.hasNext()) {
            int key = iterator.next();
            // property id 12 is not shown
            if (key == 12) {
                continue;
            }
            Object value = propertySet.getProperty(key);
            addProperty(props, res.getString(FilePropertyKeys.getSummaryInformationResourceKey(key)), value);
        }
        return props;
    }

    private ArrayList<FileProperty> fillDocumentSummarys(ArrayList<FileProperty> props, PropertySet propertySet) {
        final Set<Integer> keys = FilePropertyKeys.getDocumentSummayKeys();
        final Iterator<Integer> iterator = keys.iterator();
        final Resources res = mResources;
        while (iterator.hasNext()) {
            int key = iterator.next();
            Object value = propertySet.getProperty(key);
            addProperty(props, res.getString(FilePropertyKeys.getDocumentSummayResourceKey(key)), value);
        }
        return props;
    }
    
    private void initOpenxmlFileProperties() {
        ContentResolver cr = getContentResolver();
        DocumentSession session = new AndroidDocumentSession(getIntent().getData().toString(), cr);
        final CachedZipFile zipFile = createZipFile(session);
        
        if (zipFile == null) {
            initBasicFilePropertiesFromFile();
            return;
            
        } else {
            session.begin();
            
            PackageReader par = null;
            try {
                
                par = new PackageReader(zipFile, session);
                
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
                
            } catch (SAXException e) {
                e.printStackTrace();
                return;
                
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return;
                
            } catch (IOException e) {
                e.printStackTrace();
                return;
                
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }
            
            CT_CoreProperties coreProps = par.getCoreProperties();
            
            basicProperties = new ArrayList<FileProperty>(10);
            final Resources res = mResources;
            if (isGmailData) {
                addProperty(basicProperties, res.getString(R.string.fileprop_filesize), tempFile.length());
                
            } else if (uri.getScheme().equals("file")) {
                String filePath = uri.getPath();
                File file = new File(filePath);
                basicProperties.add(new FileProperty(res.getString(R.string.fileprop_filesize), Formatter.formatFileSize(this, file.length())));
            }
            addProperty(basicProperties, res.getString(R.string.fileprop_title), coreProps.getTitle());
            addProperty(basicProperties, res.getString(R.string.fileprop_subject), coreProps.getSubject());
            addProperty(basicProperties, res.getString(R.string.fileprop_creator), coreProps.getCreator());
            addProperty(basicProperties, res.getString(R.string.fileprop_keywords), coreProps.getKeywords());
            addProperty(basicProperties, res.getString(R.string.fileprop_description), coreProps.getDescription());
            addProperty(basicProperties, res.getString(R.string.fileprop_lastmodifiedby), coreProps.getLastModifiedBy());
            coreProps.getCreated();
            addProperty(basicProperties, res.getString(R.string.fileprop_version), coreProps.getVersion());
            addProperty(basicProperties, res.getString(R.string.fileprop_category), coreProps.getCategory());
            addProperty(basicProperties, res.getString(R.string.fileprop_language), coreProps.getLanguage());
            String lastPrinted = coreProps.getLastPrinted();
            if (lastPrinted != null && !lastPrinted.equals("")) {
                try {
                    long time = parseDateTime(lastPrinted);
                    addProperty(basicProperties, res.getString(R.string.fileprop_lastprinted), new Date(time));
                } catch (NumberFormatException e) {
                    // A value off dateTimePattern, such as a date without a time, is left out.
                }
            }
            
            extendedProperties = new ArrayList<FileProperty>(10);
            CT_ExtendedProperties extendedProps = par.getExtendedProperties();
            addProperty(extendedProperties, res.getString(R.string.fileprop_template),        extendedProps.getTemplate());
            addProperty(extendedProperties, res.getString(R.string.fileprop_manager),       extendedProps.getManager());
            addProperty(extendedProperties, res.getString(R.string.fileprop_company),       extendedProps.getCompany());
            addProperty(extendedProperties, res.getString(R.string.fileprop_pagecount),       extendedProps.getPages());
            addProperty(extendedProperties, res.getString(R.string.fileprop_wordcount),       extendedProps.getWords());
            addProperty(extendedProperties, res.getString(R.string.fileprop_charcount),       extendedProps.getCharacters());
            addProperty(extendedProperties, res.getString(R.string.fileprop_presformat),       extendedProps.getPresentationFormat());
            addProperty(extendedProperties, res.getString(R.string.fileprop_slidecount),       extendedProps.getSlides());
            addProperty(extendedProperties, res.getString(R.string.fileprop_notecouont),       extendedProps.getNotes());
            addProperty(extendedProperties, res.getString(R.string.fileprop_hiddencount),       extendedProps.getHiddenSlides());
            addProperty(extendedProperties, res.getString(R.string.fileprop_mmclipcount),       extendedProps.getMmClips());
            addProperty(extendedProperties, res.getString(R.string.fileprop_scale),       extendedProps.isScaleCrop());
            addProperty(extendedProperties, res.getString(R.string.fileprop_charwithspacecount),       extendedProps.getCharactersWithSpaces());
            addProperty(extendedProperties, res.getString(R.string.fileprop_appname),       extendedProps.getApplication());
            addProperty(extendedProperties, res.getString(R.string.fileprop_appversion),       extendedProps.getAppVersion());
            addProperty(extendedProperties, res.getString(R.string.fileprop_security),       extendedProps.getDocSecurity());
            
            removeTempFile();
            if(session != null){
            	session.end();
            }
            
        }
    }
    
    public static long parseDateTime(final String dateTime) throws NumberFormatException {
    	Matcher m = dateTime == null ? null : dateTimePattern.matcher(dateTime);
    	if (dateTime == null || !m.matches()) {
    		throw new NumberFormatException("Invalid date/time format.");
    	}
    	Integer tzShift = null;
    	if (null != m.group(9)) {
    		if (m.group(9).equalsIgnoreCase("Z")) {
    			tzShift = new Integer(0);
    		}
        	else {
        		tzShift = new Integer(new Integer(m.group(12)).intValue() * 60 + new Integer(m.group(13)).intValue());
        		if (m.group(11).equals("-")) tzShift = new Integer(-tzShift.intValue());
        	}
    	}
    	final Calendar dateTimeCal = new GregorianCalendar(GMT);
    	dateTimeCal.clear();
		dateTimeCal.set(new Integer(m.group(1)).intValue(), new Integer(m.group(2)).intValue() - 1,
				new Integer(m.group(3)).intValue(), new Integer(m.group(4)).intValue(), 
				new Integer(m.group(5)).intValue(), new Integer(m.group(6)).intValue());
    	if (null != m.group(8) && m.group(8).length() > 0) {
    		dateTimeCal.set(Calendar.MILLISECOND, new BigDecimal("0." + m.group(8)).movePointRight(3).intValue());
    	}
    	long result =  dateTimeCal.getTimeInMillis();
    	if (null != tzShift) {
    		result -= (long)(tzShift.intValue() * 60 * 1000);
    	}
    	return result;
    }
    
    private void addProperty(ArrayList<FileProperty> props, String name, Object value) {
        if (value != null && !value.equals("")) {
            if (value instanceof Integer) {
                final int num = (Integer)value;
                if (num <= 0) {
                    return;
                }
            } else if (value instanceof Date) {
                final Date date = (Date)value;
                if (date.getTime() < 0)
                    return;
                value = ManagerUtils.formatDateAndTime(this, (Date) value);
            }
            props.add(new FileProperty(name, value));
        }
    }

    private void initBasicFileProperties() {
        if (uri != null) {
            // realistic file
            initBasicFilePropertiesFromFile();
            
        } else {
            // intent
            initBasicFilePropertiesFromIntent();
        }
    }
    
    private void initBasicFilePropertiesFromFile() {
        File file;
        if(isGmailData){
            try {
                tempFile = getTempOpenXmlGMailDataFile();
            } catch (IOException exception) {
                exception.printStackTrace();
                return;
            }
            file = tempFile;
            
        } else {
            String path = uri.getPath();
            file = new File(path);
        }
        final Resources res = mResources;
        basicProperties = new ArrayList<FileProperty>(10);
        basicProperties.add(new FileProperty(res.getString(R.string.fileprop_filename), file.getName()));
        if (file.isDirectory()) {
            FileProperty property = new FileProperty(res.getString(R.string.fileprop_filesize), getString(R.string.msg_calculating));
            basicProperties.add(property);
            dirSizeCaculator = new DirectorySizeCalculator(file, property);
            dirSizeCaculator.start();
            
        } else {
            basicProperties.add(new FileProperty(res.getString(R.string.fileprop_filesize), Formatter.formatFileSize(this, file.length())));
        }
        String modified = ManagerUtils.formatDateAndTime(this, new Date(file.lastModified()));
        basicProperties.add(new FileProperty(res.getString(R.string.fileprop_lastmodified), modified));
        removeTempFile();
    }
    
    private void initBasicFilePropertiesFromIntent() {
        final Intent i = getIntent();
        final Bundle extras = i.getExtras();
        final Resources res = mResources;
        basicProperties = new ArrayList<FileProperty>(10);
        String value;
        value = extras.getString(EXTRA_FILENAME);
        if (value != null) {
            basicProperties.add(new FileProperty(res.getString(R.string.fileprop_filename), value));
        }
        value = extras.getString(EXTRA_FILESIZE);
        if (value != null) {
            basicProperties.add(new FileProperty(res.getString(R.string.fileprop_filesize), value));
        }
        value = extras.getString(EXTRA_CREATOR);
        if (value != null) {
            basicProperties.add(new FileProperty(res.getString(R.string.fileprop_creator), value));
        }
        boolean shared = extras.getBoolean(EXTRA_SHARED);
        if (shared) {
            value = getString(R.string.fileprop_value_shared);
            
        } else {
            value = getString(R.string.fileprop_value_not_shared);
        }
        if (value != null) {
            basicProperties.add(new FileProperty(res.getString(R.string.fileprop_sharedoc), value));
        }
        value = extras.getString(EXTRA_AUTHORS);
        if (value != null) {
            basicProperties.add(new FileProperty(res.getString(R.string.fileprop_author), value));
        }
        value = extras.getString(EXTRA_LASTMODIFIED);
        if (value != null) {
            basicProperties.add(new FileProperty(res.getString(R.string.fileprop_lastmodified), value));
        }
    }
    
    private CachedZipFile createZipFile(DocumentSession session) {
        CachedZipFile zipFile = null;
        try {
            if (isGmailData) {
                tempFile = getTempOpenXmlGMailDataFile();
                zipFile = CachedZipFile.create(RoBinary.createFileRoBinary(tempFile), session);
            } else {
                zipFile = CachedZipFile.create(srcBinary, session);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return zipFile;
    }
    
    private File getTempOpenXmlGMailDataFile() throws IOException {
        final FileRoBinary frb = (FileRoBinary) srcBinary;
        if (frb == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return frb.getFile();
    }
    
    private void removeTempFile(){
        if(tempFile != null){
            if(tempFile.exists()){
                tempFile.delete();
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog = null;
        switch (id) {
        case DIALOG_PROGRESS:
            progressDialog = new TFProgressDialog(this);
            progressDialog.setMessage(getString(R.string.msg_loading));
            dialog = progressDialog;
            break;
            
        default:
            break;
        }
        return dialog;
    }
    
    private static class FileProperty {
        String name;
        Object value;
        
        public FileProperty(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }
    
    class DirectorySizeCalculator extends Thread {
        
        private File dir;
        private FileProperty property;
        
        public DirectorySizeCalculator(File dir, FileProperty property) {
            this.dir = dir;
            this.property = property;
        }

        @Override
        public void run() {
            if (dir.isDirectory()) {
                long length = cacluateFileSize(dir);
                property.value = Formatter.formatFileSize(FilePropertiesActivity.this, length);
                if (!isInterrupted()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!isFinishing() && listView != null) {
                                notifyListDataSetChanged(listView);
                            }
                        }
                    });
                }
            }
        }
        
        private long cacluateFileSize(File dir) {
            long size = 0;
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        size += cacluateFileSize(file);
                    } else {
                        size += file.length();
                    }
                }
            }
            return size;
        }
        
    }
    
    public static String getExtDir() {
    	if(extStorageDir == null) {
    		extStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    		extStorageDir = extStorageDir.endsWith("/") ? extStorageDir : extStorageDir + "/";
    	}
    	return extStorageDir;
    }

	public static RoBinary getRoBinary(ContentResolver cr, Uri uri) {
		DocumentSession.setFallbackSession(new AndroidFallbackSession());
		RoBinary result = null;

		if (uri == null) {
			result = null;
		} else {
			boolean localFile = uri.getScheme().equals("file");
			if (localFile) {
				final String localPath = uri.getPath();
				final File file = new File(localPath);
				result= RoBinary.createFileRoBinary(file);
			} else {
				try {
					final InputStream fis = cr.openInputStream(uri);
					try {
						final DocumentSession fbSession = DocumentSession.getFallbackSession();
						final File tmpFile = fbSession.createTempFile();
						result = RoBinary.copyFrom(fis, tmpFile, -1);
					} finally {
						fis.close();
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}

		return result;
	}

	private static boolean isLordedorFile(String ext) {
    	return "hwp".equalsIgnoreCase(ext) || "hwt".equalsIgnoreCase(ext);
	}
}
