package goot;

import PluginInterface.IPlugin;

import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

/**
 * Helpers shared by the main form and the options form.
 */
public class Utils
{
    private static MainForm mainForm;

    public static void setMainForm(MainForm form)
    {
        mainForm = form;
    }

    public static MainForm getMainForm()
    {
        return mainForm;
    }

    /**
     * The node that MainForm.SaveSettings and OptionsForm.SaveSettings write.
     */
    public static Preferences GetPrefs()
    {
        return Preferences.userRoot().node("goot");
    }

    /**
     * The folder that holds the program's jar (or its classes folder), with lib/ and plugins/.
     */
    public static String GetExecutablePath()
    {
        try
        {
            URL location = Utils.class.getProtectionDomain().getCodeSource().getLocation();
            return new File(location.toURI()).getParent();
        }
        catch(Exception e)
        {
            return new File("").getAbsolutePath();
        }
    }

    /**
     * The plugins in the jars under plugins/, keyed by their names, read afresh at each call.
     */
    public static Hashtable<String, IPlugin> GetAvailablePlugins()
    {
        Hashtable<String, IPlugin> plugins = new Hashtable<String, IPlugin>();
        File[] jars = new File(GetExecutablePath(), "plugins").listFiles();

        if(jars == null)
        {
            return plugins;
        }

        for(File jar : jars)
        {
            if(!jar.getName().endsWith(".jar"))
            {
                continue;
            }

            try(JarFile jarFile = new JarFile(jar))
            {
                // the loader stays open: a plugin loads more of its classes while it translates
                URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() },
                        IPlugin.class.getClassLoader());
                Enumeration<JarEntry> entries = jarFile.entries();

                while(entries.hasMoreElements())
                {
                    String entry = entries.nextElement().getName();
                    if(!entry.endsWith(".class") || entry.contains("$"))
                    {
                        continue;
                    }

                    try
                    {
                        Class<?> c = loader.loadClass(entry.substring(0, entry.length() - 6).replace('/', '.'));
                        if(IPlugin.class.isAssignableFrom(c) && !c.isInterface())
                        {
                            IPlugin plugin = (IPlugin) c.getDeclaredConstructor().newInstance();
                            plugins.put(plugin.Name(), plugin);
                        }
                    }
                    catch(Throwable t)
                    {
                        // not a plugin class, or one that could not be created
                    }
                }
            }
            catch(Exception e)
            {
                Log("Plugin jar " + jar + " could not be read: " + e.getMessage());
            }
        }

        return plugins;
    }

    public static IPlugin GetPlugin(String name)
    {
        return GetAvailablePlugins().get(name);
    }

    /**
     * The installed look and feels, name to class name.
     */
    public static Hashtable<String, String> GetAvailableLookAndFeels()
    {
        Hashtable<String, String> lookAndFeels = new Hashtable<String, String>();
        for(LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
        {
            lookAndFeels.put(info.getName(), info.getClassName());
        }
        return lookAndFeels;
    }

    /**
     * The name of an installed look and feel, or the class name itself when none matches.
     */
    public static String GetLookAndFeelName(String className)
    {
        for(LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
        {
            if(info.getClassName().equals(className))
            {
                return info.getName();
            }
        }
        return className;
    }

    public static String GetOsName()
    {
        return System.getProperty("os.name");
    }

    /**
     * Moves the selection one item per wheel step, within the list.
     */
    public static void ScrollComboBox(MouseWheelEvent evt, JComboBox comboBox)
    {
        int index = comboBox.getSelectedIndex() + evt.getWheelRotation();
        index = Math.max(0, Math.min(index, comboBox.getItemCount() - 1));

        if(index != comboBox.getSelectedIndex())
        {
            comboBox.setSelectedIndex(index);
        }
    }

    /**
     * While Ctrl is held, each wheel step up makes the font one point larger, each step down one
     * smaller.
     */
    public static void SetTextAreaFontSize(MouseWheelEvent evt, JTextArea textArea)
    {
        if(!evt.isControlDown())
        {
            return;
        }

        float size = textArea.getFont().getSize2D() - evt.getWheelRotation();
        if(size >= 1f)
        {
            textArea.setFont(textArea.getFont().deriveFont(size));
        }
    }

    public static void Log(String message)
    {
        Logger.getLogger("goot").log(Level.INFO, message);
    }
}
