/*
 * Static navigation hub for the SDK's dialog pages. Nearly every show method builds a page object
 * and hands it to showPage. showPage wraps the page in a PageDialog on the SDK's current activity,
 * hides whatever dialog is on top of the shared dialogStack and pushes the new one. popDialog
 * steps back by one entry, and dismissAll empties the stack. A separate single slot,
 * currentDialog, holds the loading or error dialog apart from the stack, while showWebPage opens a
 * WebPageDialog that never enters the stack.
 */
package com.q1.sdk.ui;

import android.app.Dialog;

import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkSettings;
import com.q1.sdk.internal.error.ErrorCallback;

import java.util.Stack;

public class DialogManager {
    /**
     * Only showPage adds to this stack, newest on top. Dialogs below the top are dismissed but
     * kept here, so popDialog can show them again.
     */
    public static Stack<Dialog> dialogStack = new Stack<>();
    /**
     * Single loading or error dialog, kept apart from dialogStack. showLoading and showResult
     * replace it, and dismissLoading closes it and resets it to null.
     */
    public static LoadingDialog currentDialog;

    public static void showVisitorHint() {
        showPage(new UserCenterHomePage());
    }

    public static void showPaymentDialog(int serverId, int actorId, String user, int amount, String orderItem,
                                         String orderNo, String orderSign) {
        showPage(new PayCenterPage(0, true, serverId, actorId, user, amount, orderItem,
                orderNo, orderSign));
    }

    /**
     * When the loading dialog is on screen, the error goes into it in place. Otherwise a new
     * LoadingDialog takes the slot and is shown with the error.
     */
    public static void showResult(ErrorCallback callback) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.showError(callback);
        } else {
            currentDialog = new LoadingDialog(SdkManager.getInstance().getActivity());
            currentDialog.showError(callback);
            currentDialog.show();
        }

    }

    /**
     * Order of steps: the page is attached to a fresh dialog, the current top is dismissed but
     * left on the stack, the page learns its dialog, then the new dialog is pushed and shown.
     * Example: with stack [A], showPage(B) dismisses A, the stack becomes [A, B] and B appears.
     */
    private static void showPage(BasePage page) {
        PageDialog dialog = new PageDialog(SdkManager.getInstance().getActivity());
        dialog.setPage(page);
        if (!dialogStack.isEmpty()) {
            dialogStack.peek().dismiss();
        }
        page.setDialog(dialog);
        dialogStack.add(dialog);
        dialog.show();
    }

    public static void showLoading(String s) {
        currentDialog = new LoadingDialog(SdkManager.getInstance().getActivity());
        currentDialog.showMessage(s);
    }

    public static void showSetPasswordWithBind(String account, int bindType, boolean fromRegister) {
        showPage(new SetPasswordPage(account, bindType, fromRegister));
    }

    static void showFindPasswordConfirm(String account, String phone) {
        showPage(new FindPasswordConfirmHandler(account, phone));
    }

    public static void showPhoneVerify(String phone, String code, int bind, boolean showClose) {
        showPage(new PhoneVerifyPage(phone, code, bind, showClose));
    }

    static void showPhoneConfirm(String phone, boolean showClose) {
        showPage(new PhoneConfirmPage(phone, showClose));
    }

    public static void showPhoneRegisterPage(boolean showClose) {
        showPage(new PhoneRegisterPage(showClose));
    }

    public static void showEntryPage() {
        showPage(new EntryHandler());
    }

    public static void showRegisterPage(String phone) {
        showPage(new RegisterPage(phone));
    }

    static void showResetPassword(String account, String code) {
        showPage(new ResetPasswordPage(account, code));
    }

    static void showPhoneBind(String phone, boolean showClose) {
        showPage(new PhoneBindPage(phone, showClose));

    }

    static void showRegisterDialog(boolean canBack) {
        showPage(new RegisterAccountPage(canBack));
    }

    public static void showAutoLogin() {
        showPage(new AutoLoginHandler());
    }

    static void showFindPassword(String account) {
        showPage(new AccountPage(account));
    }

    /**
     * SdkSettings.isHideMobile() selects plain account registration over phone registration.
     * canBack is passed to either page unchanged.
     */
    static void showAccountDialog(boolean canBack) {
        if (SdkSettings.isHideMobile()) {
            showRegisterDialog(canBack);
        } else {
            showPhoneRegisterPage(canBack);
        }
    }

    public static void showUserCenter() {
        showPage(new UserCenterPage(0, true));
    }

    /**
     * This dialog is not pushed onto dialogStack, so popDialog and dismissAll never affect it.
     */
    public static void showWebPage(String url) {
        WebPageDialog dialog = new WebPageDialog(SdkManager.getInstance().getActivity());
        dialog.loadPage(url);
    }

    public static void showBindPage(boolean cancelable) {
        showPage(new IdAuthHandler(1, cancelable));
    }

    public static void showLoginPage() {
        showPage(new LoginHandler());
    }

    public static void showChangePassword(String account) {
        showPage(new ChangePasswordHandler(account, false));
    }

    public static void showAuthorPage(boolean cancelable) {
        showPage(new IdAuthHandler(2, cancelable));

    }

    public static void showRegister() {
        showAccountDialog(true);
    }

    public static void showBindPhoneConfirm(String phone) {
        showPage(new BindPhoneHandler(phone));
    }

    public static void showRealNameAuth(boolean cancelable) {
        // Differs from showIdCardPage only by the extra true argument to IdAuthHandler.
        showPage(new IdAuthHandler(3, cancelable, true));
    }

    /**
     * Needs at least two entries. With [A, B], B is popped and dismissed and A is shown again.
     * With one entry nothing happens, so the last page is never popped and peek never runs on an
     * empty stack.
     */
    public static void popDialog() {
        if (hasPreviousDialog()) {
            Dialog dialog = dialogStack.pop();
            dialog.dismiss();
            dialogStack.peek().show();
        }
    }

    private static boolean hasPreviousDialog() {
        return dialogStack.size() > 1;
    }

    public static void showIdCardPage(boolean cancelable) {
        showPage(new IdAuthHandler(3, cancelable));
    }

    /**
     * Dismisses the stacked dialogs from the top down and leaves the stack empty. currentDialog is
     * not touched.
     */
    public static void dismissAll() {
        while (!dialogStack.isEmpty()) {
            dialogStack.pop().dismiss();
        }
    }

    /**
     * After this, currentDialog is null, so the next showResult builds a fresh dialog instead of
     * reusing the dismissed one.
     */
    public static void dismissLoading() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    public static void showBindPhone() {
        showPage(new AccountEditPage());
    }
}
