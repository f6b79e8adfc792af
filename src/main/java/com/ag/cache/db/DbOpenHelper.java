/*
 * Opens the SQLCipher database at schema version 133 and brings older files up to date. onCreate
 * delegates to DbManager.createTables, and onUpgrade picks one of two paths by the stored version.
 * Files older than 114 lose their cached tables and sync bookkeeping, and those tables are
 * rebuilt. Files from 114 to 132 gain the new columns in place and may start the sync service.
 * Both paths reach the preference caches through DbManager.appContext, which the constructor fills
 * when nothing has set it yet.
 */
package com.ag.cache.db;

import android.content.Context;

import com.ag.cache.ClientConfig;
import com.ag.cache.FreshTimeCache;
import com.ag.cache.LoginCache;
import com.ag.cache.MessageCountCache;
import com.ag.cache.PushCache;
import com.ag.cache.SettingsCache;
import com.ag.cache.TokenCache;
import com.ibm.msg.android.service.InterfaceService;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import javax.crypto.Cipher;

public class DbOpenHelper extends SQLiteOpenHelper {
	public DbOpenHelper(Context context, String dbName, String dbPassword) {
		// 133 is the schema version; raising it makes opening an existing file run onUpgrade with
		// the stored version as oldVersion.
		super(context, dbName, dbPassword, null, 133);
		// Keeps an earlier context, such as the one DbManager stored, and only fills the gap when
		// the provider creates a helper first.
		if (DbManager.appContext == null) {
			DbManager.appContext = context;
		}
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
        DbManager.createTables(db);
    }

	/**
	 * 对oldVersion<133做特殊处理
	 * 1. 增加groups表中的schoolModules, schoolType, schoolName字段
	 * 2. 增加user_kid表中的relation字段
	 * 3. 本地数据可以跟服务器同步
	 * @param db
	 * @param pwd
	 */
	private void migrateTo133(SQLiteDatabase db, String pwd) {
		//1. 在groups中添加schoolName,  schoolModules, schoolType 字段
		db.changePassword(pwd);
		// SQLite rejects ADD for a column that already exists, so this path must only see files
		// whose groups and user_kid tables lack these columns.
		db.execSQL("ALTER TABLE groups ADD schoolName text");
		db.execSQL("ALTER TABLE groups ADD schoolType integer");
		db.execSQL("ALTER TABLE groups ADD schoolModules text");
		db.execSQL("ALTER TABLE user_kid ADD relation text");


		//然后本地的数据可以跟服务器进行同步
		if (DbManager.appContext != null) {
			// InterfaceService is started with the code 9 only when a context is known and the
			// logged-in user id is above 0.
			if (LoginCache.getCurrentUserId(DbManager.appContext) > 0) {
				InterfaceService.startService(DbManager.appContext, 9);
			}
		}
	}

