/*
 * Picks the list icon for a file. The constructor fills one HashMap with folder, fallback and
 * per-extension drawables, keyed as "extension_mimetype". The public getIcon variants turn a path
 * or IFile into an extension and mime type and pass them to the private getIcon. That method
 * serves a cached entry, or on a miss asks the PackageManager for an activity that can view the
 * file and caches that activity's icon under the same key. getDrmedIcon reuses that lookup,
 * overlays a lock or unlock badge and caches the result under a key with a DRM suffix.
 */
package com.tf.thinkdroid.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.common.util.ImageUtils;
import com.tf.thinkdroid.manager.file.IFile;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kr.co.lordedor.hancomviewer.filemanager.R;

/**
 * This class provide icon image by each file type.
 *
 */
public class ManagerIconMap {

	/**
	 * Fixed keys that have no mime part; callers can pass them straight to getIconByKey.
	 */
	public static final String KEY_ICON_UPDIR = "up_directory";
	public static final String KEY_ICON_DIR = "directory";
	public static final String KEY_ICON_ETC = "etc";

    /**
     * Appended after "ext_mimetype" so each lock state gets its own cache entry, apart from the
     * plain icon for the same type.
     */
    private static final String POSTFIX_DRM_LOCK = "_drm_lock";
    private static final String POSTFIX_DRM_UNLOCK = "_drm_unlock";

	/**
	 * Given in dp and turned into pixels by the constructor; for example, 16 at density 1.5
	 * becomes 24.
	 */
	private static int TYPE_ICON_WIDTH = 16;
	private static int TYPE_ICON_HEIGHT = 16;

	/**
	 * Grows as lookups miss and find a viewer, and is never cleared; getIcon and getDrmedIcon
	 * lower-case the keys they build before reading or writing it.
	 */
	protected HashMap<String, Drawable> iconMap;
	private Context context;

    private static final String ICON_DRM_LOCK_PATH = "/res/drawable/ic_lock_idle_lock.png";
    private static final String ICON_DRM_UNLOCK_PATH = "/res/drawable/ic_lock_idle_unlock.png";

	public ManagerIconMap(Context context) {
		this.context = context;
		iconMap = new HashMap<String, Drawable>();
		initIconList();

		// dp to px
		DisplayMetrics dm = new DisplayMetrics();
		// The compound assignment truncates the float product back to int, so 16 * 1.33 gives 21.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		TYPE_ICON_WIDTH *= density;
		TYPE_ICON_HEIGHT *= density;
	}

	private void initIconList() {
		// directory icons
		iconMap.put(KEY_ICON_DIR, context.getResources().getDrawable(R.drawable.ic_mime_folder));
		iconMap.put(KEY_ICON_UPDIR, context.getResources().getDrawable(R.drawable.ic_mime_folder_up));

		//the default icon map
		Drawable etcIcon = context.getResources().getDrawable(R.drawable.ic_mime_etc);
		// Stores a separate BitmapDrawable over the same bitmap instead of the object returned by
		// Resources.
		etcIcon = getNewInstance(etcIcon);
		iconMap.put(KEY_ICON_ETC, etcIcon);

		registerIcon("bmp", R.drawable.ic_mime_bmp);
		registerIcon("cellx", R.drawable.ic_mime_cellx);
		registerIcon("doc", R.drawable.ic_mime_doc);
		registerIcon("docx", R.drawable.ic_mime_docx);
		registerIcon("gif", R.drawable.ic_mime_gif);
		registerIcon("htm", R.drawable.ic_mime_html);
		registerIcon("html", R.drawable.ic_mime_html);
		registerIcon("hwp", R.drawable.ic_mime_hwp);
		registerIcon("hwt", R.drawable.ic_mime_hwt);
		registerIcon("jpg", R.drawable.ic_mime_jpeg);
		registerIcon("jpeg", R.drawable.ic_mime_jpeg);
		registerIcon("pdf", R.drawable.ic_mime_pdf);
		registerIcon("png", R.drawable.ic_mime_png);
		registerIcon("ppt", R.drawable.ic_mime_ppt);
		registerIcon("pptx", R.drawable.ic_mime_pptx);
		registerIcon("rtf", R.drawable.ic_mime_rtf);
		registerIcon("show", R.drawable.ic_mime_show);
		registerIcon("svg", R.drawable.ic_mime_svg);
		registerIcon("txt", R.drawable.ic_mime_text);

		registerIcon("tif", R.drawable.ic_mime_tiff);

		registerIcon("wmf", R.drawable.ic_mime_wmf);
		registerIcon("xls", R.drawable.ic_mime_xls);
		registerIcon("xlsx", R.drawable.ic_mime_xlsx);
		registerIcon("zip", R.drawable.ic_mime_zip);
	}

