/*
 * Stand-in for the Java half of the JXGrabKey library (see the README): the listener that
 * JXGrabKey calls with the id of a registered hot key when it is pressed.
 */
package jxgrabkey;

public interface HotkeyListener
{
    void onHotkey(int id);
}
