/*
 * Checks that launching MainActivity reports to the TeaAgent analytics in order: an init line,
 * then onActivityCreate, then one line per resume or pause. The lines are read back from what
 * TeaAgent logs under its tag.
 */
package com.q1.lyqx;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.ss.android.common.applog.TeaAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Collects TeaAgent's log messages in order, one per report.
     */
    private static List<String> analytics() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TeaAgent.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void launchReportsInitCreatePauseAndResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // After setup, MainActivity.getActivity() hands out the launched activity.
        assertEquals(controller.get(), MainActivity.getActivity());
        controller.pause().resume();

        List<String> calls = analytics();
        assertEquals("init lianyuqinxin 2113002 0", calls.get(0));
        assertEquals("onActivityCreate", calls.get(1));
        // setup() resumes once before the pause and the resume of this test
        assertEquals(calls.subList(2, calls.size()).toString(), "[onResume, onPause, onResume]");
    }
}
