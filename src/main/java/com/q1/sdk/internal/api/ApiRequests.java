/*
 * Sends the SDK's account, phone-binding, real-name, configuration, payment and SDK-code requests
 * and routes each JSON reply back to the caller. Every public method first checks connectivity and
 * then runs a Dispatcher task chain. Most chains show a loading dialog, build a signed parameter
 * map on the background executor and send it with HttpSender.get, then pass the reply to a result
 * handler. Most signatures are an MD5 of fields joined in a fixed order and ending with the app
 * key, so that order must match the server's check. Login replies are also written to LoginCache
 * and announced through CallbackDispatcher, and order-style replies go through handleOrderResult
 * on the UI executor.
 */
package com.q1.sdk.internal.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.internal.ByteCodec;
import com.q1.sdk.internal.CallbackDispatcher;
import com.q1.sdk.internal.ConfigStore;
import com.q1.sdk.internal.FeatureFlags;
import com.q1.sdk.internal.LoginCache;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkSettings;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.error.Dispatcher;
import com.q1.sdk.internal.error.ErrorCallback;
import com.q1.sdk.internal.error.TaskContinuation;
import com.q1.sdk.ui.DialogManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Holds only static methods; the one piece of shared state is the response-code checker below,
 * which every result handler reads.
 */
public final class ApiRequests {

    /**
     * Shared checker used by the handlers in two ways: isSuccess decides whether a server code
     * counts as success, and mapCode turns a command id plus a server code into the message id
     * passed to onFailure and notifyLoginError.
     */
    private static ResponseCodeChecker codeMapper = ResponseCodeChecker.getInstance();

