/*
 * Shows a new-version dialog that either installs an already-downloaded APK or has the system
 * DownloadManager download it. build() reads the version details, url, md5 and upgrade flag from
 * the arguments, then compares md5 with the MD5 of qiujieda/qiujieda.apk on external storage; a
 * file whose hash differs is removed. onResume repeats that file check and, once a download has
 * been enqueued, queries DownloadManager by the stored id to refresh the downloading and
 * alreadyDownload flags and the status text. The negative button acts on those flags. When upgrade
 * is true, the dialog has no cancel button and Back is swallowed.
 */
package com.torlanex.android.qiujieda.component;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.FileUtils;
import com.torlanex.android.qiujieda.utils.MD5Util;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import java.io.File;
import java.io.IOException;

public class DownloadAppDialogFragment extends SimpleDialogFragment {
    private Context context;
    private DownloadManager downManager;
    /**
     * DownloadManager id returned by enqueue. It stays 0 until this fragment starts a download,
     * which is why onResume checks id > 0 before querying.
     */
    private long id;
    /**
     * Set when a download is enqueued and cleared when a query reports a non-running status. While
     * true, the button does not enqueue a second download.
     */
    private boolean downloading = false;
    private boolean alreadyDownload = false;
    /**
     * Expected hash from the arguments, lower-cased in build. The file hash is also lower-cased
     * before comparing, so letter case of either side never matters.
     */
    private String md5;
    private TextView downloadstatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(context,this.getClass().getSimpleName());

        try {
            File old = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "qiujieda" + File.separator + "qiujieda.apk");
            String currentMd5 = MD5Util.getFileMD5String(old).toLowerCase();
            if (StringUtils.isEquals(md5, currentMd5)) {
                alreadyDownload = true;
            } else if (!downloading) {
                File old2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "qiujieda" + File.separator + "old.apk");
                old.renameTo(old2);
                FileUtils.deleteFile(old2.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If hashing throws, for example when the file is absent, the APK is treated as not
            // downloaded.
            alreadyDownload = false;
        }

        if (downManager != null && id > 0) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor cursor = downManager.query(query);
            // A running status means still downloading. A successful status means ready to
            // install. Any other status clears both flags, so the next button press enqueues a
            // fresh download.
            while (cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_RUNNING) {
                    alreadyDownload = false;
                    downloading = true;
                }else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    alreadyDownload = true;
                    downloading = false;
                } else {
                    alreadyDownload = false;
                    downloading = false;
                }
            }
            cursor.close();
        }

        if (alreadyDownload) {
            downloadstatus.setText(String.format(getResources().getString(R.string.dl_app_downloadstatus), "已下载，点击安装"));
        } else {
            downloadstatus.setText(String.format(getResources().getString(R.string.dl_app_downloadstatus), "未下载，点击下载并安装"));
        }

        // The in-progress text is set last so it overrides the downloaded or not-downloaded text
        // set just above.
        if (downloading) {
            downloadstatus.setText(String.format(getResources().getString(R.string.dl_app_downloadstatus), "下载中，请稍候..."));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(context,this.getClass().getSimpleName());
    }

    @SuppressLint("InflateParams")
    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.app_dl_find_new_version);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_download_app, null);
        final TextView current = (TextView) view.findViewById(R.id.current);
        final TextView newversion = (TextView) view.findViewById(R.id.newversion);
        final TextView date = (TextView) view.findViewById(R.id.date);
        final TextView notes = (TextView) view.findViewById(R.id.notes);
        downloadstatus = (TextView) view.findViewById(R.id.downloadstatus);
        current.setText(String.format(getResources().getString(R.string.dl_app_current), getArguments().getString("current")));
        newversion.setText(String.format(getResources().getString(R.string.dl_app_new), getArguments().getString("new")));
        date.setText(String.format(getResources().getString(R.string.dl_app_date), getArguments().getString("date")));
        notes.setText(getArguments().getString("notes"));

        final String url = getArguments().getString("url");
        final boolean upgrade = getArguments().getBoolean("upgrade", false);
        md5 = getArguments().getString("md5").toLowerCase();

        try {
            File old = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "qiujieda" + File.separator + "qiujieda.apk");
            String currentMd5 = MD5Util.getFileMD5String(old).toLowerCase();
            if (StringUtils.isEquals(md5, currentMd5)) {
                alreadyDownload = true;
            } else {
                File old2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "qiujieda" + File.separator + "old.apk");
                old.renameTo(old2);
                FileUtils.deleteFile(old2.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (alreadyDownload) {
            downloadstatus.setText(String.format(getResources().getString(R.string.dl_app_downloadstatus), "已下载，点击安装"));
        } else {
            downloadstatus.setText(String.format(getResources().getString(R.string.dl_app_downloadstatus), "未下载，点击下载并安装"));
        }

        builder.setView(view);

        // The label is fixed at build time. The upgrade label wins, then the install label if the
        // file's hash already matches, otherwise the download label.
        builder.setNegativeButton(upgrade?R.string.dl_text_upgrade:alreadyDownload?R.string.dl_text_install:R.string.dl_text_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installs by viewing the file with the APK MIME type. FLAG_ACTIVITY_NEW_TASK lets
                // the install screen start from the dialog's context.
                if (alreadyDownload) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + "qiujieda" + File.separator + "qiujieda.apk");
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (!downloading) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setTitle(getResources().getString(R.string.app_name));
                    request.setDescription(getActivity().getString(R.string.dl_download_qiujieda));
                    request.setAllowedOverRoaming(false);
                    // The destination is the same qiujieda/qiujieda.apk path that onResume hashes,
                    // so a finished download is recognised there by its md5.
                    request.setDestinationInExternalPublicDir("qiujieda", "qiujieda.apk");
                    downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    id = downManager.enqueue(request);
                    QiuJieDaApp appContext = (QiuJieDaApp) getActivity().getApplication();
                    // The id is also stored on the application object, so it outlives this dialog.
                    appContext.setDownloadId(id);
                    downloading = true;
                    downloadstatus.setText(String.format(getResources().getString(R.string.dl_app_downloadstatus), "下载中，请稍候..."));
                }
                // In upgrade mode the dialog stays open after the button is pressed.
                if(!upgrade){
                    dismiss();
                }

            }
        });
        if(!upgrade){
            builder.setPositiveButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
                // Returning true consumes Back only in upgrade mode. All other keys fall through
                // to default handling.
                if(keyCode == KeyEvent.KEYCODE_BACK && upgrade){
                    return true;
                }else{
                    return false;//默认返回 false
                }
            }
        });
        return builder;
    }
}
