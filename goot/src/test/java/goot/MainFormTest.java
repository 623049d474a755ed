/*
 * Drives the main translation window through its named Swing components to check start-up state,
 * translation through a local HTTP server set as the proxy, cancelling, the plugin menu, hiding,
 * saved settings, the text-box menu, zoom and plugin jars. UI work goes through edt, which hands
 * back the value its lambda returns. Results that arrive later are awaited with waitUntil. Fixed
 * sleeps are used only where a separate process or the real mouse is involved. Tests start from
 * the inherited form field, and restart() or a plugin reload replace that window. The helpers
 * below therefore look components up through form on every call.
 */
package goot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.MenuListener;

import org.junit.Test;

import standin.WebServices;

/**
 * Tests of the main window.
 */
public class MainFormTest extends GuiTest
{
    /**
     * Each lookup goes through the current form at call time, so these helpers keep working after
     * form is pointed at a new window.
     */
    private JTextArea txt(String name) { return get(form, name); }
    private JComboBox<?> combo(String name) { return get(form, name); }
    private JButton translateButton() { return get(form, "btnTranslate"); }

    /**
     * Enables the proxy in the Options dialog and sets it to localhost and the given port, so the
     * plugins' HTTP requests reach a server this test controls.
     */
    private void useProxy(int port) throws Exception
    {
        saveOptions(o ->
        {
            tick(o, "cbProxyEnabled", true);
            this.<javax.swing.JTextField>get(o, "txtProxyHost").setText("localhost");
            this.<javax.swing.JTextField>get(o, "txtProxyPort").setText(Integer.toString(port));
        });
    }

    /**
     * Clears the result box first because the wait below ends on any non-empty text, and text left
     * from an earlier call would end it at once. An empty result never ends the wait. The result
     * is read in a separate EDT call after the wait succeeds.
     */
    private String translate(String text, String from, String to) throws Exception
    {
        edt(() ->
        {
            txt("txtTo").setText("");
            txt("txtFrom").setText(text);
            combo("cbFrom").setSelectedItem(from);
            combo("cbTo").setSelectedItem(to);
            translateButton().doClick();
            return null;
        });
        waitUntil(() -> !txt("txtTo").getText().isEmpty());
        return edt(() -> txt("txtTo").getText());
    }

    /**
     * The menu's entries are read only after each menuSelected listener is fired by hand with a
     * null event, as opening the menu would. The " *" suffix marks the ticked item and exists only
     * in the returned list, not in the item text. Every entry is cast to JCheckBoxMenuItem, so any
     * other item type throws ClassCastException.
     */
    private List<String> pluginMenu() throws Exception
    {
        return edt(() ->
        {
            JMenu menu = get(form, "menTranslationPlugins");
            for(MenuListener l : menu.getMenuListeners())
                l.menuSelected(null);
            List<String> items = new ArrayList<String>();
            for(java.awt.Component c : menu.getMenuComponents())
                items.add(((JCheckBoxMenuItem) c).getText() + (((JCheckBoxMenuItem) c).isSelected() ? " *" : ""));
            return items;
        });
    }

    /**
     * Calls pluginMenu() first so the menu is filled before searching it. The item whose text
     * equals name exactly is clicked. If none matches, nothing happens and nothing is reported.
     */
    private void choosePlugin(String name) throws Exception
    {
        pluginMenu();
        edt(() ->
        {
            JMenu menu = get(form, "menTranslationPlugins");
            for(java.awt.Component c : menu.getMenuComponents())
                if(((JMenuItem) c).getText().equals(name))
                    ((JMenuItem) c).doClick();
            return null;
        });
    }

    @Test
    public void startShowsFirstStartTextAndGoogleLanguages() throws Exception
    {
        // A fresh form is a first start: the source box holds the first-start text, and the
        // languages run from Autodetect to English.
        assertEquals(Common.getAppFirstStartText(), edt(() -> txt("txtFrom").getText()));
        assertEquals("Google Translate", form.plug.Name());
        assertEquals("Autodetect", edt(() -> combo("cbFrom").getSelectedItem()));
        assertEquals("English", edt(() -> combo("cbTo").getSelectedItem()));
        assertTrue(form.isShowing());
    }

