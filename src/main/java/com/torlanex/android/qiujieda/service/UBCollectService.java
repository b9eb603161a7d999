/*
 * Collects behavior records that arrive as start intents, buffers them in memory, spills them to a
 * JSON file on external storage and posts them to a remote endpoint. Each onStartCommand reads an
 * int type extra. Types 1, 2 and 3 append one String array to records and schedule a file write 20
 * seconds later. Type 0 uploads the memory and file contents together, and any other value
 * refreshes the device token and version and uploads the file alone. A failed upload writes its
 * batch back to the file, and onDestroy flushes whatever is still buffered.
 */
package com.torlanex.android.qiujieda.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.model.UBCEnvironmentItem;
import com.torlanex.android.qiujieda.model.UBCEventItem;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.utils.FileUtils;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * UBC埋点采集Service
 */
public class UBCollectService extends Service {
    /**
     * Message id for the delayed flush of records to the file; the Handler acts on no other id.
     */
    private static final int UBC_WRITE_DATA_TO_FILE = 3701;
    /**
     * Request code passed by updateDeviceToken; the single-argument responseListener has no case
     * for it, so the reply is ignored.
     */
    private static final int UPDATE_DEVICE = 1357;
    /**
     * The Handler reads the records field when the message fires, so it flushes what is buffered
     * then, not a snapshot taken when the message was posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UBC_WRITE_DATA_TO_FILE:
                    // Writes every buffered row to the file and empties the list.
                    saveRecordsToFile(records);
                    break;
            }
        }
    };
    /**
     * Request codes pick a branch in the response listeners; only an UPLOAD_UBC reply is checked
     * for a failed result.
     */
    private final int UPLOAD_UBC = 1080;
    private final int UPDATE_VERSION = 1090;
    /**
     * In-memory buffer, one String array per record, with fields in a fixed order set by the
     * record type; it is cleared after every upload attempt and every file write.
     */
    private List<String[]> records;
    private QiuJieDaApp application;
    /**
     * Type of the most recent start command; the listeners read it when a reply arrives, so a
     * later command can change whether an earlier upload stops the service.
     */
    private int actionType;
    /**
     * Token from the latest intent, which updateVersion sends; updateDeviceToken uses the
     * application's token instead.
     */
    private String usertoken;
    private Gson gson;
    /**
     * Spill file holding one JSON array of records; it is set once in onCreate.
     */
    private String record_file_path;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = (QiuJieDaApp) getApplication();

