/*
 * Offers one language, "Any", as source, target and both defaults. It translates by upper-casing
 * the whole text with the default locale, ignoring the languages passed in.
 */
package sample;

import PluginInterface.IPlugin;
import RenreDex.Language;

import java.util.TreeMap;

import javax.swing.ImageIcon;

/**
 * A plugin from outside the program, dropped into plugins/ by MainFormTest.
 */
public class UpperCasePlugin implements IPlugin
{
    /**
     * Both language getters return this same map.
     */
    private TreeMap<String, Language> languages = new TreeMap<String, Language>();

    public UpperCasePlugin()
    {
        languages.put("Any", new Language("Any", "any"));
    }

    public String Name() { return "Upper Case"; }
    public String Description() { return "Writes the text in capitals"; }
    public String Version() { return "0.1"; }
    public String Author() { return "Test"; }
    public String WebsiteUrl() { return "http://localhost/"; }
    public Language DefaultLangFrom() { return languages.get("Any"); }
    public Language DefaultLangTo() { return languages.get("Any"); }
    public TreeMap<String, Language> LanguagesFrom() { return languages; }
    public TreeMap<String, Language> LanguagesTo() { return languages; }
    public String LastError() { return ""; }
    public int MaxCharacters() { return 100; }
    public ImageIcon Icon() { return null; }

    public String Translate(Language langFrom, Language langTo, String text)
    {
        // "hello" becomes "HELLO", as MainFormTest expects.
        return text.toUpperCase();
    }
}
