/*
 * Runs the main window of a desktop translator. The user types text into the upper area and picks
 * source and target languages in two combo boxes, which are filled from the current translation
 * plugin. The logo button runs the plugin's Translate off the event thread and writes the result
 * into the lower area. The constructor order matters: the look and feel is chosen from preferences
 * before any component exists, then the menus, icons, tray icon and shortcuts are built, and
 * LoadSettings restores the window, plugin, languages, proxy and global hot key last. Closing the
 * window only hides it; Quit saves settings through CleanUp and ends the process.
 */
package goot;

import RenreDex.Language;

import PluginInterface.IPlugin;

import com.melloware.jintellitype.JIntellitype;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Point;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.SwingWorker.StateValue;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import jxgrabkey.HotkeyConflictException;
import jxgrabkey.JXGrabKey;

/**
 * The window stays alive while hidden and is reached again through the tray icon, the global hot
 * key or the main popup menu. Its state is shared between these handlers through the fields below.
 */
public class MainForm extends JFrame
{

    /**
     * The current translation plugin, or null when the last InitTranslationPlugin call could not
     * load one; the code checks it for null before using it.
     */
    IPlugin plug;
    /**
     * Stays null when the system tray is unsupported; CleanUp removes it only where the tray is
     * supported.
     */
    JXTrayIcon trayIcon;
    /**
     * Both icons are set by AddIcons, which must run before CreateTrayIcon because that method
     * reads iconTray's image.
     */
    ImageIcon icon;
    ImageIcon iconTray;

    /**
     * Set from the saved formVisible preference and read once when the window first opens, so a
     * form saved while hidden is shown and then hidden again at startup.
     */
    boolean hideForm = false;

    String defaultFromLang = "Autodetect";
    String defaultToLang = "English";

    /**
     * The last translation worker started, kept so that Translate can tell whether one is still
     * running and cancel it instead of starting another.
     */
    SwingWorker worker;

    /**
     * True only after CreateGlobalHotKeys finished without an exception, and cleared by
     * RemoveGlobalHotKeys, which drops nothing while it is false.
     */
    boolean hotKeyRegistered = false;

    // JIntellitype can't register again after its cleanUp, so that is called only when the program
    // quits. Both are shared by every main form, since a look-and-feel change makes a new one.
    static boolean intellitypeStarted = false;
    static final WindowsHotKeys windowsHotKeys = new WindowsHotKeys();

    /**
     * Captured from whichever text scroll pane gains focus first, then restored on both panes when
     * they lose focus.
     */
    Border unfocusedBorder;
    /**
     * One-pixel line drawn around the text pane that has keyboard focus.
     */
    LineBorder focusedBorder = new LineBorder(new Color(0xddc82a), 1, false);


    //////////////////////////////////////////////////////////////////////////////////

