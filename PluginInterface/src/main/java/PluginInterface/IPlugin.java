/*
 * Declares what a translation plugin must provide: descriptive metadata, default and supported
 * source and target languages, a character limit, an icon, and one call that translates text.
 */
package PluginInterface;

import RenreDex.Language;

import java.util.TreeMap;

import javax.swing.ImageIcon;

public interface IPlugin {
    // Properties
    public String Name();
    public String Description();
    public String Version();
    public String Author();
    public String WebsiteUrl();
    public Language DefaultLangFrom();
    public Language DefaultLangTo();
    /**
     * The supported languages come back as TreeMaps keyed by String, so iterating over them yields
     * entries in key order.
     */
    public TreeMap<String, Language> LanguagesFrom();
    public TreeMap<String, Language> LanguagesTo();
    public String LastError();
    public int MaxCharacters();
    public ImageIcon Icon();

    public String Translate(Language langFrom, Language langTo, String text);

    

}
