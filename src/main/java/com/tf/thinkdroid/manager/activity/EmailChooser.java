/*
 * Lets the user pick contacts' email addresses from a multi-select list and hands the chosen names
 * and addresses back to the caller. onCreate queries the contacts data table once into a list of
 * EmailEntry rows. EmailItemAdapter renders each row with its name, address, checkbox and a cached
 * contact photo. Each row tap flips that entry's flag and adjusts a static counter in EmailEntry,
 * which keeps the choose button enabled only while the count is above zero. Pressing the button
 * gathers the rows the ListView reports as checked, puts two parallel string lists into the
 * launching intent and returns it as the result.
 */
package com.tf.thinkdroid.manager.activity;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tf.base.Fragile;
import com.seltatec.io.IoUtil;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import kr.co.lordedor.hancomviewer.filemanager.R;

/**
 * 이메일 정보 수집하 하여 제공
 */
public class EmailChooser extends ListActivity implements View.OnClickListener, Fragile {
	
	// [start] launch and do
	public static final String			INTENT_ACTION = "com.tf.intent.action.CHOOSE_EMAIL";
	/**
	 * Key for the result's list of display names; position i here matches position i of the email
	 * list.
	 */
	public static final String			EXTRA_RETURN_NAMELIST =	"name_string_array_list";
	public static final String			EXTRA_RETURN_EMAILLIST = "email_string_array_list";
	// [end]

