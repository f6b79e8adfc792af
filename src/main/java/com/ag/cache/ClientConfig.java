/*
 * Keeps the client type in the "configs" preferences and reads the content provider authority from
 * the app's manifest metadata. A missing client type reads as 1.
 */
package com.ag.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ag.common.action.ActionScope;

/**
 * 关于客户端类型 、设置类型 的缓存管理
 */

public class ClientConfig {

    /**
     * 获取App类型
     */
    public static int getClientType(Context context) {
        return context.getSharedPreferences("configs", Context.MODE_PRIVATE)
                .getInt("client_type", 1);
    }

    /**
     * 设置Client 类型
     */
    public static void setClientType(int clientType, Context context) {
        // The type is mirrored into ActionScope.scope before it is persisted, so in-memory code
        // sees it at once; commit() writes synchronously.
        ActionScope.scope = clientType;
        context.getSharedPreferences("configs", Context.MODE_PRIVATE).edit()
                .putInt("client_type", clientType).commit();
    }

    /**
     * 获取另一个客户端的类型
     */
    public static int getOtherClientType(Context context) {
        // Maps type 1 to 0 and every other type to 1, so with nothing stored this returns 0, and
        // types 2 and 4 both return 1.
        return getClientType(context) == 1 ? 0 : 1;
    }


    public static String getProviderAuthorities(Context context) {
        String authorities = "com.telterio.db.contentprovider.parents";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // The hard-coded authority is returned only when getApplicationInfo throws; otherwise
            // the "provider_authorities" metadata value is returned as read.
            authorities = bundle.getString("provider_authorities");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return authorities;
    }
}