    @Test
    public void translateWithGoogleAndShowTheServiceError() throws Exception
    {
        // The port actually bound is read back from the server and used as the proxy port.
        HttpServer services = WebServices.start(0);
        try
        {
            useProxy(services.getAddress().getPort());
            // The answer comes from the local service reached through the proxy, not from the real
            // translation service.
            assertEquals("das rot Haus", translate("the red house", "English", "German"));

            // Autodetect, with Ctrl+Enter
            edt(() ->
            {
                txt("txtTo").setText("");
                combo("cbFrom").setSelectedItem("Autodetect");
                return null;
            });
            // Ctrl+Enter in the source box must start a translation just as the button does, here
            // with Autodetect as the source language.
            key(txt("txtFrom"), KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK);
            waitUntil(() -> txt("txtTo").getText().equals("das rot Haus"));

            edt(() ->
            {
                // An empty source text gets the service error "Invalid text." back, which the form
                // shows in a message dialog.
                txt("txtFrom").setText("");
                translateButton().doClick();
                return null;
            });
            JDialog error = waitForWindow(JDialog.class);
            assertEquals("Invalid text.", find(error, JOptionPane.class).getMessage());
            edt(() -> { error.dispose(); return null; });
        }
        finally
        {
            // stop(0) closes the server without waiting for open exchanges to finish.
            services.stop(0);
        }
    }

    @Test
    public void loadingImageWhileRunningAndSecondPressCancels() throws Exception
    {
        // a proxy that takes the request and never answers
        try(ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
        {
            // Nothing ever calls accept() on this socket, so the plugin's request waits for an
            // answer that never comes and the worker stays running until cancelled.
            useProxy(silent.getLocalPort());
            edt(() ->
            {
                txt("txtFrom").setText("the red house");
                translateButton().doClick();
                return null;
            });
            // While the worker runs, the button shows loading.gif. A second click cancels the
            // worker, the logo returns, and nothing is written to the result box.
            waitUntil(() -> ((ImageIcon) translateButton().getIcon()).getDescription().endsWith("loading.gif"));

            edt(() -> { translateButton().doClick(); return null; });
            waitUntil(() -> ((ImageIcon) translateButton().getIcon()).getDescription().endsWith("logo.png"));
            assertTrue(form.worker.isCancelled());
            assertEquals("", edt(() -> txt("txtTo").getText()));
        }
    }

    @Test
    public void convertVbToCSharpAndBack() throws Exception
    {
        HttpServer services = WebServices.start(0);
        try
        {
            useProxy(services.getAddress().getPort());
            choosePlugin(".NET Converter");
            // The request path carries the pair built from the language ids, vb-to-csharp here and
            // csharp-to-vb on the way back.
            assertEquals("int x = 5;", translate("Dim x As Integer = 5", "VB.NET", "C#"));
            assertEquals("Dim x As Integer = 5", translate("int x = 5;", "C#", "VB.NET"));
        }
        finally
        {
            services.stop(0);
        }
    }

    @Test
    public void translationPluginsMenuListsAndSwitchesPlugins() throws Exception
    {
        // Sorted because menu order is not asserted; the active plugin carries the " *" mark.
        List<String> items = pluginMenu();
        items.sort(null);
        assertEquals(Arrays.asList(".NET Converter", "Google Translate *"), items);

        choosePlugin(".NET Converter");
        assertEquals(".NET Converter", form.plug.Name());
        // The .NET Converter offers exactly two source languages, and VB.NET is its default.
        assertEquals(2, (int) edt(() -> combo("cbFrom").getItemCount()));
        assertEquals("VB.NET", edt(() -> combo("cbFrom").getSelectedItem()));
    }

    @Test
    public void pluginThatCannotBeLoadedIsReportedAndTheWindowStillWorks() throws Exception
    {
        // Moving this jar away makes Google Translate fail to load in a new MainForm. The finally
        // block moves it back. renameTo returns false instead of throwing, hence the assert.
        File jar = new File(Utils.GetExecutablePath(), "plugins/brinoRo.jar");
        File away = new File(jar.getPath() + ".away");
        assertTrue(jar.renameTo(away));
        try
        {
            // The new window is built with invokeLater so the test thread stays free while the
            // modal load warning is open.
            edt(() -> { form.CleanUp(); form.dispose(); return null; });
            javax.swing.SwingUtilities.invokeLater(() -> new MainForm().setVisible(true));
            JDialog warning = waitForWindow(JDialog.class);
            assertEquals("Translation Plugin Google Translate could not be loaded.",
                    find(warning, JOptionPane.class).getMessage());
            edt(() -> { warning.dispose(); return null; });
            waitUntil(() -> Utils.getMainForm().isShowing());
            // form is pointed at the new window so the helpers find components there.
            form = Utils.getMainForm();
            // With the default plugin missing, no plugin is active. Typing in the source box must
            // still not fail, and the menu lists only the plugin that is left.
            assertNull(form.plug);

            key(txt("txtFrom"), KeyEvent.KEY_RELEASED, KeyEvent.VK_X, 0);
            assertEquals(Arrays.asList(".NET Converter"), pluginMenu());
            choosePlugin(".NET Converter");
            assertEquals("VB.NET", edt(() -> combo("cbFrom").getSelectedItem()));
        }
        finally
        {
            away.renameTo(jar);
        }
    }

    @Test
    public void escCloseAndShowHideHideTheWindowStayOnTopPins() throws Exception
    {
        // Esc in the source box hides the window, and closing it only hides it too, since the same
        // form can be shown again through the Show/Hide item.
        key(txt("txtFrom"), KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, 0);
        assertFalse(form.isVisible());

        edt(() -> { this.<JMenuItem>get(form, "menShowHide").doClick(); return null; });
        assertTrue(form.isVisible());

        edt(() -> { form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING)); return null; });
        assertFalse(form.isVisible());

