/*
 * Exposes the encrypted database to other components as a content provider, with one URI path per
 * table under the authority from ClientConfig. onCreate must run first: it registers the paths,
 * makes sure the encrypted file exists and builds the shared helper that every operation uses.
 * Each operation resolves its table from the same UriMatcher codes and copies incoming values into
 * a fresh ContentValues where needed. Writes then notify observers of the URI. Failures are
 * printed and turned into null or 0 instead of reaching the caller.
 */
package com.ag.cache.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ag.cache.ClientConfig;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

public  class MyProvider extends ContentProvider{
	/**
	 * Read from ClientConfig in initUris; it becomes the host part of every URI the matcher
	 * accepts.
	 */
	public String authority;
	/**
	 * 引用数据库操作帮助类
	 */
	private static DbOpenHelper dbHelper;

	/**
	 * Static, so all instances share one matcher, and initUris adds the paths to it on each
	 * onCreate. Unmatched URIs give NO_MATCH (-1), which no switch case below handles.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Codes 1 to 14 each stand for one table, and every switch below maps the same code to the
	 * same table name. A new table needs a code, a path in initUris and a case in each switch.
	 */
	private static final int USER = 1;
	private static final int KID = 2;
	private static final int GROUPS = 3;
	private static final int USER_KID = 4;
	private static final int KID_GROUP = 5;
	private static final int GROUP_USER = 6;
	private static final int FRIEND = 7;
	private static final int NOTIFICATION_MSG = 8;
	private static final int HOMECONTACT = 9;
	private static final int MESSAGE_CHAT = 10;
	private static final int LATELY_CHAT = 11;
	private static final int ENROLLINFO = 12;
	private static final int WORK = 13;
	private static final int UPLOAD = 14;

	private void initUris(Context ctx){
		authority = ClientConfig.getProviderAuthorities(ctx);
		mimeType = "vnd.android.cursor.item/" + authority;
		uriMatcher.addURI(authority, "user", USER);
		uriMatcher.addURI(authority, "kid", KID);
		uriMatcher.addURI(authority, "groups", GROUPS);
		uriMatcher.addURI(authority, "user_kid", USER_KID);
		uriMatcher.addURI(authority, "kid_group", KID_GROUP);
		uriMatcher.addURI(authority, "group_user", GROUP_USER);
		uriMatcher.addURI(authority, "friend", FRIEND);
		uriMatcher.addURI(authority, "notification_msg", NOTIFICATION_MSG);
		uriMatcher.addURI(authority, "homeContact", HOMECONTACT);
		uriMatcher.addURI(authority, "message_chat", MESSAGE_CHAT);
		uriMatcher.addURI(authority, "lately_chat", LATELY_CHAT);
		uriMatcher.addURI(authority, "EnrollInfo", ENROLLINFO);
		uriMatcher.addURI(authority, "work", WORK);
		uriMatcher.addURI(authority, "upload", UPLOAD);

	}
	/**
	 * 定义URI的类型标识
	 */
	private static String mimeType ;

	/**
	 * 在这里我们需要确保database的存在，但是不打开。
	 * 
	 * @param context
	 */
	public void ensureDatabase(Context context) {
		// Takes the same steps as DbManager.createEncryptedDatabase. A missing file is created by
		// the platform SQLite, then reopened through DbOpenHelper without a password so onCreate
		// builds the tables, then encrypted with changePassword. An existing file is left
		// untouched.
		String dbPath = context.getDatabasePath("kg.db").getPath();
		File dbFile = new File(dbPath);
		if ((!dbFile.exists()) || (!dbFile.isFile())) {
			SQLiteDatabase database = context.openOrCreateDatabase("kg.db", 0, null);
			if (database.isOpen()) {
				database.close();
			}
			net.sqlcipher.database.SQLiteDatabase cipherDb = new DbOpenHelper(context, dbPath, null).getWritableDatabase();
			cipherDb.changePassword(DesCrypto.decrypt("6B7CE9CF8975F8D3D825433D1931F004F109D5C46B7E73C1", "906A67CF25895EB5", Cipher.DECRYPT_MODE));
			cipherDb.close();

		}
	}

