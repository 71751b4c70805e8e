/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts) as the social plug-in
 * reads it (InviteFriendsLoader, PhoneMd5MemCache): the phone numbers of
 * ContactsContract.CommonDataKinds.Phone with their contact's id and name. The contacts are those of
 * contacts.txt beside this class (one a line: id, name and number, tab-separated), put in an SQLite
 * table so that the selection a caller gives (LIKE, ESCAPE) runs as it would on a phone. The game's
 * manifest declares it:
 *   <provider android:name="standin.device.Contacts" android:authorities="com.android.contacts"/>
 */
package standin.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Contacts extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (" + Phone.CONTACT_ID + " TEXT, " + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT)");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Contacts.class.getResourceAsStream("contacts.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] contact = line.split("\t");
				if (contact.length == 3) {
					ContentValues values = new ContentValues();
					values.put(Phone.CONTACT_ID, contact[0]);
					values.put(Phone.DISPLAY_NAME, contact[1]);
					values.put(Phone.NUMBER, contact[2]);
					db.insert("phones", null, values);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("contacts.txt", e);
		}
		return true;
	}

	/** the phone numbers (Phone.CONTENT_URI); null for what this stand-in doesn't hold */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Any URI other than Phone.CONTENT_URI gives null here, unlike the phone's contacts
		// provider, which also answers its other tables.
		if (!uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
			return null;
		}
		return db.query("phones", projection, selection, args, null, null, order);
	}

	// the SDK only reads the contacts
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
