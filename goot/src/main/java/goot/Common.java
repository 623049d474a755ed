/*
 * Supplies one fixed help text. The \n characters split it into a greeting, a blank line and three
 * lines of instructions.
 */
package goot;

/**
 * Texts shared by the program's windows.
 */
public class Common
{
    public static String getAppFirstStartText()
    {
        return "Welcome to goot!\n\n"
                + "Type or paste the text to translate here, choose the languages and press the "
                + "Translate button or Ctrl+Enter.\n"
                + "Right-click the Translate button for the plugins, the options and more.\n"
                + "Esc hides the window, Alt+Q quits.";
    }
}
