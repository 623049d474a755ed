/*
 * Lets a system tray icon open a Swing JPopupMenu, which needs a visible component to show in. On
 * the platform's popup trigger, it moves a 1x1 undecorated dialog under the mouse and shows the
 * menu on it. It hides the dialog again when the menu closes or is cancelled.
 */
package goot;

import java.awt.Image;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A tray icon that shows a Swing popup menu on a right click.
 */
public class JXTrayIcon extends TrayIcon
{
    private JPopupMenu menu;
    // a Swing menu needs a window to show in; this one is invisible and sits under the mouse
    private JDialog invoker;

    public JXTrayIcon(Image image, String tooltip, JPopupMenu popupMenu)
    {
        super(image, tooltip);
        menu = popupMenu;

        // Both press and release are checked because platforms differ on which of them is the
        // popup trigger.
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                ShowMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                ShowMenu(e);
            }
        });
    }

    private void ShowMenu(MouseEvent e)
    {
        if(!e.isPopupTrigger())
        {
            return;
        }

        // The dialog and the menu listener are created once, so repeated clicks do not stack up
        // extra listeners.
        if(invoker == null)
        {
            invoker = new JDialog();
            invoker.setUndecorated(true);
            invoker.setSize(1, 1);
            menu.addPopupMenuListener(new PopupMenuListener()
            {
                public void popupMenuWillBecomeVisible(PopupMenuEvent evt)
                {
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent evt)
                {
                    invoker.setVisible(false);
                }

                public void popupMenuCanceled(PopupMenuEvent evt)
                {
                    invoker.setVisible(false);
                }
            });
        }

        // Tray icon mouse events carry screen coordinates, so this places the dialog, and the menu
        // at its origin, right at the pointer.
        invoker.setLocation(e.getX(), e.getY());
        invoker.setVisible(true);
        menu.show(invoker.getContentPane(), 0, 0);
        invoker.toFront();
    }
}
