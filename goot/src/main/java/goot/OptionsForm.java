/*
 * Modal options dialog that loads stored preferences into three tabs (hot key, look-and-feel and
 * text-clearing choices; HTTP proxy; translation plugin), lets the user edit them, and on OK
 * writes them back and applies them. The constructor builds the widgets and fills the plugin and
 * look-and-feel combo boxes. Only then does it call LoadSettings, which selects items by name and
 * records the look-and-feel shown on open in lafOnOpen. Event handlers keep dependent controls
 * enabled or disabled, capture the hot key's key code into hotkeyKey and show details of the
 * selected plugin. SaveSettings checks the port, writes the preferences node and sets the JVM-wide
 * HTTP proxy properties. It then either rebuilds the main form, when the look-and-feel differs
 * from lafOnOpen, or asks the main form to reload its settings.
 */
package goot;

import PluginInterface.IPlugin;

import com.connectina.lib.JLinkLabel;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 *
 * Class used for the creation of Options Form.
 */

public class OptionsForm extends JDialog
{
    // <editor-fold defaultstate="collapsed" desc="Global Initiation">
    
    // Form icon
    private ImageIcon icon;
    // Parent Form
    private JFrame parentForm;
    // Key Hot Key Integer
    private int hotkeyKey;
    // Initial Look and Feel 
    private String lafOnOpen;
    // List of translation plugins
    private Hashtable<String, IPlugin> m_plugins;
    // List of look and feels
    private Hashtable<String, String> m_lookAndFeels;
    // Current set of plugins
    private Hashtable<String, IPlugin> getPlugins()
    {
        // Loads the plugin table once and caches it in m_plugins, so every later lookup reuses
        // that same table. Callers pass the combo box's selected name, so a lookup finds a plugin
        // only when the table's keys match the names LoadPlugins put in the list.
        if (m_plugins == null)
        {
            m_plugins = Utils.GetAvailablePlugins();
        }
        return m_plugins;
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Constructor">
    public OptionsForm(JFrame parent)
    {
        // The true flag makes the dialog modal, so setVisible(true) blocks the caller until the
        // dialog is disposed by OK, Cancel, Escape or the window's close box.
        super(parent, "Options", true);
        parentForm = parent;
        // Add Form icon
        AddFormIcon();
        // initComponents must run before every following call, because they all use the widgets it
        // creates. The loaders must in turn run before LoadSettings, because selecting a saved
        // plugin or look-and-feel by name only succeeds for items already in the combo boxes.
        initComponents();
        // Set up keyboard short cuts
        CreateKeyboardShortcuts();
        // Fix Text Field fonts
        FixTextFieldFonts();
        // Fix combo box border
        FixComboBoxBorders();
        // Center the Form to Parent
        setLocationRelativeTo(parent);
        // Set Plugin List
        LoadPlugins();
        // Load Look & Feels in the Combo Box
        LoadLookAndFeels();
        // Load Settings
        LoadSettings();
    }
    // </editor-fold>

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Auto Generated Code">   
    private void initComponents()
    {

        pnlButtons = new JPanel();
        btnOk = new JButton();
        btnCancel = new JButton();
        tabPane = new JTabbedPane();
        tabGeneral = new JPanel();
        chkClearText = new JCheckBox();
        cbEnableHotKey = new JCheckBox();
        pnlHotKey = new JPanel();
        lblHKModifiers = new JLabel();
        cbHKCtrl = new JCheckBox();
        cbHKShift = new JCheckBox();
        cbHKAlt = new JCheckBox();
        lblHKKey = new JLabel();
        txtHKKey = new JTextField();
        lblLookAndFeel = new JLabel();
        cbLookAndFeel = new JComboBox<String>();
        tabConnection = new JPanel();
        pnlProxyHost = new JPanel();
        txtProxyHost = new JTextField();
        lblProxyHost = new JLabel();
        cbProxyEnabled = new JCheckBox();
        pnlProxyPort = new JPanel();
        txtProxyPort = new JTextField();
        lblProxyPort = new JLabel();
        tabPlugins = new JPanel();
        lblActivePlugin = new JLabel();
        cbActivePlugin = new JComboBox<String>();
        lblDescription = new JLabel();
        lblVersion = new JLabel();
        lblPluginVersion = new JLabel();
        lblAuthor = new JLabel();
        lblPluginAuthor = new JLabel();
        lblWebsite = new JLabel();
        txtPluginDescriptionScrollPane = new JScrollPane();
        txtPluginDescription = new JTextArea();
        lblPluginWebsite = new JLinkLabel();

        // Closing the window disposes it without calling SaveSettings, so the close box acts like
        // Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Options");
        // The layout below uses fixed sizes, such as 355 pixels wide and 215 high for the tab
        // pane, so the dialog keeps the size pack gives it.
        setResizable(false);

        btnOk.setText("OK");
        btnOk.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                // OK may leave the dialog open when the proxy port does not parse; see
                // btnOk_ActionPerformed.
                btnOk_ActionPerformed(evt);
            }
        });

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                btnCancel_ActionPerformed(evt);
            }
        });

        GroupLayout pnlButtonsLayout = new GroupLayout(pnlButtons);
        pnlButtons.setLayout(pnlButtonsLayout);
        pnlButtonsLayout.setHorizontalGroup(
            pnlButtonsLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlButtonsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnOk, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE))
        );
        pnlButtonsLayout.setVerticalGroup(
            pnlButtonsLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlButtonsLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(pnlButtonsLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(btnCancel)
                    .addComponent(btnOk))
                )
        );

        chkClearText.setText("Clear text when hiding translator");

        cbEnableHotKey.setText("Enable Hot Key");
        cbEnableHotKey.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                // The hot key panel's children follow this checkbox only through the handler;
                // setSelected in LoadSettings does not fire it.
                cbEnableHotKey_ActionPerformed(evt);
            }
        });

        // JPanel.setEnabled does not cascade to children, so this sets only the panel's own flag.
        // cbEnableHotKey_ActionPerformed later copies that flag onto the modifier boxes and the
        // key field, while LoadSettings sets the children directly from the saved value.
        pnlHotKey.setEnabled(false);

        lblHKModifiers.setText("Modifiers:");

        cbHKCtrl.setText("Ctrl");

        cbHKShift.setText("Shift");

        cbHKAlt.setText("Alt");

        lblHKKey.setText("Key:");

        // Listening for key releases captures keys that produce no typed character, such as F5 or
        // the arrows, as well as ordinary letters.
        txtHKKey.addKeyListener(new KeyAdapter()
        {

            @Override
            public void keyReleased(KeyEvent evt)
            {
                txtHKKey_KeyReleased(evt);
            }
        });

        GroupLayout pnlHotKeyLayout = new GroupLayout(pnlHotKey);
        pnlHotKey.setLayout(pnlHotKeyLayout);
        pnlHotKeyLayout.setHorizontalGroup(
            pnlHotKeyLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlHotKeyLayout.createSequentialGroup()
                .addGroup(pnlHotKeyLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(lblHKModifiers)
                    .addComponent(lblHKKey))
                .addGap(18, 18, 18)
                .addGroup(pnlHotKeyLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(pnlHotKeyLayout.createSequentialGroup()
                        .addComponent(cbHKCtrl)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(cbHKAlt)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(cbHKShift))
                    .addComponent(txtHKKey, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(55, Short.MAX_VALUE))
        );
        pnlHotKeyLayout.setVerticalGroup(
            pnlHotKeyLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlHotKeyLayout.createSequentialGroup()
                .addGroup(pnlHotKeyLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblHKModifiers)
                    .addComponent(cbHKCtrl)
                    .addComponent(cbHKAlt)
                    .addComponent(cbHKShift))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(pnlHotKeyLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblHKKey)
                    .addComponent(txtHKKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        lblLookAndFeel.setText("Look & Feel:");

        // Wheel events over the look-and-feel box are passed on to Utils.ScrollComboBox together
        // with the box itself.
        cbLookAndFeel.addMouseWheelListener(new MouseWheelListener()
        {

            public void mouseWheelMoved(MouseWheelEvent evt)
            {
                cbLookAndFeel_MouseWheelMoved(evt);
            }
        });

        GroupLayout tabGeneralLayout = new GroupLayout(tabGeneral);
        tabGeneral.setLayout(tabGeneralLayout);
        tabGeneralLayout.setHorizontalGroup(
            tabGeneralLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(tabGeneralLayout.createSequentialGroup()
                .addGroup(tabGeneralLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(tabGeneralLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(tabGeneralLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(chkClearText)
                            .addComponent(cbEnableHotKey)))
                    .addGroup(tabGeneralLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lblLookAndFeel)
                        .addGap(29, 29, 29)
                        .addComponent(cbLookAndFeel, GroupLayout.PREFERRED_SIZE, 222, GroupLayout.PREFERRED_SIZE))
                    .addGroup(tabGeneralLayout.createSequentialGroup()
                        .addGap(27, 27, 27)
                        .addComponent(pnlHotKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(30, Short.MAX_VALUE))
        );
        tabGeneralLayout.setVerticalGroup(
            tabGeneralLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(tabGeneralLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(chkClearText)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(cbEnableHotKey)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(pnlHotKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(tabGeneralLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(cbLookAndFeel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblLookAndFeel))
                .addContainerGap(45, Short.MAX_VALUE))
        );

        // The tab icons load from the classpath under /Resources, and the tab order General,
        // Connection, Plugins follows the order of the addTab calls.
        tabPane.addTab("General", new ImageIcon(getClass().getResource("/Resources/cog.png")), tabGeneral);

        lblProxyHost.setText("Host:");

        GroupLayout pnlProxyHostLayout = new GroupLayout(pnlProxyHost);
        pnlProxyHost.setLayout(pnlProxyHostLayout);
        pnlProxyHostLayout.setHorizontalGroup(
            pnlProxyHostLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlProxyHostLayout.createSequentialGroup()
                .addComponent(lblProxyHost)
                .addPreferredGap(ComponentPlacement.RELATED, 26, Short.MAX_VALUE)
                .addComponent(txtProxyHost, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE))
        );
        pnlProxyHostLayout.setVerticalGroup(
            pnlProxyHostLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlProxyHostLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(lblProxyHost)
                .addComponent(txtProxyHost, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        cbProxyEnabled.setText("Proxy Enabled");
        cbProxyEnabled.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                cbProxy_EnabledActionPerformed(evt);
            }
        });

        lblProxyPort.setText("Port:");

        GroupLayout pnlProxyPortLayout = new GroupLayout(pnlProxyPort);
        pnlProxyPort.setLayout(pnlProxyPortLayout);
        pnlProxyPortLayout.setHorizontalGroup(
            pnlProxyPortLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlProxyPortLayout.createSequentialGroup()
                .addComponent(lblProxyPort)
                .addGap(28, 28, 28)
                .addComponent(txtProxyPort, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(103, Short.MAX_VALUE))
        );
        pnlProxyPortLayout.setVerticalGroup(
            pnlProxyPortLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlProxyPortLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(lblProxyPort)
                .addComponent(txtProxyPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout tabConnectionLayout = new GroupLayout(tabConnection);
        tabConnection.setLayout(tabConnectionLayout);
        tabConnectionLayout.setHorizontalGroup(
            tabConnectionLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(tabConnectionLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(tabConnectionLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(tabConnectionLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(tabConnectionLayout.createParallelGroup(Alignment.TRAILING)
                            .addComponent(pnlProxyHost, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(pnlProxyPort, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(cbProxyEnabled))
                .addGap(509, 509, 509))
        );
        tabConnectionLayout.setVerticalGroup(
            tabConnectionLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(tabConnectionLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(cbProxyEnabled)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(pnlProxyHost, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(pnlProxyPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(102, Short.MAX_VALUE))
        );

        tabPane.addTab("Connection", new ImageIcon(getClass().getResource("/Resources/connect.png")), tabConnection);

        lblActivePlugin.setText("Translation Plugin:");

        // The plugin box has two listeners. Wheel scrolling goes to Utils.ScrollComboBox, and any
        // selection change refreshes the plugin details. That includes the automatic selection of
        // the first item in LoadPlugins and the setSelectedItem call in LoadSettings.
        cbActivePlugin.addMouseWheelListener(new MouseWheelListener()
        {

            public void mouseWheelMoved(MouseWheelEvent evt)
            {
                cbActivePlugin_MouseWheelMoved(evt);
            }
        });
        cbActivePlugin.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                cbActivePlugin_ActionPerformed(evt);
            }
        });

        lblDescription.setText("Description:");

        lblVersion.setText("Version:");

        // These placeholder texts stay until DisplayPluginInfo replaces them, and they remain if
        // no selected name matches a plugin.
        lblPluginVersion.setText("Ver");

        lblAuthor.setText("Author:");

        lblPluginAuthor.setText("Auth");

        lblWebsite.setText("Website:");

        // One row with word wrap, inside a scroll pane the vertical group fixes at 32 pixels high,
        // so a long description scrolls vertically instead of widening the tab.
        txtPluginDescription.setColumns(20);
        txtPluginDescription.setEditable(false);
        txtPluginDescription.setLineWrap(true);
        txtPluginDescription.setRows(1);
        txtPluginDescription.setWrapStyleWord(true);
        txtPluginDescriptionScrollPane.setViewportView(txtPluginDescription);

        // This placeholder is replaced by the plugin's website URL in DisplayPluginInfo. A click
        // on the label then tries to open that site.
        lblPluginWebsite.setText("Web");
        lblPluginWebsite.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                lblPluginWebsite_ActionPerformed(evt);
            }
        });

        GroupLayout tabPluginsLayout = new GroupLayout(tabPlugins);
        tabPlugins.setLayout(tabPluginsLayout);
        tabPluginsLayout.setHorizontalGroup(
            tabPluginsLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(tabPluginsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(tabPluginsLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(lblActivePlugin)
                    .addGroup(tabPluginsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(tabPluginsLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(cbActivePlugin, 0, 320, Short.MAX_VALUE)
                            .addGroup(tabPluginsLayout.createSequentialGroup()
                                .addGap(13, 13, 13)
                                .addGroup(tabPluginsLayout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(lblVersion)
                                    .addComponent(lblAuthor)
                                    .addGroup(GroupLayout.Alignment.TRAILING, tabPluginsLayout.createSequentialGroup()
                                        .addGroup(tabPluginsLayout.createParallelGroup(Alignment.LEADING)
                                            .addComponent(lblDescription)
                                            .addComponent(lblWebsite))
                                        .addGap(24, 24, 24)
                                        .addGroup(tabPluginsLayout.createParallelGroup(Alignment.LEADING)
                                            .addComponent(lblPluginAuthor, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 226, Short.MAX_VALUE)
                                            .addComponent(lblPluginVersion, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 226, Short.MAX_VALUE)
                                            .addComponent(txtPluginDescriptionScrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 226, Short.MAX_VALUE)
                                            .addComponent(lblPluginWebsite, GroupLayout.DEFAULT_SIZE, 226, Short.MAX_VALUE))))))))
                .addContainerGap())
        );
        tabPluginsLayout.setVerticalGroup(
            tabPluginsLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(tabPluginsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblActivePlugin)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(cbActivePlugin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(tabPluginsLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(lblDescription)
                    .addComponent(txtPluginDescriptionScrollPane, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(tabPluginsLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblPluginVersion)
                    .addComponent(lblVersion))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(tabPluginsLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblPluginAuthor)
                    .addComponent(lblAuthor))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(tabPluginsLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblWebsite)
                    .addComponent(lblPluginWebsite, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(21, 21, 21))
        );

        tabPane.addTab("Plugins", new ImageIcon(getClass().getResource("/Resources/plugin.png")), tabPlugins);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(tabPane, GroupLayout.PREFERRED_SIZE, 355, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pnlButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(11, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabPane, GroupLayout.PREFERRED_SIZE, 215, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pnlButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // pack sizes the dialog once from the preferred and fixed sizes above; because the dialog
        // is not resizable, this is its final size.
        pack();
    }
    // </editor-fold>

    // Used by auto generated code !
    // <editor-fold defaultstate="collapsed" desc="OK Button Click Event">
    private void btnOk_ActionPerformed(ActionEvent evt)
    {
        // Save Settings; a port that is not a whole number saves nothing and keeps the form open
        try
        {
            // Besides writing preferences, SaveSettings rebuilds or refreshes the main form before
            // it returns, so dispose runs only after that. Exceptions other than
            // NumberFormatException propagate out of the listener and skip dispose.
            SaveSettings();
        }
        catch (NumberFormatException ex)
        {
            // The warning is parented to this dialog so it appears over it. The return keeps the
            // user's input in place for correction.
            JOptionPane.showMessageDialog(this, "The proxy port must be a whole number.", "Error",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Dispose Form
        dispose();
    }
    // </editor-fold>

    // Used by auto generated code !
    // <editor-fold defaultstate="collapsed" desc="Cancel Button Click Event">
    private void btnCancel_ActionPerformed(ActionEvent evt)
    {
        // Dispose form
        dispose();
    }
    // </editor-fold>

    // Used by auto generated code !
    // <editor-fold defaultstate="collapsed" desc="Enable Proxy Click Event">
    private void cbProxy_EnabledActionPerformed(ActionEvent evt)
    {
        //Enable disable the text boxes
        for (Component comp : pnlProxyHost.getComponents())
        {
            // Enables or disables the host label and text field together with the checkbox. The
            // same loops run in LoadSettings, so the opening state matches the saved flag.
            comp.setEnabled(cbProxyEnabled.isSelected());
        }

        for (Component comp : pnlProxyPort.getComponents())
        {
            comp.setEnabled(cbProxyEnabled.isSelected());
        }
    }
    // </editor-fold>

    // Used by auto generated code !
    // <editor-fold defaultstate="collapsed" desc="Active Plugin Selected Event">
    private void cbActivePlugin_ActionPerformed(ActionEvent evt)
    {
        // Looks the plugin up in the Hashtable by its selected name. When no plugin matches, the
        // details from the previous selection stay on screen. DisplayPluginInfo repeats the same
        // lookup itself.
        IPlugin plugin = getPlugins().get(cbActivePlugin.getSelectedItem());
        if (plugin != null)
        {
            // Display Plugin Information
            DisplayPluginInfo();
        }
    }
    // </editor-fold>

    // Used by auto generated code !
    // <editor-fold defaultstate="collapsed" desc="Enable Hot Key Click Event">
    private void cbEnableHotKey_ActionPerformed(ActionEvent evt)
    {

        //Enabled disable the modifier check boxes
        pnlHotKey.setEnabled(cbEnableHotKey.isSelected());

        //Enable disable the text boxes
        for (Component comp : pnlHotKey.getComponents())
        {
            // Each child copies the panel flag just set from the checkbox, so unchecking disables
            // the modifier boxes, the key label and the key field. Their values are kept, and
            // SaveSettings still saves them.
            comp.setEnabled(pnlHotKey.isEnabled());
        }
    }
    // </editor-fold>

    // Used by auto generated code !
    // <editor-fold defaultstate="collapsed" desc="Hot Key Text Box Key Released">
    private void txtHKKey_KeyReleased(KeyEvent evt)
    {
        // Every key release replaces the stored code, modifier keys included. For example,
        // pressing Ctrl+K and releasing K and then Ctrl leaves VK_CONTROL, not VK_K, in hotkeyKey.
        hotkeyKey = evt.getKeyCode();
        // Overwrites whatever character the field received while typing with the key's name. For
        // example, pressing A first inserts "a", and after release the field shows "A", so the
        // field shows a key rather than typed text.
        txtHKKey.setText(KeyEvent.getKeyText(evt.getKeyCode()));
        // Sets the event's key code to -1 only after the code has been copied into hotkeyKey.
        // SaveSettings uses that copied value.
        evt.setKeyCode(-1);
    }
    // </editor-fold>
    
    // Used by auto generated code !
    // <editor-fold defaultstate="collapsed" desc="Look & Feel Mouse Wheel Scrolled Event">
    private void cbLookAndFeel_MouseWheelMoved(MouseWheelEvent evt)
    {
        Utils.ScrollComboBox(evt, cbLookAndFeel);
    }
    // </editor-fold>
    
    // Used by auto generated code !
    // <editor-fold defaultstate="collapsed" desc="Active Plugin Mouse Wheel Scrolled Event">
    private void cbActivePlugin_MouseWheelMoved(MouseWheelEvent evt)
    {
        Utils.ScrollComboBox(evt, cbActivePlugin); 
    }
    // </editor-fold>
    
    // Used by auto generated code !
    // <editor-fold defaultstate="collapsed" desc="Plugin Link Click Event">
    private void lblPluginWebsite_ActionPerformed(ActionEvent evt)
    {
        try
        {
            // Looks the plugin up again through Utils.GetPlugin by the selected name, not through
            // getPlugins. Any failure is caught and ignored below, and the click then does
            // nothing. Failures include no selection, a null plugin, a malformed URL, an
            // unsupported Desktop or a failed browse.
            IPlugin plug = Utils.GetPlugin(cbActivePlugin.getSelectedItem().toString());
            URL url = new URL(plug.WebsiteUrl());
            // Opens the URL in the system's default browser; the URL is converted because browse
            // takes a URI.
            Desktop.getDesktop().browse(url.toURI());    
        }
        catch (Exception ex)
        {
        } 
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Keyboard Shortcuts">
    private void CreateKeyboardShortcuts()
    {
        // ESC -> Cancel
        tabPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        // The Escape binding sits on the tab pane with WHEN_IN_FOCUSED_WINDOW, so it works
        // whichever control in the dialog has focus. It disposes the dialog without saving, like
        // Cancel.
        tabPane.getActionMap().put("cancel", new AbstractAction()
        {

            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Fix Text Field Fonts">
    private void FixTextFieldFonts()
    {
        // A JTextArea uses the look-and-feel's TextArea font, which can differ from the TextField
        // font. Taking the TextField font makes the read-only description match the dialog's other
        // inputs.
        txtPluginDescription.setFont(UIManager.getFont("TextField.font"));
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Fix Combo Box Borders">
    private void FixComboBoxBorders()
    {
        // os.name is a standard JVM property. Only system names containing Vista get the borders
        // removed; every other system keeps the look-and-feel's combo box border.
        String osName = System.getProperty("os.name");

        if (osName.contains("Vista"))
        {
            cbLookAndFeel.setBorder(null);
            cbActivePlugin.setBorder(null);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Add Form Icon">
    private void AddFormIcon()
    {
        // The leading slash makes getResource resolve against the classpath root. The same
        // ImageIcon is also kept in the icon field.
        icon = new ImageIcon(getClass().getResource("/Resources/options.png"));
        setIconImage(icon.getImage());
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Load Plugin List">
    private void LoadPlugins()
    {
        // Add Icons
        Map<Object, ImageIcon> pluginIcons = new HashMap<Object, ImageIcon>();

        // Iterate through plug ins and add icon and name
        for (IPlugin plugin : getPlugins().values())
        {
            // Icons are keyed by the plugin name, the same string the combo box holds, so
            // IconListRenderer can find each item's icon. Two plugins with the same name would
            // appear twice in the list but share whichever icon was put last.
            pluginIcons.put(plugin.Name(), plugin.Icon());
            // The first addItem into the empty box also selects that item and fires the action
            // listener, so its details show before LoadSettings selects the saved plugin. List
            // order follows the Hashtable's iteration, which is not sorted.
            cbActivePlugin.addItem(plugin.Name());
        }

        // Render the icons
        cbActivePlugin.setRenderer(new IconListRenderer(pluginIcons));
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Display Plugin Information">
    private void DisplayPluginInfo()
    {
        // Same name lookup as in the action handler; when no plugin matches, none of the labels
        // change.
        IPlugin plugin = getPlugins().get(cbActivePlugin.getSelectedItem());
        if (plugin != null)
        {
            // Plugin description
            txtPluginDescription.setText(plugin.Description());
            // setText leaves the caret at the end of the new text. Moving the caret and an empty
            // selection back to 0 makes the 32-pixel scroll pane show the description's first
            // line.
            txtPluginDescription.setSelectionStart(0);
            txtPluginDescription.setSelectionEnd(0);
            // Plugin version
            lblPluginVersion.setText(plugin.Version());
            // Plugin author
            lblPluginAuthor.setText(plugin.Author());
            // Plugin website
            lblPluginWebsite.setText(plugin.WebsiteUrl());
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Load LookAndFeels">
    private void LoadLookAndFeels()
    {
        // The keys of this table are the names shown in the combo box and compared with the saved
        // lookAndFeel preference; its values are not read in this dialog.
        m_lookAndFeels = Utils.GetAvailableLookAndFeels();

        // Hashtable enumeration order is unspecified, so the names are not sorted. Adding the
        // first name selects it, and that selection stays when the saved name is not in the list.
        Enumeration e = m_lookAndFeels.keys();

        // iterate through Hashtable keys Enumeration
        while (e.hasMoreElements())
        {
            cbLookAndFeel.addItem(e.nextElement());
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Load Settings">
    private void LoadSettings()
    {
        // When Utils.GetPrefs returns null, every widget keeps the state set by initComponents and
        // the loaders. hotkeyKey then keeps its int default of 0.
        Preferences prefs = Utils.GetPrefs();

        if (prefs != null)
        {

            // Load the proxy settings
            cbProxyEnabled.setSelected(prefs.getBoolean("proxyEnabled", false));
            // Missing keys give empty fields. The port is read back as text, which matches how the
            // preferences store it.
            txtProxyHost.setText(prefs.get("proxyHost", ""));
            txtProxyPort.setText(prefs.get("proxyPort", ""));


            // These loops repeat the enabling done by cbProxy_EnabledActionPerformed, because
            // setSelected does not fire the checkbox's action listener.
            for (Component comp : pnlProxyHost.getComponents())
            {
                comp.setEnabled(cbProxyEnabled.isSelected());
            }

            for (Component comp : pnlProxyPort.getComponents())
            {
                comp.setEnabled(cbProxyEnabled.isSelected());
            }

            // Load the hot key settings

            cbEnableHotKey.setSelected(prefs.getBoolean("hotkeyEnabled", false));

            // The children are set straight from the saved flag, while the panel's own enabled
            // flag keeps the false from initComponents until the checkbox is clicked.
            for (Component comp : pnlHotKey.getComponents())
            {
                comp.setEnabled(cbEnableHotKey.isSelected());
            }

            cbHKCtrl.setSelected(prefs.getBoolean("hotkeyCtrl", false));
            cbHKAlt.setSelected(prefs.getBoolean("hotkeyAlt", false));
            cbHKShift.setSelected(prefs.getBoolean("hotkeyShift", false));

            // get the hotkey key
            hotkeyKey = prefs.getInt("hotkeyKey", -1);

            //load the hotkey key if != -1
            if (hotkeyKey > -1)
            {
                // -1 is the default when no key was ever saved, and then the field stays empty.
                // For example, a stored 65 (VK_A) shows as A.
                txtHKKey.setText(KeyEvent.getKeyText(hotkeyKey));
            }

            // Load Look And Feel Setting
            String systemLookAndFeelName = Utils.GetLookAndFeelName(UIManager.getSystemLookAndFeelClassName());
            // setSelectedItem on a non-editable combo box ignores names that are not in the list.
            // An unknown saved name, or a system look-and-feel that is not offered, therefore
            // leaves the first name added selected.
            cbLookAndFeel.setSelectedItem(prefs.get("lookAndFeel", systemLookAndFeelName));
            // Snapshot of the look-and-feel shown on open. SaveSettings compares the final choice
            // with it to decide whether the main form must be rebuilt.
            lafOnOpen = cbLookAndFeel.getSelectedItem().toString();

            // Load Clear Text Settings
            chkClearText.setSelected(prefs.getBoolean("clearTextWhenHiding", false));

            // Load Active Plugin Setting
            IPlugin activePlugin = Utils.getMainForm().plug;

            // The plugin the main form is using takes priority over the saved preference. The
            // literal default name applies only when no transPlugin key was stored, and a name
            // missing from the list leaves the current selection unchanged.
            if (activePlugin != null)
            {
                cbActivePlugin.setSelectedItem(activePlugin.Name());
            }
            else
            {
                cbActivePlugin.setSelectedItem(prefs.get("transPlugin", "Google Translate"));
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Save Settings">
    private void SaveSettings()
    {
        // Get Preferences
        Preferences prefs = Preferences.userRoot().node("goot");

        // Save the proxy settings to prefs
        boolean proxyEnabled = cbProxyEnabled.isSelected();
        String proxyHost = txtProxyHost.getText();
        String proxyPort = txtProxyPort.getText();
        // Text that is not a whole number, such as "80a", makes parseInt throw
        // NumberFormatException here, before anything is written; the OK handler reports it.
        int proxyPortNumber = proxyPort.isEmpty() ? -1 : Integer.parseInt(proxyPort);

        // These writes run only after the port has parsed, so a bad port leaves every preference
        // unchanged.
        prefs.putBoolean("proxyEnabled", proxyEnabled);
        prefs.put("proxyHost", proxyHost);

        // An empty field writes nothing, so the port stored earlier stays in the preferences and
        // reappears the next time the dialog opens.
        if (!proxyPort.isEmpty())
        {
            // Preferences keep every value as text, so putInt(8080) here is read back as the
            // string "8080" by prefs.get("proxyPort", "") in LoadSettings.
            prefs.putInt("proxyPort", proxyPortNumber);
        }

        //Set the properties for current JVM.
        Properties sysSettings = System.getProperties();
        // These JVM-wide properties are read by java.net HTTP connections opened after this point.
        // The port goes in as the raw field text, such as "8080", and is empty when the field is
        // empty.
        if (proxyEnabled)
        {
            sysSettings.setProperty("http.proxySet", Boolean.toString(proxyEnabled));
            sysSettings.setProperty("http.proxyHost", proxyHost);
            sysSettings.setProperty("http.proxyPort", proxyPort);
        }
        else
        {
            // Disabling writes empty strings rather than removing the properties, so
            // http.proxyHost is still present but blank.
            sysSettings.setProperty("http.proxySet", Boolean.toString(proxyEnabled));
            sysSettings.setProperty("http.proxyHost", "");
            sysSettings.setProperty("http.proxyPort", "");
        }

        // Save hotkey settings

        prefs.putBoolean("hotkeyEnabled", cbEnableHotKey.isSelected());
        // Hot key values are saved whether or not the hot key is enabled, so unchecking the box
        // keeps the chosen combination for later.
        prefs.putBoolean("hotkeyCtrl", cbHKCtrl.isSelected());
        prefs.putBoolean("hotkeyAlt", cbHKAlt.isSelected());
        prefs.putBoolean("hotkeyShift", cbHKShift.isSelected());
        // hotkeyKey holds the last key released in the key field. If no key was pressed this time,
        // it holds the value LoadSettings read, which is -1 when none was ever stored.
        prefs.putInt("hotkeyKey", hotkeyKey);

        // Save the Look and Feel
        prefs.put("lookAndFeel", cbLookAndFeel.getSelectedItem().toString());
        // SaveTranslator Clear Text Setting
        prefs.putBoolean("clearTextWhenHiding", chkClearText.isSelected());
        // Save the plugin value, when there is a plugin to choose
        if (cbActivePlugin.getSelectedItem() != null)
            prefs.put("transPlugin", getPlugins().get(cbActivePlugin.getSelectedItem()).Name());

        // Flush prefs
        try
        {
            // flush pushes the node to its backing store. On failure the error is logged and the
            // method carries on, so the main form is still rebuilt or refreshed.
            prefs.flush();
        }
        catch (BackingStoreException ex)
        {
            Logger.getLogger(OptionsForm.class.getName()).log(Level.SEVERE, null, ex);
        }

        // If the look and feel has changed re-open the Main Form
        if (!lafOnOpen.equals(cbLookAndFeel.getSelectedItem().toString()))
        {
            // Clean up
            Utils.getMainForm().CleanUp();
            // Dispose main form
            Utils.getMainForm().dispose();
            // make main form and show it
            new MainForm().setVisible(true);
        }
        // Else there is not need to re-open the form
        else
        {
            // load settings onto the main form
            Utils.getMainForm().LoadSettings(false);
        }
    }
    // </editor-fold>

    // Auto Generated Code
    // <editor-fold defaultstate="collapsed" desc="Variable Declaration">
    // Variables declaration - do not modify
    private JButton btnCancel;
    private JButton btnOk;
    /**
     * Holds the plugin names added by LoadPlugins. The selected name is the lookup key for plugins
     * and the source of the saved transPlugin value.
     */
    private JComboBox cbActivePlugin;
    private JCheckBox cbEnableHotKey;
    private JCheckBox cbHKAlt;
    private JCheckBox cbHKCtrl;
    private JCheckBox cbHKShift;
    /**
     * Holds the look-and-feel names taken from the keys of m_lookAndFeels. Its selection is stored
     * as lookAndFeel and compared with lafOnOpen on save.
     */
    private JComboBox cbLookAndFeel;
    private JCheckBox cbProxyEnabled;
    private JCheckBox chkClearText;
    private JLabel lblLookAndFeel;
    private JLabel lblDescription;
    private JLabel lblVersion;
    private JLabel lblAuthor;
    private JLabel lblWebsite;
    private JScrollPane txtPluginDescriptionScrollPane;
    private JLabel lblActivePlugin;
    private JLabel lblHKKey;
    private JLabel lblHKModifiers;
    private JLabel lblPluginAuthor;
    private JLabel lblPluginVersion;
    /**
     * Clicking fires lblPluginWebsite_ActionPerformed, which takes the URL from the selected
     * plugin, not from this label's text.
     */
    private JLinkLabel lblPluginWebsite;
    private JLabel lblProxyHost;
    private JLabel lblProxyPort;
    private JPanel pnlButtons;
    /**
     * Holds the modifier boxes, the key label and the key field, which the hot key checkbox
     * enables and disables together.
     */
    private JPanel pnlHotKey;
    /**
     * Each of the two proxy panels holds a label and a field that the proxy checkbox enables and
     * disables together.
     */
    private JPanel pnlProxyHost;
    private JPanel pnlProxyPort;
    private JPanel tabConnection;
    private JPanel tabGeneral;
    private JTabbedPane tabPane;
    private JPanel tabPlugins;
    /**
     * Shows the key text for hotkeyKey. Saving reads hotkeyKey, never this field's text.
     */
    private JTextField txtHKKey;
    private JTextArea txtPluginDescription;
    private JTextField txtProxyHost;
    /**
     * Must be empty or hold a whole number when OK is pressed, otherwise SaveSettings throws
     * before writing anything.
     */
    private JTextField txtProxyPort;
    // End of variables declaration
    // </editor-fold>
}
