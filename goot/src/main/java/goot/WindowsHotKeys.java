package goot;

import com.melloware.jintellitype.HotkeyListener;

import javax.swing.SwingUtilities;

/**
 * Shows the hidden main form in front, or hides the shown one, when hot key 1 is pressed.
 */
public class WindowsHotKeys implements HotkeyListener
{
    public void onHotKey(final int id)
    {
        if(id != 1)
        {
            return;
        }

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                MainForm mainForm = Utils.getMainForm();

                if(!mainForm.isVisible())
                {
                    mainForm.setVisible(true);
                    mainForm.toFront();
                    mainForm.requestFocus();
                }
                else
                {
                    mainForm.Hide();
                }
            }
        });
    }
}