	/**
	 * When the mapper knows the extension the key becomes, for example, "pdf_M" for mime type M.
	 * When it returns null the bare extension is stored, which getIcon never builds because it
	 * always appends "_" and the mime type.
	 */
	private void registerIcon(String ext, int iconId) {
		String mimeType = MimeTypeMapper.getMimeTypeFromExtension(ext);
		if (mimeType != null) {
			ext += "_";
			ext += mimeType;
		}

		Drawable icon = context.getResources().getDrawable(iconId);
		icon = getNewInstance(icon);
		iconMap.put(ext, icon);
	}

	/**
	 * Unlike registerIcon, this always appends "_" plus the mime type, so a null mime type gives a
	 * key such as "ext_null"; every extension in the array shares one Drawable.
	 */
	private void addIconMap(String[] extArr, Drawable drawable) {
		for (int i = 0; i < extArr.length; i++) {
			String mimeType = MimeTypeMapper.getMimeTypeFromExtension(extArr[i]);
			iconMap.put(extArr[i] + "_" + mimeType, drawable);
		}
	}

	public boolean checkDrmAgent() {
		return false;
	}

	/**
	 * @param key
	 *            - mime type or file extensions.
	 * @return
	 */
	public Drawable getIconByKey(String key) {
		// Plain map read with no lower-casing or key building, so the caller must pass the exact
		// stored key, such as KEY_ICON_DIR.
		return iconMap.get(key);
	}

	/**
	 * @param path
	 * @return drawable icon of this file.
	 */
	public Drawable getIcon(String path) {
		boolean wantDrmIcon = false;
		File file = new File(path);
		String name = file.getName();
		String ext = FileUtils.getExtension(name);
		String mimeType = MimeTypeMapper.getMimeTypeFromExtension(ext);
		return getIcon(ext, mimeType, path, wantDrmIcon);
	}

	/**
	 * @param file
	 * @return drawable icon of this file.
	 */
	public Drawable getIcon(IFile file) {
		boolean wantDrmIcon = false;
		Drawable icon = null;

		// A null file and a directory both get the folder icon.
		if (file != null && !file.isDirectory()) {
			String ext = FileUtils.getExtension(file.getName());
			String mimeType = MimeTypeMapper.getMimeTypeFromExtension(ext);
			String filepath = file.getPath();
			icon = getIcon(ext, mimeType, filepath, wantDrmIcon);
		} else {
			icon = iconMap.get(KEY_ICON_DIR);
		}

		return icon;
	}

	private Drawable getIcon(String ext, String mimeType, String filepath, boolean wantDrmIcon) {
		// mp4/3gpp files take their mime type from the media store entry
		boolean checkManually = (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("3gpp")) && !wantDrmIcon;
		// Kept so that a miss below can reuse the media-store result instead of querying again.
		Uri contentUri = null;
		if(checkManually) {
			contentUri = MediaFileUtils.getMediaContentUri(context, filepath, mimeType);
			if(contentUri != null) {
				mimeType = context.getContentResolver().getType(contentUri);
			}
		}

		Drawable icon = null;
		// Concatenation turns a null mime type into "null", so "PDF" with no mime type gives the
		// key "pdf_null"; "PDF" with "application/pdf" gives "pdf_application/pdf".
		String key = ext + "_" + mimeType;
		key = key.toLowerCase(Locale.US);

		if (iconMap.containsKey(key)) {
			icon = iconMap.get(key);
		} else {
			// If the manual media-store check already found no row, the method skips a second
			// query and uses the bare "file:" URI, so activity matching relies on the scheme and
			// mime type alone.
			if(checkManually && contentUri == null) {
				contentUri = Uri.fromParts("file", "", null);
			} else {
				contentUri = MediaFileUtils.getMediaContentUri(context, filepath, mimeType);
				if(contentUri != null) {
					if(checkManually) {
						mimeType = context.getContentResolver().getType(contentUri);
					}	
				} else {
					contentUri = Uri.fromParts("file", "", null);
				}
			}
			
			// The fallback is returned but not cached, so a type with no viewer queries the
			// PackageManager again on every call.
			icon = iconMap.get(KEY_ICON_ETC);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(contentUri, mimeType);
			PackageManager pkman = context.getPackageManager();
			List<ResolveInfo> list = pkman.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() > 0) {
				// Takes the first activity in the order the PackageManager returned, and caches
				// only this resolved icon.
				icon = list.get(0).activityInfo.loadIcon(pkman);
				icon = getNewInstance(icon);
				iconMap.put(key, icon);
			}
		}

