package miveTra;

import RenreDex.Language;

import PluginInterface.IPlugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class Plugin implements IPlugin
{
    public Plugin()
    {
        Language lVb = new Language("VB.NET","vb");
        Language lCs = new Language("C#","csharp");

        m_languagesFrom = new TreeMap<String,Language>();
        m_languagesFrom.put(lVb.getName(), lVb);
        m_languagesFrom.put(lCs.getName(), lCs);

        m_languagesTo = new TreeMap<String,Language>();
        m_languagesTo.put(lVb.getName(), lVb);
        m_languagesTo.put(lCs.getName(), lCs);
    }

    /**
     * Name of the plugin
     */
    private String m_name = ".NET Converter";
    public String Name()
    {
        return m_name;
    }

    /**
     * Description of the plugin
     */
    private String m_description = "Converts VB.NET to C# or vice-versa";
    public String Description()
    {
        return m_description;
    }

    /**
     * Plugin version
     */
    private String m_version = "1.0";
    public String Version()
    {
        return m_version;
    }

    /**
     * Who wrote the plugin?
     */
    private String m_author = "Jane Doe";
    public String Author()
    {
        return m_author;
    }

    /**
     * Authors website
     */
    private String m_websiteUrl = "http://www.plugin-author.example/";
    public String WebsiteUrl()
    {
        return m_websiteUrl;
    }

    private TreeMap<String, Language> m_languagesFrom;
    private TreeMap<String, Language> m_languagesTo;

    public TreeMap<String, Language> LanguagesFrom()
    {
        return m_languagesFrom;
    }

    public TreeMap<String, Language> LanguagesTo()
    {
        return m_languagesTo;
    }

    /**
     * The keys must match the names set in the constructor, or this returns null.
     */
    public Language DefaultLangFrom()
    {
        return m_languagesFrom.get("VB.NET");
    }

    public Language DefaultLangTo()
    {
        return m_languagesFrom.get("C#");
    }

    private String m_lastError = "";
    public String LastError()
    {
        return m_lastError;
    }

    private int m_maxCharacters = 9999999;
    public int MaxCharacters()
    {
        return m_maxCharacters;
    }

    /**
     * Icon of the plugin
     */
    private ImageIcon m_icon = new ImageIcon(this.getClass().getResource("icon.png"));
    public ImageIcon Icon()
    {
        return m_icon;
    }
    
    /**
     * Posts the source text as a form field and returns the converted code taken from the returned
     * HTML page. The language pair is built from the two ids, e.g. "vb-to-csharp". Returns "" on
     * any exception or when the page shows an error, and LastError() then tells why.
     */
    public String Translate(Language langFrom, Language langTo, String text)
    {
        String output = "";
        m_lastError = "";
        try
        {
            String baseUrl = "http://www.developerfusion.com/tools/convert/";
            String postText = "code=" + URLEncoder.encode(text, "UTF-8") + "&" +
                              "AutomaticClipboard=false";
            String langPair = URLEncoder.encode(langFrom.getId() + "-to-" + langTo.getId(), "UTF-8");
           URL url = new URL( baseUrl + langPair );
           System.out.println(url.toString());

            URLConnection conn = url.openConnection();
            conn.setDoInput( true );
            conn.setDoOutput( true );
            conn.setUseCaches( false );
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStreamWriter wr = new OutputStreamWriter( conn.getOutputStream() );
            wr.write( postText );
            wr.flush();
            wr.close();

            StringBuffer html = new StringBuffer();
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8")))
            {
                String line;
                while ((line = rd.readLine()) != null)
                {
                    // Drops U+FFFD, which the UTF-8 reader inserts for byte sequences it cannot
                    // decode.
                    line = line.replace("\uFFFD", "");
                    html.append(line + "\r\n");
                }
            }

            output = html.toString();

            String errorStr = "<div class=\"error-message\">";
            String codeStr = "<div class=\"container\">";

            String errorCont = output;
            String convertCont = output;

            // The error text runs from the error-message div to the first "</div>" after it, so a
            // nested div would cut it short. A page without that div has no error.
            if(!errorCont.contains(errorStr))
            {
                errorCont = "";
            }
            else
            {
                errorCont = errorCont.substring(errorCont.indexOf(errorStr) + errorStr.length());
                errorCont = errorCont.substring(0, errorCont.indexOf("</div>"));
            }
            errorCont = removeAllHtmlTags(errorCont);
            errorCont = removeExtraHtml(errorCont);
            errorCont = errorCont.trim();

            // A non-empty error means no conversion.
            if(!errorCont.isEmpty())
            {
                m_lastError = errorCont;
                output = "";
            }
            else
            {
                // The converted code is read the same way, from the first container div up to the
                // first "</div>" after it.
                convertCont = convertCont.substring(convertCont.indexOf(codeStr) + codeStr.length());
                convertCont = convertCont.substring(0, convertCont.indexOf("</div>"));
                // Tags are stripped before entities are decoded, so a decoded "&lt;" is not later
                // taken for a tag.
                convertCont = removeAllHtmlTags(convertCont);
                convertCont = removeExtraHtml(convertCont);
                convertCont = convertCont.trim();

                output = convertCont;
            }
        }
        catch(Exception ex)
        {
            Logger.getLogger(Plugin.class.getName()).log(Level.SEVERE, null, ex);
            m_lastError = ex.getMessage();
        }
        return output;
    }

    private String removeExtraHtml(String html)
    {
        html = html.replace("&nbsp;", " ");
        html = html.replace("&quot;", "\"");
        html = html.replace("&lt;","<");
        html = html.replace("&gt;",">");
        // &amp; goes last, so an escaped "&amp;lt;" stays "&lt;"
        html = html.replace("&amp;","&");

        return html;
    }

    /**
     * Strips tags one at a time, always the first "<" and the first ">" after it. It stops once no
     * ">" follows the first "<". Each pass removes at least one tag, so the loop ends.
     */
    private String removeAllHtmlTags(String html)
    {
        int tagStart = -1;
        int tagEnd = -1;

        while(true)
        {
            tagStart = html.indexOf("<");
            tagEnd = html.indexOf(">", tagStart);

            // replace() removes every identical copy of the tag in one pass.
            if(tagStart > -1 && tagEnd > tagStart)
            {
               String remove = html.substring(tagStart, tagEnd + 1);
               // Table row ends, wide cells and <sup> tags become text markers, matched
               // case-insensitively.
               if(remove.toLowerCase().contains("</tr>"))
                {
                    html = html.replace(remove, "[LineBreak]");
                }
               else if(remove.toLowerCase().contains("nowrap width=\"2%\""))
                {
                    html = html.replace(remove, "[TransBreak]");
                }
               else if(remove.toLowerCase().contains("<sup>"))
                {
                    html = html.replace(remove, "[Space]");
                }
               else
                {
                    html = html.replace(remove, "");
                }
            }
            else
            {
                break;
            }
        }

        return html;
    }
}
