package goot;

import jxgrabkey.HotkeyListener;

/**
 * The same as WindowsHotKeys, for the hot keys that JXGrabKey reports.
 */
public class LinuxHotKeys extends WindowsHotKeys implements HotkeyListener
{
    public void onHotkey(int id)
    {
        onHotKey(id);
    }
}