        records = new ArrayList<>();
        gson = new Gson();
        record_file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qiujieda/searchhistory/records.bat";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system passes when it restarts a sticky service, skips all
        // work.
        if (intent != null) {
            // Every new command cancels the pending flush, and types 1 to 3 schedule a new one, so
            // the file is written only after 20 seconds with no further start command.
            handler.removeMessages(UBC_WRITE_DATA_TO_FILE);

            // -1 when the extra is missing, which falls into the default branch.
            actionType = intent.getIntExtra("type", -1);

            usertoken = intent.getStringExtra("usertoken");

            String item = intent.getStringExtra("collection");

            String[] strings = null;

            switch (actionType) {
                case 1:
                    //插入环境变量
                    UBCEnvironmentItem ubcEnvironmentItem = gson.fromJson(item, UBCEnvironmentItem.class);
                    // Eleven fields in this fixed order; a null usertoken becomes an empty string,
                    // while other null fields stay null and serialize as JSON null.
                    strings = new String[]{ubcEnvironmentItem.type, ubcEnvironmentItem.devicetime, ubcEnvironmentItem.deviceid, ubcEnvironmentItem.devicetype, ubcEnvironmentItem.ostype, ubcEnvironmentItem.osversion, ubcEnvironmentItem.appversion, ubcEnvironmentItem.nettype, ubcEnvironmentItem.usertoken == null ? "" : ubcEnvironmentItem.usertoken, ubcEnvironmentItem.assist, ubcEnvironmentItem.screen};
                    handler.sendEmptyMessageDelayed(UBC_WRITE_DATA_TO_FILE, 20 * 1000);
                    break;
                case 2:
                    //插入事件变量
                    UBCEventItem ubcEventItem = gson.fromJson(item, UBCEventItem.class);
                    // Eight fields for an event record; unlike type 1, null values are not
                    // replaced.
                    strings = new String[]{ubcEventItem.type, ubcEventItem.devicetime, ubcEventItem.deviceid, ubcEventItem.eventtype, ubcEventItem.eventsource, ubcEventItem.eventx, ubcEventItem.eventy, ubcEventItem.currentview};
                    handler.sendEmptyMessageDelayed(UBC_WRITE_DATA_TO_FILE, 20 * 1000);
                    break;
                case 3:
                    //插入流量变量
                    strings = intent.getStringArrayExtra("flow_record");
                    handler.sendEmptyMessageDelayed(UBC_WRITE_DATA_TO_FILE, 20 * 1000);
                    break;
                case 0:
                    //上传文件
                    if (records.size() > 0) {
                        UploadItem uploadItem = new UploadItem();
                        uploadItem.ts = System.currentTimeMillis();
                        uploadItem.mode = intent.getIntExtra("ubc_mode", 0);
                        uploadItem.network = Utils.getNetworkType2(this);
                        // The live list is referenced, not copied; records.clear() below runs
                        // after gson.toJson has already turned it into text, so the request body
                        // keeps the data.
                        uploadItem.records = records;

                        //将文件中存取的记录读取出来，和本次记录合并起来进行上传
                        StringBuilder sb = FileUtils.readFile(record_file_path, "utf-8");
                        if (sb != null) {
                            String string = sb.toString();

                            if (!StringUtils.isEmpty(string)) {
                                String str = gson.toJson(uploadItem);
                                // The serialized UploadItem ends with the records array, so its
                                // text ends in ]}. E.g. ..."records":[["a"]]} with file text
                                // [["b"]]: substring(1) gives ["b"]], and the result is
                                // ..."records":[["a"],["b"]]}.
                                str = str.replace("]}", "," + string.substring(1) + "}");
                                // The file is deleted before the request finishes; on failure the
                                // listeners write the combined array back.
                                FileUtils.deleteFile(record_file_path);
                                // Joining the two arrays leaves ][ at the seam, which becomes a
                                // comma: [["a"]][["b"]] turns into [["a"],["b"]].
                                upload(str, (gson.toJson(records) + string).replace("][", ","));
                            } else {
                                upload(gson.toJson(uploadItem), gson.toJson(records));
                            }
                        } else {
                            upload(gson.toJson(uploadItem), gson.toJson(records));
                        }
                    } else if (!uploadFileRecords(intent.getIntExtra("ubc_mode", 0))) {
                        //内存和文件中都无记录时，无需上传
                        stopSelf();
                    }
                    // Runs in every type-0 case, after the request bodies have already been
                    // serialized.
                    records.clear();
                    break;
                default:
                    //更新设备token和版本号，并上传文件中的记录
                    updateDeviceToken();
                    updateVersion();

                    uploadFileRecords(Utils.UBCMode[0]);
                    break;
            }

            // Types 1 to 3 append their row; type 0 and the default branch leave strings null.
            if (strings != null) {
                records.add(strings);
            }

            // On first launch the buffer is sent as soon as it holds 10 rows, using the third
            // UBCMode value; e.g. the tenth buffered event triggers it. The flush that is still
            // scheduled then finds an empty list and writes nothing.
            if (application.isFirstLaunch() && records.size() >= 10) {
                //首次使用时满10条数据立即上传一次
                UploadItem uploadItem = new UploadItem();
                uploadItem.ts = System.currentTimeMillis();
                uploadItem.mode = Utils.UBCMode[2];
                uploadItem.network = Utils.getNetworkType2(this);
                uploadItem.records = records;
                upload(gson.toJson(uploadItem), gson.toJson(records));
                records.clear();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Rows added inside the 20-second window have not reached the file yet, so the next line
        // writes them before the service goes away.
        super.onDestroy();

        //销毁时执行文件写操作，将尚未记录的数据写入到文件中
        saveRecordsToFile(records);

        // First-launch mode ends when the service is destroyed, so the 10-row early upload happens
        // only during that first run.
        application.setFirstLaunch(false);
    }

    /**
     * 将文件中存取的记录读取出来上传
     *
     * @param mode 上传模式.
     * @return 文件中是否有记录.
     */
    private boolean uploadFileRecords(int mode) {
        // Reads the spill file; null or empty content returns false and sends nothing.
        StringBuilder sb = FileUtils.readFile(record_file_path, "utf-8");
        if (sb != null) {
            String string = sb.toString();

            if (!StringUtils.isEmpty(string)) {
                UploadItem uploadItem = new UploadItem();
                uploadItem.ts = System.currentTimeMillis();
                uploadItem.mode = mode;
                uploadItem.network = Utils.getNetworkType2(this);
                String str = gson.toJson(uploadItem);
                // UploadItem.records is null here and Gson leaves out null fields, so the object
                // closes right after network. Replacing } and then adding } splices in the file
                // array: {"ts":1,"mode":0,"network":1} becomes
                // {"ts":1,"mode":0,"network":1,"records":[["b"]]}.
                str = str.replace("}", ",\"records\":" + string);

                str = str + "}";

                // The file is cleared before sending; on failure the listeners rewrite the same
                // text from the records argument.
                FileUtils.deleteFile(record_file_path);
                upload(str, string);
                return true;
            }
        }
        return false;
    }

    /**
     * 将记录的数据写入到文件
     *
     * @param records Records.
     */
    private void saveRecordsToFile(List<String[]> records) {
        // Writes the list as one JSON array: directly when the file is missing or empty, otherwise
        // joined to the existing array at ][, e.g. [["a"]] plus [["b"]] gives [["a"],["b"]].
        if (records != null && records.size() > 0) {
            StringBuilder stringBuilder = FileUtils.readFile(record_file_path, "utf-8");
            if (stringBuilder != null) {
                String string = stringBuilder.toString();
                if (StringUtils.isEmpty(string)) {
                    FileUtils.writeFile(record_file_path, gson.toJson(records), true);
                } else {
                    string = string + gson.toJson(records);
                    FileUtils.writeFile(record_file_path, string.replace("][", ","), false);
                }
            } else {
                FileUtils.writeFile(record_file_path, gson.toJson(records), true);
            }
            // Empties the caller's list; when that is the field, flushed rows are not sent again
            // from memory.
            records.clear();
        }
    }

    /**
     * 将记录的数据写入到文件
     *
     * @param records Records.
     */
    private void saveRecordsToFile(String records) {
        // String variant used after a failed upload. The text is the JSON array that was sent,
        // merged into the file the same way as in the list variant, and nothing is cleared.
        if (!StringUtils.isEmpty(records)) {
            StringBuilder stringBuilder = FileUtils.readFile(record_file_path, "utf-8");
            if (stringBuilder != null) {
                String string = stringBuilder.toString();
                if (StringUtils.isEmpty(string)) {
                    FileUtils.writeFile(record_file_path, records, true);
                } else {
                    string = string + records;
                    FileUtils.writeFile(record_file_path, string.replace("][", ","), false);
                }
            } else {
                FileUtils.writeFile(record_file_path, records, true);
            }
        }
    }

    /**
     * Upload body; the splice in the type-0 branch needs its serialized text to end with the
     * records array.
     */
    class UploadItem {
        long ts;
        int mode;
        int network;
        List<String[]> records;
    }

    class UpdateVersionRequest {
        String token;
        String version;
    }

    class UpdateDevice {
        String usertoken;
        String devicetoken;
    }

    /**
     * 上传数据
     *
     * @param item    要上传的数据.
     * @param records 要降级存储到本地的数据
     */
    private void upload(final String item, final String records) {
        // item is the full JSON body. records is the array-only text that goes back to the file
        // when the server reports a failure or the request errors. Passing null as the request
        // JSON and overriding getBody makes item the exact bytes sent.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://appapi.example:8080/userservicev1/api/customer/userbehavior/create.json", null, responseListener(UPLOAD_UBC, records), errorListener(records)) {
            @Override
            public byte[] getBody() {
                byte[] data = null;
                try {
                    // UTF-8 is a charset every Java runtime must support, so the catch is not
                    // reached in practice.
                    data = item.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return data;
            }
        };

        executeRequest(jsonObjectRequest);
    }

    /**
     * 上传最新的版本号
     */
    private void updateVersion() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://appapi.example:8080/userservicev1/api/customer/updateClientVersion.json", null, responseListener(UPDATE_VERSION), errorListener()) {
            @Override
            public byte[] getBody() {
                // The body is built when Volley asks for it, so it reads usertoken at send time; a
                // start command that arrives later can change the token.
                UpdateVersionRequest updateVersionRequest = new UpdateVersionRequest();
                updateVersionRequest.token = usertoken;
                updateVersionRequest.version = "20404";
                String json = new Gson().toJson(updateVersionRequest);
                byte[] data = null;
                try {
                    data = json.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return data;
            }
        };

        executeRequest(jsonObjectRequest);
    }

