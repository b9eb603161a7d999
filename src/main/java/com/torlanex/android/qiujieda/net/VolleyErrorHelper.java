/*
 * Turns a Volley failure into a message string for the user. getMessage tests for a timeout first,
 * then for server failures, then for connectivity failures, and falls back to the generic
 * server-down text for anything else. Only server failures reach handleServerError, which may take
 * a message from the response body. Every method is static and keeps no state, and the Context is
 * used only to look up string resources.
 */
package com.torlanex.android.qiujieda.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;

import java.util.Map;

/**
 * Volley错误处理类
 */
public class VolleyErrorHelper {

    /**
     * 根据Volley抛出的错误返回相应的错误提示
     *
     * @param error   Volley抛出的错误
     * @param context Context
     * @return string 返回相应的错误提示
     */
    public static String getMessage(Object error, Context context) {
        // A timeout is checked first and maps to the same generic text as the fallback, not to the
        // network-connection text.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.generic_server_down);
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.network_connection_error);
        }
        // Reached for null (instanceof is false for null), for objects that are not Volley errors,
        // and for any other VolleyError, such as a parse error.
        return context.getResources().getString(R.string.generic_server_down);
    }

    /**
     * Determines whether the error is related to network
     * See NetworkError
     * See NoConnectionError
     *
     * @param error Error
     * @return true/false 网络问题返回true，其它返回false
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     * See AuthFailureError
     * See ServerError
     *
     * @param error Error
     * @return true/false 服务器返回true，其它返回false
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * 处理错误
     *
     * @param err     错误
     * @param context Instance of Context.
     * @return string 返回相应的错误提示字符串
     */
    private static String handleServerError(Object err, Context context) {
        // The cast holds because the only caller gets here after isServerProblem has matched a
        // VolleyError subtype.
        VolleyError error = (VolleyError) err;

        String result;

        // networkResponse is null when the failure carried no HTTP response, and that case takes
        // the generic text in the else branch.
        NetworkResponse response = error.networkResponse;

        if (response != null) {
            // Only 404, 422 and 401 try to read a message from the body; any other status, e.g.
            // 500, gets the generic text.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        Gson gson = new Gson();
                        // Decodes the body bytes with the platform's default charset.
                        String errStr = new String(response.data);
                        // Expects a flat JSON object, e.g. {"error":"token expired"}, which yields
                        // "token expired"; an empty body parses to a null map, and a body that is
                        // not such an object makes Gson throw.
                        Map<String, String> map = gson
                                .fromJson(errStr, new TypeToken<Map<String, String>>() {
                                }.getType());
                        // A null map or a missing error key falls back to the exception's own
                        // message, which can itself be null.
                        if (map != null && map.containsKey("error")) {
                            result = map.get("error");
                        } else {
                            result = error.getMessage();
                        }
                    } catch (Exception e) {
                        // Any parse failure is logged and ends in the same fallback as a missing
                        // key.
                        e.printStackTrace();
                        result = error.getMessage();
                    }
                    break;
                default:
                    result = context.getResources().getString(R.string.generic_server_down);
                    break;
            }
        } else {
            result = context.getResources().getString(R.string.generic_server_down);
        }

        return result;
    }
}