	// [start] layout and view
	private ArrayList<EmailEntry>		objects;
	private EmailItemAdapter			adapter;
	private Button						choose;
	private ListView					listView;
	// [end]
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_email_list);

		// Filled by collectEmail and then handed to the adapter, so it must exist before both run.
		objects = new ArrayList<EmailEntry>();

		Intent intent = getIntent();
		if (intent != null) {
			// Optional caller-supplied title and button label; when an extra is absent, the layout
			// default stays.
			String title = intent.getStringExtra("title");
			if (title != null) {
				setTitle(title);
			}
			
			choose = (Button) findViewById(R.id.choose);
			choose.setOnClickListener(this);
			// The counter is static and outlives any one instance, so it is reset here; otherwise
			// ticks from an earlier launch would carry over into this list.
			EmailEntry.checkNum = 0;
			choose.setEnabled(false);
			
			String text = intent.getStringExtra("text");
			if (text != null) {
				choose.setText(text);
			}
		}

		collectEmail();
		adapter = new EmailItemAdapter(this, objects);
		setListAdapter(adapter);

		listView = getListView();
		listView.setItemsCanFocus(false);
		// Multiple-choice mode makes the ListView keep its own per-row checked state, which
		// onClick reads later.
		listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE);
		listView.setFastScrollEnabled(true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		EmailEntry o = adapter.getItem(position);
		o.check = !o.check;
		
		// The counter rises by one for each tick and falls by one for each untick. For example,
		// ticking two rows and then unticking one gives 1, so the button stays enabled; unticking
		// the last row gives 0, which disables it.
		int check = EmailEntry.modifyCheckNum(o.check);
		if (check > 0 && !choose.isEnabled()) {
			choose.setEnabled(true);
		}
		else if (check <= 0 && choose.isEnabled()) {
			choose.setEnabled(false);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	private void collectEmail() {
		// Limits Data rows to email items; the MIME type is written into the selection as a quoted
		// literal.
		String where = ContactsContract.CommonDataKinds.Email.MIMETYPE + "=\""
				+ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + '"';
		// Sorting by display name keeps one contact's addresses together, and each address becomes
		// its own entry.
		String sortOrder = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC";

		final String[] selects = { ContactsContract.CommonDataKinds.Email._ID,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID,
				ContactsContract.CommonDataKinds.Email.MIMETYPE, ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, };

		// A null cursor leaves the list empty rather than failing.
		Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, selects, where, null, sortOrder);
		if (cursor != null) {
			int colContactId = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
			int colDisplayName = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
			int colEmail = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA);

			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);

				EmailEntry o = new EmailEntry();
				o.contactId = cursor.getInt(colContactId);
				o.name = cursor.getString(colDisplayName);
				o.email = cursor.getString(colEmail);
				objects.add(o);
			}
			cursor.close();
		}
	}

	public void onClick(View v) {
		ArrayList<String>	names = new ArrayList<String>();
		ArrayList<String>	emails = new ArrayList<String>();
		
		int size = adapter.getCount();
		for(int i=0; i<size; i++) {
			// The selection comes from the ListView's checked positions, not from each entry's
			// check flag.
			boolean check = listView.isItemChecked(i);
			if (check) {
				EmailEntry o = adapter.getItem(i);
				names.add(o.name);
				emails.add(o.email);
			}	
		}
		// The launching intent is reused as the result, so its original extras go back along with
		// the two lists.
		Intent intent = getIntent();
		intent.putStringArrayListExtra(EXTRA_RETURN_NAMELIST, names);
		intent.putStringArrayListExtra(EXTRA_RETURN_EMAILLIST, emails);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 이메일 정보 단위
	 */
	static class EmailEntry {
		/**
		 * Static, so the count is shared by every entry and every instance of the activity.
		 */
		private static int	checkNum = 0;
		
		int		contactId;
		String	name;
		boolean	check;
		String	email;
		
		@Override
		public String toString() {
			// ArrayAdapter uses this text to fill the R.id.email view of each row.
			return email;
		}
		
		static int modifyCheckNum(boolean check) {
			if (check) {
				checkNum++;
			}
			else {
				checkNum--;
			}
			return checkNum;
		}
	}

	/**
	 * 이메일 정보를 리스트에 표시하기 위한 어댑터
	 */
	private class EmailItemAdapter extends ArrayAdapter<EmailEntry> {
		/**
		 * Photos are keyed by contact id and held through soft references, so the runtime may
		 * reclaim them; a reclaimed photo is simply loaded again.
		 */
		private SparseArray<SoftReference<Bitmap>>	bitmapCache = null;
		
		public EmailItemAdapter(Context context, ArrayList<EmailEntry> objects) {
			// The layout and text-view ids let the superclass inflate or recycle the row and set
			// the email text through toString.
			super(context, R.layout.contacts_email_list_item, R.id.email, objects);
			bitmapCache = new SparseArray<SoftReference<Bitmap>>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EmailEntry o = getItem(position);
			View item = super.getView(position, convertView, parent);
 
			TextView name = (TextView) item.findViewById(R.id.name);
			name.setText(o.name);
			
			CheckBox check = (CheckBox) item.findViewById(R.id.check);
			// Rebinds from the entry's flag, because a recycled row view still carries the
			// previous row's checkbox state.
			check.setChecked(o.check);
			
			Bitmap bitmap = null;
			ImageView photo = (ImageView) item.findViewById(R.id.photo);
			
			// Get bitmap from cache.
			SoftReference<Bitmap> bitmapRef = bitmapCache.get(o.contactId);
			if(bitmapRef != null) {
				bitmap = bitmapRef.get();
			}
			
			// A cache miss or a reclaimed bitmap reads the photo from the contacts provider. A
			// contact with no photo yields null, is not cached, and is queried again on every
			// bind.
			if (bitmap == null) {
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, o.contactId);
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
				if (input != null) {
					bitmap = BitmapFactory.decodeStream(input);
					IoUtil.close(input);
					
					// add to the cache.
					bitmapCache.put(o.contactId, new SoftReference<Bitmap>(bitmap));
				}
			}
			
			if (bitmap != null) {
				photo.setImageBitmap(bitmap);
			}
			else {
				// Placeholder image for contacts without a photo.
				photo.setImageResource(R.drawable.ic_contact_list_picture);
			}

			return item;
		}
	}
}
