/*
 * Asks the server whether a newer app build exists and, if so, offers to download and install it.
 * checkUpdate reads the installed versionCode, sends it with a GET through NetworkRequest, and
 * uses the parsed VersionModel to decide between the update dialog and a toast. Accepting the
 * dialog enqueues a DownloadManager job and saves its id in shared preferences under a key built
 * from the type argument. DownloadCompleteReceiver, constructed with the same type, reads that key
 * when a download finishes and starts the package installer only for the matching id.
 */
package com.android.pwel.pwel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

/**
 * 检查更新: 服务器的版本号比本机新时提示下载, 下载完成后安装
 */
public class UpDate {

    private static final String UPDATE_URL = "http://app-server.example/update/";
    private static final String PREFS = "update";

    /** 服务器返回的版本信息 */
    public static class VersionModel {
        /**
         * Zero is the only status treated as success.
         */
        int status;
        int version;
        /**
         * Passed through NetworkRequest.serverUrl to form the download address.
         */
        String url;
        /**
         * Shown as the dialog message.
         */
        String content;
    }

    /** 设置页的检查更新: 已是最新版时也提示 */
    public static void getUpDateOnclick(Activity activity) {
        // Passes manual = 1, so the user gets feedback both when already up to date and on network
        // failure, and type 1 for the preference key.
        checkUpdate(activity, 1, 1);
    }

    /**
     * @param manual 1: 已是最新版时提示
     * @param type   下载的类别, 与DownloadCompleteReceiver的一致
     */
    public static void checkUpdate(final Context context, final int manual, final int type) {
        final int versionCode;
        try {
            // Without its own package info there is nothing to compare against, so the check ends
            // silently.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        NetworkRequest.get(UPDATE_URL + "?version=" + versionCode, VersionModel.class,
                new Response.Listener<VersionModel>() {
                    @Override
                    public void onResponse(VersionModel m) {
                        // An update is offered only when status is 0 and the server version is
                        // strictly greater. For example, local 12 and server 13 shows the dialog,
                        // while server 12 falls through to the "latest version" branch.
                        if (m.status == 0 && m.version > versionCode) {
                            showUpdateDialog(context, m, type);
                        } else if (manual == 1) {
                            AndTools.showToast(R.string.latest_version);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Automatic checks (manual other than 1) stay silent on failure.
                        if (manual == 1) {
                            AndTools.showToast(R.string.network_error);
                        }
                    }
                });
    }

    private static void showUpdateDialog(final Context context, final VersionModel m, final int type) {
        new AlertDialog.Builder(context).setTitle(R.string.new_version).setMessage(m.content)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(NetworkRequest.serverUrl(m.url)));
                        // A fixed file name is used, so every update download goes to the same
                        // path in the public Downloads folder.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "pwel.apk");
                        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        long id = dm.enqueue(request);
                        // The id is stored per type so the completion receiver can tell this
                        // download from other DownloadManager broadcasts; a later enqueue with the
                        // same type overwrites the older id.
                        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                .putLong("download_" + type, id).apply();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /** 下载完成后安装 */
    public static class DownloadCompleteReceiver extends BroadcastReceiver {

        /**
         * Must equal the type given to checkUpdate, because it selects the preference key that
         * holds the download id.
         */
        private final int mType;

        public DownloadCompleteReceiver(int type) {
            mType = type;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an id (-1), or for any download other than the one recorded under
            // this receiver's type, are ignored; a missing preference reads as -2.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == -1 || id != context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getLong("download_" + mType, -2)) {
                return;
            }
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Intent install = new Intent(Intent.ACTION_VIEW);
            // The URI comes from DownloadManager for the finished id and carries the APK MIME
            // type, so the system installer handles it.
            install.setDataAndType(dm.getUriForDownloadedFile(id), "application/vnd.android.package-archive");
            // NEW_TASK is needed because a receiver's context is not an Activity; the read grant
            // lets the installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
