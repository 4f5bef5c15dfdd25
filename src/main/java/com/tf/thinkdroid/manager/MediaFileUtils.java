/*
 * Two jobs share this class. The first is an instance bound to a MediaScannerConnection that asks
 * the media scanner to index a file or a folder tree. The second is a set of static helpers that
 * classify mime types by prefix and find a file's media-store content URI by matching its path
 * against the DATA column. The constructor connects at once; startScan stores the target and
 * connects again. The scan runs in onMediaScannerConnected, which then sets finished, and
 * onScanCompleted disconnects once finished is true.
 */
package com.tf.thinkdroid.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.common.util.MimeTypeMapper;
import com.tf.thinkdroid.common.util.ProductUtils;

import java.io.File;
import java.util.Locale;

public class MediaFileUtils 
	implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection mediaScannerConnection;
	
	/**
	 * Table queried for mime types that start with "videocallimages/".
	 */
	private static final Uri VIDEOCALLIMAGES_EXTERNAL_CONTENT_URI =
	        Uri.parse("content://media/external/videocallimages/media");
	
    /**
     * Mime types counted as audio even though they lack the "audio/" prefix.
     */
    private static final String[] 
    		EXTRA_AUDIO_MIMETYPE = new String[]{	"application/ogg",
													"application/vnd.ms-wpl"
    		};

    private Context context;
    private File file;
    /**
     * Set only after scanFiles has queued every scan; until then, completion callbacks leave the
     * connection open.
     */
    private boolean finished;
	
    private MediaFileUtils(Context context) {
		this.context = context;
        // The connection uses the application context; file is still null here, so this first
        // connection scans nothing.
        mediaScannerConnection = new MediaScannerConnection(context.getApplicationContext(), this);
        mediaScannerConnection.connect();
	}

    /**
     * Scanning does not start here; it runs in onMediaScannerConnected once the connection is
     * made.
     */
    public void startScan(File file) {
    	this.file = file;
        mediaScannerConnection.connect();
    } 
	
	@Override
	public void onMediaScannerConnected() {
		scanFiles(file);
    	finished = true;
	}

	/**
	 * Inside folders only files whose extension maps to a media mime type are scanned, and
	 * subfolders are walked recursively. A single file passed directly is scanned whatever its
	 * type.
	 */
	private void scanFiles(File file) {
		if (file == null) return;
		
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				File f = files[i];
				if (f == null) continue;

				if ( f.isDirectory()) {
					scanFiles(f);
				} else {
					String mimetype = getOriginalMimeType(context, f);
	        		boolean supported = isMediaContent(mimetype);
	        		if (supported) {
	        			scanFile(f);
	        		}
				}
			}
		} else {
			scanFile(file);
		}
	}

	private void scanFile(File file) {
 		Log.i(context.getPackageName(), "MediaFile scanFile : " + file.getPath());
     	// When the connection is not connected, the request is dropped without notice.
     	if ( mediaScannerConnection != null && mediaScannerConnection.isConnected() ) {
     		mediaScannerConnection.scanFile(file.getPath(), null);
     	}
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri) {
 		// The first completion after finished is set disconnects; later completions find the
 		// connection closed and do nothing.
 		if (finished) {
 			if ( mediaScannerConnection != null && mediaScannerConnection.isConnected() ) {
 				mediaScannerConnection.disconnect();
 			}
 		}
	}
	
    /**
     * The prefix test is case-sensitive but the extra list is not: "application/OGG" counts as
     * audio, "Audio/mpeg" does not.
     */
    public static boolean isAudioContent(String mimetype) {
    	if ( mimetype != null && !mimetype.equalsIgnoreCase("") && mimetype.startsWith("audio/") ) return true;
    	if ( mimetype == null || mimetype.equalsIgnoreCase("") ) return false;
    	for (int i = 0; i < EXTRA_AUDIO_MIMETYPE.length; i++) {
    		if (mimetype.equalsIgnoreCase(EXTRA_AUDIO_MIMETYPE[i])) return true;
    	}
    	return false;
    }
    public static boolean isVideoContent(String mimetype) {
    	if ( mimetype != null && !mimetype.equalsIgnoreCase("") && mimetype.startsWith("video/") ) return true;
    	return false;
    }
    public static boolean isImageContent(String mimetype) {
    	if ( mimetype != null && !mimetype.equalsIgnoreCase("") && mimetype.startsWith("image/") ) return true;
    	return false;
    }
    public static boolean isVideoCaptureImageContent(String mimetype) {
    	if ( mimetype != null && !mimetype.equalsIgnoreCase("") && mimetype.startsWith("videocallimages/") ) return true;
    	return false;
    }
    
    public static boolean isMediaContent(String mimetype) {
    	if ( mimetype != null && !mimetype.equalsIgnoreCase("") && (
    			isImageContent(mimetype) ||
    			isAudioContent(mimetype) ||
    			isVideoContent(mimetype) ||
    			isVideoCaptureImageContent(mimetype) 
    			) 
	    ) return true;
    	return false;
    }

    /**
     * Non-media types give null. For mp4, 3gp and 3gpp the audio table is tried before the video
     * table, whatever the mime type, so "clip.mp4" is looked up as audio first; other files go to
     * the table that matches their mime category.
     */
    public static Uri getMediaContentUri(Context context, final String path, String mimetype) {
        Uri uri = null;
        if ( !isMediaContent(mimetype) ) {
        } else {
            String extension = FileUtils.getExtension(path);
            if ( isAVSupportableExtention(extension) ) {
                uri = getContentUri(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
                if (uri == null) {
                    uri = getContentUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
                }
        		Log.i(context.getPackageName(), "MediaFile content uri : " + uri);
            } else {
                if ( isImageContent(mimetype) ) {
                    uri = getContentUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
                } else if( isAudioContent(mimetype) ) {
                    uri = getContentUri(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
                } else if ( isVideoContent(mimetype) ) {
                    uri = getContentUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
                } else if ( isVideoCaptureImageContent(mimetype) ) {
                    uri = getContentUri(context, VIDEOCALLIMAGES_EXTERNAL_CONTENT_URI, path);
                }
        		Log.i(context.getPackageName(), "MediaFile content uri : " + uri);
            }
        }
        return uri;
    }

    /**
     * Looks for a row whose DATA column equals the path exactly and appends its _ID to the base,
     * so id 42 gives the base URI followed by "/42". Returns null on an exception, a null cursor
     * or no rows; when several rows match, the first is used.
     */
    private static Uri getContentUri(Context context, Uri uri_base, final String path) {
        Uri contentUri = null;
        
        final String[] projection = new String[] {
            BaseColumns._ID, MediaStore.MediaColumns.DATA
        };

        String selection = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[] { path };
        
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri_base, projection, selection, selectionArgs, null);
            if(cursor == null) {
                return contentUri;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return contentUri;
        } catch (Exception e) {
            e.printStackTrace();
            return contentUri;
        }

        // The cursor is closed here too, since the finally block below covers only the non-empty
        // case.
        if (cursor.getCount() == 0) {
            cursor.close();
            return contentUri;
        }

        try {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
            long id = cursor.getLong(columnIndex);

            contentUri = Uri.withAppendedPath(uri_base, String.valueOf(id));
        } finally {
            cursor.close();
        }
      
        return contentUri;
    }
    
    public static boolean containsDrmFile(File folder) {
        boolean contains = false;

        // Only direct children are checked, not subfolders. A folder that cannot be listed holds
        // none.
        File[] files = folder.listFiles();
        for (int j = 0; files != null && j < files.length; j++) {
            String fname = files[j].getName();
            String fext = FileUtils.getExtension(fname);

            // The decision rests only on the extension; file contents are not read.
            if (ProductUtils.isDrmExtension(fext)) {
                contains = true;
                break;
            }
        }
        
        return contains;
    }
    
    public static String getOriginalMimeType(Context context, File file) {
        String retMimeType = null;
        // Directories have no mime type and return null.
        if (file.isDirectory()) {
            return retMimeType;
        }
        
        String extension = FileUtils.getExtension(file.getName());

        // Lower-casing first makes "MP3" and "mp3" resolve the same way.
        retMimeType = MimeTypeMapper.getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return retMimeType;
    }
    
    public static boolean isAVSupportableExtention(String ext) {
        // The match is case-insensitive, so "MP4" qualifies.
        return ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("3gpp");
    }

}
