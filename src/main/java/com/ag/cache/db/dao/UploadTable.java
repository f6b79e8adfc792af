/*
 * Remembers which remote avatar URL a local file was uploaded as, keyed by a hash of the file's
 * contents rather than its path. saveUpload records or refreshes the hash-to-URL pair with status
 * 1. getAvatarByFile hashes a file again to look that URL up, so an identical file at another path
 * finds the same entry.
 */
package com.ag.cache.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ag.cache.ClientConfig;
import com.ag.common.media.FileHasher;

import java.io.File;

public class UploadTable {
	private Context context;
	private ContentResolver resolver;
	public static Uri uploadUri;
	
	public UploadTable(Context context) {
		uploadUri = Uri.parse("content://"
				+ ClientConfig.getProviderAuthorities(context) + "/upload");
		this.context = context;
		this.resolver = context.getContentResolver();
	}
	
	/**
	 * True when any row exists for this hash, whatever its status.
	 */
	private boolean hasFileMd5(String fileMd5) {
		Cursor c = resolver.query(uploadUri,new String[] { "status" }, "fileMd5='" + fileMd5+"'", null,null);
		boolean hasFile = false;
		if (c != null) {
			if (c.getCount() > 0) {
				hasFile = true;
			}
			c.close();
		}
		return hasFile;
	}
	
	/**
	 * Returns null for an empty or missing path, or when no row with this hash has status 1.
	 * Otherwise it returns the avatar of the first matching row.
	 */
	public String getAvatarByFile(String path){
		String url=null;
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			String fileMd5 = FileHasher.hashFile(new File(path));			
			Cursor c = resolver.query(uploadUri, new String[] { "avatar" },
					"fileMd5='" + fileMd5 + "' and status=1", null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						url = c.getString(c.getColumnIndex("avatar"));
						break;
					}
				}
				c.close();
			}
		}
		return url;
	}

	/**
	 * 保存上传记录
	 */
	public boolean saveUpload(String file, String avatar) {
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(file) && new File(file).exists()) {
			String fileMd5 = FileHasher.hashFile(new File(file));
			ContentValues contentValues = new ContentValues();
			contentValues.put("filePath", file);
			contentValues.put("fileMd5", fileMd5);
			contentValues.put("avatar", avatar);
			contentValues.put("status", 1);
			// An existing row for this hash is overwritten, path included. The table therefore
			// holds one row per hash as long as writes go through here.
			if (hasFileMd5(fileMd5)) {
				int rst=resolver.update(uploadUri, contentValues, "fileMd5='" + fileMd5+"'", null);
				if(rst>0){
					isSuccess=true;
				}
			} else {
				Uri uri = resolver.insert(uploadUri, contentValues);
				if (uri != null && uri.toString().length() > 0) {
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}

}
