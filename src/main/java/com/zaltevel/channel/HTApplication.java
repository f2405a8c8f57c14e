/*
 * At application startup, loads the SDK configuration into a shared static JSON object and starts
 * advertising initialization with it. When a crash-report id is configured, it also asks a remote
 * endpoint whether crash reporting should be switched on. The background task fetches the response
 * body off the main thread, and its completion callback on the main thread parses it and starts
 * crash reporting with the configured id. The static field is filled before the task starts, so
 * the callback can read it.
 */
package com.zaltevel.channel;

import android.app.Application;
import android.os.AsyncTask;

import com.zaltevel.advertise.HTAdvertiseManager;
import com.zaltevel.common.HTJSONHelper;
import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTSDKInfoReader;
import com.tencent.bugly.crashreport.CrashReport;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HTApplication extends Application {

    /**
     * SDK 原始配置数据
     */
    public static JSONObject jsonObject;

    @Override
    public void onCreate() {
        super.onCreate();
        jsonObject = (new HTSDKInfoReader()).getSDKOriginData(this);
        String bugly_id = HTJSONHelper.getString(jsonObject, "bugly_id");
        // An absent or empty id skips the remote check entirely, so crash reporting is never
        // started.
        if(bugly_id != null && !"".equals(bugly_id)) {
            String url = "http://api.example/init/active?appkey=" + HTJSONHelper.getString(jsonObject, "app_key");
            new MyAsyncTask().execute(url);
        }
        else {
            HTLog.e("bugly id null");
        }
        // Runs whether or not the check was started; it does not wait for the task to finish.
        HTAdvertiseManager.getInstance().applicationInit(this.getApplicationContext(), jsonObject);
    }

    public class MyAsyncTask extends AsyncTask<String, Void, String> {



        @Override
        protected String doInBackground(String... params) {
            String body = null;
            String url = params[0];
            // A new client is made for each request, and the finally block shuts its connection
            // manager down on both success and failure.
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = null;
            try {
                httpResponse = httpClient.execute(httpGet);
                int code = httpResponse.getStatusLine().getStatusCode();
                // Any status other than 200 leaves body null, which onPostExecute treats the same
                // as a failed request.
                if (code == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    body = EntityUtils.toString(httpEntity, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a network failure, yields null, which onPostExecute
                // ignores.
                return null;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return body;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null && !result.equals("")) {
                String bugly = "";
                try {
                    JSONObject root = new JSONObject(result);

                    JSONArray data = root.getJSONArray("data");
                    // Each pass overwrites bugly, so only the last item's flag counts; for
                    // example, items with "1" then "0" leave "0". An empty array leaves "" and
                    // nothing is started.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        bugly = item.optString("bugly");

                    }

                    if("1".equals(bugly)) {
                        HTLog.e("bugly open");
                        String bugly_id = HTJSONHelper.getString(jsonObject, "bugly_id");
                        // The third argument turns on the library's debug mode.
                        CrashReport.initCrashReport(HTApplication.this.getApplicationContext(),bugly_id, true);
                    }

                }catch (Exception e) { e.printStackTrace();}
            }

        }
    }
}
