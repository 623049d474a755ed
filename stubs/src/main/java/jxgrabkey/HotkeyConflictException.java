/*
 * Stand-in for the Java half of the JXGrabKey library (see the README): thrown by the native
 * library when another client has already grabbed the key.
 */
package jxgrabkey;

public class HotkeyConflictException extends Exception
{
    public HotkeyConflictException(String message)
    {
        super(message);
    }
}
