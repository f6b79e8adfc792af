/*
 * Opens and prepares the app's SQLCipher database file kg.db. The constructor stores the
 * application context in a static field and creates and encrypts the file on first use. It then
 * builds a DbOpenHelper keyed with the password from DesCrypto.decrypt. getDatabase hands out the
 * helper's connection and closeDatabase closes the last one handed out. createTables holds the
 * full schema and is run by DbOpenHelper.onCreate, so the two classes must agree on it.
 */
package com.ag.cache.db;

import android.content.ContentResolver;
import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;

import javax.crypto.Cipher;

public class DbManager {
	/**
	 * Shared with DbOpenHelper, which fills it only when it is null and reads it during upgrades
	 * to reach the preference caches; this constructor always overwrites it.
	 */
	static Context appContext;

	/**
	 * Last connection returned by getDatabase; closeDatabase acts only on this one, so it stays
	 * null and closing does nothing until getDatabase has been called.
	 */
	private SQLiteDatabase database;
	private ContentResolver resolver;
	private DbOpenHelper helper;
	/**
	 * 这里做的事情有两件。一件就是打开数据库，一件就是设置control的数据库。
	 * 
	 * @param context
	 */
	public DbManager(Context context) {
		appContext = context;
		String dbPath = context.getDatabasePath("kg.db").getPath();
		File dbFile = new File(dbPath);
		// A missing path, or a path that is not a regular file, triggers creation; an existing
		// file is reused as is and upgraded by the helper if its stored version is older.
		if ((!dbFile.exists()) || (!dbFile.isFile()))
			createEncryptedDatabase(context);

		resolver = context.getContentResolver();
		// The creation step above must come first so that this helper, opened with the password,
		// finds an already encrypted file.
		helper = new DbOpenHelper(context, dbPath, DesCrypto.decrypt("6B7CE9CF8975F8D3D825433D1931F004F109D5C46B7E73C1", "906A67CF25895EB5", Cipher.DECRYPT_MODE));
	}

	/**
	 * Builds the current schema of fourteen tables, of which only user, message_chat, lately_chat,
	 * work and upload have an autoincrement _id. DbOpenHelper.dropAllTables repeats these
	 * statements for every table but message_chat and lately_chat, so a column change here must be
	 * made there too.
	 */
	static void createTables(SQLiteDatabase db) {
		db.execSQL("create table user (_id integer primary key autoincrement, id long, name text, nickName text, avatar text, des text, gender integer, birthDate long, phoneNumber text, status integer, workphone text, familyAddress text, workAddress text, politicsStatus text, education text, university text, familyRegister text, company text, marital integer, roleType integer, jobTitle text, bloodType text, nation text, country text, selectGroupId long);");
		db.execSQL("create table kid (id long, idCard text, avatar text, des text, gender integer, name text, nickName text, birthDate long, phoneNumber text, contactPhone integer, createTime long, allergyHistory text, nation text, address text, schoolId integer, schoolName text, groupId long, groupName text, enrollTime long, country text, bloodType text, mark integer, serviceDesList text, mainParentId long, lastSendTime long);");
		db.execSQL("create table groups (id long, createrId long, name text, des text, mainTeacherId long, type integer, createrType integer, createTime long, startDate long, endDate long, status integer, schoolType integer, schoolName text, schoolModules text, schoolId integer);");
		db.execSQL("create table user_kid (kidId long, relation integer, userId long);");
		db.execSQL("create table kid_group (kidId long, groupId long);");
		db.execSQL("create table group_user (kidId long, userId long, groupId long);");
		db.execSQL("create table friend (friendId long, typeFriend integer, status integer);");
		db.execSQL("create table notification_msg (id long, content text, imageResource text, createTime long, createrId long, type integer, receiverId long, schoolId integer, senderName text, title text, enroll_id long, notificationType integer);");
		db.execSQL("create table homeContact (id long, content text, resource text, length integer, status integer, createrId long, createTime long);");
		db.execSQL("create table message_chat (_id integer primary key autoincrement, id long, createTime long, contentType integer, content text, length integer, senderName text, senderId long, typeSender integer, group_id long, type integer, upload_flag integer, status integer, kidId long, shareType integer, workId long, prigroup_id text, receiverIds text);");
		db.execSQL("create table lately_chat (_id integer primary key autoincrement, group_id long, type integer, updateTime long, receiverIds text, prigroup_id text, groupName text);");
		db.execSQL("create table EnrollInfo (id long, groupId long, status integer, schoolId long, createTime long, title text, url text, content text);");
		db.execSQL("create table work (_id integer primary key autoincrement, type int, requestParam text, desc text, createTime long, msgIds text, status integer, groupId long);");
		db.execSQL("create table upload (_id integer primary key autoincrement, filePath text, fileMd5 text, avatar text, status integer);");

	}
	
	/**
	 * 清空临时数据表
	 */
	public void clearTempData() {
		// Empties only the five cache tables; user, kid, groups, the link tables, homeContact,
		// message_chat and upload keep their rows. The connection is closed afterwards, so the
		// next getDatabase reopens it, and a failure prints its trace and skips the remaining
		// deletes.
		try {
			getDatabase().execSQL("delete from lately_chat");
			getDatabase().execSQL("delete from notification_msg");
			getDatabase().execSQL("delete from EnrollInfo");
			getDatabase().execSQL("delete from friend");
			getDatabase().execSQL("delete from work");
			closeDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void createEncryptedDatabase(Context context) {
		// The platform SQLite creates the empty file first, and it is closed before SQLCipher
		// opens the same path.
		android.database.sqlite.SQLiteDatabase database = context.openOrCreateDatabase("kg.db", 0, null);
		if (database.isOpen())
			database.close();
		String dbPath = context.getDatabasePath("kg.db").getPath();
		// A newly created file still has version 0, so opening it through the helper without a
		// password runs onCreate. The tables therefore exist before changePassword encrypts the
		// file with the decrypted password.
		SQLiteDatabase cipherDb = new DbOpenHelper(context, dbPath, null).getWritableDatabase();
		cipherDb.changePassword(DesCrypto.decrypt("6B7CE9CF8975F8D3D825433D1931F004F109D5C46B7E73C1", "906A67CF25895EB5", Cipher.DECRYPT_MODE));
		cipherDb.close();
	}

	//返回数据库对象
	public SQLiteDatabase getDatabase() {
		// Each call asks the helper again and replaces the stored field; the helper keeps one open
		// connection, so repeated calls share it until it is closed.
		database = helper.getReadableDatabase();
		return database;
	}
	
	public void closeDatabase() {
		if(database != null){
			database.close();
		}
	}
}