    /**
     * 上传最新的设备token
     */
    private void updateDeviceToken() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://appapi.example:8080/userservicev1/api/customer/updatedevice.json", null, responseListener(UPDATE_DEVICE), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();

                UpdateDevice item = new UpdateDevice();
                // Reads the application's current user token and the device token at send time,
                // not when the request was created.
                item.usertoken = application.getUserToken();
                item.devicetoken = Utils.getDeviceToken(UBCollectService.this);
                String json = gson.toJson(item);
                byte[] data = null;
                try {
                    data = json.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return data;
            }
        };

        executeRequest(jsonObjectRequest);
    }

    /**
     * 网络请求响应
     *
     * @param requestCode Request Code.
     * @param records     Records.
     * @return Response.
     */
    private Response.Listener<JSONObject> responseListener(final int requestCode, final String records) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();

                NetResultInfo info = gson.fromJson(response.toString(), NetResultInfo.class);

                switch (requestCode) {
                    case UPLOAD_UBC:
                        // The reply is parsed into NetResultInfo; a result of 0 counts as success,
                        // and any other value sends the batch back to the file.
                        if (info.getResult() != 0) {
                            //数据上传失败，降级存储于本地文件
                            saveRecordsToFile(records);
                        }

                        // Only a type-0 command stops the service after its reply; because
                        // actionType is read when the reply arrives, a later command of another
                        // type keeps the service alive.
                        if (actionType == 0) {
                            //上传操作
                            stopSelf();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 网络请求响应（针对在上传文件的同时，对版本号进行更新）
     *
     * @param requestCode Request Code.
     * @return Response.
     */
    private Response.Listener<JSONObject> responseListener(final int requestCode) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                // Only UPDATE_VERSION replies are parsed here, and their result changes nothing.
                switch (requestCode) {
                    case UPDATE_VERSION:
                        NetResultInfo info = gson.fromJson(response.toString(), NetResultInfo.class);
                        if (info.getResult() == 0) {
                            //更新版本号成功
                        }
                        break;
                }
            }
        };
    }

    /**
     * 对请求进行处理
     *
     * @param request Request of JSON.
     */
    protected void executeRequest(Request<?> request) {
        // A 15-second timeout with zero retries, so each request is sent once and any failure goes
        // straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                15 * 1000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.addToRequestQueue(request, this);
    }

    /**
     * Volley请求出错的回调
     *
     * @param records 要上传的记录集.
     * @return Error Listener.
     */
    protected Response.ErrorListener errorListener(final String records) {
        // On a network or HTTP failure the unsent records go back to the file, and a type-0
        // command then stops the service, just as on success.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //数据上传失败，降级存储于本地文件
                saveRecordsToFile(records);
                if (actionType == 0) {
                    //上传操作
                    stopSelf();
                }
            }
        };
    }

    /**
     * Volley请求出错的回调（针对版本更新）
     *
     * @return Error Listener.
     */
    protected Response.ErrorListener errorListener() {
        // Error path for the version and device requests: nothing is retried or saved, and only a
        // type-0 command stops the service.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (actionType == 0) {
                    //上传操作
                    stopSelf();
                }
            }
        };
    }
}