	/**
	 * Clears the local cache for old files: first the sync bookkeeping in preferences, then the
	 * tables. The freshness times for the four keys are set to 0, and addMessageCount is called
	 * with 0 for the same keys. Settings, token and push data are cleared too. All of this is
	 * skipped when no context is known.
	 */
	private void dropAllTables(SQLiteDatabase db, String pwd) {
		//如果需要清除数据库，就先把与数据库同步的时间数据需要清除
		if (DbManager.appContext != null) {
			FreshTimeCache.saveFreshTime(DbManager.appContext, "contacts", 0L);
			FreshTimeCache.saveFreshTime(DbManager.appContext, "home_contacts", 0L);
			FreshTimeCache.saveFreshTime(DbManager.appContext, "my_notification", 0L);
			FreshTimeCache.saveFreshTime(DbManager.appContext, "kids", 0L);

			MessageCountCache.addMessageCount(DbManager.appContext, "contacts", 0);
			MessageCountCache.addMessageCount(DbManager.appContext, "home_contacts", 0);
			MessageCountCache.addMessageCount(DbManager.appContext, "my_notification", 0);
			MessageCountCache.addMessageCount(DbManager.appContext, "kids", 0);

			SettingsCache.clearSettings(DbManager.appContext);
			TokenCache.clearToken(DbManager.appContext);
			PushCache.clearPushCache(DbManager.appContext);
		}
		
		// message_chat and lately_chat are never dropped, so chat history survives. The other
		// twelve tables are dropped here and recreated below.
		db.execSQL("DROP TABLE IF EXISTS user");
		db.changePassword(pwd);
		db.execSQL("DROP TABLE IF EXISTS kid");
		db.changePassword(pwd);
		db.execSQL("DROP TABLE IF EXISTS groups");
		db.changePassword(pwd);
		db.execSQL("DROP TABLE IF EXISTS user_kid");
		db.changePassword(pwd);
		db.execSQL("DROP TABLE IF EXISTS kid_group");
		db.changePassword(pwd);
		db.execSQL("DROP TABLE IF EXISTS group_user");
		db.changePassword(pwd);
		db.execSQL("DROP TABLE IF EXISTS friend");
		db.changePassword(pwd);
		db.execSQL("DROP TABLE IF EXISTS notification_msg");
		db.changePassword(pwd);
		db.execSQL("DROP TABLE IF EXISTS homeContact");
		db.changePassword(pwd);
		db.execSQL("DROP TABLE IF EXISTS EnrollInfo");
		db.changePassword(pwd);
		db.execSQL("DROP TABLE IF EXISTS work");
		db.changePassword(pwd);
		db.execSQL("DROP TABLE IF EXISTS upload");

		// message_chat is kept and only gains new columns
		if (ClientConfig.getProviderAuthorities(DbManager.appContext)
				.equals("com.telterio.db.contentprovider.parents")) {
			db.changePassword(pwd);
			db.execSQL("ALTER TABLE message_chat ADD workId long");
			db.changePassword(pwd);
			db.execSQL("ALTER TABLE message_chat ADD shareType integer");
		}

		// Recreates the dropped tables with the same statements as DbManager.createTables, so the
		// two lists must change together.
		db.execSQL("create table user (_id integer primary key autoincrement, id long, name text, nickName text, avatar text, des text, gender integer, birthDate long, phoneNumber text, status integer, workphone text, familyAddress text, workAddress text, politicsStatus text, education text, university text, familyRegister text, company text, marital integer, roleType integer, jobTitle text, bloodType text, nation text, country text, selectGroupId long);");
		db.execSQL("create table kid (id long, idCard text, avatar text, des text, gender integer, name text, nickName text, birthDate long, phoneNumber text, contactPhone integer, createTime long, allergyHistory text, nation text, address text, schoolId integer, schoolName text, groupId long, groupName text, enrollTime long, country text, bloodType text, mark integer, serviceDesList text, mainParentId long, lastSendTime long);");
		db.execSQL("create table groups (id long, createrId long, name text, des text, mainTeacherId long, type integer, createrType integer, createTime long, startDate long, endDate long, status integer, schoolType integer, schoolName text, schoolModules text, schoolId integer);");
		db.execSQL("create table user_kid (kidId long, relation integer, userId long);");
		db.execSQL("create table kid_group (kidId long, groupId long);");
		db.execSQL("create table group_user (kidId long, userId long, groupId long);");
		db.execSQL("create table friend (friendId long, typeFriend integer, status integer);");
		db.execSQL("create table notification_msg (id long, content text, imageResource text, createTime long, createrId long, type integer, receiverId long, schoolId integer, senderName text, title text, enroll_id long, notificationType integer);");
		db.execSQL("create table homeContact (id long, content text, resource text, length integer, status integer, createrId long, createTime long);");
		db.execSQL("create table EnrollInfo (id long, groupId long, status integer, schoolId long, createTime long, title text, url text, content text);");
		db.execSQL("create table work (_id integer primary key autoincrement, type int, requestParam text, desc text, createTime long, msgIds text, status integer, groupId long);");
		db.execSQL("create table upload (_id integer primary key autoincrement, filePath text, fileMd5 text, avatar text, status integer);");
	}

	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// DesCrypto returns its cached value after the first call, so this is the same password
		// the database was opened with.
		String pwd = DesCrypto.decrypt("6B9EC2E094AEDC8DF92047F66CDDAF699C7989F7FECC854D",
				"906A67CF25895EB5", Cipher.DECRYPT_MODE);
		System.out.println("alex oldVersion = " + oldVersion
				+ ", newVersion = " + newVersion);
		// Tables recreated below 114 already hold the columns that 133 adds.
		if (oldVersion < 114) {
			// Example: a file at version 100 takes the drop path, one at 120 is altered in place,
			// and one already at 133 is left unchanged.
			dropAllTables(db, pwd);
		} else if (oldVersion < 133 && newVersion >= 133) {
			migrateTo133(db, pwd);
		}
	}
  }
