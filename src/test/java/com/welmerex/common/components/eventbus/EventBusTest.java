package com.welmerex.common.components.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own event bus: subscribers are found by method name (onEvent, onEventMainThread).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBusTest {

    static class Base {
    }

    static class Child extends Base {
    }

    public static class Subscriber {
        final List<Object> onEvent = new ArrayList<Object>();
        final List<Object> onMain = new ArrayList<Object>();
        final List<Thread> mainThreads = new ArrayList<Thread>();

        public void onEvent(Base event) {
            onEvent.add(event);
        }

        public void onEventMainThread(String event) {
            onMain.add(event);
            mainThreads.add(Thread.currentThread());
        }

        public void onEventMainThread(String a, String b) {
            throw new AssertionError("two-argument methods are not subscribers");
        }
    }

    @Test
    public void deliversByTypeAndSubtypeUntilUnregistered() {
        EventBus bus = new EventBus();
        Subscriber s = new Subscriber();
        bus.register(s);
        Child child = new Child();
        bus.post(child);
        bus.post(new Base());
        bus.post("delete");
        bus.post(Integer.valueOf(3));
        assertEquals(2, s.onEvent.size());
        assertSame(child, s.onEvent.get(0));
        assertEquals(1, s.onMain.size());

        bus.unregister(s);
        bus.post(new Child());
        bus.post("again");
        assertEquals(2, s.onEvent.size());
        assertEquals(1, s.onMain.size());
    }

    @Test
    public void mainThreadMethodsRunOnTheMainThread() throws Exception {
        final EventBus bus = EventBus.getDefault();
        Subscriber s = new Subscriber();
        bus.register(s);
        Thread poster = new Thread() {
            @Override
            public void run() {
                bus.post("from background");
            }
        };
        poster.start();
        poster.join();
        assertTrue(s.onMain.isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, s.onMain.size());
        assertSame(Looper.getMainLooper().getThread(), s.mainThreads.get(0));
        bus.unregister(s);
    }
}