	/**
	 * 删除行
	 * 
	 * @param uri
	 *            要删除数据的uri
	 * @param selection
	 *            where子句
	 * @param selectionArgs
	 *            where子句参数
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int row = 0;
		String tableName = null;
		try{
			// The helper's readable connection is used for writes as well; SQLiteOpenHelper
			// returns its writable connection from this call unless opening for writing fails.
			net.sqlcipher.database.SQLiteDatabase db = dbHelper.getReadableDatabase();
			// The switch only picks a table name; an unmatched URI leaves it null, and it is
			// passed on unchanged.
			switch (uriMatcher.match(uri)) {
			case USER:
				tableName = "user";
				break;
			case KID:
				tableName = "kid";
				break;
			case GROUPS:
				tableName = "groups";
				break;
			case USER_KID:
				tableName = "user_kid";
				break;
			case KID_GROUP:
				tableName = "kid_group";
				break;
			case GROUP_USER:
				tableName = "group_user";
				break;
			case FRIEND:
				tableName = "friend";
				break;
			case NOTIFICATION_MSG:
				tableName = "notification_msg";
				break;
			case HOMECONTACT:
				tableName = "homeContact";
				break;
			case MESSAGE_CHAT:
				tableName = "message_chat";
				break;
			case LATELY_CHAT:
				tableName = "lately_chat";
				break;
			case ENROLLINFO:
				tableName = "EnrollInfo";
				break;
			case WORK:
				tableName = "work";
				break;
			case UPLOAD:
				tableName = "upload";
				break;
			}
			// Observers of the URI are notified even when no row matched; an exception in the
			// lookup or delete is printed and 0 is returned.
			row = db.delete(tableName, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return row;
	}

	/**
	 * 返回mimeType
	 */
	@Override
	public String getType(Uri uri) {
		String mime = null;
		// Every known path shares one item MIME type built from the authority, and unknown URIs
		// get null.
		switch (uriMatcher.match(uri)) {
		case USER:
			mime = mimeType;
			break;
		case KID:
			mime = mimeType;
			break;
		case GROUPS:
			mime = mimeType;
			break;
		case USER_KID:
			mime = mimeType;
			break;
		case KID_GROUP:
			mime = mimeType;
			break;
		case GROUP_USER:
			mime = mimeType;
			break;
		case FRIEND:
			mime = mimeType;
			break;
		case NOTIFICATION_MSG:
			mime = mimeType;
			break;
		case HOMECONTACT:
			mime = mimeType;
			break;
		case MESSAGE_CHAT:
			mime = mimeType;
			break;
		case LATELY_CHAT:
			mime = mimeType;
			break;
		case ENROLLINFO:
			mime = mimeType;
			break;
		case WORK:
			mime = mimeType;
			break;
		case UPLOAD:
			mime = mimeType;
			break;
		}
		return mime;
	}

	/**
	 * 插入数据
	 * @param uri
	 * @param values
	 * @return
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try{
		net.sqlcipher.database.SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Values are copied by their runtime type into a new ContentValues; a null value fails
		// every instanceof check and is stored through the String branch as null.
		Set<Map.Entry<String, Object>> vals = values.valueSet();
		ContentValues dbValues = new ContentValues();
		Iterator<Map.Entry<String, Object>> it = vals.iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> me = it.next();
			if(me.getValue() instanceof Long){
				dbValues.put(me.getKey(), (Long)me.getValue());
			}else if(me.getValue() instanceof Integer){
				dbValues.put(me.getKey(), (Integer)me.getValue());
			}else if(me.getValue() instanceof Boolean){
				dbValues.put(me.getKey(), (Boolean)me.getValue());
			}else if(me.getValue() instanceof Double){
				dbValues.put(me.getKey(), (Double)me.getValue());
			}else if(me.getValue() instanceof Float){
				dbValues.put(me.getKey(), (Float)me.getValue());
			}else{
				// Any type not listed, such as byte[], makes this cast throw, and the catch below
				// then makes insert return null.
				dbValues.put(me.getKey(), (String)me.getValue());
			}
		}
		String tableName = null;
		switch (uriMatcher.match(uri)) {
		case USER:
			tableName = "user";
			break;
		case KID:
			tableName = "kid";
			break;
		case GROUPS:
			tableName = "groups";
			break;
		case USER_KID:
			tableName = "user_kid";
			break;
		case KID_GROUP:
			tableName = "kid_group";
			break;
		case GROUP_USER:
			tableName = "group_user";
			break;
		case FRIEND:
			tableName = "friend";
			break;
		case NOTIFICATION_MSG:
			tableName = "notification_msg";
			break;
		case HOMECONTACT:
			tableName = "homeContact";
			break;
		case MESSAGE_CHAT:
			tableName = "message_chat";
			break;
		case LATELY_CHAT:
			tableName = "lately_chat";
			break;
		case ENROLLINFO:
			tableName = "EnrollInfo";
			break;
		case WORK:
			tableName = "work";
			break;
		case UPLOAD:
			tableName = "upload";
			break;
		}
		long rowid = db.insert(tableName, null, dbValues);
		// Example: a new row with id 7 on .../user gives .../user/7, which is both notified and
		// returned; a failed insert yields -1 and returns null without notifying.
		if (rowid > 0) {
			Uri insertUri = ContentUris.withAppendedId(uri, rowid);
			getContext().getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 当ContentProvider创建时调用
	 */
	@Override
	public boolean onCreate() {
		// Order matters here. The matcher and MIME type need the authority, and the file must
		// already be encrypted before a helper opens it with the password. The method returns true
		// unconditionally.
		initUris(getContext());
		ensureDatabase(getContext());
		// The helper sits in a static field, so a later instance in the same process replaces it
		// for all.
		dbHelper = new DbOpenHelper(getContext(), getContext().getDatabasePath("kg.db").getPath(), DesCrypto.decrypt("6B7CE9CF8975F8D3D825433D1931F004F109D5C46B7E73C1", "906A67CF25895EB5", Cipher.DECRYPT_MODE));
		return true;
	}

