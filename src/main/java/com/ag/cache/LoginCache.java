/*
 * Holds the logged-in user and kid in static fields and tracks the current group and its school
 * type. The user and kid are loaded lazily from the database, using ids kept in the
 * "cache_loginInfo" preferences. Once loaded, getters return the in-memory object without
 * rereading storage until clearLoginInfo resets both to null. saveUser and saveKid write storage
 * and update the in-memory copy. Client types 2 and 4 take groups from the user, and every other
 * type takes them from the kid.
 */
package com.ag.cache;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.ag.cache.db.DbManager;
import com.ag.cache.db.dao.GroupUserDao;
import com.ag.cache.db.dao.KidDao;
import com.ag.cache.db.dao.UserTable;
import com.ag.common.media.JsonUtils;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.User;
import com.google.gson.reflect.TypeToken;
import net.sqlcipher.database.SQLiteDatabase;

import java.util.List;

public class LoginCache {
    /**
     * Null means no user is loaded; it is set by getCurrentUser, saveUser and cacheUser.
     */
    private static User currentUser = null;
    private static Kid currentKid = null;
    /**
     * Mirrored to preferences by setCurrentGroup; updateKids compares it with the current kid's
     * groups.
     */
    public static long currentGroupId = 0;// 当前群
    public static int currentSchoolType = 0; // 当前群的班级类型