        edt(() -> { this.<JMenuItem>get(form, "menShowHide").doClick(); return null; });
        edt(() -> { this.<JMenuItem>get(form, "menStayOnTop").doClick(); return null; });
        assertTrue(form.isAlwaysOnTop());
    }

    @Test
    public void settingsSavedOnExitComeBackAtTheNextStart() throws Exception
    {
        // Everything changed here is expected back after restart(): bounds, stay-on-top, plugin,
        // both languages and the result font size.
        choosePlugin(".NET Converter");
        edt(() ->
        {
            form.setBounds(150, 160, 420, 330);
            this.<JMenuItem>get(form, "menStayOnTop").doClick();
            combo("cbFrom").setSelectedItem("C#");
            combo("cbTo").setSelectedItem("VB.NET");
            txt("txtTo").setFont(txt("txtTo").getFont().deriveFont(21f));
            return null;
        });

        restart();

        assertEquals(new java.awt.Rectangle(150, 160, 420, 330), edt(() -> form.getBounds()));
        assertTrue(form.isAlwaysOnTop());
        assertEquals(".NET Converter", form.plug.Name());
        assertEquals("C#", edt(() -> combo("cbFrom").getSelectedItem()));
        assertEquals("VB.NET", edt(() -> combo("cbTo").getSelectedItem()));
        assertEquals(21f, edt(() -> txt("txtTo").getFont().getSize2D()), 0f);
        // The source text is not kept, so a later start opens with an empty box rather than the
        // first-start text.
        assertEquals("", edt(() -> txt("txtFrom").getText()));
    }

    @Test
    public void exitSavesAndQuitsWithoutATray() throws Exception
    {
        // An empty temp directory as java.util.prefs.userRoot gives the child JVM no saved
        // preferences, so it starts as a first start. It also writes its prefs under that
        // directory, where they are read back below.
        File prefs = Files.createTempDirectory("prefs").toFile();
        String dir = Utils.GetExecutablePath();
        Process program = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.util.prefs.userRoot=" + prefs, "-cp", dir + "/classes" + File.pathSeparator + dir + "/lib/*",
                "goot.MainForm").inheritIO().start();
        try
        {
            // first start: the window sits in the middle of the screen; click into its text box
            java.awt.Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            java.awt.Robot robot = new java.awt.Robot();
            robot.setAutoDelay(50);
            // The fixed 5-second sleep gives the child time to show its window. A slower start
            // would make the click miss.
            Thread.sleep(5000);
            robot.mouseMove(screen.width / 2, screen.height / 2 - 60);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            pressKeys(KeyEvent.VK_ALT, KeyEvent.VK_Q);

            // waitFor with a timeout returns false if the process is still alive after 10 seconds.
            // Exit code 0 means it quit normally.
            assertTrue("Alt+Q quits", program.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
            assertEquals(0, program.exitValue());
            String saved = new String(Files.readAllBytes(prefs.toPath().resolve(".java/.userPrefs/goot/prefs.xml")));
            // These substring checks depend on the exact quoting and attribute order of the prefs
            // XML file.
            assertTrue(saved.contains("<entry key=\"transPlugin\" value=\"Google Translate\"/>"));
            assertTrue(saved.contains("<entry key=\"formVisible\" value=\"true\"/>"));
        }
        finally
        {
            // Has no effect if the process has already exited. It stops a child left running after
            // a failed assert.
            program.destroyForcibly();
        }
    }

    @Test
    public void textBoxMenuCutCopyPasteDeleteSelectAll() throws Exception
    {
        // Showing the popup on a box makes that box its invoker, and the items act on it. Worked
        // through: select all and copy puts "hello world" on the clipboard. Pasting into the empty
        // result box gives "hello world", and deleting 5..11 leaves "hello". Selecting 0..6 in the
        // source and cutting puts "hello " on the clipboard and leaves "world".
        JPopupMenu menu = get(form, "cmenText");
        edt(() ->
        {
            txt("txtFrom").setText("hello world");
            menu.show(txt("txtFrom"), 0, 0);
            this.<JMenuItem>get(form, "menSelectAll").doClick();
            this.<JMenuItem>get(form, "menCopy").doClick();
            menu.show(txt("txtTo"), 0, 0);
            this.<JMenuItem>get(form, "menPaste").doClick();
            txt("txtTo").select(5, 11);
            this.<JMenuItem>get(form, "menDelete").doClick();
            menu.show(txt("txtFrom"), 0, 0);
            txt("txtFrom").select(0, 6);
            this.<JMenuItem>get(form, "menCut").doClick();
            menu.setVisible(false);
            return null;
        });
        assertEquals("hello", edt(() -> txt("txtTo").getText()));
        assertEquals("world", edt(() -> txt("txtFrom").getText()));
        assertEquals("hello ", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void ctrlWheelZoomsCtrl0ResetsWheelMovesLanguage() throws Exception
    {
        JScrollPane pane = get(form, "txtFromScrollPane");
        // The expected base size is the look and feel's TextField font size.
        float normal = UIManager.getFont("TextField.font").getSize2D();

        // Each Ctrl+wheel step away (rotation -1) grows the font by one point, so two steps give
        // normal + 2. A wheel step without Ctrl leaves the size alone.
        wheel(pane, InputEvent.CTRL_DOWN_MASK, -1);
        wheel(pane, InputEvent.CTRL_DOWN_MASK, -1);
        assertEquals(normal + 2, edt(() -> txt("txtFrom").getFont().getSize2D()), 0f);
        wheel(pane, 0, -1);
        assertEquals(normal + 2, edt(() -> txt("txtFrom").getFont().getSize2D()), 0f);

        // Ctrl+0 returns the font to the base size.
        key(txt("txtFrom"), KeyEvent.KEY_PRESSED, KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK);
        assertEquals(normal, edt(() -> txt("txtFrom").getFont().getSize2D()), 0f);

        int english = edt(() -> combo("cbTo").getSelectedIndex());
        // A plain wheel step towards the user (rotation 1) on the target combo selects the next
        // language. At the last index it stays put instead of wrapping.
        wheel(combo("cbTo"), 0, 1);
        assertEquals(english + 1, (int) edt(() -> combo("cbTo").getSelectedIndex()));
        int last = edt(() -> combo("cbTo").getItemCount() - 1);
        edt(() -> { combo("cbTo").setSelectedIndex(last); return null; });
        wheel(combo("cbTo"), 0, 1);
        assertEquals(last, (int) edt(() -> combo("cbTo").getSelectedIndex()));
    }

    /**
     * Dispatches a synthetic wheel event straight to the component at (5, 5), with click count 0,
     * unit scrolling and scroll amount 3. The sign of rotation gives the direction: negative means
     * away from the user.
     */
    private void wheel(JComponent target, int modifiers, int rotation) throws Exception
    {
        edt(() ->
        {
            target.dispatchEvent(new MouseWheelEvent(target, MouseWheelEvent.MOUSE_WHEEL, System.currentTimeMillis(),
                    modifiers, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation));
            return null;
        });
    }

    @Test
    public void sourceTextIsCutAtMaxCharacters() throws Exception
    {
        // 1600 characters is at least the active plugin's limit. The test then sends a key release
        // in the box, expecting that to trigger the cut.
        edt(() -> { txt("txtFrom").setText("x".repeat(1600)); return null; });
        key(txt("txtFrom"), KeyEvent.KEY_RELEASED, KeyEvent.VK_X, 0);
        assertEquals(form.plug.MaxCharacters(), (int) edt(() -> txt("txtFrom").getText().length()));
    }

    @Test
    public void aboutOpensAndCloses() throws Exception
    {
        // Clicked through invokeLater so the test thread can go on to wait for the About window.
        javax.swing.SwingUtilities.invokeLater(() -> this.<JMenuItem>get(form, "menAbout").doClick());
        AboutForm about = waitForWindow(AboutForm.class);
        edt(() -> { find(about, JButton.class).doClick(); return null; });
        // isDisplayable() false after the button shows the window was disposed, not just hidden.
        assertFalse(about.isDisplayable());
    }

    @Test
    public void pluginJarDroppedIntoPluginsIsListedAndUsed() throws Exception
    {
        // The jar holds only the compiled UpperCasePlugin class, read from the test class path,
        // written into plugins/ while the form is already running.
        File jar = new File(Utils.GetExecutablePath(), "plugins/uppercase.jar");
        try(JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
        {
            out.putNextEntry(new ZipEntry("sample/UpperCasePlugin.class"));
            out.write(getClass().getResourceAsStream("/sample/UpperCasePlugin.class").readAllBytes());
        }
        try
        {
            // The new plugin shows up in the menu without a restart.
            assertTrue(pluginMenu().contains("Upper Case"));
            choosePlugin("Upper Case");
            // The plugin ignores both languages and upper-cases the text.
            assertEquals("HELLO", translate("hello", "Any", "Any"));
        }
        finally
        {
            jar.delete();
        }
        // Once its jar is deleted, the plugin is no longer found by name.
        assertNull(Utils.GetPlugin("Upper Case"));
    }
}
