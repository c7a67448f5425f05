/*
 * Turns an HTTP response body into a JSONObject. It reads the entity stream line by line, joins
 * the lines, trims the result and parses it through the instrumentation wrapper. An I/O,
 * stream-state or JSON error is reported to MainActivity.instabug when that is set, and the method
 * then returns null. The stream is always closed in finally.
 */
package com.talneno.network;

import com.talneno.activity.MainActivity;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {


    //将HTTP响应内容解析为JSONObject，失败时返回null
    public static JSONObject parseJSONObject(HttpResponse response) {

        JSONObject json;
        InputStream is = null;
        try {

            is = response.getEntity().getContent();
            // 创建一个Reader类
            InputStreamReader isr = new InputStreamReader(is);

            // 创建一个来自Reader类的缓冲区
            BufferedReader br = new BufferedReader(isr);

            String temp = "";

            // 创建一个字符串
            StringBuilder str = new StringBuilder();

            // 每次循环读取缓冲区一行的数据
            while ((temp = br.readLine()) != null) {
                // readLine strips line terminators, so the lines are joined with no separator.
                str.append(temp);
            }
            // 将输出的json字符串转化为json对象
            json = NBSJSONObjectInstrumentation.init(str.toString().trim());
        } catch (IllegalStateException e) {
            // Each catch block follows the same path: report if a reporter exists, set null, and
            // print the trace.
            if (MainActivity.instabug != null) {
                MainActivity.instabug.reportException(e);
            }
            json = null;
            e.printStackTrace();
        } catch (IOException e) {
            if (MainActivity.instabug != null) {
                MainActivity.instabug.reportException(e);
            }
            json = null;
            e.printStackTrace();
        } catch (JSONException e) {
            if (MainActivity.instabug != null) {
                MainActivity.instabug.reportException(e);
            }
            json = null;
            e.printStackTrace();
        } finally {
            // is stays null if getContent failed, so the close is guarded.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
}