		return icon;
	}
	
	/**
	 * Drawables that are not BitmapDrawables come back unchanged, as the same object.
	 */
	private Drawable getNewInstance(Drawable icon) {
		if (icon instanceof BitmapDrawable) {
			icon = new BitmapDrawable(((BitmapDrawable) icon).getBitmap());
		}
		return icon;
	}

	/**
	 * @param filepath
	 * @param originalExtension
	 * @param originalMimeType
	 * @param valid
	 * @return
	 */
	public Drawable getDrmedIcon(String filepath, String originalExtension, String originalMimeType, boolean valid) {
	    
        String drmPostfix = valid ? POSTFIX_DRM_UNLOCK : POSTFIX_DRM_LOCK;
        // For example, "DOCX" with mime type M and valid true gives the cache key
        // "docx_m_drm_unlock".
        final String key = originalExtension + "_" + originalMimeType + drmPostfix;
        String lcKey = key.toLowerCase(Locale.US);
        
        Drawable retIcon = null;
        if (iconMap.containsKey(lcKey)) {
            retIcon = iconMap.get(lcKey);
        } else {
            // Passing true as wantDrmIcon disables the mp4/3gpp media-store lookup, so the given
            // mime type is used as is.
            Drawable srcIcon = getIcon(originalExtension, originalMimeType, filepath, true);
            Bitmap lockIcon = getLockIcon(valid);
            
            // If no lock bitmap was loaded, createDrmIcon returns srcIcon itself, and that object
            // is then also cached under the DRM key.
            retIcon = createDrmIcon(srcIcon, lockIcon);
            iconMap.put(lcKey, retIcon);
        }

        return retIcon;
	}

    /**
     * Renders the icon into an ARGB bitmap at its intrinsic size, then draws the lock as a square
     * one third of the width at the top-right corner. For a 48-pixel-wide icon the lock is 16 by
     * 16 at x 32, y 0.
     */
    private Drawable createDrmIcon(Drawable icon, Bitmap lock) {
        if (lock != null) {
            int width = icon.getIntrinsicWidth();
            int height = icon.getIntrinsicHeight();
            
            Bitmap iconBitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                    icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas iconCanvas = new Canvas(iconBitmap);
            icon.setBounds(0, 0, width, height);
            icon.draw(iconCanvas);
            
            int lockWidth = width / 3;
            int lockHeight = lockWidth;
            
            int lockX = width - lockWidth;
            int lockY = 0;
            
            Bitmap scaledLock = Bitmap.createScaledBitmap(lock, lockWidth, lockHeight, false);
            iconCanvas.drawBitmap(scaledLock, lockX, lockY, new Paint());
            
            // The lock bitmap is recycled here, so it belongs to this method and each call needs a
            // fresh one from getLockIcon.
            lock.recycle();

            return new BitmapDrawable(iconBitmap);
        }

        return icon;
    }

    /**
     * valid selects the unlock image; createDrmIcon handles a null result by returning the icon
     * without a badge.
     */
    private Bitmap getLockIcon(boolean valid) {
        Bitmap bm = null;

        if (valid) {
            bm = ImageUtils.getBitmapFromPath(ICON_DRM_UNLOCK_PATH);
        } else {
            bm = ImageUtils.getBitmapFromPath(ICON_DRM_LOCK_PATH);
        }

        return bm;
    }
}
