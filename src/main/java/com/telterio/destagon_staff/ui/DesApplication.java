/*
 * Sets up process-wide services when the application starts: analytics, a crash handler, the chat
 * SDK, a shared ImageLoader, the client type and the service classes for the shared library. Chat
 * setup runs only when the current process name is found and resolves as an installed application.
 * Static helpers supply avatar display options and the package's version data.
 */
package com.telterio.destagon_staff.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ag.cache.ClientConfig;
import com.ag.cache.ServiceClasses;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.telterio.destagon_staff.crash.CrashHandler;
import com.umeng.analytics.MobclickAgent;
import com.telterio.destagon_staff.service.EasemobLibTeacherService;
import com.telterio.destagon_staff.service.InterfaceTeacherService;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tomatotown.app.teacher_phone.R;

import java.util.Iterator;
import java.util.List;

public class DesApplication extends Application {

    /**
     * Avatar options show the default head image while loading, for empty URIs and on failure.
     * They also cache on disk, apply EXIF rotation and use a 360-pixel corner radius so avatars
     * are drawn with fully rounded corners.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions createDisplayOptions() {
        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_headimage_default)
                .showImageForEmptyUri(R.drawable.common_headimage_default)
                .showImageOnFail(R.drawable.common_headimage_default)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .considerExifParams(true)

                .displayer(new RoundedBitmapDisplayer(360))
                .build();
    }

    /**
     * 根据Pid得到进程名
     */
    private String getProcessName(int pid) {
        // Returns the name of the process with this pid only if that name also resolves as an
        // installed application. A name that fails the lookup, such as a package name with a
        // suffix, is skipped, and the method gives null.
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = processes.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            try {
                if (info.pid == pid) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName,
                            PackageManager.GET_META_DATA));
                    return info.processName;
                }
            } catch (Exception e) {
                // 查询失败则继续查找下一个进程
            }
        }
        return null;
    }

    public static void initImageLoader(Context context) {
        // Three loader threads take the most recently queued request first. The memory cache may
        // use 10% of the app's memory, each image is kept in memory at one size only, and disk
        // files go to the library's image cache directory.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.DiskCacheFileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(60).memoryCacheSizePercentage(10)
                .tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory().diskCache(new UnlimitedDiskCache(StorageUtils.getImageCacheDirectory(context)))
                .build();
        // Initialize ImageLoader with configuration.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    /**
     * 获取当前的版本名字以及版本号
     */
    public static PackageInfo getPackageInfo(Context context) {
        // 获取PackageManager
        PackageManager pm = context.getPackageManager();
        // Flags 0 request only basic fields such as version name and code; a lookup failure is
        // printed and null is returned.
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }


    /**
     * 初始化环信SDK
     */
    private void initChat() {

        int pid = android.os.Process.myPid();
        String processAppName = getProcessName(pid);

        // 如apk存在备用进程或者其他的进程名称不等于包名则这个进程不需要初始化sdk
        if (processAppName == null || processAppName.equals("")) {
            return;
        }

        // 初始化环信SDK,一定要先调用init()
        EMChat.getInstance().init(this);
        // Options are read from the manager after init, changed, and written back. Invitations
        // need manual acceptance, and notifications are on without sound or vibration. The speaker
        // is off, and background notifications are off.
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        options.setAcceptInvitationAlways(false);
        options.setNotificationEnable(true);
        options.setNoticeBySound(false);
        options.setNoticedByVibrate(false);
        options.setUseSpeaker(false);
        options.setShowNotificationInBackgroud(false);

        EMChatManager.getInstance().setChatOptions(options);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, "YOUR_APP_KEY", "inner"));
        CrashHandler handler = CrashHandler.getInstance();
        // 注册crashHandler
        handler.init(this);

        // 初始化chat的sdk
        initChat();

        // The loader must be initialized here before any adapter calls displayImage on
        // ImageLoader.getInstance().
        initImageLoader(getApplicationContext());

        ClientConfig.setClientType(4, getApplicationContext());
        // Registers the two service subclasses defined in this app with the shared ServiceClasses
        // registry.
        ServiceClasses.setEasemobServiceClass(EasemobLibTeacherService.class);
        ServiceClasses.setInterfaceServiceClass(InterfaceTeacherService.class);
    }
}