    /**
     * Logs in with a username and password. The request is built and sent off the UI thread, and
     * the reply is handled on the UI thread. The result step is registered as cancellable with the
     * error callback's token, or with a null token when errorCallback is null, so this method
     * accepts a null errorCallback. rememberMe is passed through to decide whether the plain
     * password is stored in LoginCache.
     */
    public static void loginWithPassword(final String username, final String password,
                                         final ResponseCallback callback,
                                         final ErrorCallback errorCallback,
                                         final boolean rememberMe) {
        // Captured before the network check and kept final so the anonymous result step can read
        // it. For example, t0 = 1000 and t1 = 1350 log a "timeConsuming" value of "350ms".
        final long t0 = System.currentTimeMillis();
        SdkLog.logTransition("loginRequestTime", String.valueOf(t0));

        // When offline, only a toast is shown and the method returns: neither callback nor
        // errorCallback is called, and no loading dialog is opened.
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        // The loading step runs first, and the parameter step below is pinned to the background
        // executor, because HttpSender.get returns the reply as a JSONObject only after the
        // request completes.
        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        // Forwards the untyped Dispatcher to a typed helper. Every
                        // TaskContinuation in this class uses this then-to-helper pattern.
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        // The JSON returned here becomes h.getResult() in the next step; an
                        // exception thrown here is left to the Dispatcher chain.
                        return buildPasswordLoginParams(username, password);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithCancellable(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    // Runs on uiExecutor, so the handler can show dialogs and invoke callbacks
                    // directly.
                    public Void handleResult(Dispatcher<JSONObject> h) throws Exception {
                        final long t1 = System.currentTimeMillis();
                        SdkLog.logTransition("loginRequestRespondTime", String.valueOf(t1));
                        // Elapsed wall-clock milliseconds between the start of the call and the
                        // arrival of the reply.
                        SdkLog.logTransition("timeConsuming", String.valueOf(t1 - t0) + "ms");
                        // Passes the caller's original password. The encoding in
                        // buildPasswordLoginParams reassigns only that method's own parameter, so
                        // this value is still unencoded.
                        handlePasswordLoginResult(h.getResult(), username, password, callback, rememberMe);
                        // Runs after the handler on both the success and failure paths, because
                        // handlePasswordLoginResult reports failures by returning rather than
                        // throwing.
                        DialogManager.dismissLoading();
                        return null;
                    }
                }, Dispatcher.uiExecutor, errorCallback == null ? null : errorCallback.getToken());
    }

    /**
     * Logs in with a token from another login source. Instead of RequestHelper.startLoading, it
     * opens the loading dialog itself with Dispatcher.callOn on the UI executor. The result step
     * is attached with continueWithTask without naming an executor. handleTokenLoginResult is
     * called with rememberPassword set to true.
     */
    public static void loginByToken(final int userType, final String appId, final String token,
                                    final String openId, final String ext,
                                    final ResponseCallback callback, ErrorCallback errorCallback) {
        // Same offline rule as the other entry points: a toast is shown and nothing else runs.
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        Dispatcher.callOn(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The loading text is a literal string here, whereas the other methods leave the
                // dialog to RequestHelper.startLoading.
                DialogManager.showLoading("请求中...");
                return null;
            }
        }, Dispatcher.uiExecutor).continueWith(new TaskContinuation() {
            @Override
            public Object then(Dispatcher h) throws Exception {
                return request(h);
            }

            public JSONObject request(Dispatcher<Void> h) throws Exception {
                // All five values are sent as given; the signature covers userType, appId, token
                // and openId but not ext.
                return buildTokenLoginParams(userType, appId, token, openId, ext);
            }
        }, Dispatcher.backgroundExecutor).continueWithTask(new TaskContinuation() {
            @Override
            public Object then(Dispatcher h) throws Exception {
                return handleResult(h);
            }

            public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                // All success and failure reporting happens inside the handler; the step itself
                // returns a null follow-up task.
                handleTokenLoginResult(h.getResult(), callback, true);
                return null;
            }
        });
    }

    /**
     * Queries bind status for the current device. The request carries only app id, UUID, time and
     * sign, and the reply goes to RequestHelper.handleResponse under command id 8.
     */
    public static void queryBindStatus(ResponseCallback callback, ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        // No caller data is needed; everything comes from SdkSettings and
                        // SdkUtils.
                        return buildBindStatusParams();
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        // Uses id 8, the same id buildBindStatusParams passes to HttpSender.get,
                        // so the reply is interpreted for the same command that sent it.
                        return RequestHelper.handleResponse(h.getResult(), 8, callback, errorCallback);
                    }
                });
    }

    /**
     * Sends a username to the server under command id 16. The same id is used to map the reply in
     * RequestHelper.handleResponse.
     */
    public static void checkUserNameExists(String username,
                                     ResponseCallback callback, ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        // The username is sent as given; an empty or null value is still included
                        // in both the map and the signature string.
                        return buildUserNameExistsParams(username);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        return RequestHelper.handleResponse(h.getResult(), 16, callback, errorCallback);
                    }
                });
    }

    /**
     * Registers a username/password account. buildRegisterParams encodes the password with
     * ByteCodec before it is sent and signed, and sends userBind as a decimal string. The reply is
     * mapped under id 7.
     */
    public static void registerAccount(final String username, final String password,
                                       final int userBind,
                                       final ResponseCallback callback,
                                       final ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        // Runs on the background executor. A null password fails here, in
                        // buildRegisterParams, because getBytes is called on it.
                        return buildRegisterParams(username, password, userBind);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        return RequestHelper.handleResponse(h.getResult(), 7, callback, errorCallback);
                    }
                });
    }

    /**
     * Submits a username with a verification code; the request and the reply mapping both use id
     * 17.
     */
    public static void verifyCode(String username, String verifyCode,
                                         ResponseCallback callback, ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        return buildVerifyCodeParams(username, verifyCode);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        return RequestHelper.handleResponse(h.getResult(), 17, callback, errorCallback);
                    }
                });
    }

    /**
     * Resets a password with a verification code. The new password is sent in encoded form, while
     * the signature covers the username and code only. The reply is mapped under id 18.
     */
    public static void resetPassword(final String username, final String verifyCode,
                                     final String newPassword,
                                     final ResponseCallback callback,
                                     final ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        // newPassword must be non-null, because the builder calls getBytes on it
                        // before encoding.
                        return buildResetPasswordParams(username, verifyCode, newPassword);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        return RequestHelper.handleResponse(h.getResult(), 18, callback, errorCallback);
                    }
                });
    }

    /**
     * Submits a real name and ID card number for the logged-in user. The builder reads the user id
     * from LoginCache, so this depends on a login having been saved first. The reply is mapped
     * under id 13.
     */
    public static void verifyRealName(String trueName, String idCardNo,
                                  ResponseCallback callback, ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        // trueName is URL-encoded inside the builder; idCardNo is sent and signed
                        // as given.
                        return buildRealNameParams(trueName, idCardNo);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        return RequestHelper.handleResponse(h.getResult(), 13, callback, errorCallback);
                    }
                });
    }

    /**
     * Requests a verification code for a phone number, sent and mapped under id 3.
     */
    public static void sendVerifyCode(String phoneNumber,
                              ResponseCallback callback, ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        return buildSendCodeParams(phoneNumber);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        return RequestHelper.handleResponse(h.getResult(), 3, callback, errorCallback);
                    }
                });
    }

    /**
     * Checks a phone verification code together with the registration extras (PID, referrer and ad
     * fields), sent and mapped under id 4.
     */
    public static void checkPhoneRegisterCode(final String phoneNumber, final String verifyCode,
                                final int userBind,
                                final ResponseCallback callback, ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        // Here userBind is put into the map as an int, whereas the phone
                        // registration request sends it as a string.
                        return buildPhoneRegisterCheckParams(phoneNumber, verifyCode, userBind);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        return RequestHelper.handleResponse(h.getResult(), 4, callback, errorCallback);
                    }
                });
    }

    /**
     * Registers an account from a phone number, verification code and password. The request is
     * sent and mapped under id 12, and the builder lower-cases the signature.
     */
    public static void registerWithPhone(String phoneNumber, String verifyCode,
                                   String password, int userBind,
                                   ResponseCallback callback, ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        return buildPhoneRegisterParams(phoneNumber, verifyCode, password, userBind);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        return RequestHelper.handleResponse(h.getResult(), 12, callback, errorCallback);
                    }
                });
    }

    /**
     * Reports this app's SDK code. The reply goes through handleOrderResult with orderStatus 1 and
     * mapping id 25. errorCallback must not be null here, because handleOrderResult reads its
     * token without a null check.
     */
    public static void reportAppCode(final ResponseCallback callback, final ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        // This builder reads the current activity from SdkManager to get the
                        // package name, so an activity must be registered before this call.
                        return buildAppSdkCodeParams();
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        // orderStatus 1 enables the onFailure branch in handleOrderResult for
                        // server codes other than 9.
                        return handleOrderResult(1, h.getResult(), 25, callback, errorCallback);
                    }
                });
    }

    /**
     * Submits a payment order. payChannel selects the bankcode value, and the signature covers
     * only payUser and the app key. The reply is handled by handleOrderResult, which toasts
     * failures and dismisses the loading dialog itself. errorCallback must be non-null, for the
     * same reason as in reportAppCode.
     */
    public static void submitOrder(final int payChannel, final String serverId, final String actorId,
                             final String payUser, final String amount,
                             final String orderItem, final String orderNo,
                             final String orderSign, final ResponseCallback callback,
                             ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        // All order fields are sent as given; amount, orderItem, orderNo and
                        // orderSign are not part of this request's own signature.
                        return buildOrderParams(payChannel, serverId, actorId, payUser,
                                amount, orderItem, orderNo, orderSign);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        // Mapping id 7 with orderStatus 1: a success code calls onSuccess, code 9
                        // only shows a toast, and any other code shows the server message and
                        // calls onFailure.
                        return handleOrderResult(1, h.getResult(), 7, callback, errorCallback);
                    }
                });
    }

    /**
     * Fetches app configuration without a loading dialog. The chain starts with Dispatcher.runNow
     * instead of startLoading, and no executor is named for the request step. The reply is mapped
     * under id 15.
     */
    public static void queryAppConfig(ResponseCallback callback, ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        Dispatcher.runNow(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // Builds and sends the request in one call; its JSON is what the next step reads
                // from h.getResult().
                return buildAppConfigParams();
            }
        }).continueWithTask(new TaskContinuation() {
            @Override
            public Object then(Dispatcher h) throws Exception {
                return handleResult(h);
            }

            public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                return RequestHelper.handleResponse(h.getResult(), 15, callback, errorCallback);
            }
        });
    }

    /**
     * Asks for a password-reset code for a username, sent and mapped under id 5. The builder fixes
     * SetType to "0".
     */
    public static void sendResetPasswordCode(String username, ResponseCallback callback, ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        return buildResetPasswordCodeParams(username);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        return RequestHelper.handleResponse(h.getResult(), 5, callback, errorCallback);
                    }
                });
    }

    /**
     * Changes a password from the old one to a new one. Both are encoded and both are in the
     * signature, in old-then-new order. The reply is mapped under id 23.
     */
    public static void changePassword(String username, String oldPassword, String newPassword,
                               ResponseCallback callback, ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        // oldPassword and newPassword must be non-null, since the builder calls
                        // getBytes on each.
                        return buildChangePasswordParams(username, oldPassword, newPassword);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        return RequestHelper.handleResponse(h.getResult(), 23, callback, errorCallback);
                    }
                });
    }

    /**
     * Binds a phone number to the logged-in user with a verification code and ID card number. The
     * user id comes from LoginCache, and the reply is mapped under id 20.
     */
    public static void bindPhone(String phoneNumber, String verifyCode, String idCardNo,
                               ResponseCallback callback, ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        return buildBindPhoneParams(phoneNumber, verifyCode, idCardNo);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        return RequestHelper.handleResponse(h.getResult(), 20, callback, errorCallback);
                    }
                });
    }

    /**
     * Requests a phone-binding code for the logged-in user, sent and mapped under id 19.
     */
    public static void sendBindPhoneCode(String phoneNumber,
                                 ResponseCallback callback, ErrorCallback errorCallback) {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_network"));
            return;
        }

        RequestHelper.startLoading(errorCallback)
                .continueWith(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return request(h);
                    }

                    public JSONObject request(Dispatcher<Void> h) throws Exception {
                        return buildBindPhoneCodeParams(phoneNumber);
                    }
                }, Dispatcher.backgroundExecutor)
                .continueWithTask(new TaskContinuation() {
                    @Override
                    public Object then(Dispatcher h) throws Exception {
                        return handleResult(h);
                    }

                    public Dispatcher<Void> handleResult(Dispatcher<JSONObject> h) throws Exception {
                        return RequestHelper.handleResponse(h.getResult(), 19, callback, errorCallback);
                    }
                });
    }

    /**
     * Builds and sends the password login request under id 2. With a non-empty username, the
     * password is replaced by its ByteCodec form, and the signature is md5(appId + UUID + username
     * + encodedPassword + timestamp + appKey). With a null or empty username, both credentials are
     * sent as empty strings and the signature shrinks to md5(appId + UUID + timestamp + appKey).
     */
    private static JSONObject buildPasswordLoginParams(String username, String password) {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        // PID is sent as a string here, while most other builders put the raw getPid() value into
        // the map.
        String pid = String.valueOf(SdkSettings.getPid());
        String adid = SdkSettings.getRadid();
        String sid = SdkSettings.getRsid();
        String UUID = SdkUtils.getUuid();
        // The timestamp is read once, so the "time" field and the signature always use the same
        // value.
        String timestamp = SdkUtils.getTimestamp();
        String sign;

        params.put("GameID", appId);
        params.put("PID", pid);
        params.put("Radid", adid);
        params.put("Rsid", sid);
        params.put("UUID", UUID);
        params.put("time", timestamp);
        if (!TextUtils.isEmpty(username)) {
            params.put("username", username);
            // The encoded form is used in both the map and the signature, so the two stay
            // consistent; the caller's variable is not affected.
            password = ByteCodec.encodeString(password);
            params.put("Password", password);
            sign = SdkUtils.md5(appId + UUID + username + password + timestamp + appKey);
        } else {
            // Empty strings, not missing keys, are sent when there is no username.
            params.put("username", "");
            params.put("Password", "");
            sign = SdkUtils.md5(appId + UUID + timestamp + appKey);
        }
        // Userbind is fixed to "0" for password login, regardless of any caller state.
        params.put("Userbind", "0");
        params.put("sign", sign);

        return HttpSender.get(2, params);
    }

    /**
     * Builds the token login request under id 27. Two app ids are involved: localAppId comes from
     * SdkSettings and is sent as GameID, while the caller's appId is sent as AppID. Both appear in
     * the signature together with userType, token, openId and the timestamp, ending with the local
     * app key.
     */
    private static JSONObject buildTokenLoginParams(int userType, String appId, String token, String openId,
                                                    String ext) {
        Map<String, Object> params = new HashMap<String, Object>();

        String localAppId = SdkSettings.getAppId();
        String localAppKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        // userType is an int, so concatenation writes it in decimal; for example, userType 3 puts
        // "3" between the UUID and appId in the signed string.
        String sign = SdkUtils.md5(localAppId + UUID + userType + appId + token + openId + timestamp
                + localAppKey);

        params.put("GameID", localAppId);
        params.put("UUID", UUID);
        params.put("UserType", userType);
        params.put("AppID", appId);
        params.put("Token", token);
        params.put("OpenID", openId);
        params.put("Ext", ext);
        params.put("time", timestamp);
        params.put("sign", sign);

        // id 27 is also the command id handleTokenLoginResult uses in mapCode.
        return HttpSender.get(27, params);
    }

    /**
     * Builds the order request under id 25. The map combines settings values (GameID, PID, uuid)
     * with the caller's order fields. A fixed jsoncallback value of "json" is always included.
     */
    private static JSONObject buildOrderParams(int payChannel, String serverId, String actorId,
                                               String payUser, String amount,
                                               String orderItem, String orderNo,
                                               String orderSign) {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        // This signature covers only payUser followed by the app key; UUID, time and the order
        // fields are outside it. For example, payUser "42" is signed as md5("42" + appKey).
        String sign = SdkUtils.md5(payUser + SdkSettings.getAppKey());

        params.put("GameID", appId);
        params.put("PID", SdkSettings.getPid());
        params.put("uuid", UUID);
        params.put("UserID", payUser);
        params.put("PayNum", amount);
        // payChannel 1 selects "applew"; 2 and every other value, including 0 or negative numbers,
        // select "applea".
        if (payChannel == 1) {
            params.put("bankcode", "applew");
        } else if (payChannel == 2) {
            params.put("bankcode", "applea");
        } else {
            params.put("bankcode", "applea");
        }
        params.put("actorid", actorId);
        params.put("jsoncallback", "json");
        params.put("OrderItem", orderItem);
        params.put("OrderNO", orderNo);
        params.put("OrderSign", orderSign);
        params.put("serverid", serverId);
        params.put("time", timestamp);
        params.put("sign", sign);

        // Writes the full map, including the signature and order fields, to the log under a fixed
        // tag.
        SdkLog.logInfoWithTag("Alden", "MOrderAdd params: " + params.toString());

        return HttpSender.get(25, params);
    }

    /**
     * Builds the account registration request under id 7. The password is encoded from
     * password.getBytes(), which uses the platform default charset and requires a non-null
     * password. The signature covers appId, UUID, username, the encoded password and the
     * timestamp, ending with the app key. The referrer, Puid, ad and PID settings are sent
     * alongside but are not signed.
     */
    private static JSONObject buildRegisterParams(String username, String password, int userBind) {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        String encodedPassword = ByteCodec.encodeBytes(password.getBytes());
        String sign = SdkUtils.md5(appId + UUID + username + encodedPassword + timestamp
                + appKey);

        params.put("GameID", appId);
        params.put("UUID", UUID);
        params.put("time", timestamp);
        params.put("username", username);
        params.put("Password", encodedPassword);
        // Prepending "" turns the int into its decimal string; for example, userBind 1 is sent as
        // "1".
        params.put("Userbind", "" + userBind);
        params.put("recommendUserId", SdkSettings.getRecommendUserId());
        params.put("Puid", SdkSettings.getPuid());
        params.put("Radid", SdkSettings.getRadid());
        params.put("Rsid", SdkSettings.getRsid());
        params.put("PID", SdkSettings.getPid());
        params.put("sign", sign);

        return HttpSender.get(7, params);
    }

    /**
     * Builds the username check under id 16, signed over appId, UUID, username and the timestamp,
     * ending with the app key.
     */
    private static JSONObject buildUserNameExistsParams(String username) {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        String sign = SdkUtils.md5(appId + UUID + username + timestamp + appKey);

        params.put("GameID", appId);
        params.put("UUID", UUID);
        params.put("time", timestamp);
        params.put("username", username);
        params.put("sign", sign);

        return HttpSender.get(16, params);
    }

    /**
     * Builds the verification-code check under id 17. The raw verifyCode is included both in the
     * map and in the signature, between the username and the timestamp.
     */
    private static JSONObject buildVerifyCodeParams(String username, String verifyCode) {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        String sign = SdkUtils.md5(appId + UUID + username + verifyCode + timestamp + appKey);

        params.put("GameID", appId);
        params.put("UUID", UUID);
        params.put("username", username);
        params.put("time", timestamp);
        params.put("verifyCode", verifyCode);
        params.put("sign", sign);

        return HttpSender.get(17, params);
    }

    /**
     * Builds the password reset under id 18. The new password is sent ByteCodec-encoded, but the
     * signature is the same shape as the code check, with no password in it.
     */
    private static JSONObject buildResetPasswordParams(String username, String verifyCode,
                                                String newPassword) {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        String encodedNewPassword = ByteCodec.encodeBytes(newPassword.getBytes());
        String sign = SdkUtils.md5(appId + UUID + username + verifyCode + timestamp + appKey);

        params.put("GameID", appId);
        params.put("UUID", UUID);
        params.put("username", username);
        params.put("time", timestamp);
        params.put("verifyCode", verifyCode);
        params.put("newpassword", encodedNewPassword);
        params.put("sign", sign);

        return HttpSender.get(18, params);
    }

    /**
     * Builds the password change under id 23. The signature is md5(appId + UUID + username +
     * encodedOld + encodedNew + timestamp + appKey), so swapping the two encoded values changes
     * the signature.
     */
    private static JSONObject buildChangePasswordParams(String username, String oldPassword, String newPassword) {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        String encodedOldPassword = ByteCodec.encodeBytes(oldPassword.getBytes());
        String encodedNewPassword = ByteCodec.encodeBytes(newPassword.getBytes());
        String sign = SdkUtils.md5(appId + UUID + username + encodedOldPassword + encodedNewPassword + timestamp + appKey);

        params.put("GameID", appId);
        params.put("UUID", UUID);
        params.put("username", username);
        params.put("oldpassword", encodedOldPassword);
        params.put("newpassword", encodedNewPassword);
        params.put("time", timestamp);
        params.put("sign", sign);

        return HttpSender.get(23, params);
    }

    /**
     * Builds the real-name request under id 13 for the cached user id. The MD5 result is
     * lower-cased, and the lint suppression covers calling toLowerCase without a Locale. The
     * signature includes idCardNo but not trueName.
     */
    @SuppressLint("DefaultLocale")
    private static JSONObject buildRealNameParams(String trueName, String idCardNo) {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        String userId = LoginCache.getInstance().getUserId();
        String sign = SdkUtils.md5(appId + UUID + userId + idCardNo + timestamp + appKey)
                .toLowerCase();

        params.put("GameID", appId);
        params.put("UUID", UUID);
        params.put("UserID", userId);
        // trueName is URL-encoded as UTF-8 before it is stored. If encoding throws, the catch only
        // prints the stack trace, and the map is sent without a trueName key.
        try {
            params.put("trueName", URLEncoder.encode(trueName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("IDCardNo", idCardNo);
        params.put("time", timestamp);
        params.put("sign", sign);

        return HttpSender.get(13, params);
    }

    /**
     * Builds the phone code request under id 3, signed over appId, UUID, phoneNumber and the
     * timestamp, ending with the app key.
     */
    private static JSONObject buildSendCodeParams(String phoneNumber) {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        String sign = SdkUtils.md5(appId + UUID + phoneNumber + timestamp + appKey);

        params.put("GameID", appId);
        params.put("UUID", UUID);
        params.put("time", timestamp);
        params.put("phoneNumber", phoneNumber);
        params.put("sign", sign);

        return HttpSender.get(3, params);
    }

    /**
     * Builds the bind-status query under id 8, using only identity fields and a signature over
     * appId, UUID and the timestamp.
     */
    private static JSONObject buildBindStatusParams() {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        String sign = SdkUtils.md5(appId + UUID + timestamp + appKey);

        params.put("GameID", appId);
        params.put("UUID", UUID);
        params.put("time", timestamp);
        params.put("sign", sign);

        return HttpSender.get(8, params);
    }

    /**
     * Builds the config request under id 15. SdkUtils.getUuid() is called twice, once for the map
     * and once in the signature, so both calls must return the same value for the signature to
     * match.
     */
    private static JSONObject buildAppConfigParams() {
        Map<String, Object> params = new HashMap<String, Object>();

        String timestamp = SdkUtils.getTimestamp();

        params.put("GameID", SdkSettings.getAppId());
        params.put("PID", SdkSettings.getPid());
        // The locale is sent already URL-encoded by SdkUtils.getUrlEncodedLocale.
        params.put("Language", SdkUtils.getUrlEncodedLocale());
        params.put("UUID", SdkUtils.getUuid());
        params.put("time", timestamp);
        params.put("gamever", SdkUtils.getAppVersionName());
        // IsAD is 1 when a Radid is set and 0 otherwise; for example, a null or "" Radid sends 0.
        params.put("IsAD", TextUtils.isEmpty(SdkSettings.getRadid()) ? 0 : 1);
        params.put("sign", SdkUtils.md5(SdkSettings.getAppId() + SdkUtils.getUuid()
                + timestamp + SdkSettings.getAppKey()));

        return HttpSender.get(15, params);
    }

    /**
     * Builds the SDK-code report, sent under id 26. Its keys are lower-case appid/pid/uuid, unlike
     * the other builders. The signature joins appId, UUID, PID, the package name and a suffix with
     * underscores. For example, appId "100" and pid 5 with package "com.example.game" sign "100_"
     * + uuid + "_5_com.example.game_" + suffix.
     */
    private static JSONObject buildAppSdkCodeParams() {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("appid", SdkSettings.getAppId());
        params.put("pid", SdkSettings.getPid());
        params.put("uuid", SdkUtils.getUuid());
        params.put("ver", SdkUtils.getAppVersionName());
        // The settings code is sent unless it equals -1, in which case ConfigStore.getCode() is
        // used; for example, 7 sends 7, and -1 sends the stored code.
        params.put("code", SdkSettings.getAppSdkCode() != -1 ? SdkSettings.getAppSdkCode()
                : ConfigStore.getCode());
        // getActivity() is dereferenced directly, so a null activity throws here on the background
        // thread.
        String packageName = SdkManager.getInstance().getActivity().getPackageName();
        params.put("PackageName", packageName);
        // The sign suffix differs depending on the SDK manager state.
        if (SdkManager.getInstance().isDebug()) {
            // In debug mode, the joined string ends with a fixed numeric suffix after the last
            // underscore.
            params.put("sign", SdkUtils.md5(SdkSettings.getAppId() + "_" + SdkUtils.getUuid()
                    + "_" + SdkSettings.getPid() + "_" + packageName + "_12345678"));
        } else {
            // In the non-debug branch, a separate literal suffix is appended after an extra
            // underscore.
            params.put("sign", SdkUtils.md5(SdkSettings.getAppId() + "_" + SdkUtils.getUuid()
                    + "_" + SdkSettings.getPid() + "_" + packageName
                    + "_" + "YOUR_SIGN_SECRET"));
        }

        // Logs the whole map, including the signature and package name.
        SdkLog.logInfo("AppSdkCodeSet params: " + params.toString());

        return HttpSender.get(26, params);
    }

    /**
     * Builds the phone registration under id 12. The password is ByteCodec-encoded and must be
     * non-null. The lower-cased signature covers appId, UUID, phone, code, the encoded password
     * and the timestamp, ending with the app key. UserBind and the referrer and ad settings are
     * sent but not signed.
     */
    @SuppressLint("DefaultLocale")
    private static JSONObject buildPhoneRegisterParams(String phoneNumber, String verifyCode,
                                                    String password, int userBind) {
        Map<String, Object> params = new HashMap<String, Object>();

        String encodedPassword = ByteCodec.encodeBytes(password.getBytes());
        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        String sign = SdkUtils.md5(appId + UUID + phoneNumber + verifyCode + encodedPassword +
                timestamp + appKey).toLowerCase();

        params.put("GameID", appId);
        params.put("UUID", UUID);
        params.put("PhoneNumber", phoneNumber);
        params.put("VerifyCode", verifyCode);
        params.put("password", encodedPassword);
        // String.valueOf turns the int into its decimal string; for example, 0 is sent as "0".
        params.put("UserBind", String.valueOf(userBind));
        params.put("PID", SdkSettings.getPid());
        params.put("recommendUserId", SdkSettings.getRecommendUserId());
        params.put("Puid", SdkSettings.getPuid());
        params.put("Radid", SdkSettings.getRadid());
        params.put("Rsid", SdkSettings.getRsid());
        params.put("time", timestamp);
        params.put("sign", sign);

        return HttpSender.get(12, params);
    }

    /**
     * Builds the phone registration check under id 4, signed over appId, UUID, phone, verify code
     * and the timestamp. Userbind is put in as an int and is not part of the signature.
     */
    private static JSONObject buildPhoneRegisterCheckParams(String phoneNumber, String verifyCode, int userBind) {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        String sign = SdkUtils.md5(appId + UUID + phoneNumber + verifyCode + timestamp + appKey);

        params.put("GameID", appId);
        params.put("UUID", UUID);
        params.put("time", timestamp);
        params.put("phoneNumber", phoneNumber);
        params.put("verifyCode", verifyCode);
        params.put("Userbind", userBind);
        params.put("PID", SdkSettings.getPid());
        params.put("recommendUserId", SdkSettings.getRecommendUserId());
        params.put("Puid", SdkSettings.getPuid());
        params.put("Radid", SdkSettings.getRadid());
        params.put("Rsid", SdkSettings.getRsid());
        params.put("sign", sign);

        return HttpSender.get(4, params);
    }

    /**
     * Builds the reset-code request under id 5. The literal "0" is both the SetType value and part
     * of the signature, between the username and the timestamp, so changing one without the other
     * breaks the signature.
     */
    private static JSONObject buildResetPasswordCodeParams(String username) {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        String sign = SdkUtils.md5(appId + UUID + username + "0" + timestamp + appKey);

        params.put("GameID", appId);
        params.put("UUID", UUID);
        params.put("time", timestamp);
        params.put("username", username);
        params.put("SetType", "0");
        params.put("sign", sign);

        return HttpSender.get(5, params);
    }

    /**
     * Builds the phone binding under id 20 for the cached user id. The signature covers userId,
     * phone and code; IDCardNO is sent but not signed.
     */
    private static JSONObject buildBindPhoneParams(String phoneNumber, String verifyCode, String idCardNo) {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        String userId = LoginCache.getInstance().getUserId();
        String sign = SdkUtils.md5(appId + UUID + userId + phoneNumber + verifyCode + timestamp
                + appKey);

        params.put("GameID", appId);
        params.put("UUID", UUID);
        params.put("UserID", userId);
        params.put("phoneNumber", phoneNumber);
        params.put("verifyCode", verifyCode);
        params.put("IDCardNO", idCardNo);
        params.put("time", timestamp);
        params.put("sign", sign);

        return HttpSender.get(20, params);
    }

    /**
     * Builds the phone-binding code request under id 19, signed over appId, UUID, the cached
     * userId, the phone number and the timestamp, ending with the app key.
     */
    private static JSONObject buildBindPhoneCodeParams(String phoneNumber) {
        Map<String, Object> params = new HashMap<String, Object>();

        String appId = SdkSettings.getAppId();
        String appKey = SdkSettings.getAppKey();
        String UUID = SdkUtils.getUuid();
        String timestamp = SdkUtils.getTimestamp();
        String userId = LoginCache.getInstance().getUserId();
        String sign = SdkUtils.md5(appId + UUID + userId + phoneNumber + timestamp + appKey);

        params.put("GameID", appId);
        params.put("UUID", UUID);
        params.put("UserID", userId);
        params.put("phoneNumber", phoneNumber);
        params.put("time", timestamp);
        params.put("sign", sign);

        return HttpSender.get(19, params);
    }

    /**
     * Handles the token login reply. A null callback is reported globally as error -1 with a text
     * message, and nothing else runs. On a success code, it saves the session, builds a Q1UserInfo
     * with open info, notifies CallbackDispatcher and then the callback. Otherwise it calls
     * callback.onFailure before the global error notice, both with the message id mapped under id
     * 27.
     */
    private static void handleTokenLoginResult(JSONObject json, ResponseCallback callback,
                                          boolean rememberPassword) {

        if (callback == null) {
            CallbackDispatcher.getInstance().notifyLoginError(-1, "callback is null");
            return;
        }

        int serverCode = ResponseParser.getCode(json);
        // The message id is mapped before the success check, so it is ready for the failure
        // branch.
        int msgId = codeMapper.mapCode(27, serverCode);
        if (codeMapper.isSuccess(serverCode)) {
            int userId = ResponseParser.getUserId(json);
            int userCode = ResponseParser.getUserCode(json);
            String token = ResponseParser.getToken(json);
            String openInfo = ResponseParser.getOpenInfo(json);
            boolean shouldShowReg = ResponseParser.isTryUser(json);

            // No credentials exist on this path, so empty strings are saved as the account.
            // saveLoginSession still stores the token only if it is non-empty.
            saveLoginSession("", "", token, userCode, shouldShowReg,
                    ResponseParser.getRealNameState(json),
                    ResponseParser.isPhoneBound(json),
                    ResponseParser.isRealName(json));

            // Unlike the password path, this global success notice is sent whether or not the
            // token is empty and regardless of FeatureFlags.
            Q1UserInfo user = Q1UserInfo.create(token, userCode, userId);
            user.setOpenInfo(openInfo);
            CallbackDispatcher.getInstance().notifyLoginSuccess(user);
            callback.onSuccess(json);
        } else {
            callback.onFailure(serverCode, msgId);
            CallbackDispatcher.getInstance().notifyLoginError(serverCode, msgId);
        }
    }

    /**
     * Handles the password login reply. A null callback makes it return silently, without a global
     * notice. A failure code calls onFailure and then notifyLoginError. On success, the session is
     * saved before the token is checked, so an empty token still leaves the account and flags
     * stored while the caller receives a failure.
     */
    private static void handlePasswordLoginResult(JSONObject json, String username, String password,
                                     ResponseCallback callback, boolean rememberPassword) {
        if (callback == null) {
            return;
        }

        int serverCode = ResponseParser.getCode(json);
        int msgId = codeMapper.mapCode(2, serverCode);
        if (!codeMapper.isSuccess(serverCode)) {
            callback.onFailure(serverCode, msgId);
            CallbackDispatcher.getInstance().notifyLoginError(serverCode, msgId);
            return;
        }

        int userId = ResponseParser.getUserId(json);
        int userCode = ResponseParser.getUserCode(json);
        String token = ResponseParser.getToken(json);
        boolean shouldShowReg = ResponseParser.isTryUser(json);

        // When rememberPassword is false, null is stored in place of the password.
        saveLoginSession(username, rememberPassword ? password : null, token, userCode, shouldShowReg,
                ResponseParser.getRealNameState(json),
                ResponseParser.isPhoneBound(json),
                ResponseParser.isRealName(json));
        if (!TextUtils.isEmpty(token)) {
            // While FeatureFlags.isEnabled() is true, the global success notice is skipped, but
            // callback.onSuccess below still runs.
            if (!FeatureFlags.isEnabled()) {
                CallbackDispatcher.getInstance().notifyLoginSuccess(Q1UserInfo
                        .create(token, userCode, userId));
            }
        } else {
            // For example, a success code with token "" ends here with onFailure(-1, mapCode(2,
            // -1)), and the session saved above is not cleared.
            int noTokenMsgId = codeMapper.mapCode(2, -1);
            callback.onFailure(-1, noTokenMsgId);
            CallbackDispatcher.getInstance().notifyLoginError(-1, noTokenMsgId);
            return;
        }

        // Reached only with a success code and a non-empty token.
        callback.onSuccess(json);

        // The visitor hint is shown only for a try user when the configured tip value is non-zero.
        // It is queued on the UI executor after callback.onSuccess has already run.
        if (shouldShowReg && ConfigStore.getTryUserRegTip() != 0) {
            Dispatcher.callOn(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    DialogManager.showVisitorHint();
                    return true;
                }
            }, Dispatcher.uiExecutor);
        }
    }

    /**
     * Delivers an order-style reply on the UI executor, as a cancellable task tied to
     * errorCallback's token, so errorCallback must be non-null. It dismisses the loading dialog
     * first, then logs the code and message. If callback is null, nothing further happens. A
     * success code goes to onSuccess. Code 9 shows a fixed toast. Any other code shows the server
     * message and, when orderStatus is 1, calls onFailure with mapCode(cmd, serverCode).
     */
    private static Dispatcher<Void> handleOrderResult(final int orderStatus, final JSONObject json,
                                                final int cmd, final ResponseCallback callback,
                                                final ErrorCallback errorCallback) {
        return Dispatcher.callOnCancellable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Dismissed before any branching, so the dialog closes even when callback is null.
                DialogManager.dismissLoading();
                int serverCode = ResponseParser.getCode(json);
                // Wrapped so that an exception while reading the message is printed instead of
                // stopping delivery to the callback.
                try {
                    SdkLog.logInfo("InnerCallbackParser code:" + serverCode + ":" +
                            ResponseParser.getMessage(json));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // May be null; the toasts below are then skipped, but the callbacks still run.
                Activity activity = SdkManager.getInstance().getActivity();
                if (callback != null) {
                    if (codeMapper.isSuccess(serverCode)) {
                        callback.onSuccess(json);
                    } else {
                        // Code 9 gets a fixed toast text and no onFailure call, so the caller is
                        // not notified on this path.
                        if (serverCode == 9) {
                            if (activity != null)
                                Toast.makeText(activity, "连接服务器失败，无法获取订单！", Toast.LENGTH_SHORT).show();
                        } else {
                            if (activity != null)
                                Toast.makeText(activity, ResponseParser.getMessage(json),
                                        Toast.LENGTH_SHORT).show();
                            // Both call sites in this class pass 1, so every other failure code
                            // reaches onFailure.
                            if (orderStatus == 1) {
                                callback.onFailure(serverCode,
                                        codeMapper.mapCode(cmd, serverCode));
                            }
                        }
                    }
                }
                return null;
            }
        }, Dispatcher.uiExecutor, errorCallback.getToken());
    }

    /**
     * Saves login state in a fixed order. The account (username, password or null, try-user flag)
     * is always saved. The token and user code replace the last login only when the token is
     * non-empty. The real-name and phone flags are always saved, so an empty-token reply still
     * updates the account and flags.
     */
    private static void saveLoginSession(String username, String password,
                                         String token, int userCode, boolean tryUser,
                                         int realNameState, boolean phoneBound, boolean realName) {

        LoginCache.getInstance().saveAccount(username, password, tryUser);
        if (!TextUtils.isEmpty(token)) {
            LoginCache.getInstance().saveLastLogin(token, userCode);
        }
        LoginCache.getInstance().saveFlags(realNameState, phoneBound, realName);
    }
}