	/**
	 * query操作
	 * 
	 * @param uri
	 *            uri
	 * @param projection
	 *            要查询的字段
	 * @param selection
	 *            where子句
	 * @param selectionArgs
	 *            where子句参数
	 * @param sortOrder
	 *            排序
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try{
		net.sqlcipher.database.SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = null;
		switch (uriMatcher.match(uri)) {
		case USER:
			tableName = "user";
			break;
		case KID:
			tableName = "kid";
			break;
		case GROUPS:
			tableName = "groups";
			break;
		case USER_KID:
			tableName = "user_kid";
			break;
		case KID_GROUP:
			tableName = "kid_group";
			break;
		case GROUP_USER:
			tableName = "group_user";
			break;
		case FRIEND:
			tableName = "friend";
			break;
		case NOTIFICATION_MSG:
			tableName = "notification_msg";
			break;
		case HOMECONTACT:
			tableName = "homeContact";
			break;
		case MESSAGE_CHAT:
			tableName = "message_chat";
			break;
		case LATELY_CHAT:
			tableName = "lately_chat";
			break;
		case ENROLLINFO:
			tableName = "EnrollInfo";
			break;
		case WORK:
			tableName = "work";
			break;
		case UPLOAD:
			tableName = "upload";
			break;
		}
		// Only query checks for an unmatched URI, returning null then as it does on any exception;
		// a returned cursor is open and the caller must close it.
		if (tableName != null) {
			return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * update操作
	 * 
	 * @param uri
	 * @param values
	 * @param selection
	 * @param selectionArgs
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int row = 0;
		try{
		net.sqlcipher.database.SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Same type-by-type copy as insert, with the same String fallback and the same failure on
		// unlisted types.
		Set<Map.Entry<String, Object>> vals = values.valueSet();
		ContentValues dbValues = new ContentValues();
		Iterator<Map.Entry<String, Object>> it = vals.iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> me = it.next();
			if(me.getValue() instanceof Long){
				dbValues.put(me.getKey(), (Long)me.getValue());
			}else if(me.getValue() instanceof Integer){
				dbValues.put(me.getKey(), (Integer)me.getValue());
			}else if(me.getValue() instanceof Boolean){
				dbValues.put(me.getKey(), (Boolean)me.getValue());
			}else if(me.getValue() instanceof Double){
				dbValues.put(me.getKey(), (Double)me.getValue());
			}else if(me.getValue() instanceof Float){
				dbValues.put(me.getKey(), (Float)me.getValue());
			}else{
				dbValues.put(me.getKey(), (String)me.getValue());
			}
		}
		String tableName = null;
		switch (uriMatcher.match(uri)) {
		case USER:
			tableName = "user";
			break;
		case KID:
			tableName = "kid";
			break;
		case GROUPS:
			tableName = "groups";
			break;
		case USER_KID:
			tableName = "user_kid";
			break;
		case KID_GROUP:
			tableName = "kid_group";
			break;
		case GROUP_USER:
			tableName = "group_user";
			break;
		case FRIEND:
			tableName = "friend";
			break;
		case NOTIFICATION_MSG:
			tableName = "notification_msg";
			break;
		case HOMECONTACT:
			tableName = "homeContact";
			break;
		case MESSAGE_CHAT:
			tableName = "message_chat";
			break;
		case LATELY_CHAT:
			tableName = "lately_chat";
			break;
		case ENROLLINFO:
			tableName = "EnrollInfo";
			break;
		case WORK:
			tableName = "work";
			break;
		case UPLOAD:
			tableName = "upload";
			break;
		}
		// row is the number of changed rows; notifyChange runs even when it is 0, and any
		// exception leaves it at 0.
		row = db.update(tableName, dbValues, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return row;
	}

}