    public MainForm()
    {
        // The form hands itself to Utils before any other setup runs.
        Utils.setMainForm(this);

        // The look and feel is chosen before initComponents, so every component is created with it
        // and none needs refreshing afterwards.
        InstallLookAndFeels();
        LoadSettingsBeforeInit();

        // Font and border fixes run after initComponents because they change components created
        // there.
        initComponents();
        FixComboBoxBorders();
        FixTextFieldFonts();
        RebuildMenus();
        AddIcons();

        // The tray icon needs both iconTray from AddIcons and the rebuilt main menu, so it follows
        // them.
        CreateTrayIcon();
        CreateKeyboardShortcuts();

        // Runs last: it fills the combo boxes, and its default position centres the window using
        // the size that pack gave it in initComponents.
        LoadSettings(true);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // static

    public static void main(String args[])
    {
        // The window is built and shown on the Swing event thread.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {

                // If the saved state was hidden, the windowOpened handler hides the form again
                // right after this call.
                new MainForm().setVisible(true);

            }
        });
    }

    // ///////////////////////////////////////////////////////////////////////
    // event handlers

    private void btnTranslate_ActionPerformed(ActionEvent evt)
    {
        // Also cancels a translation that is still running; see Translate.
        Translate();
    }

    private void menExit_ActionPerformed(ActionEvent evt)
    {
        Quit();
    }

    private void menStayOnTop_ActionPerformed(ActionEvent evt)
    {
        // The check item has already toggled its state when the action fires, so the state is
        // applied as it is.
        setAlwaysOnTop(menStayOnTop.getState());
    }

    private void menShowHide_ActionPerformed(ActionEvent evt)
    {
        // Toggles visibility; hiding goes through Hide so the clear-text option is honoured.
        if(isVisible())
        {
            Hide();
        }
        else
        {
            setVisible(true);
        }
    }

    private void mainForm_WindowOpened(WindowEvent evt)
    {
        if(hideForm)
        {
            Hide();
        }
    }

    /**
     * The options dialog receives this form as its argument.
     */
    private void menOptions_ActionPerformed(ActionEvent evt)
    {
        OptionsForm optForm = new OptionsForm(this);
        optForm.setVisible(true);
    }

    /**
     * Tab is turned into explicit focus moves: from the source text to the source-language box
     * here, and from the result text back to the source text in txtTo_KeyPressed, after the
     * event's key code is replaced with -1.
     */
    private void txtFrom_KeyPressed(KeyEvent evt)
    {
        // tab key pressed //
        if(evt.getKeyCode() == KeyEvent.VK_TAB)
        {
            evt.setKeyCode(-1);
            cbFrom.requestFocus();
        }
        // ctrl + 0 //
        else if(evt.isControlDown() && evt.getKeyCode() == KeyEvent.VK_0)
        {
            // Ctrl+0 replaces the font with the look and feel's TextField font, which also drops
            // any size set with the mouse wheel or restored from preferences.
            FixFromTextFieldFont();
        }
    }

    private void txtTo_KeyPressed(KeyEvent evt)
    {
        // tab key pressed //
        if(evt.getKeyCode() == KeyEvent.VK_TAB)
        {
            evt.setKeyCode(-1);
            txtFrom.requestFocus();
        }
        // ctrl + 0 //
        else if(evt.isControlDown() && evt.getKeyCode() == KeyEvent.VK_0)
        {
            FixToTextFieldFont();
        }
    }

    private void form_WindowClosing(WindowEvent evt)
    {
        Hide();
    }

    /**
     * The submenu is rebuilt every time it opens, so plugins found since the last opening appear.
     * Its order follows the iteration of the Hashtable that Utils returns, which need not be
     * stable.
     */
    private void menTranslationPlugins_MenuSelected(MenuEvent evt)
    {
        menTranslationPlugins.removeAll();

        Hashtable<String, IPlugin> plugins = Utils.GetAvailablePlugins();

        for(IPlugin plugin : plugins.values())
        {
            JCheckBoxMenuItem menPlug = new JCheckBoxMenuItem();
            // The plugin name serves as label, as action command and as the key passed back to
            // InitTranslationPlugin.
            menPlug.setText(plugin.Name());
            menPlug.setIcon(plugin.Icon());
            menPlug.setActionCommand(plugin.Name());

            // if current plugin //
            if(plug != null && plug.Name().equals(plugin.Name()))
            {
                menPlug.setSelected(true);
            }
            else
            {
                menPlug.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        InitTranslationPlugin(e.getActionCommand());
                    }
                });
            }

            menTranslationPlugins.add(menPlug);
        }
    }

    /**
     * Wheel movement over a language box is handed to Utils.ScrollComboBox with that box.
     */
    private void cbFrom_MouseWheelMoved(MouseWheelEvent evt)
    {
        Utils.ScrollComboBox(evt, cbFrom);
    }

    private void cbTo_MouseWheelMoved(MouseWheelEvent evt)
    {
        Utils.ScrollComboBox(evt, cbTo);
    }

    /**
     * The context menu is shared by both text areas; getInvoker yields the area it was opened on,
     * so one set of items serves both.
     */
    private void menCutActionPerformed(ActionEvent evt)
    {
        ((JTextArea) cmenText.getInvoker()).cut();
    }

    private void menCopyActionPerformed(ActionEvent evt)
    {
        ((JTextArea) cmenText.getInvoker()).copy();
    }

    private void menPasteActionPerformed(ActionEvent evt)
    {
        ((JTextArea) cmenText.getInvoker()).paste();
    }

    /**
     * Replacing the selection with null removes the selected text without touching the clipboard.
     */
    private void menDeleteActionPerformed(ActionEvent evt)
    {
        ((JTextArea) cmenText.getInvoker()).replaceSelection(null);
    }

    private void menSelectAllActionPerformed(ActionEvent evt)
    {
        ((JTextArea) cmenText.getInvoker()).selectAll();
    }

    /**
     * Any mouse button, including the one that opens the context menu, moves focus here, so the
     * focus border follows the area being used.
     */
    private void txtFrom_MousePressed(MouseEvent evt)
    {
        if(! txtFrom.isFocusOwner())
            txtFrom.requestFocus();
    }

    private void txtTo_MousePressed(MouseEvent evt)
    {
        if(! txtTo.isFocusOwner())
            txtTo.requestFocus();
    }

    private void txtFrom_KeyReleased(KeyEvent evt)
    {
        // Input is capped at the plugin's limit after each key release. For example, with a limit
        // of 5000, text grown to 5003 characters is cut back to its first 5000. With no plugin
        // loaded there is no limit.
        if(plug != null && txtFrom.getText().length() > plug.MaxCharacters())
            txtFrom.setText(txtFrom.getText().substring(0, plug.MaxCharacters()));
    }



    private void menAbout_ActionPerformed(ActionEvent evt)
    {
        AboutForm abtForm = new AboutForm(this, true);
        abtForm.setVisible(true);
    }

    /**
     * Wheel movement over a text pane is handed to Utils.SetTextAreaFontSize together with the
     * text area inside it.
     */
    private void txtFromScrollPane_MouseWheelMoved(MouseWheelEvent evt)
    {
        Utils.SetTextAreaFontSize(evt, txtFrom);
    }

    private void txtToScrollPane_MouseWheelMoved(MouseWheelEvent evt)
    {
        Utils.SetTextAreaFontSize(evt, txtTo);
    }

    /**
     * Both panes are restored to this single saved border, so they are expected to start with the
     * same one.
     */
    private void txtFrom_FocusGained(FocusEvent evt)
    {
        // save unfocused border if not set yet //
        if(unfocusedBorder == null)
        {
            unfocusedBorder = txtFromScrollPane.getBorder();
        }

        txtFromScrollPane.setBorder(focusedBorder);
    }

    private void txtFrom_FocusLost(FocusEvent evt)
    {
        txtFromScrollPane.setBorder(unfocusedBorder);
    }

    private void txtTo_FocusGained(FocusEvent evt)
    {
        // save unfocused border if not set yet //
        if(unfocusedBorder == null)
        {
            unfocusedBorder = txtToScrollPane.getBorder();
        }

        txtToScrollPane.setBorder(focusedBorder);
    }

    private void txtTo_FocusLost(FocusEvent evt)
    {
        txtToScrollPane.setBorder(unfocusedBorder);
    }

    // ///////////////////////////////////////////////////////////////////////
    // methods

    private void InstallLookAndFeels()
    {
        // Napkin is registered only when its jar sits in lib under the executable path; any
        // exception is swallowed and leaves the installed list unchanged.
        try
        {
            File napkinLaf = new File(Utils.GetExecutablePath()
                    + "/lib/napkinlaf.jar");

            if(napkinLaf.exists())
            {
                UIManager.installLookAndFeel("Napkin",
                        "net.sourceforge.napkinlaf.NapkinLookAndFeel");
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Applies the look and feel by class name and refreshes the three separate roots: the panel,
     * and the two popup menus, which are not part of the frame's tree while hidden. Any exception
     * is swallowed; when the class cannot be loaded, the current look and feel stays.
     */
    private void SetLookAndFeel(String className)
    {
        try
        {
            UIManager.setLookAndFeel(className);

            SwingUtilities.updateComponentTreeUI(pnlMain);
            SwingUtilities.updateComponentTreeUI(menMain);
            SwingUtilities.updateComponentTreeUI(cmenText);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * The OS name is compared in lower case here, so any spelling of Windows or Linux matches.
     */
    private void AddIcons()
    {
        String osName = System.getProperty("os.name");

        icon = new ImageIcon(getClass().getResource("/Resources/icon_normal.png"));

        // Windows and Linux have a tray icon of their own; any other OS uses the normal icon.
        if(osName.toLowerCase().contains("windows"))
        {
            iconTray = new ImageIcon(getClass().getResource(
                    "/Resources/icon_small.png"));
        }
        else if(osName.toLowerCase().contains("linux"))
        {
            iconTray = new ImageIcon(getClass().getResource(
                    "/Resources/icon_normal_linux.png"));
        }
        else
        {
            iconTray = icon;
        }

        // The window always uses the normal icon; only the tray icon differs between systems.
        setIconImage(icon.getImage());
    }

    /**
     * Both areas are set to the look and feel's single-line TextField font at startup.
     */
    private void FixTextFieldFonts()
    {
        FixFromTextFieldFont();
        FixToTextFieldFont();
    }

    private void FixFromTextFieldFont()
    {
        txtFrom.setFont(UIManager.getFont("TextField.font"));
    }

    private void FixToTextFieldFont()
    {
        txtTo.setFont(UIManager.getFont("TextField.font"));
    }

    private void FixComboBoxBorders()
    {

        // in windows Vista, set the combo box border to null //

        String osName = System.getProperty("os.name");

        // This check is case-sensitive, unlike the OS checks in AddIcons.
        if(osName.contains("Vista"))
        {
            cbFrom.setBorder(null);
            cbTo.setBorder(null);
        }
    }

    /**
     * initComponents already added the same items without separators; each rebuild clears the
     * menus first, so every item appears once and the separators are added.
     */
    private void RebuildMenus()
    {
        RebuildMainMenu();
        RebuildTextBoxContextMenu();
    }

    private void RebuildMainMenu()
    {
        menMain.removeAll();

        menMain.add(menTranslationPlugins);
        menMain.add(menOptions);
        menMain.addSeparator();
        menMain.add(menStayOnTop);
        menMain.add(menShowHide);
        menMain.addSeparator();
        menMain.add(menAbout);
        menMain.add(menExit);
    }

    private void RebuildTextBoxContextMenu()
    {
        cmenText.removeAll();

        cmenText.add(menCut);
        cmenText.add(menCopy);
        cmenText.add(menPaste);
        cmenText.add(menDelete);
        cmenText.addSeparator();
        cmenText.add(menSelectAll);
    }

    /**
     * Sets the image of the Translate-button to the logo or the loading animation.
     *
     * @param loading If True, the loading animation will be set. If false, the logo will be set.
     */
    private void SetTranslateButtonImage(boolean loading)
    {
        ImageIcon img;
        if(loading)
        {
            img = new ImageIcon(getClass().getResource("/Resources/loading.gif"));
        }
        else
        {
            img = new ImageIcon(getClass().getResource("/Resources/logo.png"));
        }

        // The same image is set for every button state, so the logo or the animation shows whether
        // the button is pressed, hovered, selected or disabled.
        btnTranslate.setIcon(img);
        btnTranslate.setPressedIcon(img);
        btnTranslate.setRolloverIcon(img);
        btnTranslate.setSelectedIcon(img);
        btnTranslate.setDisabledIcon(img);
    }

    /**
     * Gets the location that centres the window on the screen
     *
     * @return Top-left point of the centred window
     */
    private Point GetCenteredLocation()
    {
        // The screen size is the whole screen, so a window larger than the screen gets a negative
        // coordinate, for example -40 for a 2000-pixel-wide window on a 1920-pixel screen.
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();

        // For example, a 1920x1080 screen and a 300x200 window give (810, 440).
        return new Point((screenSize.width - getWidth()) / 2,
                (screenSize.height - getHeight()) / 2);
    }

    // ///////////////////////////////////////////////////////////////////////
    // public methods

    public void LoadSettingsBeforeInit()
    {
        // Preferences store the look and feel by display name, and the table from Utils maps that
        // name to a class name. Without a saved value, the name of the system look and feel is
        // used.
        Preferences prefs = Utils.GetPrefs();
        Hashtable<String, String> lookAndFeels = Utils.GetAvailableLookAndFeels();
        String systemLookAndFeelName = Utils.GetLookAndFeelName(UIManager.getSystemLookAndFeelClassName());

        SetLookAndFeel(lookAndFeels.get(prefs.get("lookAndFeel", systemLookAndFeelName)));
    }

    /**
     * StartUp is true only from the constructor, where the window geometry, visibility, on-top
     * state, fonts and first-start text are restored. The plugin, languages, proxy and hot key are
     * applied on every call, so other callers pass false to reapply only those.
     */
    public void LoadSettings(boolean StartUp)
    {
        Point centeredLocation = GetCenteredLocation();
        Preferences prefs = Utils.GetPrefs();

        if(StartUp)
        {
            //Shows the first start text on the first run
            if(prefs.getBoolean("firstStart", true))
            {
                // The text appears while firstStart is unset; SaveSettings always writes it as
                // false, so it shows only until the first save.
                txtFrom.setText(Common.getAppFirstStartText()); //Display App first start text
                //Reset the selection so there aren't any highlighted portions
                txtFrom.setSelectionStart(0);
                txtFrom.setSelectionEnd(0);
            }

            //Load Form
            setLocation(prefs.getInt("formPosX", centeredLocation.x), prefs.getInt("formPosY", centeredLocation.y));
            setSize(prefs.getInt("formSizeX", getSize().width), prefs.getInt("formSizeY", getSize().height));
            // Stored as the opposite of formVisible and acted on in mainForm_WindowOpened.
            hideForm = !prefs.getBoolean("formVisible", true);
            menStayOnTop.setState(prefs.getBoolean("formAlwaysOnTop", false));
            setAlwaysOnTop(menStayOnTop.getState());
            // -1 marks a size that was never saved. A saved 16.0, for example, becomes
            // deriveFont(16f), which keeps the family and style and changes only the size.
            float fontSizeFrom = prefs.getFloat("txtFromFontSize", -1f);
            float fontSizeTo = prefs.getFloat("txtToFontSize", -1f);

            if(fontSizeFrom != -1f)
            {
                txtFrom.setFont(txtFrom.getFont().deriveFont(fontSizeFrom));
            }

            if(fontSizeTo != -1f)
            {
                txtTo.setFont(txtTo.getFont().deriveFont(fontSizeTo));
            }
        }

        //load translation plugin
        String strPlug = prefs.get("transPlugin", "Google Translate");

        if(Utils.GetAvailablePlugins().get(strPlug) == null)
            strPlug = "Google Translate";

        InitTranslationPlugin(strPlug);

        //load languages (none while no plugin could be loaded)
        if(plug != null)
        {
            // A saved language that the plugin doesn't list is ignored by the non-editable combo
            // box, which keeps the default selected by InitTranslationPlugin.
            cbFrom.setSelectedItem(prefs.get("langFrom", plug.DefaultLangFrom().toString()));
            cbTo.setSelectedItem(prefs.get("langTo", plug.DefaultLangTo().toString()));
        }


        // The proxy is set as JVM-wide system properties, and only when both a host and a port
        // were saved; a port of 8080, for example, is stored as the string "8080".
        Properties sysSettings = System.getProperties();
        boolean proxyEnabled = prefs.getBoolean("proxyEnabled", false);

        if(proxyEnabled)
        {
            String proxyHost = prefs.get("proxyHost", "");
            int proxyPort = prefs.getInt("proxyPort", -1);

            if(!proxyHost.isEmpty() && proxyPort != -1)
            {
                sysSettings.setProperty("http.proxySet", Boolean.toString(proxyEnabled));
                sysSettings.setProperty("http.proxyHost", proxyHost);
                sysSettings.setProperty("http.proxyPort", Integer.toString(proxyPort));
            }
        }

        // A hot key registered by an earlier load is dropped first, so it is neither doubled nor
        // left working after it was switched off.
        RemoveGlobalHotKeys();
        // The hot key is registered only when enabled; CreateGlobalHotKeys also gives up when no
        // modifier is chosen.
        boolean hotkeyEnabled = prefs.getBoolean("hotkeyEnabled", false);
        if(hotkeyEnabled)
        {
            CreateGlobalHotKeys();
        }
    }

    /**
     * Called only from CleanUp. It writes the window state, fonts and, when a plugin is loaded,
     * its name and the selected languages.
     */
    private void SaveSettings()
    {
        
        // save settings //
        Preferences prefs = Preferences.userRoot().node("goot");

        // Written false on every save, which ends the first-start text.
        prefs.putBoolean("firstStart", false);
        prefs.putInt("formPosX", getLocation().x);
        prefs.putInt("formPosY", getLocation().y);
        prefs.putInt("formSizeX", getSize().width);
        prefs.putInt("formSizeY", getSize().height);
        // Records visibility at quit time, so quitting from the tray menu while hidden makes the
        // next start hidden.
        prefs.putBoolean("formVisible", isVisible());
        prefs.putBoolean("formAlwaysOnTop", menStayOnTop.getState());
        prefs.putFloat("txtFromFontSize", txtFrom.getFont().getSize2D());
        prefs.putFloat("txtToFontSize", txtTo.getFont().getSize2D());

        if(plug != null)
        {
            prefs.put("langFrom", cbFrom.getSelectedItem().toString());
            prefs.put("langTo", cbTo.getSelectedItem().toString());
            prefs.put("transPlugin", plug.Name());
        }

        // A failed flush is only logged; the values may then be lost when the process exits.
        try
        {
            prefs.flush();
        }
        catch(BackingStoreException ex)
        {
            Logger.getLogger(MainForm.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The bindings use WHEN_IN_FOCUSED_WINDOW, so they fire whichever child has focus: Escape
     * hides, Ctrl+Enter translates or cancels, and Alt+Q quits.
     */
    private void CreateKeyboardShortcuts()
    {
        pnlMain.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "hideForm");
        pnlMain.getActionMap().put("hideForm", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                Hide();
            }
        });

        pnlMain.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), "translate");
        pnlMain.getActionMap().put("translate", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                Translate();
            }
        });

        pnlMain.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_DOWN_MASK), "quit");
        pnlMain.getActionMap().put("quit", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                Quit();
            }
        });
    }

    /**
     * Reads the modifier and key preferences and registers a single global hot key under id 1, the
     * id that RemoveGlobalHotKeys unregisters. Any exception is logged by its message only and
     * leaves hotKeyRegistered false.
     */
    public void CreateGlobalHotKeys()
    {
        try
        {
            Preferences prefs = Utils.GetPrefs();

            boolean ctrl = prefs.getBoolean("hotkeyCtrl", false);
            boolean alt = prefs.getBoolean("hotkeyAlt", false);
            boolean shift = prefs.getBoolean("hotkeyShift", false);
            boolean win = prefs.getBoolean("hotkeyWin", false);
            int key = prefs.getInt("hotkeyKey", -1);

            // A key without any modifier is never registered; the method returns with
            // hotKeyRegistered unchanged.
            if(!ctrl && !alt && !shift && !win)
            {
                return;
            }

            // These are the AWT InputEvent DOWN masks (the only ones JIntellitype reads), handed
            // to both hotkey libraries; Win is the Meta mask. For example, Ctrl+Alt gives
            // CTRL_DOWN_MASK + ALT_DOWN_MASK.
            int keyModifiers = 0;

            // The masks are distinct bits, so adding them equals OR-ing them: Ctrl (128) plus Alt
            // (512) gives 640, and adding Shift (64) and Win (256) as well gives 960.
            if(ctrl)
            {
                keyModifiers += InputEvent.CTRL_DOWN_MASK;
            }

            if(alt)
            {
                keyModifiers += InputEvent.ALT_DOWN_MASK;
            }

            if(shift)
            {
                keyModifiers += InputEvent.SHIFT_DOWN_MASK;
            }

            if(win)
            {
                keyModifiers += InputEvent.META_DOWN_MASK;
            }


            // windows //
            if(Utils.GetOsName().toLowerCase().contains("windows"))
            {
                //Start intellitype listener
                JIntellitype.getInstance();
                // Set before registering, so Quit still cleans JIntellitype up when the
                // registration below throws.
                intellitypeStarted = true;

                JIntellitype.getInstance().registerSwingHotKey(1, keyModifiers, key);

                // The static listener object is shared, so the same instance can be removed later
                // whichever form registered it.
                JIntellitype.getInstance().addHotKeyListener(windowsHotKeys);
            }
            // linux //
            else
            {

                // Every OS name other than Windows takes this branch. System.load needs an
                // absolute path, hence the canonical path, which can throw IOException.
                System.load(new File(Utils.GetExecutablePath() + "/lib/libJXGrabKey.so").getCanonicalPath());

                // enable debug output //
                JXGrabKey.setDebugOutput(true);

                // register hotkey //
                JXGrabKey.getInstance().registerAwtHotkey(1, keyModifiers, key);

                // listener //
                JXGrabKey.getInstance().addHotkeyListener(new LinuxHotKeys());
            }

            // This is reached only when registration threw nothing, so RemoveGlobalHotKeys drops
            // nothing after a failed registration.
            hotKeyRegistered = true;
        }
        catch(IOException ioe)
        {
            // The log receives only the message text; the stack trace is dropped.
            Utils.Log(ioe.getMessage());
        }
        catch(HotkeyConflictException hce)
        {
            Utils.Log(hce.getMessage());
        }
        catch(Exception e)
        {
            Utils.Log(e.getMessage());
        }
    }

    /**
     * Drops the hot key through the library that matches the OS name. An exception is swallowed
     * and then leaves the flag set.
     */
    public void RemoveGlobalHotKeys()
    {
        String osName = System.getProperty("os.name");

        try
        {
            // The hot key is dropped only after a successful registration. The flag is cleared
            // whatever the OS name is.
            if(hotKeyRegistered)
            {

                // windows (regular) //
                if(osName.toLowerCase().contains("windows"))
                {
                    // Only the hot key and listener are removed here; JIntellitype itself keeps
                    // running until Quit, because it cannot be started again after cleanUp.
                    JIntellitype.getInstance().unregisterHotKey(1);
                    JIntellitype.getInstance().removeHotKeyListener(windowsHotKeys);
                }
                // linux //
                else if(osName.toLowerCase().contains("linux"))
                {
                    JXGrabKey.getInstance().cleanUp();
                }

                hotKeyRegistered = false;
            }
        }
        catch(Exception e)
        {
        }

    }

    /**
     * Adds a tray icon whose popup is the same main menu as the button's right-click menu. A left
     * click shows and raises the window when hidden, and hides it otherwise.
     */
    public void CreateTrayIcon()
    {
        if(SystemTray.isSupported())
        {
            SystemTray tray = SystemTray.getSystemTray();

            Image image = iconTray.getImage();

            // Only the click handler acts; the other mouse events are ignored.
            MouseListener mouseListener = new MouseListener()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if(e.getButton() == MouseEvent.BUTTON1)
                    {
                        if(!isVisible())
                        {
                            setVisible(true);
                            toFront();
                            requestFocus();
                        }
                        else
                        {
                            Hide();
                        }
                    }

                }

                public void mousePressed(MouseEvent e)
                {
                }

                public void mouseReleased(MouseEvent e)
                {
                }

                public void mouseEntered(MouseEvent e)
                {
                }

                public void mouseExited(MouseEvent e)
                {
                }
            };


            trayIcon = new JXTrayIcon(image, "goot", menMain);

            // scale icon to tray size //
            int icoHeight = tray.getTrayIconSize().height;

            trayIcon.setImage(trayIcon.getImage().getScaledInstance(icoHeight, icoHeight, Image.SCALE_AREA_AVERAGING));
            // Auto-sizing is turned off so the tray doesn't rescale the image that was just
            // scaled.
            trayIcon.setImageAutoSize(false);

            trayIcon.addMouseListener(mouseListener);

            try
            {
                // A failed add is only printed, and the form stays usable without a tray icon.
                tray.add(trayIcon);
            }
            catch(AWTException e)
            {
                System.err.println("TrayIcon could not be added.");
            }

        }
        else
        {
            Utils.Log("Tray Icon is not supported.");
        }
    }

    /**
     * Loads a plugin by name and refills both language boxes from its language lists, each with a
     * renderer that shows flags. When the plugin cannot be loaded, plug becomes null and the boxes
     * keep the previous plugin's languages.
     */
    public void InitTranslationPlugin(String name)
    {
        plug = Utils.GetPlugin(name);

        if(plug == null)
        {
            JOptionPane.showMessageDialog(null,
                    "Translation Plugin " + name + " could not be loaded.", "Error",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Flag icons are keyed by language name, the same string that goes into the combo box, so
        // the renderer can find them.
        Map<Object, ImageIcon> iconsFrom = new HashMap<Object, ImageIcon>();
        Map<Object, ImageIcon> iconsTo = new HashMap<Object, ImageIcon>();

        // Emptied first, so switching plugins never mixes the language lists of two plugins.
        cbFrom.removeAllItems();
        cbTo.removeAllItems();

        // FROM //
        for(Language lang : plug.LanguagesFrom().values())
        {
            String imgPath = "/Resources/flags/" + lang.getIconId() + ".png";

            // A missing flag image makes getResource return null and the ImageIcon constructor
            // throw; the exception is swallowed and the language is listed without a flag.
            try
            {
                ImageIcon flagIcon = new ImageIcon(getClass().getResource(imgPath));
                iconsFrom.put(lang.getName(), flagIcon);
            }
            catch(Exception e)
            {
            }

            cbFrom.addItem(lang.getName());
        }

        // TO //
        for(Language lang : plug.LanguagesTo().values())
        {
            String imgPath = "/Resources/flags/" + lang.getIconId() + ".png";

            try
            {
                ImageIcon flagIcon = new ImageIcon(getClass().getResource(imgPath));
                iconsTo.put(lang.getName(), flagIcon);
            }
            catch(Exception e)
            {
            }

            cbTo.addItem(lang.getName());
        }

        cbFrom.setRenderer(new IconListRenderer(iconsFrom));
        cbTo.setRenderer(new IconListRenderer(iconsTo));

        // The default is chosen through the language's toString, matched against the names added
        // above; with no match, the box keeps its earlier selection.
        cbFrom.setSelectedItem(plug.DefaultLangFrom().toString());
        cbTo.setSelectedItem(plug.DefaultLangTo().toString());
    }

    // ///////////////////////////////////////////////////////////////////////
    // private methods

    public void CleanUp()
    {
        RemoveGlobalHotKeys();
        SaveSettings();

        if(SystemTray.isSupported())
            SystemTray.getSystemTray().remove(trayIcon);
    }

    /**
     * JIntellitype's own cleanUp happens only here, just before the process exits with status 0.
     */
    private void Quit()
    {
        CleanUp();

        try
        {
            if(intellitypeStarted)
            {
                JIntellitype.getInstance().cleanUp();
            }
        }
        catch(Exception e)
        {
        }

        System.exit(0);
    }

    /**
     * Hides without disposing, so the form and its state stay available for the tray and the hot
     * key.
     */
    public void Hide()
    {
        // clear text //
        Preferences prefs = Utils.GetPrefs();

        // Both text areas are emptied first when the clearTextWhenHiding option is on.
        if(prefs != null && prefs.getBoolean("clearTextWhenHiding", false))
        {
            txtFrom.setText("");
            txtTo.setText("");
        }

        setVisible(false);
    }

    /**
     * Translate the text in "txtFrom" in a background worker.
     * A running translation is cancelled instead.
     */
    private void Translate()
    {
        if(plug == null)
        {
            JOptionPane.showMessageDialog(null,
                    "No translation plugin loaded.", "Error",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        // A second press while the worker is still STARTED cancels it with an interrupt and starts
        // nothing. A PENDING or DONE worker is replaced by a new one.
        if(worker != null)
        {
            if(worker.getState() == StateValue.STARTED)
            {
                worker.cancel(true);
                return;
            }
        }

        // The source text and languages are read here on the event thread, and the background
        // task works on these copies.
        final String textToTranslate = txtFrom.getText();
        // The selected names are looked up in the plugin's language maps, and the resulting
        // Language objects are passed to Translate.
        final Language langFrom = plug.LanguagesFrom().get(cbFrom.getSelectedItem().toString());
        final Language langTo = plug.LanguagesTo().get(cbTo.getSelectedItem().toString());

        //Show the Loading icon
        SetTranslateButtonImage(true);

        // doInBackground runs on a worker thread, while done runs on the event thread, where
        // touching the text areas is allowed.
        worker = new SwingWorker<String, Object>()
        {
            @Override
            public String doInBackground() throws Exception
            {
                //Translate Text
                return plug.Translate(langFrom, langTo, textToTranslate);
            }

            @Override
            public void done()
            {
                // Remove the loading icon

                SetTranslateButtonImage(false);

                String retVal = null;

                //Call get returns the string from doInBackground()
                try
                {
                    // get throws when the task failed, and throws a CancellationException after
                    // cancel; the last catch logs that one, and retVal stays null.
                    retVal = get();
                }
                catch(InterruptedException ex)
                {
                    Logger.getLogger(MainForm.class.getName()).log(Level.SEVERE, null, ex);
                }
                catch(ExecutionException ex)
                {
                    Logger.getLogger(MainForm.class.getName()).log(Level.SEVERE, null, ex);
                }
                catch(Exception ex)
                {
                    Logger.getLogger(MainForm.class.getName()).log(Level.SEVERE, null, ex);
                }


                // set result in text box //
                if(retVal != null && !retVal.equals(""))
                {
                    txtTo.setText(retVal);
                    // Moving the selection to 0 leaves no text highlighted and puts the caret at
                    // the start of the result.
                    txtTo.setSelectionStart(0);
                    txtTo.setSelectionEnd(0);
                }
                // error message //
                else
                {
                    // display last error //
                    if(plug.LastError() != null && !plug.LastError().equals(""))
                    {
                        JOptionPane.showMessageDialog(null,
                                plug.LastError(), "Error",
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            }


        };

        worker.execute();
    }

    // ///////////////////////////////////////////////////////////////////////
    // private vars

    private JButton btnTranslate;
    /**
     * Both boxes hold plain language-name strings, which SaveSettings writes and Translate looks
     * up.
     */
    private JComboBox cbFrom;
    private JComboBox cbTo;
    private JPopupMenu cmenText;
    private JMenuItem menAbout;
    private JMenuItem menCopy;
    private JMenuItem menCut;
    private JMenuItem menDelete;
    private JMenuItem menExit;
    /**
     * Serves as the right-click menu of the translate button and as the popup of the tray icon.
     */
    private JPopupMenu menMain;
    private JMenuItem menOptions;
    private JMenuItem menPaste;
    private JMenuItem menSelectAll;
    private JMenuItem menShowHide;
    private JCheckBoxMenuItem menStayOnTop;
    private JMenu menTranslationPlugins;
    private JPanel pnlLanguageSelection;
    private JPanel pnlMain;
    private JPanel pnlVCenter;
    private JTextArea txtFrom;
    private JScrollPane txtFromScrollPane;
    private JTextArea txtTo;
    private JScrollPane txtToScrollPane;

    // End of variables declaration

    private void initComponents()
    {
        menMain = new JPopupMenu();
        menTranslationPlugins = new JMenu();
        menOptions = new JMenuItem();
        menStayOnTop = new JCheckBoxMenuItem();
        menShowHide = new JMenuItem();
        menAbout = new JMenuItem();
        menExit = new JMenuItem();
        cmenText = new JPopupMenu();
        menCut = new JMenuItem();
        menCopy = new JMenuItem();
        menPaste = new JMenuItem();
        menDelete = new JMenuItem();
        menSelectAll = new JMenuItem();
        pnlMain = new JPanel();
        txtFromScrollPane = new JScrollPane();
        txtFrom = new JTextArea();
        pnlVCenter = new JPanel();
        pnlLanguageSelection = new JPanel();
        cbFrom = new JComboBox();
        cbTo = new JComboBox();
        btnTranslate = new JButton();
        txtToScrollPane = new JScrollPane();
        txtTo = new JTextArea();

        menTranslationPlugins.setIcon(new ImageIcon(getClass().getResource("/Resources/plugin.png")));
        menTranslationPlugins.setText("Translation Plugins");
        // Only menuSelected acts; it rebuilds the plugin list each time the submenu opens.
        menTranslationPlugins.addMenuListener(new MenuListener()
        {
            public void menuCanceled(MenuEvent evt)
            {
            }

            public void menuDeselected(MenuEvent evt)
            {
            }

            public void menuSelected(MenuEvent evt)
            {
                menTranslationPlugins_MenuSelected(evt);
            }
        });
        menMain.add(menTranslationPlugins);

        menOptions.setIcon(new ImageIcon(getClass().getResource("/Resources/options.png")));
        menOptions.setText("Options");
        menOptions.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                menOptions_ActionPerformed(evt);
            }
        });
        menMain.add(menOptions);

        menStayOnTop.setText("Stay on-top");
        menStayOnTop.setIcon(new ImageIcon(getClass().getResource("/Resources/pin.png")));
        menStayOnTop.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                menStayOnTop_ActionPerformed(evt);
            }
        });
        menMain.add(menStayOnTop);

        menShowHide.setIcon(new ImageIcon(getClass().getResource("/Resources/eye.png")));
        menShowHide.setText("Show/Hide");
        menShowHide.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                menShowHide_ActionPerformed(evt);
            }
        });
        menMain.add(menShowHide);

        menAbout.setIcon(new ImageIcon(getClass().getResource("/Resources/icon_small.png")));
        menAbout.setText("About");
        menAbout.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                menAbout_ActionPerformed(evt);
            }
        });
        menMain.add(menAbout);

        // Gives the same Alt+Q as the quit binding in CreateKeyboardShortcuts.
        menExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
        menExit.setIcon(new ImageIcon(getClass().getResource("/Resources/quit.png")));
        menExit.setText("Exit");
        menExit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                menExit_ActionPerformed(evt);
            }
        });
        menMain.add(menExit);

        menCut.setText("Cut");
        menCut.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                menCutActionPerformed(evt);
            }
        });
        cmenText.add(menCut);

        menCopy.setText("Copy");
        menCopy.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                menCopyActionPerformed(evt);
            }
        });
        cmenText.add(menCopy);

        menPaste.setText("Paste");
        menPaste.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                menPasteActionPerformed(evt);
            }
        });
        cmenText.add(menPaste);

        menDelete.setText("Delete");
        menDelete.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                menDeleteActionPerformed(evt);
            }
        });
        cmenText.add(menDelete);

        menSelectAll.setText("Select All");
        menSelectAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                menSelectAllActionPerformed(evt);
            }
        });
        cmenText.add(menSelectAll);

        // Closing is routed to form_WindowClosing, which only hides the window; the process keeps
        // running behind the tray icon.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setTitle("goot");
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent evt)
            {
                form_WindowClosing(evt);
            }

            @Override
            public void windowOpened(WindowEvent evt)
            {
                mainForm_WindowOpened(evt);
            }

        });

        pnlMain.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        txtFromScrollPane.addMouseWheelListener(new MouseWheelListener()
        {
            public void mouseWheelMoved(MouseWheelEvent evt)
            {
                txtFromScrollPane_MouseWheelMoved(evt);
            }
        });

        txtFrom.setColumns(20);
        txtFrom.setLineWrap(true);
        txtFrom.setRows(1);
        txtFrom.setWrapStyleWord(true);
        // Both text areas share this context menu; its handlers use getInvoker to find the target.
        txtFrom.setComponentPopupMenu(cmenText);
        txtFrom.setName("txtFrom");
        // The focus chain runs txtFrom, cbFrom, cbTo, btnTranslate, txtTo and back to txtFrom; the
        // Tab handlers follow it for the text areas.
        txtFrom.setNextFocusableComponent(cbFrom);
        txtFrom.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent evt)
            {
                txtFrom_MousePressed(evt);
            }
        });
        txtFrom.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent evt)
            {
                txtFrom_FocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt)
            {
                txtFrom_FocusLost(evt);
            }
        });
        txtFrom.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent evt)
            {
                txtFrom_KeyPressed(evt);
            }

            @Override

            public void keyReleased(KeyEvent evt)
            {
                txtFrom_KeyReleased(evt);
            }
        });
        txtFromScrollPane.setViewportView(txtFrom);

        cbFrom.setNextFocusableComponent(cbTo);
        cbFrom.addMouseWheelListener(new MouseWheelListener()
        {
            public void mouseWheelMoved(MouseWheelEvent evt)
            {
                cbFrom_MouseWheelMoved(evt);
            }
        });

        cbTo.setNextFocusableComponent(btnTranslate);
        cbTo.addMouseWheelListener(new MouseWheelListener()
        {
            public void mouseWheelMoved(MouseWheelEvent evt)
            {
                cbTo_MouseWheelMoved(evt);
            }
        });

        GroupLayout pnlLanguageSelectionLayout = new GroupLayout(pnlLanguageSelection);
        pnlLanguageSelection.setLayout(pnlLanguageSelectionLayout);
        // The two language boxes are stacked, each 22 pixels tall, with a gap of at least 16
        // pixels that grows with the panel.
        pnlLanguageSelectionLayout.setHorizontalGroup(pnlLanguageSelectionLayout.createParallelGroup(Alignment.LEADING).addComponent(cbFrom, 0, 167, Short.MAX_VALUE).addComponent(cbTo, 0, 167, Short.MAX_VALUE));
        pnlLanguageSelectionLayout.setVerticalGroup(pnlLanguageSelectionLayout.createParallelGroup(Alignment.LEADING).addGroup(pnlLanguageSelectionLayout.createSequentialGroup().addComponent(cbFrom, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED, 16, Short.MAX_VALUE).addComponent(cbTo, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)));

        btnTranslate.setIcon(new ImageIcon(getClass().getResource("/Resources/logo.png")));
        // Right-clicking the translate button opens the main menu.
        btnTranslate.setComponentPopupMenu(menMain);
        btnTranslate.setName("btnTranslate");
        btnTranslate.setNextFocusableComponent(txtTo);
        btnTranslate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnTranslate_ActionPerformed(evt);
            }
        });

        GroupLayout pnlVCenterLayout = new GroupLayout(pnlVCenter);
        pnlVCenter.setLayout(pnlVCenterLayout);
        // The language panel takes the spare width, and the button keeps its preferred width of
        // 120.
        pnlVCenterLayout.setHorizontalGroup(pnlVCenterLayout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, pnlVCenterLayout.createSequentialGroup().addComponent(pnlLanguageSelection, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(btnTranslate, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)));
        pnlVCenterLayout.setVerticalGroup(pnlVCenterLayout.createParallelGroup(Alignment.LEADING).addGroup(pnlVCenterLayout.createSequentialGroup().addGroup(pnlVCenterLayout.createParallelGroup(Alignment.LEADING).addComponent(pnlLanguageSelection, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(btnTranslate, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)).addContainerGap()));

        txtToScrollPane.addMouseWheelListener(new MouseWheelListener()
        {
            public void mouseWheelMoved(MouseWheelEvent evt)
            {
                txtToScrollPane_MouseWheelMoved(evt);
            }
        });

        txtTo.setColumns(20);
        txtTo.setLineWrap(true);
        txtTo.setRows(1);
        txtTo.setWrapStyleWord(true);
        txtTo.setComponentPopupMenu(cmenText);
        txtTo.setName("txtTo");
        txtTo.setNextFocusableComponent(txtFrom);
        txtTo.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent evt)
            {
                txtTo_MousePressed(evt);
            }
        });
        txtTo.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent evt)
            {
                txtTo_FocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt)
            {
                txtTo_FocusLost(evt);
            }
        });
        txtTo.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent evt)
            {
                txtTo_KeyPressed(evt);
            }
        });
        txtToScrollPane.setViewportView(txtTo);

        GroupLayout pnlMainLayout = new GroupLayout(pnlMain);
        pnlMain.setLayout(pnlMainLayout);
        pnlMainLayout.setHorizontalGroup(pnlMainLayout.createParallelGroup(Alignment.LEADING).addComponent(pnlVCenter, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(txtToScrollPane, GroupLayout.DEFAULT_SIZE, 299, Short.MAX_VALUE).addComponent(txtFromScrollPane, GroupLayout.DEFAULT_SIZE, 299, Short.MAX_VALUE));
        // The middle strip stays at 60 pixels, and the two text panes share the remaining height.
        pnlMainLayout.setVerticalGroup(pnlMainLayout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, pnlMainLayout.createSequentialGroup().addComponent(txtFromScrollPane, GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE).addPreferredGap(ComponentPlacement.RELATED).addComponent(pnlVCenter, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(txtToScrollPane, GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(pnlMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(pnlMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // pack sets the first size, which LoadSettings uses as the default size and for centring.
        pack();
    }
}
