/*
 * Checks the Options dialog against the running main form: the plugins tab, the proxy settings and
 * when they apply, port validation, clearing text on hide, a look-and-feel change, the global hot
 * key and the tray icon. Most options are changed through saveOptions with a lambda that edits the
 * dialog. A dialog is built directly only where the test needs it open. Hot-key and tray tests
 * press real keys or click the real mouse, and then sleep or poll, because those inputs come from
 * outside Swing's event queue.
 */
package goot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Tests of the Options dialog, the global hot key and the tray icon.
 */
public class OptionsFormTest extends GuiTest
{
    /**
     * Sets the text of the JTextField called name inside owner.
     */
    private static void text(Object owner, String name, String text)
    {
        GuiTest.<JTextField>get(owner, name).setText(text);
    }

    @Test
    public void pluginsTabShowsTheActivePluginAndSwitchesIt() throws Exception
    {
        // The plugin is switched before the dialog is built, so its combo starts on the active
        // plugin. Picking another entry refreshes the description, version, author and website
        // labels at once, before OK.
        edt(() -> { form.InitTranslationPlugin(".NET Converter"); return null; });
        OptionsForm options = edt(() -> new OptionsForm(form));
        assertEquals(".NET Converter", edt(() -> GuiTest.<JComboBox<?>>get(options, "cbActivePlugin").getSelectedItem()));
        assertEquals("Jane Doe", edt(() -> GuiTest.<JLabel>get(options, "lblPluginAuthor").getText()));

        edt(() -> { GuiTest.<JComboBox<?>>get(options, "cbActivePlugin").setSelectedItem("Google Translate"); return null; });
        assertEquals("This plugin uses Google's Translation API",
                edt(() -> GuiTest.<JTextArea>get(options, "txtPluginDescription").getText()));
        assertEquals("1.0", edt(() -> GuiTest.<JLabel>get(options, "lblPluginVersion").getText()));
        assertEquals("Jane Roe", edt(() -> GuiTest.<JLabel>get(options, "lblPluginAuthor").getText()));
        assertEquals("http://www.plugins.example/", edt(() -> GuiTest.<JLabel>get(options, "lblPluginWebsite").getText()));
        edt(() -> { GuiTest.<javax.swing.JButton>get(options, "btnOk").doClick(); return null; });

        // Only OK applies the chosen plugin to the main form.
        assertEquals("Google Translate", form.plug.Name());
    }

