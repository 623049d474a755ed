/*
 * Stand-in for the Java half of the JXGrabKey library (see the README), written on top of the
 * native libJXGrabKey.so from Debian's libjxgrabkey-jni, which the program loads itself. The
 * native clean() and setDebug() are never called: clean() does not return, and native debug
 * output calls back into Java on the wrong thread. Debug lines are printed from Java instead.
 */
package jxgrabkey;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class JXGrabKey
{
    private static boolean debug;
    private static JXGrabKey instance;
    private static final Vector<HotkeyListener> listeners = new Vector<HotkeyListener>();

    private final Set<Integer> registeredIds = new HashSet<Integer>();

    private JXGrabKey()
    {
        // listen() blocks for good, handing each grabbed key press to fireKeyEvent
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                listen();
            }
        }, "JXGrabKey");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized JXGrabKey getInstance()
    {
        if(instance == null)
        {
            instance = new JXGrabKey();
        }
        return instance;
    }

    public static void setDebugOutput(boolean enabled)
    {
        debug = enabled;
    }

    public void addHotkeyListener(HotkeyListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Registers the key with AWT modifiers (old or DOWN masks) and an AWT key code.
     */
    public synchronized void registerAwtHotkey(int id, int awtMask, int awtKey) throws HotkeyConflictException
    {
        // the native library never returns from registering an id twice
        if(registeredIds.contains(id))
        {
            unregisterHotKey(id);
            registeredIds.remove(id);
        }

        int x11Mask = toX11Mask(awtMask);
        int x11Keysym = toX11Keysym(awtKey);
        debugCallback("registerAwtHotkey(" + id + ", 0x" + Integer.toHexString(awtMask) + ", "
                + awtKey + ") as X11 mask 0x" + Integer.toHexString(x11Mask) + ", keysym 0x"
                + Integer.toHexString(x11Keysym));

        registerHotkey(id, x11Mask, x11Keysym);
        registeredIds.add(id);
    }

    /**
     * Unregisters every hot key registered here and drops the listeners.
     */
    public synchronized void cleanUp()
    {
        for(int id : registeredIds)
        {
            debugCallback("unregisterHotKey(" + id + ")");
            unregisterHotKey(id);
        }
        registeredIds.clear();
        listeners.clear();
    }

    /**
     * Called by the native library when a registered hot key is pressed.
     */
    public static void fireKeyEvent(int id)
    {
        debugCallback("hot key " + id + " pressed");
        for(HotkeyListener listener : listeners.toArray(new HotkeyListener[0]))
        {
            listener.onHotkey(id);
        }
    }

    /**
     * Called by the native library for its debug output, and here for ours.
     */
    public static void debugCallback(String message)
    {
        if(debug)
        {
            System.out.println("JXGrabKey: " + message);
        }
    }

    static int toX11Mask(int awtMask)
    {
        int x11Mask = 0;
        if((awtMask & (InputEvent.SHIFT_MASK | InputEvent.SHIFT_DOWN_MASK)) != 0)
        {
            x11Mask |= 1;   // ShiftMask
        }
        if((awtMask & (InputEvent.CTRL_MASK | InputEvent.CTRL_DOWN_MASK)) != 0)
        {
            x11Mask |= 4;   // ControlMask
        }
        if((awtMask & (InputEvent.ALT_MASK | InputEvent.ALT_DOWN_MASK)) != 0)
        {
            x11Mask |= 8;   // Mod1Mask
        }
        if((awtMask & (InputEvent.META_MASK | InputEvent.META_DOWN_MASK)) != 0)
        {
            x11Mask |= 64;  // Mod4Mask
        }
        return x11Mask;
    }

    static int toX11Keysym(int awtKey)
    {
        if(awtKey >= KeyEvent.VK_A && awtKey <= KeyEvent.VK_Z)
        {
            return Character.toLowerCase(awtKey);
        }
        if(awtKey >= KeyEvent.VK_F1 && awtKey <= KeyEvent.VK_F12)
        {
            return 0xFFBE + awtKey - KeyEvent.VK_F1;
        }
        switch(awtKey)
        {
            case KeyEvent.VK_BACK_SPACE: return 0xFF08;
            case KeyEvent.VK_TAB: return 0xFF09;
            case KeyEvent.VK_ENTER: return 0xFF0D;
            case KeyEvent.VK_PAUSE: return 0xFF13;
            case KeyEvent.VK_ESCAPE: return 0xFF1B;
            case KeyEvent.VK_HOME: return 0xFF50;
            case KeyEvent.VK_LEFT: return 0xFF51;
            case KeyEvent.VK_UP: return 0xFF52;
            case KeyEvent.VK_RIGHT: return 0xFF53;
            case KeyEvent.VK_DOWN: return 0xFF54;
            case KeyEvent.VK_PAGE_UP: return 0xFF55;
            case KeyEvent.VK_PAGE_DOWN: return 0xFF56;
            case KeyEvent.VK_END: return 0xFF57;
            case KeyEvent.VK_INSERT: return 0xFF63;
            case KeyEvent.VK_DELETE: return 0xFFFF;
            // digits, space and most punctuation share their codes with Latin-1 keysyms
            default: return awtKey;
        }
    }

    public native void unregisterHotKey(int id);

    private native void listen();

    private native void registerHotkey(int id, int x11Mask, int x11Keysym) throws HotkeyConflictException;
}
