/*
 * Checks under Robolectric that GameMainActivity passes each lifecycle and result callback on to
 * its sinks in the order they were added, and that finish sends the task to the back instead of
 * finishing. Each sink is a dynamic proxy that records into the shared calls list. It also records
 * whether the activity had already logged its own handling of the same callback, so the expected
 * list pins the activity's handler to running before any sink.
 */
package com.q1.hn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {
    /**
     * Shared by every sink of a test, so the order of entries is the order in which sinks heard
     * the callbacks.
     */
    private final List<String> calls = new ArrayList<String>();

    /** A sink that notes each callback, and whether the activity's own handler had run before it. */
    private IGameMainActivitySink sink(final String name) {
        return (IGameMainActivitySink) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGameMainActivitySink.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        // Object methods are answered without recording: equals compares identity,
                        // so a sink equals only itself, and the rest get 0.
                        return method.getName().equals("equals") ? proxy == args[0] : 0;
                    }
                    List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(GameMainActivity.TAG);
                    // Counts as after the activity only when the newest log line under the
                    // activity's TAG is "<callback>: is called." for this same callback.
                    boolean after = log.get(log.size() - 1).msg.equals(method.getName() + ": is called.");
                    calls.add(name + "." + method.getName() + (after ? "" : " (before the activity)"));
                    return null;
                });
    }

    @Test
    public void sinksFollowEachCallbackInTheirOrderUntilRemoved() {
        ActivityController<GameMainActivity> controller = Robolectric.buildActivity(GameMainActivity.class);
        GameMainActivity activity = controller.get();
        IGameMainActivitySink a = sink("a");
        IGameMainActivitySink b = sink("b");
        activity.addSink(a);
        activity.addSink(b);
        // Adding a a second time does not make it fire twice: the expected list names each sink
        // once per callback.
        activity.addSink(a);
        controller.setup();
        controller.newIntent(new Intent("x"));
        // Called directly, with no request behind it; the sinks still hear it.
        activity.onActivityResult(1, 2, null);
        controller.pause().stop();
        assertEquals(Arrays.asList("a.onCreate", "b.onCreate", "a.onStart", "b.onStart", "a.onResume", "b.onResume",
                "a.onNewIntent", "b.onNewIntent",
                "a.onActivityResult", "b.onActivityResult", "a.onPause", "b.onPause", "a.onStop", "b.onStop"), calls);

        calls.clear();
        // Once removed, a hears nothing more, so onDestroy reaches b alone.
        activity.removeSink(a);
        controller.destroy();
        assertEquals(Arrays.asList("b.onDestroy"), calls);
    }

    @Test
    public void finishMovesTheTaskBackInsteadOfClosing() {
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        activity.finish();
        // finish moves the task back and leaves the activity running, so isFinishing stays false.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
