/*
 * Runs text recognition on one image through an HTTP OCR service and delivers the found text boxes
 * to a callback on the main thread. recognize records the image path and sets a running flag, then
 * startRequest starts a 15-second timer and, on an io thread, builds the form fields, signs them
 * and posts them with OkHttp. The JSON reply is parsed into TencentOcrResult entries and passed on
 * only if the request is still current. The static fields currentPath, running and
 * timeoutDisposable are shared by every call, so only the latest request can reach its callback,
 * and cancel stops it.
 */
package com.ixletra.qrcode.pdf.scanner.OCR;

import android.text.TextUtils;
import android.view.Gravity;

import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.analytics.Analytics;
import com.ixletra.qrcode.pdf.scanner.analytics.AnalyticsEvent;
import com.ixletra.qrcode.pdf.scanner.util.ImageUtil;
import com.ixletra.qrcode.pdf.scanner.util.Logger;
import com.ixletra.qrcode.pdf.scanner.util.ToastParams;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentOcrUtil
{
    /**
     * Path of the latest recognize call. A request whose key differs from it is stale: after
     * recognize("a") and then recognize("b"), request "a" finds isStale("a") true and its result
     * is dropped.
     */
    private static String currentPath = "";
    /**
     * Set by recognize and cleared by cancel; while false every request is stale.
     */
    private static boolean running;
    /**
     * Shared generator that randomString uses to pick a character class and to draw digits.
     */
    private static Random random = new Random();
    /**
     * Handle of the pending 15-second timeout. It is disposed when a result is delivered, a new
     * request starts or recognition is cancelled.
     */
    private static Disposable timeoutDisposable;

    /**
     * Clears the flag and disposes the pending timeout. A request already sent still finishes, but
     * onNext drops its result, and isStale stops a request that has not yet posted.
     */
    public static void cancel()
    {
        running = false;
        if (timeoutDisposable != null)
        {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    /**
     * The path doubles as the request key. The fields are set before the request starts, so this
     * request is current and any older one is stale from this point on.
     */
    public static void recognize(final String path, final OcrCallback callback)
    {
        running = true;
        currentPath = path;
        startRequest(path, path,callback);
    }

    private static void startRequest(final String path, final String key, final OcrCallback callback)
    {
        // The timer starts before the background work, so it also covers reading and encoding the
        // image, and any timer left from an earlier request is disposed.
        startTimeout(callback);
        Observable.create(new ObservableOnSubscribe<List<TencentOcrResult>>()
        {
            @Override
            public void subscribe(final ObservableEmitter<List<TencentOcrResult>> emitter)
            {
                // A stale request emits an empty list rather than an error, which onNext drops.
                if (isStale(key))
                {
                    emitter.onNext(new ArrayList<>());
                    return;
                }
                // Reading and encoding the image can take a while, so staleness is checked again
                // once it is done.
                HashMap<String, String> params = buildParams(path);
                if (isStale(key))
                {
                    emitter.onNext(new ArrayList<>());
                    return;
                }
                // OkHttp calls back on its own thread; observeOn moves the emitted list to the
                // main thread before onNext runs.
                postRequest(params, new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // A network failure emits an empty list, which onNext turns into a null
                        // result for the callback.
                        emitter.onNext(new ArrayList<>());
                        Logger.logWarn("TencentOCRUtil", "OCR failed " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        ResponseBody body = response.body();
                        if (body == null)
                        {
                            emitter.onNext(new ArrayList<>());
                            return;
                        }
                        // Reads the whole body as a string; a non-JSON or error reply then yields
                        // an empty or partial list in parseResults.
                        String content = body.string();
                        Logger.logDebug("TencentOCRUtil", content);
                        emitter.onNext(parseResults(content));
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<TencentOcrResult>>()
        {
            @Override
            public void onNext(List<TencentOcrResult> results)
            {
                // After cancel() or a newer request, results are dropped and the callback is not
                // called.
                if (!isStale(key))
                {
                    // Disposing the timer here keeps the timeout from also reporting after a
                    // result has been delivered.
                    if (timeoutDisposable != null)
                    {
                        timeoutDisposable.dispose();
                        timeoutDisposable = null;
                    }
                    // A reply with no text items and a failed request both reach the callback as
                    // null, never as an empty list.
                    if (results.size() > 0)
                        callback.onComplete(key, results);
                    else
                        callback.onComplete(key, null);
                }
            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onSubscribe(Disposable disposable) {}

            @Override
            public void onComplete() {}

        });
    }

    /**
     * Reads data.item_list. Each item gives its text and the first box in itemcoord. Returns an
     * empty list for empty input. On a JSON error it keeps the items parsed before the failing one.
     */
    private static ArrayList<TencentOcrResult> parseResults(String result)
    {
        if (TextUtils.isEmpty(result))
            return new ArrayList<>();
        ArrayList<TencentOcrResult> lstResults = new ArrayList<>();
        try
        {
            JSONObject jsonObj = new JSONObject(result);
            // The value is not kept, but getString throws when "msg" is missing, so such a reply
            // yields an empty list.
            jsonObj.getString("msg");
            JSONObject data = jsonObj.getJSONObject("data");
            JSONArray item_list = data.getJSONArray("item_list");
            for (int i = 0; i < item_list.length(); ++i)
            {
                JSONObject item = item_list.getJSONObject(i);
                String itemstring = item.getString("itemstring");
                JSONArray itemcoord = item.getJSONArray("itemcoord");
                // An item with an empty itemcoord array still gets a result, with a zero box at
                // 0,0.
                if (itemcoord != null && itemcoord.length() > 0)
                {
                    // Only the first box of an item is used; any further boxes are ignored.
                    JSONObject box = itemcoord.getJSONObject(0);
                    int x = box.getInt("x");
                    int y = box.getInt("y");
                    int width = box.getInt("width");
                    int height = box.getInt("height");
                    lstResults.add(new TencentOcrResult(x, y, width, height, itemstring));
                }
                else
                    lstResults.add(new TencentOcrResult(0, 0, 0, 0, itemstring));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return lstResults;
    }

    private static void startTimeout(final OcrCallback callback)
    {
        // Only one timer is kept pending: the earlier one is disposed before a new one is made.
        if (timeoutDisposable != null)
        {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
        // The timer emits once after 15 seconds and then completes; the work is done in
        // onComplete, so onNext is left empty.
        Observable.timer(15L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>()
        {
            @Override
            public void onNext(Long l)
            {

            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onSubscribe(Disposable disposable)
            {
                // The handle is stored so that cancel, a delivered result or the next request can
                // stop this timer.
                timeoutDisposable = disposable;
            }

            @Override
            public void onComplete()
            {
                // The event name depends on whether recognition was started from the camera or
                // from elsewhere.
                if (OcrEngine.getSource() == OcrEngine.SOURCE_CAMERA)
                    Analytics.getInstance().track("cemera_ocr_return", new AnalyticsEvent("cemera_ocr_return", "overtime"));
                else
                    Analytics.getInstance().track("editor_ocr_return", new AnalyticsEvent("editor_ocr_return", "overtime"));

                ToastUtil.showToast(MainApplication.getInstance(), R.string.ocr_time_out, new ToastParams.Builder().setGravity(Gravity.CENTER).build());
                // A timeout reports an empty path and a null result instead of the request's path.
                callback.onComplete("", null);
            }
        });
    }

    // True when the request no longer matches the current path or recognition was cancelled.
    private static boolean isStale(String key)
    {
        // Example: currentPath "b" with key "a" gives true; key "b" gives true only after cancel
        // has cleared running.
        return !currentPath.equals(key) || !running;
    }

    private static HashMap<String, String> buildParams(String path)
    {
        HashMap<String, String> params = new HashMap<>();
        String appId = "YOUR_APP_ID";
        params.put("app_id", appId);
        // Eight characters, each an upper-case letter, a lower-case letter or a digit.
        String nonceStr = randomString(8);
        params.put("nonce_str", nonceStr);
        // Unix time in whole seconds: 12345678 ms divided by 1000 gives "12345".
        String timeStamp = "" + System.currentTimeMillis() / 1000L;
        params.put("time_stamp", timeStamp);
        // The string ImageUtil returns for the file is sent as the image field.
        String image = ImageUtil.recognizeText(path);
        Logger.logDebug("TencentOCRUtil","base64\u7f16\u7801\uff1a"+image);
        params.put("image", image);
        return params;
    }

    private static void postRequest(HashMap<String, String> params, Callback callback)
    {
        // A new client is built for each request and bypasses any proxy set on the device.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .proxy(Proxy.NO_PROXY).build();

        FormBody.Builder post = new FormBody.Builder();

        // Every parameter is sent as a form field; the signature is then computed over the same
        // map and added as one more field.
        for (String key : params.keySet()) {
            post.add(key, params.get(key));
        }


        String sign = null;
        try {
            sign = sign(params);
            // A null signature returns without calling the callback, so only the 15-second timeout
            // then reports.
            if (sign == null) {
                return;
            }
            post.add("sign", sign);
        } catch (IOException e) {
            // IOException here covers the UnsupportedEncodingException that sign declares.
            callback.onFailure(null, null);

            return;
        }

        FormBody formBody = post.build();
        Request.Builder requestBuilder = new Request.Builder();
        // The endpoint can be overridden through the "ocr.url" system property; otherwise the
        // default URL is used.
        requestBuilder.url(System.getProperty("ocr.url", "https://api.ai.qq.com/fcgi-bin/ocr/ocr_generalocr")).post(formBody);

        // enqueue returns at once; the Callback runs later on an OkHttp thread.
        client.newCall(requestBuilder.build()).enqueue(callback);
	}
	
	/**
	 * Each character picks one of three classes with equal chance. For letters, Math.round(r * 25
	 * + 65) maps r in [0, 1) to 65..90, 'A' to 'Z', so r = 0.5 gives 77.5, which rounds to 78,
	 * 'N'. 'A' and 'Z' come up half as often as other letters because of the rounding. Lower-case
	 * letters use 97..122 in the same way.
	 */
	public static String randomString(int length) {
        StringBuffer valSb = new StringBuffer();
        for (int i = 0; i < length; ++i) {
            int type = random.nextInt(3);
            String ch;
            switch (type) {
                case 0:
                    ch = String.valueOf((char) Math.round(Math.random() * 25 + 65));
                    valSb.append(ch);
                    break;
                case 1:
                    ch = String.valueOf((char) Math.round(Math.random() * 25 + 97));
                    valSb.append(ch);
                    break;
                case 2:
                    ch = String.valueOf(random.nextInt(10));
                    valSb.append(ch);
                    break;
            }
        }
        return valSb.toString();
	}

    /**
     * Hashes the bytes of data in the platform default charset and writes the 16-byte digest as 32
     * upper-case hex characters. Any exception gives null.
     */
    private static String md5(String data) {
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            byte[] strTemp = data.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int before the shift, so the mask keeps only the
                // high nibble: byte 0xAB gives 'A' here and 'B' on the next line.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    // Signature: sorted non-empty params, URL-encoded, with the app key appended, as upper-case MD5 hex.
    private static String sign(HashMap<String, String> params) throws UnsupportedEncodingException {
        // TreeMap orders the keys by natural String order, so the signed string does not depend on
        // the HashMap's iteration order.
        TreeMap<String, String> sortedParams = new TreeMap<String, String>(params);
        Set<Map.Entry<String, String>> es = sortedParams.entrySet();
        Iterator<Map.Entry<String, String>> it = es.iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String k = entry.getKey();
            String v = entry.getValue();
            // Keys and values are trimmed. Null values, blank keys, blank values and a "sign" key
            // are left out of the signed string.
            if ((null != v) && !"".equals(k.trim()) && !"sign".equals(k.trim()) && !"".equals(v.trim())) {
                // URLEncoder writes a space as '+' and other reserved characters as %XX in UTF-8.
                sb.append(k.trim()).append("=")
                        .append(URLEncoder.encode(v.trim(), "UTF-8"))
                        .append("&");
            }
        }
        // Example: {b=2, a=1} becomes "a=1&b=2": the trailing '&' is dropped and the app key pair
        // is added. With no usable parameters the key is not added, and the MD5 of an empty string
        // is returned.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1).append("&app_key=YOUR_APP_KEY");
        }
        try {
            return md5(sb.toString());
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Receives the request path, or "" after a timeout, and the list of results, or null when no
     * text was found or the request failed.
     */
    public interface OcrCallback
    {
        void onComplete(String path,List<TencentOcrResult> result);
    }
}
