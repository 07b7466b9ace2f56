/*
 * Checks the splash screen Start and the web screen Target. afterSplash stores an "iframe" object
 * on the server and waits until Start has read its switch. It then moves the main looper's clock
 * two seconds ahead and returns what Start launched.
 */
package com.free.jzds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.free.jzds.ui.app.Start;
import com.free.jzds.ui.app.Target;

import java.lang.reflect.Field;
import java.time.Duration;

import leancloud.LeanCloudServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    private static final String PAGE = "http://localhost/page";

    /** What Start opens 2 s after it fetched the iframe object with this switch. */
    private Intent afterSplash(String switchValue) throws Exception {
        JSONObject iframe = new JSONObject();
        iframe.put("objectId", "5e75f34698a3540008f5e4f3");
        iframe.put("switch", switchValue);
        iframe.put("url", PAGE);
        // Stored before Start is built, so Start's fetch finds this object.
        LeanCloudServer.put("iframe", iframe);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // Reads Start's private switchValue by reflection. Once it equals the stored switch, the
        // server's answer has reached Start.
        Field fetched = Start.class.getDeclaredField("switchValue");
        fetched.setAccessible(true);
        waitFor(() -> {
            try {
                return switchValue.equals(fetched.get(start));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // idleFor moves the looper's clock forward and runs whatever was posted for that time, so
        // a launch delayed by two seconds runs without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return nextStarted();
    }

    @Test
    public void opensTargetWithTheUrlWhenTheSwitchIsOne() throws Exception {
        Intent target = afterSplash("1");
        assertEquals(Target.class.getName(), target.getComponent().getClassName());
        // The url field of the iframe object reaches Target unchanged.
        assertEquals(PAGE, target.getStringExtra("url"));
    }

    @Test
    public void opensNothingOtherwiseOnceTheExpiryDateHasPassed() throws Exception {
        // With switch "0" nothing has started by the two-second mark.
        assertNull(afterSplash("0"));
    }

    @Test
    public void targetShowsThePageAtItsUrl() {
        Target target = Robolectric.buildActivity(Target.class,
                new Intent(app, Target.class).putExtra("url", PAGE)).setup().get();
        WebView web = target.findViewById(R.id.web);
        // The shadow records the last URL given to loadUrl.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

}
