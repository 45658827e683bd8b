/*
 * Sends report maps to the URL that EndpointUrls.buildUrl returns for a command number, either as
 * a JSON POST body or as GET query parameters. post adds sdk_version and then calls doPost up to
 * three times until an attempt succeeds. Success means a 2xx status whose JSON body carries a code
 * that ResponseCodeChecker accepts. get makes a single attempt and returns the parsed body, or an
 * empty object on failure. openConnection sets the method, timeouts and, for POST, the headers;
 * gzip-encoded responses are unzipped before reading.
 */
package com.q1.sdk.internal.api;

import android.util.Log;

import com.q1.sdk.internal.SdkLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpSender {

    private static String getUrl(int cmd) {
        return EndpointUrls.buildUrl(cmd);
    }

    /**
     * Both methods use a 10 s connect timeout and a 20 s read timeout. Only POST enables output
     * and sets the JSON, gzip and keep-alive headers. start only measures setup time for the log.
     */
    private static HttpURLConnection openConnection(String url, boolean isGet) throws MalformedURLException, IOException {
        long start = System.currentTimeMillis();
        String tag = "HttpExecutor";
        HttpURLConnection urlConnection;
        if (isHttpUrl(url))
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
        else
            urlConnection = (HttpsURLConnection) new URL(url).openConnection();
        if (isGet) {
            SdkLog.logInfoWithTag(tag, "make Get Connection # " + (System.currentTimeMillis() - start));
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(20 * 1000);
        } else {
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(20 * 1000);

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.setRequestProperty("connection", "Keep-Alive");         //维持长连接
            urlConnection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            urlConnection.setRequestProperty("Charsert", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            SdkLog.logInfoWithTag(tag, "make Post Connection # " + (System.currentTimeMillis() - start));
        }

        return urlConnection;
    }

    /**
     * doPost runs at most three times, with no delay between attempts. After failures with retry
     * at 3 and then 2 the counter drops to 1, and the third failure breaks the loop. The outcome
     * is not returned, so a report that fails all three attempts shows up only in the logs.
     */
    public static void post(int cmd, Map<String, Object> params) {
        addSdkVersion(params);
        int retry = 3;
        String url = getUrl(cmd);
        String tag = "HttpExecutor" ;
        SdkLog.logInfoWithTag(tag, "------->doPosturl:" + url);
        while (!doPost(url, params)) {
            if (retry <= 1) {
                break;
            }
            retry--;
        }
    }

    /**
     * A caller-supplied sdk_version is left as it is. The map is changed in place, so the caller's
     * map keeps the added key afterwards.
     */
    private static void addSdkVersion(Map<String, Object> params) {
        //将sdk_version放到参数中
        if (!params.containsKey("sdk_version")) {
            params.put("sdk_version", "1.1.2");
        }
    }

    /**
     * The check is case-sensitive and looks only at the prefix. Every URL not starting with
     * "https" takes the plain HttpURLConnection path.
     */
    private static boolean isHttpUrl(String url) {
        if (url.startsWith("https"))
            return false;
        return true;
    }

    /**
     * Returns true only when the status is 2xx, the body parses as JSON and its code passes
     * ResponseCodeChecker. optInt reads a missing code as 0. A non-2xx status, an I/O error or a
     * malformed body leaves result false.
     */
    private static boolean doPost(String url, Map<String, Object> params) {
        BufferedReader reader = null;
        OutputStreamWriter writer = null;
        HttpURLConnection urlConnection = null;
        StringBuilder resp = new StringBuilder();
        boolean result = false;
        addDefaultSdkVersion(params);
        try {
            urlConnection = openConnection(url, false);
            String tag = "HttpExecutor";
            Log.i(tag, "doPost " + "# url: " + url + ", params: " + params + ", RESP: " + resp);
            writer = new OutputStreamWriter(urlConnection.getOutputStream());
            // The whole map becomes one JSON object. Values that already hold JSON text, such as
            // ExtInfo, are written as quoted strings.
            JSONObject jo = new JSONObject(params);
            String outStr = jo.toString();
            writer.write(outStr);
            writer.flush();
            // Integer division keeps only the status class: 200 and 204 give 2, while 304 gives 3
            // and is treated as a failure.
            int rspCode = urlConnection.getResponseCode() / 100;
            if (rspCode == 2) {
                if (isGzip(urlConnection)) {
                    reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream())));
                } else {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                }
                String line;
                // readLine drops line breaks, so a body spread over several lines is joined into
                // one string before parsing.
                while ((line = reader.readLine()) != null) {
                    resp.append(line);
                }
                SdkLog.logInfo("doPost " + "# url: " + url + ", params: " + params + ", RESP: " + resp);
                JSONObject jsonResult = new JSONObject(resp.toString());
                int code = jsonResult.optInt("code");
                result = ResponseCodeChecker.getInstance().isSuccess(code);
                return result;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // This cleanup also runs when the 2xx branch returns early.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        SdkLog.logInfo("doPost " + "# url: " + url + ", params: " + params + ", RESP: " + resp);
        return result;
    }

    private static boolean isGzip(HttpURLConnection urlConnection) {
        return "gzip".equalsIgnoreCase(urlConnection.getContentEncoding());
    }

    /**
     * Makes a single attempt with no retry. The caller gets {} both on failure, such as a 500
     * status or a body that is not JSON, and when the server really returns an empty object.
     */
    public static JSONObject get(int cmd, Map<String, Object> params) {
        addSdkVersion(params);
        String url = getUrl(cmd);
        String tag = "HttpExecutor";
        SdkLog.logInfoWithTag(tag, "------->cmd:" + cmd);
        return doGet(url, params);
    }

    private static JSONObject doGet(String url, Map<String, Object> params) {
        BufferedReader reader = null;
        HttpURLConnection urlConnection = null;
        StringBuilder resp = new StringBuilder();
        addDefaultSdkVersion(params);
        try {
            urlConnection = openConnection(buildGetUrl(url, params), true);
            int rspCode = urlConnection.getResponseCode() / 100;
            if (rspCode == 2) {
                if (isGzip(urlConnection)) {
                    reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream())));
                } else {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                }

                String line;
                while ((line = reader.readLine()) != null) {
                    resp.append(line);
                }
                SdkLog.logInfo("doGet " + "# url: " + url + ", params: " + params + ", RESP: " + resp);
                return new JSONObject(resp.toString());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        SdkLog.logInfo("HttpExecutor doGet " + "# url: " + url + ", params: " + params + ", RESP: " + resp);
        return new JSONObject();
    }


    /**
     * doPost and doGet call this on every attempt. Once post or get has added the key, it has no
     * further effect.
     */
    private static void addDefaultSdkVersion(Map<String, Object> params) {
        //将sdk_version放到参数中
        if (!params.containsKey("sdk_version")) {
            params.put("sdk_version", "1.1.2");
        }
    }

    /**
     * Appends "?" if it is missing, then "key=value&" for each non-null value in map iteration
     * order, using each value's toString text as is. For example, base "/p" with {a=1} gives
     * "/p?a=1&", keeping the trailing "&". Entries with null values are skipped.
     */
    private static String buildGetUrl(String baseUrl, Map<String, Object> params) {
        if (!baseUrl.endsWith("?"))
            baseUrl = baseUrl + "?";
        StringBuilder sbUrl = new StringBuilder(baseUrl);
        if (params != null) {
            if (!params.isEmpty()) {
                //把params集合中的key和value取出来，放到set集合中
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    //获取entry中的key值
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    //将key和value拼接到url中
                    if (value != null) {
                        sbUrl.append(key).append("=").append(value).append("&");
                    }
                }
            }

        }
        String tag = "HttpExecutor";
        String str = sbUrl.toString();
        SdkLog.logInfoWithTag(tag, "GET # " + str);
        return str;
    }


}
