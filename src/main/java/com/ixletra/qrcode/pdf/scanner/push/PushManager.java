/*
 * Handles push payloads that arrive as a Bundle. Each payload is converted into a PushMessage, and
 * when the Bundle gives no usable message, the last dialog message cached in preferences is used
 * instead. Messages whose version limit excludes the installed version code are dropped. A
 * "notification" message opens its URL. An "inappsdialog" message creates, replaces, pins or
 * reshows the single PushDialog held here, depending on its mode. An unpinned dialog is cached and
 * reshown whenever it is dismissed. Dismissing a pinned dialog clears the cache. Calling
 * handleMessage with a null Bundle replays the cached dialog.
 */
package com.ixletra.qrcode.pdf.scanner.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixletra.qrcode.pdf.scanner.push.model.PushMessage;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.ui.MainActivity;
import com.ixletra.qrcode.pdf.scanner.util.AppUtils;
import com.ixletra.qrcode.pdf.scanner.util.JsonUtil;
import com.ixletra.qrcode.pdf.scanner.util.Logger;

public class PushManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PushManager instance;
    // Firebase推送消息弹窗
    private PushDialog dialog;

    private PushManager() {

    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从Bundle中获取extra数据
     */
    private PushMessage parseBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        PushMessage message = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // Each Bundle key becomes a JSON field holding its value, so the PushMessage fields
            // come from keys of the same names; any failure yields null.
            for (String key : bundle.keySet()) {
                jsonObject.put(key, bundle.get(key));
            }
            message = JsonUtil.parseJson(jsonObject.toString(), PushMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    // 按版本号条件判断是否展示：less:版本号、greater:版本号、include:最小版本,最大版本
    private boolean isVersionMatched(Context context, PushMessage message) {
        String limitStr = message.getVersionLimit();
        // A limit that is missing or has no colon places no restriction, so the message is shown.
        if (TextUtils.isEmpty(limitStr) || !limitStr.contains(":")) {
            return true;
        }
        // The -1 limit keeps trailing empty parts, so "less:" gives an empty parts[1] and is
        // treated as no restriction.
        String[] parts = limitStr.split(":", -1);
        if (TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1])) {
            return true;
        }
        boolean isMatched = true;
        try {
            String condition = parts[0];
            String versions = parts[1];
            int curVersionCode = AppUtils.getVersionCode(context);
            // Worked cases: with "include:10,20", version 15 matches and 25 does not. "less:30"
            // rejects 31 and accepts 30. "greater:30" rejects 29. An unknown condition matches,
            // and a number that cannot be parsed leaves the result at true.
            switch (condition) {
                case "include":
                    if (versions.contains(",")) {
                        String[] range = versions.split(",");
                        // An include value without a comma, or with an empty bound, places no
                        // restriction.
                        if (!TextUtils.isEmpty(range[0]) && !TextUtils.isEmpty(range[1])) {
                            isMatched = curVersionCode >= Integer.parseInt(range[0])
                                    && curVersionCode <= Integer.parseInt(range[1]);
                        }
                    }
                    break;
                case "less":
                    if (curVersionCode > Integer.parseInt(versions)) {
                        isMatched = false;
                    }
                    break;
                case "greater":
                    if (curVersionCode < Integer.parseInt(versions)) {
                        isMatched = false;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMatched;
    }

    public void handleMessage(Context context, Bundle bundle) {
        PushMessage message = null;
        if (bundle != null) {
            message = parseBundle(bundle);
        }
        // Falls back to the cached dialog message when the Bundle is null, cannot be parsed or has
        // no type; if the cache also gives no type, nothing happens.
        if (message == null || TextUtils.isEmpty(message.getType())) {
            try {
                String cachedMessage = AppPrefs.getInstance().getString("firebase_message", "");
                message = JsonUtil.parseJson(cachedMessage, PushMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
                message = null;
            }
        }
        if (message == null || TextUtils.isEmpty(message.getType())) {
            return;
        }

        // 判断版本号
        if (!isVersionMatched(context, message)) {
            return;
        }

        Logger.logDebug("FirebasePushManager", "接收到的通知：" + message);

        String type = message.getType();
        switch (type) {
            // 正常推送
            case "notification":
                AppUtils.openUrl(context, message.getUrl());
                break;

            // 弹窗
            case "inappsdialog":
                if (dialog != null) {
                    // String.valueOf turns a null mode into "null", which falls to the default
                    // branch and does nothing.
                    switch (String.valueOf(message.getMode())) {
                        case "0":
                            // Mode 0 with a pinned held dialog replaces it with a new unpinned
                            // one. Otherwise, mode 0 only reshows the held dialog, whose content
                            // stays unchanged.
                            if (dialog.isPinned()) {
                                showInAppDialog(context, message);
                                break;
                            }
                            // The dialog is shown only while MainActivity reports that it is in
                            // the foreground; otherwise it stays hidden until a later call.
                            if (MainActivity.isForeground && !dialog.isShowing()) {
                                dialog.show();
                            }

                            break;

                        case "1":
                            // Mode 1 always replaces the held dialog with a new pinned dialog for
                            // this message.
                            showInAppDialog(context, message);
                            break;

                        case "2":
                            // Mode 2 does not create a dialog; it pins the held one, so its next
                            // dismissal clears the cache instead of reshowing it.
                            if (!dialog.isPinned()) {
                                dialog.setPinned(true);
                            }
                            if (MainActivity.isForeground && !dialog.isShowing()) {
                                dialog.show();
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    // 弹窗未创建时，创建并显示
                    if ("0".equals(message.getMode()) || "1".equals(message.getMode())) {
                        showInAppDialog(context, message);
                    }
                }

                break;

            // 策略消息
            case "strategy":
                try {
                    if (!TextUtils.isEmpty(message.getMode())) {
                        Integer.valueOf(message.getMode());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
    }

    /**
     * 显示应用内浮层
     */
    private void showInAppDialog(Context context, PushMessage message) {
        // This always replaces the held dialog, which is closed without its callback, so its
        // dismissal neither reshows it nor clears the new cached payload. Title and content must
        // be set before build(), which copies them into the views once.
        if (dialog != null) {
            dialog.setListener(null).dismiss();
        }
        dialog = new PushDialog(context);
        if (!TextUtils.isEmpty(message.getTitle())) {
            dialog.setTitle(message.getTitle());
        }
        if (!TextUtils.isEmpty(message.getContent())) {
            dialog.setMessage(message.getContent().replace("##", "\n"));
        }
        dialog.setListener(new PushDialog.DialogCallback() {
            @Override
            public void onConfirmClicked(PushDialog dialog, View v) {
                // An empty URL sends the user to this app's Play Store listing, built from the
                // package name.
                if (TextUtils.isEmpty(message.getUrl())) {
                    AppUtils.openStoreListing(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName(), true);
                    return;
                }
                AppUtils.openUrl(context, message.getUrl());
            }

            @Override
            public void onDismissed(PushDialog dialog) {
                // An unpinned dialog is reshown after every dismissal, including the one after
                // confirm; only a pinned dialog's dismissal clears the cached message.
                if (!dialog.isPinned()) {
                    // 未固定时重新显示弹窗
                    try {
                        if (PushManager.this.dialog != null) {
                            PushManager.this.dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                AppPrefs.getInstance().putString("firebase_message", "");
            }
        }).build();
        // Mode 1 pins the dialog and leaves the cache untouched. Every other mode unpins it and
        // stores the message as JSON, so that a later handleMessage call without a Bundle can
        // rebuild it.
        switch (message.getMode()) {
            case "1":
                dialog.setPinned(true);
                break;

            default:
                dialog.setPinned(false);
                // 缓存dialog显示的数据
                AppPrefs.getInstance().putString("firebase_message", JSONObject.toJSON(message).toString());
                break;
        }
        // When the app is in the background, the dialog is built but stays hidden until a later
        // call shows it.
        if (MainActivity.isForeground) {
            if (dialog != null) {
                dialog.show();
            }
        }
    }

}
