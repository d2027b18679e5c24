/*
 * Static helpers that keep no state, covering input, messages, network and version checks, package
 * install and display units. getVersionCode alone reads WeyaoApplication's global context instead
 * of taking one, so it needs that class's onCreate to have run.
 */
package com.pelrovio.weyao.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelrovio.weyao.global.WeyaoApplication;

import java.io.File;

/**
 * 常用的工具方法
 */
public class AppUtils {

    /** 关闭软键盘 */
    public static void closeSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to use, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showToast(int duration, Context context, String text) {
        Toast.makeText(context, text, duration).show();
    }

    /** 是否为11位的大陆手机号码 */
    public static boolean isMobileNO(String mobiles) {
        // The pattern is a 1, a digit from 3 to 9, then nine more digits, eleven in all. So "139"
        // followed by eight digits passes, while a number starting "12" or one with ten digits
        // fails.
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }

    /** 是否有可用的网络连接 */
    public static boolean canAccessNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline, and a network that is
        // still connecting also gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 本应用的versionCode，获取失败返回-1 */
    public static int getVersionCode() {
        Context context = WeyaoApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean isSdCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 删除之前下载的安装包 */
    public static void deleteDownloadFile() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "微广药.apk");
        if (file.exists()) {
            // The result of delete is ignored, so a file that can't be removed simply stays.
            file.delete();
        }
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the install start from a non-Activity context such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static float dpToPx(Context context, float dp) {
        // For example, at density 2.0, 10 dp gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
