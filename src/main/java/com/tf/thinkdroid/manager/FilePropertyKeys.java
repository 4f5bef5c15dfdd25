/*
 * Holds two fixed lookup tables, built once in a static initializer, that map integer property
 * keys to string resource IDs for their labels. One table covers a document-summary property set
 * and the other a summary-information property set. Callers iterate a key set and look up each
 * key's label resource. The two tables use separate key spaces, so the same integer maps to a
 * different label in each: 4 is the byte count in one and the author in the other.
 */
package com.tf.thinkdroid.manager;

import java.util.HashMap;
import java.util.Set;

import kr.co.lordedor.hancomviewer.filemanager.R;

/**
 * Property ID mapping table.
 *
 */
public class FilePropertyKeys {
    private static HashMap<Integer, Integer> docSummaryKeyMap;
    
    private static HashMap<Integer, Integer> summaryInfoKeyMap;
    
    
    static {
        // Each table is filled once here and never changed by this class afterwards.
        docSummaryKeyMap = new HashMap<Integer,Integer>();
        docSummaryKeyMap.put(4, R.string.fileprop_bytecount);
        docSummaryKeyMap.put(2, R.string.fileprop_category);
        docSummaryKeyMap.put(1, R.string.fileprop_codepage);
        docSummaryKeyMap.put(15, R.string.fileprop_company);
        docSummaryKeyMap.put(9, R.string.fileprop_hiddencount);
        docSummaryKeyMap.put(5, R.string.fileprop_linecount);
        docSummaryKeyMap.put(14, R.string.fileprop_manager);
        docSummaryKeyMap.put(10, R.string.fileprop_mmclipcount);
        docSummaryKeyMap.put(8, R.string.fileprop_notecouont);
        docSummaryKeyMap.put(6, R.string.fileprop_parcount);
        docSummaryKeyMap.put(3, R.string.fileprop_presformat);
        docSummaryKeyMap.put(7, R.string.fileprop_slidecount);
        docSummaryKeyMap.put(11, R.string.fileprop_scale);
        
        
        summaryInfoKeyMap = new HashMap<Integer,Integer>();
        summaryInfoKeyMap.put(18, R.string.fileprop_appname);
        summaryInfoKeyMap.put(4, R.string.fileprop_author);
        summaryInfoKeyMap.put(16, R.string.fileprop_charcount);
        summaryInfoKeyMap.put(6, R.string.fileprop_comments);
        summaryInfoKeyMap.put(12, R.string.fileprop_createdtm);
        summaryInfoKeyMap.put(5, R.string.fileprop_keywords);
        summaryInfoKeyMap.put(11, R.string.fileprop_lastprinted);
        summaryInfoKeyMap.put(13, R.string.fileprop_lastsavedtm);
        summaryInfoKeyMap.put(14, R.string.fileprop_pagecount);
        summaryInfoKeyMap.put(3, R.string.fileprop_subject);
        summaryInfoKeyMap.put(7, R.string.fileprop_template);
        summaryInfoKeyMap.put(2, R.string.fileprop_title);
        summaryInfoKeyMap.put(15, R.string.fileprop_wordcount);
        summaryInfoKeyMap.put(19, R.string.fileprop_security);
        
    }
    
    /**
     * Only keys in getDocumentSummayKeys() have an entry; for any other key, get returns null and
     * the intValue() unboxing throws NullPointerException.
     */
    public static int getDocumentSummayResourceKey(int key) {
        return docSummaryKeyMap.get(key).intValue();
    }
    
    /**
     * Only keys in getSummaryInformationKeys() are valid; any other key yields null from get, and
     * the unboxing then throws NullPointerException.
     */
    public static int getSummaryInformationResourceKey(int key) {
        return summaryInfoKeyMap.get(key).intValue();
    }
    
    public static Set<Integer> getSummaryInformationKeys() {
        // Returns HashMap's live key-set view, not a copy. Iteration order is unspecified, and
        // removing from the set removes the entry from the table.
        return summaryInfoKeyMap.keySet();
    }
    
    public static Set<Integer> getDocumentSummayKeys() {
        return docSummaryKeyMap.keySet();
    }
}
