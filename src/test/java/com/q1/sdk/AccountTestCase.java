package com.q1.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import com.q1.SdkTestCase;
import com.q1.host.Console;
import com.q1.lyqx.Q1SDK;

import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The player's logins and what the screen shows, against the server's default config. */
public abstract class AccountTestCase extends SdkTestCase {

    /**
     * Runs before each subclass test. Both steps are off; a test sets "1" to turn one on.
     */
    @Before
    public void defaultConfig() {
        server.config("TryUserRegTip", "0");
        server.config("RealNameAuthentAfterLogin1", "0");
    }

    /** Init, then the entry page's quick start (a trial account). */
    protected void quickStart() {
        initQ1();
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        Console.click("q1entry_quickstart");
    }

    /** A new account on the server, init, then the account login page. */
    protected void loginAs(String name, String password) {
        server.addAccount(name, password, null);
        initQ1();
        login(name, password);
    }

    /**
     * Does no init and adds no account, so it suits an account already on the server after
     * initQ1().
     */
    protected static void login(String name, String password) {
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        Console.click("q1entry_login");
        Console.type("q1login_account", name);
        Console.type("q1login_pwd", password);
        Console.click("q1login_login");
    }

    /** The real-name page filled in and confirmed. */
    protected static void verify(String idNumber) {
        Console.type("q1idauth_name", "张三");
        Console.type("q1idauth_id", idNumber);
        Console.click("q1idauth_confirm");
    }

    protected static boolean shown(String id) {
        // Console.find throws IllegalArgumentException when no view with that id is shown.
        try {
            Console.find(id);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    protected static String lastToast() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // null when no toast has been shown; otherwise the newest toast.
        return toasts.isEmpty() ? null : Console.toastText(toasts.get(toasts.size() - 1));
    }

    protected static String message(String text) {
        // The prefix every SDK message to Unity carries.
        return "GameRoot.OnSdkMessage: " + text;
    }
}
