/*
 * Runs the UI-thread ends of a request. startLoading shows the loading dialog, and handleResponse
 * closes it and routes the answer to the page's ResponseCallback. Both run on the UI executor
 * under the page's ErrorCallback token, so if the page has cancelled by the time they run, bolts
 * skips the work and the task ends cancelled.
 */
package com.q1.sdk.internal.api;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.error.Dispatcher;
import com.q1.sdk.internal.error.ErrorCallback;
import com.q1.sdk.ui.DialogManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The first and last steps of a page's request: the loading dialog, then the answer on the UI
 * thread. A page that cancelled its ErrorCallback gets no answer.
 */
final class RequestHelper {
    private static final ResponseCodeChecker codeMapper = ResponseCodeChecker.getInstance();

    /**
     * A null errorCallback passes a null token, so the loading dialog then cannot be cancelled.
     */
    static Dispatcher<Void> startLoading(ErrorCallback errorCallback) {
        return Dispatcher.callOnCancellable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DialogManager.showLoading(SdkManager.getInstance().getContext()
                        .getString(ResourceIds.getStringId("Q1_Loading")));
                return null;
            }
        }, Dispatcher.uiExecutor, errorCallback == null ? null : errorCallback.getToken());
    }

    static Dispatcher<Void> handleResponse(final JSONObject json, final int cmd,
                                           final ResponseCallback callback,
                                           final ErrorCallback errorCallback) {
        return Dispatcher.callOnCancellable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DialogManager.dismissLoading();
                // A missing or empty answer goes to DialogManager.showResult instead of the
                // callback, so the page gets neither onSuccess nor onFailure.
                if (json == null || json.length() == 0) {
                    // no answer from the server
                    DialogManager.showResult(errorCallback);
                    return null;
                }
                int serverCode = ResponseParser.getCode(json);
                if (codeMapper.isSuccess(serverCode)) {
                    callback.onSuccess(json);
                } else {
                    // For example, cmd 2 with code -3 passes the string id found for
                    // Q1_Resp_Login_N3 or its fallbacks.
                    callback.onFailure(serverCode, codeMapper.mapCode(cmd, serverCode));
                }
                return null;
            }
        }, Dispatcher.uiExecutor, errorCallback.getToken());
    }
}
