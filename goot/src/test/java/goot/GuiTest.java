/*
 * Base class for GUI tests. Before each test it empties the program's preferences node and the
 * proxy properties, then opens a MainForm on the event thread. After each test it removes the
 * global hot keys and the tray icon and disposes every window. Subclasses drive the forms through
 * helpers that run work on the event thread, read private fields by reflection, poll for a state
 * or window, and send keys through the real keyboard or straight to one component.
 */
package goot;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.SystemTray;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the main form on a clean settings store (under Xvfb), and helpers to work its windows
 * the way a user would.
 */
public abstract class GuiTest
{
    protected MainForm form;

    @Before
    public void startMainForm() throws Exception
    {
        // Clearing first makes the new form start from default settings rather than from whatever
        // an earlier test stored.
        Utils.GetPrefs().clear();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        start();
    }

    @After
    public void closeWindows() throws Exception
    {
        edt(() ->
        {
            Utils.getMainForm().RemoveGlobalHotKeys();
            // getSystemTray throws where the tray is unsupported, hence the check.
            if(SystemTray.isSupported())
                SystemTray.getSystemTray().remove(Utils.getMainForm().trayIcon);
            for(Window w : Window.getWindows())
                w.dispose();
            return null;
        });
    }

    /** Starts the program as MainForm.main does. */
    protected void start() throws Exception
    {
        form = edt(() ->
        {
            MainForm f = new MainForm();
            f.setVisible(true);
            return f;
        });
    }

    /** Exit's own clean-up, then a new start. */
    protected void restart() throws Exception
    {
        edt(() ->
        {
            // Closing the form this way instead of exiting keeps the JVM alive, so start builds a
            // fresh form against the same preferences.
            form.CleanUp();
            form.dispose();
            return null;
        });
        start();
    }

    /** Opens Options on the main form, changes it and presses OK. */
    protected void saveOptions(Consumer<OptionsForm> change) throws Exception
    {
        edt(() ->
        {
            OptionsForm options = new OptionsForm(form);
            change.accept(options);
            this.<AbstractButton>get(options, "btnOk").doClick();
            return null;
        });
        // The form is read back from Utils, so later steps use whichever main form it holds after
        // OK.
        form = Utils.getMainForm();
    }

    protected static void tick(Object owner, String name, boolean selected)
    {
        AbstractButton box = get(owner, name);
        // Clicking only on a mismatch leaves a correct box alone, and doClick fires its listeners
        // as a user click would.
        if(box.isSelected() != selected)
            box.doClick();
    }

    protected static <T> T edt(Callable<T> task) throws Exception
    {
        // A lambda cannot assign a local variable, so the one-slot array carries the result out.
        // invokeAndWait must not be called from the event thread itself.
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() ->
        {
            try
            {
                result[0] = task.call();
            }
            catch(Exception e)
            {
                // Checked exceptions are wrapped to fit Runnable. invokeAndWait then rethrows them
                // inside an InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T get(Object owner, String name)
    {
        try
        {
            // getDeclaredField looks only at the owner's own class, so the field must be declared
            // there and not in a superclass.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        }
        catch(ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    protected static void waitUntil(BooleanSupplier condition) throws Exception
    {
        // Up to 100 checks, 100 ms apart, give about ten seconds before failing.
        for(int i = 0; i < 100; i++)
        {
            if(edt(() -> condition.getAsBoolean()))
                return;
            Thread.sleep(100);
        }
        fail("timed out");
    }

    /** The visible window of that type, once it shows. */
    protected static <T extends Window> T waitForWindow(Class<T> type) throws Exception
    {
        Window[] found = new Window[1];
        waitUntil(() ->
        {
            // If several windows match, the last one in getWindows order is kept.
            for(Window w : Window.getWindows())
                if(type.isInstance(w) && w.isShowing())
                    found[0] = w;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    protected static <T extends Component> T find(Container parent, Class<T> type)
    {
        for(Component c : parent.getComponents())
        {
            // The search is depth-first, so a match inside an earlier child wins over a later
            // sibling.
            T found = type.isInstance(c) ? type.cast(c)
                    : c instanceof Container ? find((Container) c, type) : null;
            if(found != null)
                return found;
        }
        return null;
    }

    /** Presses the keys in turn on the real keyboard, then lets them go in reverse. */
    protected static void pressKeys(int... keys) throws Exception
    {
        java.awt.Robot robot = new java.awt.Robot();
        robot.setAutoDelay(30);
        // For example, pressKeys(VK_CONTROL, VK_ENTER) presses Ctrl then Enter, and releases Enter
        // then Ctrl. The robot waits 30 ms after each event.
        for(int k : keys)
            robot.keyPress(k);
        for(int i = keys.length - 1; i >= 0; i--)
            robot.keyRelease(keys[i]);
    }

    protected static void key(JComponent target, int id, int keyCode, int modifiers) throws Exception
    {
        edt(() ->
        {
            // straight to the target, wherever the focus is
            KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(target,
                    new KeyEvent(target, id, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }
}
