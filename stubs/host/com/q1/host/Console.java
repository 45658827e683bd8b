package com.q1.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.lyqx.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import bolts.Task;

/**
 * The host's part for the console: Robolectric stands in for Android, this class for the Unity
 * scripts and the player. It starts the server stand-in and MainActivity, then reads commands:
 *   call CLASS METHOD ARGS...   a bridge call (static, or on getInstance(); "activity" for an
 *                               Activity or Context parameter, "null", quotes for spaces, a file
 *                               name for byte[])
 *   type ID TEXT | click ID     the player's touch on the front window, by view id name
 *   grant | deny [always]       the player's answer to the permission request on screen
 *   answer RESULT [KEY=VALUE ...] [data=FILE]
 *                               the outside app's result (ok, cancel or a number) to the activity
 *                               that started it for a result
 *   back | wait SECONDS | shot FILE.png | quit
 * After each command it lets the app come to rest and prints what reached Unity, the toasts and
 * the activities started. Tests use the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {
    public static PlatformServer server;
    public static Activity front;
    private static int unitySeen;
    private static int toastsSeen;
    // the outside app's intent that an activity started for a result, and that activity
    private static Intent asked;
    private static Activity asker;
    // permissions the player denied with "never ask again"
    private static final Set<String> neverAsk = new HashSet<String>();

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Console.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        start(PlatformServer.start());
        System.out.println("ready: call, type, click, grant, deny, answer, back, wait, shot, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                run(split(line));
            } catch (java.lang.reflect.InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
                e.getCause().printStackTrace(System.out);
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
            for (String out : report()) {
                System.out.println(out);
            }
        }
        server.stop();
    }

    /** The server stand-in, the SDK's HTTP pointed at it, and the launcher activity. */
    public static void start(PlatformServer platformServer) {
        server = platformServer;
        server.useAsProxy();
        unitySeen = 0;
        toastsSeen = 0;
        asked = null;
        neverAsk.clear();
        front = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    public static void run(List<String> words) throws Exception {
        String verb = words.get(0);
        if (verb.equals("call")) {
            Object result = call(words.get(1), words.get(2), words.subList(3, words.size()));
            settle();
            if (result != null) {
                System.out.println("= " + result);
            }
        } else if (verb.equals("type")) {
            type(words.get(1), words.get(2));
        } else if (verb.equals("click")) {
            click(words.get(1));
        } else if (verb.equals("grant") || verb.equals("deny")) {
            permit(verb.equals("grant"), words.contains("always"));
        } else if (verb.equals("answer")) {
            Intent data = new Intent();
            for (String word : words.subList(2, words.size())) {
                String[] pair = word.split("=", 2);
                if (pair[0].equals("data")) {
                    data.setData(Uri.fromFile(new File(pair[1]).getAbsoluteFile()));
                } else {
                    data.putExtra(pair[0], pair[1]);
                }
            }
            String result = words.get(1);
            answer(result.equals("ok") ? Activity.RESULT_OK : result.equals("cancel") ? Activity.RESULT_CANCELED
                    : Integer.parseInt(result), words.size() > 2 ? data : null);
        } else if (verb.equals("back")) {
            back();
        } else if (verb.equals("wait")) {
            waitSeconds(Integer.parseInt(words.get(1)));
        } else if (verb.equals("shot")) {
            shot(words.get(1));
        } else {
            System.out.println("unknown command: " + verb);
        }
    }

    /** Calls a static method, or the method on getInstance(), with the words as its arguments. */
    public static Object call(String className, String name, List<String> args) throws Exception {
        Class<?> type = Class.forName(className);
        Method[] methods = type.getMethods();
        // the same overload every run: a word is a String before it names a file's bytes
        Arrays.sort(methods, Comparator.comparing((Method m) -> Arrays.asList(m.getParameterTypes()).contains(byte[].class))
                .thenComparing(Method::toString));
        for (Method method : methods) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values;
            try {
                values = convert(method.getParameterTypes(), args);
            } catch (IllegalArgumentException e) {
                continue;
            }
            Object target = Modifier.isStatic(method.getModifiers()) ? null
                    : type.getMethod("getInstance").invoke(null);
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(className + "." + name + " with " + args.size() + " arguments");
    }

    private static Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String arg = args.get(i);
            Class<?> t = types[i];
            if (arg.equals("null") && !t.isPrimitive()) {
                values[i] = null;
            } else if (Context.class.isAssignableFrom(t)) {
                values[i] = front;
            } else if (t == int.class || t == Integer.class) {
                values[i] = Integer.parseInt(arg);
            } else if (t == long.class) {
                values[i] = Long.parseLong(arg);
            } else if (t == float.class) {
                values[i] = Float.parseFloat(arg);
            } else if (t == boolean.class) {
                if (!arg.equals("true") && !arg.equals("false")) {
                    throw new IllegalArgumentException(arg);
                }
                values[i] = Boolean.parseBoolean(arg);
            } else if (t == String.class) {
                values[i] = arg;
            } else if (t == byte[].class) {
                try {
                    values[i] = Files.readAllBytes(Paths.get(arg));
                } catch (IOException e) {
                    throw new IllegalArgumentException(arg);
                }
            } else if (t.isInterface()) {
                values[i] = printingCallback(t);
            } else {
                throw new IllegalArgumentException(t.getName());
            }
        }
        return values;
    }

    /** A callback that prints each call it gets. */
    private static Object printingCallback(final Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : 0;
            }
            System.out.println("callback " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : Arrays.toString(args)));
            return null;
        });
    }

    /** Lets the main looper and the background work come to rest. */
    public static void settle() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        int quiet = 0;
        long deadline = System.currentTimeMillis() + 30000;
        while (quiet < 5 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // tasks handed to the pool and not yet done (a new worker is not "active" at once)
            boolean busy = background.getTaskCount() != background.getCompletedTaskCount()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        startActivities();
    }

    /** Starts the app's own activities that the code asked for, as Android would. */
    private static void startActivities() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            System.out.println("started " + intent);
            if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                // an outside app: the activity that asked for its result can be answered
                if (requestCode(intent) >= 0) {
                    asked = intent;
                    asker = front;
                }
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(type, intent).setup().get();
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The request code the intent was started with (-1: not for a result). */
    private static int requestCode(Intent intent) {
        try {
            Method lookup = ShadowInstrumentation.class.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            lookup.setAccessible(true);
            Object target = lookup.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()), intent);
            Field code = target.getClass().getDeclaredField("requestCode");
            code.setAccessible(true);
            return code.getInt(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The player's answer to the permission request of the front activity, as Android delivers it.
     * A denied permission may be asked again (a rationale is due) unless never-ask-again is ticked.
     */
    public static void permit(boolean grant, boolean always) {
        ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
        if (request == null || front.isFinishing()) {
            throw new IllegalStateException("no permission request on screen");
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String permission : request.requestedPermissions) {
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                continue;
            }
            if (always) {
                neverAsk.add(permission);
            }
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
            shadowOf(front.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !neverAsk.contains(permission));
        }
        // the system's permission screen has answered
        asked = null;
        front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** The outside app's result, delivered to the activity that started it for a result. */
    public static void answer(int resultCode, Intent data) {
        if (asked == null) {
            throw new IllegalStateException("no outside app was started for a result");
        }
        Intent request = asked;
        asked = null;
        shadowOf(asker).receiveResult(request, resultCode, data);
        settle();
    }

    /** The attached windows, bottom first: the activities, then dialogs and pop-ups. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<View>();
            for (View view : (List<View>) views.get(instance)) {
                if (view.isShown()) {
                    shown.add(view);
                }
            }
            return shown;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view with this id name in the front-most window that has one. */
    public static View find(String idName) {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id == 0) {
            // Android's own, e.g. an alert dialog's button1
            id = context.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + idName + " on screen");
    }

    public static void type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof TextView)) {
            // a compound input (Q1PasswordInput): its text field
            view = findTextField(view);
        }
        ((TextView) view).setText(text);
        settle();
    }

    private static View findTextField(View view) {
        if (view instanceof TextView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findTextField(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(String idName) {
        View view = find(idName);
        if (!view.performClick()) {
            // a view in a list row: the row's item click
            while (view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
                view = (View) view.getParent();
            }
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
        }
        settle();
    }

    /** The back key, on the front window. */
    public static void back() {
        List<View> windows = windows();
        View top = windows.get(windows.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    public static void waitSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    /** The front window as a PNG. */
    public static void shot(String file) throws Exception {
        List<View> windows = windows();
        View top = windows.get(windows.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(top.getWidth(), 1), Math.max(top.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** What reached Unity and the toasts shown since the last report. */
    public static List<String> report() {
        List<String> lines = new ArrayList<String>();
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; unitySeen < unity.size(); unitySeen++) {
            lines.add("unity " + unity.get(unitySeen).msg);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            lines.add("toast " + toastText(toasts.get(toastsSeen)));
        }
        return lines;
    }

    public static String toastText(Toast toast) {
        try {
            Field text = shadowOf(toast).getClass().getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(shadowOf(toast)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Words split at spaces; "double quotes" keep spaces. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<String>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }
}