    @Test
    public void proxyIsAppliedAtOnceAndAtTheNextStart() throws Exception
    {
        saveOptions(o ->
        {
            tick(o, "cbProxyEnabled", true);
            text(o, "txtProxyHost", "localhost");
            text(o, "txtProxyPort", "3128");
        });
        // Saving applies the proxy at once through the standard http.proxyHost and http.proxyPort
        // system properties.
        assertEquals("localhost", System.getProperty("http.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));

        // The properties are cleared before restart, so the asserts after it show the values were
        // restored from saved preferences.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        restart();
        assertEquals("localhost", System.getProperty("http.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));

        saveOptions(o -> tick(o, "cbProxyEnabled", false));
        // Disabling the proxy sets the host property to an empty string rather than removing it.
        assertEquals("", System.getProperty("http.proxyHost"));
    }

    @Test
    public void portThatIsNotANumberIsRefused() throws Exception
    {
        // Built directly because OK must fail here and the dialog has to stay open.
        OptionsForm options = edt(() -> new OptionsForm(form));
        edt(() ->
        {
            tick(options, "cbProxyEnabled", true);
            text(options, "txtProxyHost", "localhost");
            text(options, "txtProxyPort", "80a");
            tick(options, "chkClearText", true);
            return null;
        });
        // Clicked through invokeLater because the warning is modal, and the test thread must stay
        // free to find it.
        javax.swing.SwingUtilities.invokeLater(() -> GuiTest.<javax.swing.JButton>get(options, "btnOk").doClick());
        javax.swing.JDialog warning = waitForWindow(javax.swing.JDialog.class);
        assertEquals("The proxy port must be a whole number.",
                find(warning, javax.swing.JOptionPane.class).getMessage());
        edt(() -> { warning.dispose(); return null; });

        // Nothing was saved: the dialog stays open, and neither the proxy flag, the port nor the
        // clear-text option, which was valid, reached preferences. The -1 and false defaults show
        // the keys are absent, and the proxy host property is still unset.
        assertTrue(options.isDisplayable());
        assertFalse(Utils.GetPrefs().getBoolean("proxyEnabled", false));
        assertEquals(-1, Utils.GetPrefs().getInt("proxyPort", -1));
        assertFalse(Utils.GetPrefs().getBoolean("clearTextWhenHiding", false));
        assertEquals(null, System.getProperty("http.proxyHost"));
    }

    @Test
    public void clearTextWhenHiding() throws Exception
    {
        // With clear-text on, Hide() empties both the source and the result box.
        saveOptions(o -> tick(o, "chkClearText", true));
        edt(() ->
        {
            GuiTest.<JTextArea>get(form, "txtTo").setText("result");
            form.Hide();
            return null;
        });
        assertEquals("", edt(() -> GuiTest.<JTextArea>get(form, "txtFrom").getText()));
        assertEquals("", edt(() -> GuiTest.<JTextArea>get(form, "txtTo").getText()));
    }

    @Test
    public void lookAndFeelChangeRebuildsTheMainWindow() throws Exception
    {
        // Changing the look and feel disposes the old main window and builds a new one, and form
        // then refers to the new window.
        MainForm old = form;
        saveOptions(o -> GuiTest.<JComboBox<?>>get(o, "cbLookAndFeel").setSelectedItem("Nimbus"));

        assertNotSame(old, form);
        assertFalse(old.isDisplayable());
        assertTrue(form.isVisible());
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        assertEquals("Nimbus", Utils.GetPrefs().get("lookAndFeel", ""));
    }

    @Test
    public void hotKeyTogglesTheWindowOnceAndStopsWhenDisabled() throws Exception
    {
        saveOptions(o ->
        {
            tick(o, "cbEnableHotKey", true);
            tick(o, "cbHKCtrl", true);
            tick(o, "cbHKAlt", true);
            // The key field takes its key from a key-release event, so one for G is redispatched
            // to it. The key code VK_G is what gets saved.
            JTextField key = get(o, "txtHKKey");
            java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(key,
                    new KeyEvent(key, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_G, 'g'));
        });
        assertEquals(KeyEvent.VK_G, Utils.GetPrefs().getInt("hotkeyKey", -1));
        assertTrue(form.hotKeyRegistered);

        // Each press toggles visibility once: the first hides the window, the second shows it.
        pressCtrlAltG();
        assertFalse(form.isVisible());
        pressCtrlAltG();
        assertTrue(form.isVisible());

        // a second OK must not add a second listener that toggles back
        saveOptions(o -> { });
        pressCtrlAltG();
        assertFalse(form.isVisible());
        pressCtrlAltG();
        assertTrue(form.isVisible());

        // With the hot key disabled, a press changes nothing.
        saveOptions(o -> tick(o, "cbEnableHotKey", false));
        pressCtrlAltG();
        assertTrue(form.isVisible());
    }

    @Test
    public void winModifierIsPartOfTheHotKey() throws Exception
    {
        // Written straight into preferences and then restarted, so the Win modifier comes only
        // from saved settings.
        Utils.GetPrefs().putBoolean("hotkeyEnabled", true);
        Utils.GetPrefs().putBoolean("hotkeyWin", true);
        Utils.GetPrefs().putInt("hotkeyKey", KeyEvent.VK_G);
        restart();
        assertTrue(form.hotKeyRegistered);

        // G alone is not the hot key
        pressKeys(KeyEvent.VK_G);
        // The window must stay visible, because Win was not held.
        Thread.sleep(1000);
        assertTrue(edt(() -> form.isVisible()));
    }

    /**
     * Presses the combination for real and waits a second for the global listener. An empty EDT
     * task then runs so that any toggle already queued on the EDT is handled before the caller
     * checks visibility.
     */
    private void pressCtrlAltG() throws Exception
    {
        pressKeys(KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_G);
        Thread.sleep(1000);
        edt(() -> null);
    }

    @Test
    public void trayIconLeftClickTogglesRightClickShowsTheMenu() throws Exception
    {
        // a tray at the right of the top edge, one icon wide
        Process trayer = new ProcessBuilder("trayer", "--edge", "top", "--align", "right",
                "--widthtype", "request", "--height", "24", "--SetDockType", "false").start();
        // The real os.name is kept so the finally block can restore it.
        String os = System.getProperty("os.name");
        try
        {
            // Waits until trayer offers a system tray before the form is rebuilt, so the new form
            // can add its icon.
            waitUntil(SystemTray::isSupported);
            restart();
            assertTrue(java.util.Arrays.asList(SystemTray.getSystemTray().getTrayIcons()).contains(form.trayIcon));
            Thread.sleep(1000);

            Robot robot = new Robot();
            robot.setAutoDelay(50);
            // 12 pixels in from the right and top edges lands in the middle of the single 24-pixel
            // slot that trayer was asked for at the right end of the top edge.
            robot.mouseMove(Toolkit.getDefaultToolkit().getScreenSize().width - 12, 12);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            waitUntil(() -> !form.isVisible());
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            waitUntil(() -> form.isVisible());

            // A right click on the same icon opens the main popup menu. It is then hidden so it
            // does not stay open.
            robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
            waitUntil(() -> GuiTest.<JPopupMenu>get(form, "menMain").isVisible());
            edt(() -> { GuiTest.<JPopupMenu>get(form, "menMain").setVisible(false); return null; });

            // neither Windows nor Linux: the program's own icon goes into the tray
            System.setProperty("os.name", "FreeBSD");
            restart();
            assertTrue(java.util.Arrays.asList(SystemTray.getSystemTray().getTrayIcons()).contains(form.trayIcon));
        }
        finally
        {
            // Restores the real os.name, then stops trayer and waits for it so the tray is gone
            // before the next test.
            System.setProperty("os.name", os);
            trayer.destroy();
            trayer.waitFor();
        }
    }
}
