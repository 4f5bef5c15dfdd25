/*
 * Wraps a Gmail attachment content URI. create checks the scheme and host, splits the path
 * segments into a key map, and fails unless an account and a message id are present. Name and size
 * are looked up lazily, by querying the attachment URI itself the first time a fetching getter or
 * toString runs; the fetched flag keeps that to one query per instance through those getters.
 * Account, part id and the URI map come straight from the path and never query.
 */
package com.tf.thinkdroid.common.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GmailAttachment {
	// content://gmail-ls/messages/<account>/<messageId>/attachments/<partId>
    public static final String GMAIL_HOST = "gmail-ls";
	public static final String GMAIL_MESSAGES = "messages";
	public static final String GMAIL_ATTACHMENTS = "attachments";

    public static final String KEY_URI_ACCOUNT = "account";
    public static final String KEY_URI_MESSAGE_ID = "messageId";
    public static final String KEY_URI_PART_ID = "partId";
    public static final String KEY_URI_RENDITION = "rendition";
    public static final String KEY_URI_SAVE_TO_SD = "saveToSd";

    public static final String KEY_ATT_ORIGIN = "origin";
    	public static final String KEY_ATT_NAME = "name";
    	public static final String KEY_ATT_PART_ID = "partId";
    	public static final String KEY_ATT_SIMPLE_CONTENT_TYPE = "simpleContentType";
    	public static final String KEY_ATT_CONTENT_TYPE = "contentType";
    	public static final String KEY_ATT_SIZE = "size";
    	public static final String KEY_ATT_ORIGIN_EXTRAS = "originExtras";

    private static final String[] URI_PARTS = new String[] {
        GMAIL_MESSAGES,
        KEY_URI_ACCOUNT,
        KEY_URI_MESSAGE_ID,
        GMAIL_ATTACHMENTS,
        KEY_URI_PART_ID,
        KEY_URI_RENDITION,
        KEY_URI_SAVE_TO_SD,
    };

    private ContentResolver resolver;
    private Uri uri;
    private AbstractMap<String, String> uriMap;
    private Uri query;
    /**
     * Holds KEY_ATT_* entries written by fetchInfo; it is empty until the first fetch.
     */
    private AbstractMap<String, String> attachmentMap;

    private long conversationId = -1;
	private long messageId = -1;
    private int size = -1;

    private boolean fetched;

    public static GmailAttachment create(ContentResolver resolver, Uri uri) {
        if (!isGmailUri(uri)) {
            throw new IllegalArgumentException("not a gmail attachment uri: " + uri);
        }

        HashMap<String, String> uriMap = new HashMap<String, String>();
        fillUriMap(uriMap, uri);

        Uri query = makeQuery(uriMap);
        if (query == null) {
            throw new IllegalArgumentException("failed to make query from: " + uri);
        }
        return new GmailAttachment(resolver, uri, uriMap, query);
    }

    private GmailAttachment(ContentResolver resolver, Uri uri,
            AbstractMap<String, String> uriMap, Uri query) {
        this.resolver = resolver;
        this.uri = uri;
        this.uriMap = uriMap;
        this.query = query;
        this.attachmentMap= new HashMap<String, String>();
        try {
            this.messageId = Long.parseLong(uriMap.get(KEY_URI_MESSAGE_ID));
        } catch (NumberFormatException e) {
            // A message id that is not a number stays -1.
        }
    }

    private void ensureFetchInfo() {
        if (fetched) {
            return;
        }
        // fetchInfo returns true on every path, even with a null or empty cursor, so after the
        // first call no further query is made through this method.
        fetched = fetchInfo();
    }

    private static void fillUriMap(AbstractMap<String, String> uriMap, Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        int numSeg = pathSegments.size();
        int numPart = URI_PARTS.length;
        // The loop stops at whichever is shorter, the segment list or URI_PARTS, so a short URI
        // leaves later keys absent and their getters return null.
        for (int i = 0; i < numSeg && i < numPart; ++i) {
            uriMap.put(URI_PARTS[i], pathSegments.get(i));
        }
    }

    public static boolean isGmailUri(Uri uri) {
        // Both comparisons are exact and case-sensitive, so a host of GMAIL-LS does not match; a
        // null uri gives false.
        return (uri != null
                && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)
                && uri.getHost().equals(GMAIL_HOST));
    }

    private static Uri makeQuery(AbstractMap<String, String> uriMap) {
        String account = uriMap.get(KEY_URI_ACCOUNT);
        String messageId = uriMap.get(KEY_URI_MESSAGE_ID);
        if (account == null || messageId == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("content://").append(GMAIL_HOST);
        builder.append('/').append(GMAIL_MESSAGES);
        builder.append('/').append(account);
        builder.append('/').append(messageId);

        return Uri.parse(builder.toString());
    }

    public boolean fetchInfo() {
        // The query targets the attachment URI, not the message URI built by makeQuery, and asks
        // only for display name and size.
        Cursor c = resolver.query(uri,
                new String[] {
                        MediaStore.MediaColumns.DISPLAY_NAME,
						MediaStore.MediaColumns.SIZE
                }, null, null, null);
        if (c != null) {
            AbstractMap<String, String> attachmentInfo = attachmentMap;
            try {
            	// Only the first row is read; with no rows the map stays empty, but the fetch
            	// still counts as done.
            	if (c.moveToFirst()) {
            		attachmentInfo.put(KEY_ATT_NAME, c.getString(c.getColumnIndex(
            				MediaStore.MediaColumns.DISPLAY_NAME)));
            		attachmentInfo.put(KEY_ATT_SIZE, c.getString(c.getColumnIndex(
            				MediaStore.MediaColumns.SIZE)));
            		// A missing or non-numeric size, or one over Integer.MAX_VALUE, leaves size -1.
            		try {
            			size = Integer.parseInt(attachmentInfo.get(KEY_ATT_SIZE));
            		} catch (NumberFormatException e) {
            		}
            	}
            }finally {
            	c.close();
            }
        }
        return true;
    }

    public String getAccount() {
        return uriMap.get(KEY_URI_ACCOUNT);
    }

    public Map<String, String> getAttachmentInfo() {
        ensureFetchInfo();
        // The returned map is a read-only view of the live map, not a copy.
        return Collections.unmodifiableMap(attachmentMap);
    }

    public String getContentType() {
    	ensureFetchInfo();

    	String returnContentType = attachmentMap.get(KEY_ATT_CONTENT_TYPE);

    	return returnContentType;
    }

    public long getConversationId() {
    	ensureFetchInfo();
    	return conversationId;
    }

    public InputStream getInputStream() throws IOException {
        // Each call opens a new stream on the attachment URI, and the caller must close it.
        return resolver.openInputStream(uri);
    }

	public long getMessageId() {
    	// The id comes from the URI in the constructor, yet this getter still triggers the
    	// one-time query.
    	ensureFetchInfo();
    	return messageId;
    }

    public String getName() {
        ensureFetchInfo();

        String fileName = attachmentMap.get(KEY_ATT_NAME);

        return fileName;
    }

    public String getPartId() {
        // The part id is read from the fifth path segment and is null when the URI has fewer
        // segments.
        return uriMap.get(KEY_URI_PART_ID);
    }

    public int getSize() {
    	ensureFetchInfo();
        return size;
    }

    public Map<String, String> getUriInfo() {
        return Collections.unmodifiableMap(uriMap);
    }

    @Override
    public String toString() {
        // Printing or logging the object therefore runs the content query once.
        ensureFetchInfo();
        StringBuilder sb = new StringBuilder();
        sb.append("uri=").append(uri.toString());
        sb.append(", query=").append(query.toString());
        sb.append(", attachmentInfo=").append(attachmentMap.toString());
        return sb.toString();
    }

}
