/*
 * Keeps a table from event code to listener lists, guarded by the class lock, and delivers each
 * post to the listeners of its code on the main thread. A post made on the main thread is
 * delivered before post returns; from any other thread it is queued on a main-looper Handler and
 * runs later. Delivery loops over a copy, so listeners may register or unregister inside onEvent.
 * The nested Event subclasses are plain payload holders whose meaning comes from the code they are
 * posted under.
 */
package com.teltedor.measure.util;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.clj.fastble.data.BleDevice;
import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.design.DesignModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * In-app events by int code. Listeners register for a code and get every event posted under it,
 * on the main thread (a post from another thread is handed to the main thread).
 */
public class EventBus {
    /** Posted when the text mark input is cancelled. */
    public static final int EVENT_CANCEL_TEXT = 44;

    /**
     * Keyed by event code. A list is made on the first register for a code and stays, possibly
     * empty, after its listeners unregister.
     */
    private static final SparseArray<List<EventListener>> listeners = new SparseArray<>();
    /**
     * Created only when a post first comes from a background thread.
     */
    private static Handler mainHandler;

    public interface EventListener {
        void onEvent(int code, Event event);
    }

    public static synchronized void register(int code, EventListener listener) {
        List<EventListener> list = listeners.get(code);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(code, list);
        }
        // A listener registered twice under one code is kept once, matched by equals, so it gets
        // each event once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static synchronized void unregister(int code, EventListener listener) {
        List<EventListener> list = listeners.get(code);
        if (list != null) {
            // Removes one occurrence matched by equals; an unknown code or listener is ignored.
            list.remove(listener);
        }
    }

    public static void post(int code) {
        // The payload is null here, so listeners for a code posted this way must accept a null
        // event.
        post(code, null);
    }

    public static void post(final int code, final Event event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(code, event);
            return;
        }
        // The check and creation run under the class lock, so two background threads cannot each
        // build a Handler.
        synchronized (EventBus.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // Runs after the main thread's current work. The list is read at delivery time, so a
        // listener registered in between also gets this event.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(code, event);
            }
        });
    }

    private static void deliver(int code, Event event) {
        List<EventListener> copy;
        synchronized (EventBus.class) {
            List<EventListener> list = listeners.get(code);
            if (list == null) {
                return;
            }
            // The list is copied under the lock and the listeners are called outside it, so a
            // listener removed during delivery still gets this event. An exception from one
            // listener stops the rest.
            copy = new ArrayList<>(list);
        }
        for (EventListener listener : copy) {
            listener.onEvent(code, event);
        }
    }

    /** Base of all event payloads. */
    public static class Event {
    }

    public static class EventData extends Event {
        public String no;
        public String houseNo;
        public String house;
        public int state;
        public int flag;
        public int index;
    }

    public static class BleDevicesEvent extends Event {
        public HashSet<BleDevice> devices;

        public BleDevicesEvent(HashSet<BleDevice> devices) {
            this.devices = devices;
        }
    }

    public static class CompassEvent extends Event {
        public int angle;
    }

    public static class ConflictEventPayload extends Event {
        public String message;

        public ConflictEventPayload(String message) {
            this.message = message;
        }
    }

    public static class CornerSelectEvent extends Event {
        public CornerModel corner;
    }

    public static class DragEvent extends Event {
        public int target;
        public boolean visible;

        public DragEvent(int target, boolean visible) {
            this.target = target;
            this.visible = visible;
        }
    }

    public static class DrawTypeEvent extends Event {
        public int type;
    }

    public static class HouseNoEvent extends Event {
        public String houseNo;
    }

    /** A picture picked for the design demand (event 30). */
    public static class ImageEvent extends Event {
        public DesignModel.ImageUrl imageUrl;
    }

    public static class LengthData extends Event {
        public long value;
    }

    public static class LengthInput extends Event {
        public long value;
    }

    public static class LineSwitchEvent extends Event {
        public int mode;
        public int state;
    }

    public static class MessageEvent extends Event {
        public String picNo;
    }

    public static class SelectionEvent extends Event {
        public int code;
    }

    public static class StringData extends Event {
        public String value;
    }

    public static class TextData extends Event {
        public String value;
    }

    public static class TextInput extends Event {
        public String value;

        public TextInput(String value) {
            this.value = value;
        }
    }

    public static class UploadEvent extends Event {
        public int status;

        public UploadEvent(int status) {
            this.status = status;
        }
    }
}
