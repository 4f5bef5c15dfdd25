package com.seltatec.ole;

import java.util.Date;

public abstract class PropertySet {
   
    public static final String STREAM_NAME_SUMMARY_INFORMATION = "\u0005SummaryInformation";
    public static final String STREAM_NAME_DOCUMENT_SUMMARY = "\u0005DocumentSummaryInformation";

    public abstract Object getProperty(int id);
    
    public boolean getPropertyBoolean(int id) {
    	return ((Boolean)getProperty(id)).booleanValue();
    }

    public Date getPropertyDate(int id) {
    	return (Date)getProperty(id);
    }

    public int getPropertyInt(int id) {
    	return ((Integer)getProperty(id)).intValue();
    }

    public String getPropertyString(int id) {
    	Object p = getProperty(id);
    	return p.toString();
    }
}