    public static User getCurrentUser(Context context) {

        if (currentUser != null) {
            return currentUser;
        }

        try {
            if (currentUser == null && context != null) {
                SharedPreferences prefsLoginInfo = context.getSharedPreferences("cache_loginInfo",
                        Context.MODE_PRIVATE);
                long userId = prefsLoginInfo.getLong("userId", 0);
                UserTable userTable = new UserTable(context);
                // The user row is looked up with the other client type, not the current one: type
                // 1 gives 0 and any other type gives 1.
                currentUser = userTable.getUser(userId, ClientConfig.getOtherClientType(context));
                if (currentUser != null) {
                    // The role list is kept apart from the user row, as a JSON array string under
                    // "userRoleList".
                    currentUser.roleList = JsonUtils.fromJson(prefsLoginInfo.getString("userRoleList", ""),
                            new TypeToken<List<Integer>>() {
                            }
                    );

                    if (ClientConfig.getClientType(context) == 4 || ClientConfig.getClientType(context) == 2) {
                        GroupUserDao dao = new GroupUserDao(context);
                        currentUser.groupList = dao.getGroups(userId);
                    }
                    // id 为 0 时也视为没有登录用户
                    if (currentUser.id == 0) {
                        currentUser = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while loading leaves no user, which callers cannot tell apart from being
            // logged out.
            currentUser = null;
        }
        return currentUser;
    }

    public static void setCurrentGroup(Context context, long groupId, int schoolType) {
        // Memory is updated before the writes, so these fields hold the new group even if
        // persisting throws.
        currentGroupId = groupId;
        currentSchoolType = schoolType;
        try {
            SharedPreferences prefsLoginInfo = context.getSharedPreferences("cache_loginInfo", Context.MODE_PRIVATE);
            prefsLoginInfo.edit().putLong("currentGroupId", groupId).commit();
            prefsLoginInfo.edit().putInt("currentSchoolType", schoolType).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveUser(Context context, User user) {
        if (context == null || user == null)
            return;

        try {
            SharedPreferences prefsLoginInfo = context.getSharedPreferences("cache_loginInfo", Context.MODE_PRIVATE);
            // The id is written before the table save, so if a later step throws, the preference
            // names the new user while currentUser keeps its old value.
            prefsLoginInfo.edit().putLong("userId", user.id).commit();

            UserTable userTable = new UserTable(context);
            userTable.saveUser(user);

            GroupUserDao dao = new GroupUserDao(context);
            dao.saveGroups(user.id, user.groupList);

            currentUser = user;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 更新本地数据库和内存 */
    public static void updateKids(Context context, List<Kid> newKids)
    {
        // Does nothing unless a kid is already loaded. Only the first entry whose id matches the
        // current kid is used, and all others are ignored.
        if(currentKid == null || context == null || newKids == null || newKids.size() < 1) {
            return;
        }
        for (Kid kid: newKids) {
            // UpdateKid
            if(kid.id == currentKid.id) {
                // The loaded kid is replaced by the new object, not merged field by field as in
                // saveKid.
                currentKid = kid;
                if(currentKid.groups == null ||
                        currentKid.groups.size() <= 0)
                {
                    // With no groups, the current group is reset to id 0 and school type 0.
                    LoginCache.setCurrentGroup(context, 0, 0);
                }
                else
                {
                    boolean updated = false;
                    for (Group group:
                            currentKid.groups) {
                        // Keeps the current group while it is still one of the kid's groups,
                        // otherwise switches to the first one. With current group 7 and new groups
                        // [3, 5], the result is group 3 with its school type.
                        if (group != null && group.id==LoginCache.currentGroupId)
                        {
                            updated = true;
                            break;
                        }
                    }
                    if (!updated) {
                        Group firstGroup = kid.groups.get(0);
                        LoginCache.setCurrentGroup(context, firstGroup.id, firstGroup.schoolType);
                    }
                }break;
            }
        }
    }

    public static boolean saveKid(Context context, Kid kid) {
        if (context == null || kid == null)
            return false;

        try {
            KidDao dao = new KidDao(context);
            dao.updateKidInfo(kid);

            // Copies the listed fields into the existing in-memory kid, so fields not listed here,
            // such as groups and id, keep their values.
            if (currentKid != null && kid.id == currentKid.id) {
                currentKid.address = kid.address;
                currentKid.allergyHistory = kid.allergyHistory;
                currentKid.avatar = kid.avatar;
                currentKid.birthDate = kid.birthDate;
                currentKid.bloodType = kid.bloodType;
                currentKid.contactPhone = kid.contactPhone;
                currentKid.country = kid.country;
                currentKid.createTime = kid.createTime;
                currentKid.des = kid.des;
                currentKid.enrollTime = kid.enrollTime;
                currentKid.gender = kid.gender;
                currentKid.idCard = kid.idCard;
                currentKid.name = kid.name;
                currentKid.nation = kid.nation;
                currentKid.nickName = kid.nickName;
                currentKid.phoneNumber = kid.phoneNumber;
                // A mainParentId of 0 or less keeps the old value.
                if (kid.mainParentId > 0) {
                    currentKid.mainParentId = kid.mainParentId;
                }
            }

            // True only after the database write succeeds; null arguments or any exception give
            // false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Changes only the in-memory user's list and stores nothing; returns true even when no user is
     * loaded.
     */
    public static boolean setGroupList(List<Group> groups){
        if(currentUser != null){
            currentUser.groupList = groups;
        }

        return true;
    }

    public static List<Group> getGroupList(Context context) {
        if (ClientConfig.getClientType(context) == 4 || ClientConfig.getClientType(context) == 2) {

            // Returns null when the user or kid cannot be loaded.
            if(LoginCache.getCurrentUser(context)!= null)
                return LoginCache.getCurrentUser(context).groupList;

        } else{
                if(LoginCache.getCurrentKid(context)!=null)
                    return LoginCache.getCurrentKid(context).groups;

        }
        return null;
    }

    /**
     * Saves the user row and caches it but does not write the "userId" preference, so a later lazy
     * reload uses whatever id was stored before.
     */
    public static boolean cacheUser(Context context, User user) {
        if (context == null || user == null)
            return false;

        try {
            UserTable userTable = new UserTable(context);
            userTable.saveUser(user);
            currentUser = user;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // False on every path, including success.
        return false;
    }

    public static Kid getCurrentKid(Context context) {
        if (currentKid != null) {
            return currentKid;
        }

        try {
            if (currentKid == null && context != null) {
                SharedPreferences prefsLoginInfo = context.getSharedPreferences("cache_loginInfo",
                        Context.MODE_PRIVATE);
                // A missing kid id reads as 0, and a kid whose id is 0 counts as none.
                long kidId = prefsLoginInfo.getLong("kidId", 0);
                KidDao kidDao = new KidDao(context);
                currentKid = kidDao.getKid(kidId);
                if (currentKid != null && currentKid.id == 0) {
                    currentKid = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentKid = null;
        }

        return currentKid;
    }

    public static long getCurrentKidId(Context context) {
        if (currentKid != null)
            return currentKid.id;
        // Without a loaded kid, returns the stored id without touching the database. It is -1 when
        // none is stored or the read throws, unlike getCurrentKid, which defaults to 0.
        long retValue = -1;
        try {
            SharedPreferences prefsLoginInfo = context.getSharedPreferences("cache_loginInfo",
                    Context.MODE_PRIVATE);
            retValue = prefsLoginInfo.getLong("kidId", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public static long getCurrentUserId(Context context) {
        if (currentUser != null)
            return currentUser.id;
        // Same fallback as getCurrentKidId: -1 when no user id is stored.
        long retValue = -1;
        try {
            SharedPreferences prefsLoginInfo = context.getSharedPreferences("cache_loginInfo",
                    Context.MODE_PRIVATE);
            retValue = prefsLoginInfo.getLong("userId", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public static void clearLoginInfo(Context context) {
        try {
            // 清空用户数据
            context.getSharedPreferences("cache_loginInfo", Context.MODE_PRIVATE).edit().clear().commit();

            DbManager dbManager = new DbManager(context);
            SQLiteDatabase database = dbManager.getDatabase();
            // Rows are deleted only for the user and kid currently in memory, while every user_kid
            // row is removed.
            if (currentUser != null)
                database.execSQL("delete from user where id=" + currentUser.id);
            if (currentKid != null)
                database.execSQL("delete from kid where id=" + currentKid.id);
            database.execSQL("delete from user_kid");
            dbManager.closeDatabase();

            // 清除消息提醒
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels every notification the app is showing.
            mNotificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset outside the try, so memory is cleared even if the database or notification steps
        // fail.
        currentUser = null;
        currentKid = null;
    }


}
