/*
 * Starts MJ with Headless arguments, sends key codes to the current display and blocks until a
 * serial marker runs, then polls Displayables and fields until they match. get and set reach
 * private fields by reflection up the class chain. press and both await methods share TIMEOUT.
 */
package com.taltanix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

/**
 * Runs a program's MJ in MicroEmulator's Headless, with memory RMS (a fresh install each start),
 * presses keys on its current Displayable and reads the state its screens keep.
 */
public final class Handset {
    /**
     * Milliseconds: the wait limit for press and for both await methods.
     */
    static final long TIMEOUT = 20000;

    public static MJ start(String[] device) {
        // Device options come first, then the class loader option, and the MIDlet class name goes
        // last.
        String[] args = new String[device.length + 3];
        System.arraycopy(device, 0, args, 0, device.length);
        args[device.length] = "--appclassloader";
        args[device.length + 1] = "system";
        args[device.length + 2] = "com.taltanix.MJ";
        Headless.main(args);
        return (MJ) MIDletBridge.getCurrentMIDlet();
    }

    public static MJ start() {
        return start(new String[0]);
    }

    /** Starts on a handset descriptor of stubs/, such as "001" for handset-001.xml. */
    public static MJ startOn(String handset) {
        // For example, "001" gives org/microemu/device/default/handset-001.xml.
        return start(new String[] { "--device", "org/microemu/device/default/handset-" + handset + ".xml" });
    }

    /** Null for a moment after an exit, until the launcher MIDlet that takes over has its display. */
    static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    /** The Displayable shown; null while no MIDlet has a display (see display()). */
    public static Displayable current() {
        DisplayAccess display = display();
        return display == null ? null : display.getCurrent();
    }

    /** Presses and releases each key, returning once the display has handled them. */
    public static void press(int[] keys) {
        // the keys go to the display they were pressed on, even when one of them ends its MIDlet
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        DisplayAccess display = display();
        for (int i = 0; i < keys.length; i++) {
            // Each key is released before the next one is pressed.
            display.keyPressed(keys[i]);
            display.keyReleased(keys[i]);
        }
        // A one-element array lets the anonymous Runnable set the flag, and it also serves as the
        // lock the loop waits on.
        final boolean[] done = new boolean[1];
        // The marker is queued after the key events; when it runs it sets the flag and wakes the
        // loop below.
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + TIMEOUT;
            // a MIDlet that has ended serves no more calls
            while (!done[0] && System.currentTimeMillis() < end && MIDletBridge.getCurrentMIDlet() == midlet) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public static void press(int key) {
        press(new int[] { key });
    }

    /** Presses the device's buttons by name (UP, SELECT, SOFT2, 5, ASTERISK...): their key codes. */
    public static void press(String[] buttons) {
        int[] keys = new int[buttons.length];
        Vector all = DeviceFactory.getDevice().getButtons();
        // A name that matches no button leaves key code 0. When names repeat, the last matching
        // button wins.
        for (int i = 0; i < buttons.length; i++) {
            for (int j = 0; j < all.size(); j++) {
                if (((J2SEButton) all.elementAt(j)).getName().equals(buttons[i])) {
                    keys[i] = ((J2SEButton) all.elementAt(j)).getKeyCode();
                }
            }
        }
        press(keys);
    }

    public static void press(String button) {
        press(new String[] { button });
    }

    /** Waits until the current Displayable is of the type, and returns it. */
    public static Displayable await(Class type) {
        long end = System.currentTimeMillis() + TIMEOUT;
        // Polls every 10 ms and throws AssertionError, naming what is shown instead, once TIMEOUT
        // passes.
        while (!type.isInstance(current())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("showing " + current() + ", not a " + type.getName());
            }
            pause(10);
        }
        return current();
    }

    /** Waits until the field holds the value (compared as text). */
    public static void await(Object owner, String field, Object value) {
        long end = System.currentTimeMillis() + TIMEOUT;
        // Comparing with String.valueOf lets Boolean true match "true" and a null field match
        // "null".
        while (!String.valueOf(get(owner, field)).equals(String.valueOf(value))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(field + " is " + get(owner, field) + ", not " + value);
            }
            pause(10);
        }
    }

    /** Chooses the current Form's only command, its back command. */
    public static void back() {
        Displayable form = current();
        try {
            // getCommands is not public on Displayable, so reflection opens it; the command at
            // index 0 is taken.
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            display().commandAction((Command) ((Vector) commands.invoke(form)).elementAt(0), form);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object owner, String name) {
        // Walks up the superclasses so private fields declared in a parent are found. The most
        // derived declaration wins when names shadow.
        for (Class type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // The field was not found in any class of the chain.
        throw new IllegalArgumentException(name);
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so an interrupted sleep fails the test instead of being lost.
            throw new RuntimeException(e);
        }
    }
}
