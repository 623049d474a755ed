/*
 * Translates text through a web translation service and reports the outcome to a host through
 * plugin getters. The constructor fills two name-sorted maps of Language entries, one for source
 * languages and one for target languages; only the source map has an "Autodetect" entry, and its
 * id is empty. Translate builds a URL holding the URL-encoded text and a "from|to" pair of
 * language ids, then reads the first line of the reply. It hands that line to getGResponse, which
 * copies fields into a GoogleResponse, and then turns the status into either translated text
 * (passed through htmlDecode) or an error message. Each Translate call clears m_lastError and may
 * set it again, so a caller should read LastError right after Translate returns and before the
 * next call.
 */
package brinoRo;

import RenreDex.Language;

import PluginInterface.IPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plugin implements IPlugin {

    /**
     * Each Language is built once and the same object goes into both maps, so a lookup by name in
     * either map gives the identical instance. The keys are display names, so TreeMap iterates
     * them alphabetically; for example, "Arabic" comes before "Autodetect" in the source map.
     */
    public Plugin()
    {
        // add languages to source and target language lists
        m_languagesFrom = new TreeMap<String, Language>();
        m_languagesTo = new TreeMap<String, Language>();

        // The empty id makes the language pair that Translate sends start with the separator, e.g.
        // "|en" for Autodetect to English.
        Language lAutodetect = new Language("Autodetect", "");
        Language lArabic = new Language("Arabic", "ar");
        Language lBulgarian = new Language("Bulgarian", "bg");
        Language lCatalan = new Language("Catalan", "ca");
        Language lChinese = new Language("Chinese", "zh");
        Language lChineseSimplified = new Language("Chinese Simplified", "zh-CN");
        Language lChineseTraditional = new Language("Chinese Traditional", "zh-TW");
        Language lCroatian = new Language("Croatian", "hr");
        Language lCzech = new Language("Czech", "cs");
        Language lDanish = new Language("Danish", "da");
        Language lDutch = new Language("Dutch", "nl");
        Language lEnglish = new Language("English", "en");
        Language lFilipino = new Language("Filipino", "fil");
        Language lFinnish = new Language("Finnish", "fi");
        Language lFrench = new Language("French", "fr");
        Language lGerman = new Language("German", "de");
        Language lGreek = new Language("Greek", "el");
        Language lHebrew = new Language("Hebrew", "he");
        Language lHindi = new Language("Hindi", "hi");
        Language lIndonesian = new Language("Indonesian", "id");
        Language lItalian = new Language("Italian", "it");
        Language lJapanese = new Language("Japanese", "ja");
        Language lKorean = new Language("Korean", "ko");
        Language lLatvian = new Language("Latvian", "lv");
        Language lLithuanian = new Language("Lithuanian", "lt");
        Language lNorwegian = new Language("Norwegian", "no");
        Language lPolish = new Language("Polish", "pl");
        // Unlike most entries, which use bare codes, this id carries a region suffix.
        Language lPortuguese = new Language("Portuguese", "pt-PT");
        Language lRomanian = new Language("Romanian", "ro");
        Language lRussian = new Language("Russian", "ru");
        Language lSerbian = new Language("Serbian", "sr");
        Language lSlovak = new Language("Slovak", "sk");
        Language lSlovenian = new Language("Slovenian", "sl");
        Language lSpanish = new Language("Spanish", "es");
        Language lSwedish = new Language("Swedish", "sv");
        Language lUkrainian = new Language("Ukrainian", "uk");
        Language lVietnamese = new Language("Vietnamese", "vi");

        m_languagesFrom.put(lAutodetect.getName(), lAutodetect);
        m_languagesFrom.put(lArabic.getName(), lArabic);
        m_languagesFrom.put(lBulgarian.getName(), lBulgarian);
        m_languagesFrom.put(lCatalan.getName(), lCatalan);
        m_languagesFrom.put(lChinese.getName(), lChinese);
        m_languagesFrom.put(lChineseSimplified.getName(), lChineseSimplified);
        m_languagesFrom.put(lChineseTraditional.getName(), lChineseTraditional);
        m_languagesFrom.put(lCroatian.getName(), lCroatian);
        m_languagesFrom.put(lCzech.getName(), lCzech);
        m_languagesFrom.put(lDanish.getName(), lDanish);
        m_languagesFrom.put(lDutch.getName(), lDutch);
        m_languagesFrom.put(lEnglish.getName(), lEnglish);
        m_languagesFrom.put(lFilipino.getName(), lFilipino);
        m_languagesFrom.put(lFinnish.getName(), lFinnish);
        m_languagesFrom.put(lFrench.getName(), lFrench);
        m_languagesFrom.put(lGerman.getName(), lGerman);
        m_languagesFrom.put(lGreek.getName(), lGreek);
        m_languagesFrom.put(lHebrew.getName(), lHebrew);
        m_languagesFrom.put(lHindi.getName(), lHindi);
        m_languagesFrom.put(lIndonesian.getName(), lIndonesian);
        m_languagesFrom.put(lItalian.getName(), lItalian);
        m_languagesFrom.put(lJapanese.getName(), lJapanese);
        m_languagesFrom.put(lKorean.getName(), lKorean);
        m_languagesFrom.put(lLatvian.getName(), lLatvian);
        m_languagesFrom.put(lLithuanian.getName(), lLithuanian);
        m_languagesFrom.put(lNorwegian.getName(), lNorwegian);
        m_languagesFrom.put(lPolish.getName(), lPolish);
        m_languagesFrom.put(lPortuguese.getName(), lPortuguese);
        m_languagesFrom.put(lRomanian.getName(), lRomanian);
        m_languagesFrom.put(lRussian.getName(), lRussian);
        m_languagesFrom.put(lSerbian.getName(), lSerbian);
        m_languagesFrom.put(lSlovak.getName(), lSlovak);
        m_languagesFrom.put(lSlovenian.getName(), lSlovenian);
        m_languagesFrom.put(lSpanish.getName(), lSpanish);
        m_languagesFrom.put(lSwedish.getName(), lSwedish);
        m_languagesFrom.put(lUkrainian.getName(), lUkrainian);
        m_languagesFrom.put(lVietnamese.getName(), lVietnamese);

        // The target map gets every language except Autodetect, so it holds 36 entries against the
        // source map's 37.
        m_languagesTo.put(lArabic.getName(), lArabic);
        m_languagesTo.put(lBulgarian.getName(), lBulgarian);
        m_languagesTo.put(lCatalan.getName(), lCatalan);
        m_languagesTo.put(lChinese.getName(), lChinese);
        m_languagesTo.put(lChineseSimplified.getName(), lChineseSimplified);
        m_languagesTo.put(lChineseTraditional.getName(), lChineseTraditional);
        m_languagesTo.put(lCroatian.getName(), lCroatian);
        m_languagesTo.put(lCzech.getName(), lCzech);
        m_languagesTo.put(lDanish.getName(), lDanish);
        m_languagesTo.put(lDutch.getName(), lDutch);
        m_languagesTo.put(lEnglish.getName(), lEnglish);
        m_languagesTo.put(lFilipino.getName(), lFilipino);
        m_languagesTo.put(lFinnish.getName(), lFinnish);
        m_languagesTo.put(lFrench.getName(), lFrench);
        m_languagesTo.put(lGerman.getName(), lGerman);
        m_languagesTo.put(lGreek.getName(), lGreek);
        m_languagesTo.put(lHebrew.getName(), lHebrew);
        m_languagesTo.put(lHindi.getName(), lHindi);
        m_languagesTo.put(lIndonesian.getName(), lIndonesian);
        m_languagesTo.put(lItalian.getName(), lItalian);
        m_languagesTo.put(lJapanese.getName(), lJapanese);
        m_languagesTo.put(lKorean.getName(), lKorean);
        m_languagesTo.put(lLatvian.getName(), lLatvian);
        m_languagesTo.put(lLithuanian.getName(), lLithuanian);
        m_languagesTo.put(lNorwegian.getName(), lNorwegian);
        m_languagesTo.put(lPolish.getName(), lPolish);
        m_languagesTo.put(lPortuguese.getName(), lPortuguese);
        m_languagesTo.put(lRomanian.getName(), lRomanian);
        m_languagesTo.put(lRussian.getName(), lRussian);
        m_languagesTo.put(lSerbian.getName(), lSerbian);
        m_languagesTo.put(lSlovak.getName(), lSlovak);
        m_languagesTo.put(lSlovenian.getName(), lSlovenian);
        m_languagesTo.put(lSpanish.getName(), lSpanish);
        m_languagesTo.put(lSwedish.getName(), lSwedish);
        m_languagesTo.put(lUkrainian.getName(), lUkrainian);
        m_languagesTo.put(lVietnamese.getName(), lVietnamese);
    }

    private String m_name = "Google Translate";
    public String Name() { return m_name; }

    private String m_description = "This plugin uses Google's Translation API";
    public String Description() { return m_description; }

    private String m_version = "1.0";
    public String Version() { return m_version; }

    private String m_author = "Jane Roe";
    public String Author() { return m_author; }

    private String m_websiteUrl = "http://www.plugins.example/";
    private TreeMap<String, Language> m_languagesFrom;
    private TreeMap<String, Language> m_languagesTo;
    public String WebsiteUrl() { return m_websiteUrl; };
    /**
     * These getters return the live maps, not copies, so any change a caller makes shows up in
     * later calls and in the defaults below.
     */
    public TreeMap<String,Language> LanguagesFrom() { return m_languagesFrom; }
    public TreeMap<String,Language> LanguagesTo() { return m_languagesTo; }
    /**
     * This depends on the "Autodetect" key matching the name given to that Language above; if the
     * name changed, the lookup would return null.
     */
    public Language DefaultLangFrom() { return m_languagesFrom.get("Autodetect"); }
    /**
     * This looks up "English" in the source map. Because the constructor put the same object in
     * both maps, the result is also the English entry of the target map.
     */
    public Language DefaultLangTo() { return m_languagesFrom.get("English"); }

    /**
     * This starts empty, and Translate resets it to "" on each call before anything can fail.
     */
    private String m_lastError = "";
    public String LastError() { return m_lastError; }

    /**
     * This value is only reported to the host; Translate does not compare the text length against
     * it.
     */
    private int m_maxCharacters = 1500;
    public int MaxCharacters() { return m_maxCharacters; }

    /**
     * The icon is resolved relative to this class's package on the classpath when the instance is
     * created.
     */
    private ImageIcon m_icon = new ImageIcon(this.getClass().getResource("icon.png"));
    public ImageIcon Icon() { return m_icon; }

    /**
     * Returns "" on any failure and leaves the reason in m_lastError. On success it returns the
     * decoded text with line breaks removed and leaves m_lastError as "". Example: text "a b" from
     * English to French gives q=a+b and langpair=en%7Cfr, because URLEncoder turns a space into
     * "+" and "|" into %7C.
     */
    public String Translate(Language langFrom, Language langTo, String text)
    {
        // output stays "" unless a status of 200 comes back with a non-empty translatedText.
        String output = "";
        m_lastError = "";
        try
        {
            // base URL
            String baseUrl = "http://ajax.googleapis.com/ajax/services/language/translate?v=1.0";
            // text
            String textEncoded = URLEncoder.encode(text, "UTF-8");
            // language pair
            String langPair = URLEncoder.encode(langFrom.getId() + "|" + langTo.getId(), "UTF-8");

            // generate the URL to be posted to
            URL url = new URL(baseUrl + "&q=" + textEncoded + "&langpair=" + langPair);
            // Writes the full request URL, including the encoded text, to standard output.
            System.out.println(url.toString());
            URLConnection conn = url.openConnection();

            // do POST
            conn.setDoOutput(true);
            // All parameters travel in the query string, so nothing is written to this stream
            // before flush. Opening the output stream is still what makes an HTTP connection send
            // its request as a POST.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.flush();

            // get response
            String resp;
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")))
            {
                // Only the first line of the body is read. Wrapping it in brackets lets
                // getGResponse parse it as a one-element JSONArray. An empty body gives "[null]",
                // which getGResponse cannot turn into an object, so Translate returns "" with an
                // unknown error.
                resp = "[" + rd.readLine() + "]";
            }
            finally
            {
                // close connection
                wr.close();
            }

            // extract google's JSON
            GoogleResponse gResp = getGResponse(resp);

            // handle response
            if (gResp != null)
            {
                // A status of 200 with empty text leaves both output and m_lastError as "", so a
                // caller cannot tell that case from a successful empty translation.
                switch(gResp.responseStatus)
                {
                    case 200:
                        if (gResp.translatedText != null && !gResp.translatedText.equals(""))
                        {
                            output = htmlDecode(gResp.translatedText);
                        }
                        break;
                    // The service's detail text gets its first letter upper-cased and a period
                    // added; for example, "invalid language pair" becomes "Invalid language
                    // pair.".
                    case 400:
                        if (gResp.responseDetails != null && !gResp.responseDetails.equals(""))
                        {
                            m_lastError = FirstToUpper(gResp.responseDetails) + ".";
                            output = "";
                        }
                        else
                        {
                            m_lastError = "An unkown error has occured.";
                            output = "";
                        }
                        break;
                    // This branch covers any other status. It includes 0, which optInt yields when
                    // the reply has no responseStatus.
                    default:
                        m_lastError = "An unkown error has occured.";
                        output = "";
                        break;
                }
            }
            else
            {
                // getGResponse returns null when the reply is not a JSON array or when an element
                // in it is not an object.
                m_lastError = "An unkown error has occured.";
            }
        }
        catch(Exception e)
        {
            // getMessage() may be null, so LastError() can return null.
            m_lastError = e.getMessage();
        }

        return output;
    }

    /**
     * Expects a JSON array of objects and overwrites the same GoogleResponse for each element, so
     * when there are several elements the last one wins. If an element has no responseData object,
     * translatedText and detectedSourceLanguage keep their "" defaults. Any parse failure drops
     * the partial result, and the method returns null.
     */
    private GoogleResponse getGResponse(String response)
    {
        try
        {
            GoogleResponse gResp = new GoogleResponse();

            // extract elements from JSON
            JSONArray ja = new JSONArray(response.trim());
            for(int i = 0; i < ja.length(); i++)
            {
                JSONObject jo = ja.getJSONObject(i);

                JSONObject respData = jo.optJSONObject("responseData");
                if (respData != null)
                {
                    gResp.detectedSourceLanguage = respData.optString("detectedSourceLanguage");
                    gResp.translatedText = respData.optString("translatedText");
                }

                try
                {
                    // optString gives "" for a missing key. Any exception thrown here is swallowed
                    // so that responseStatus is still read for this element.
                    gResp.responseDetails = jo.optString("responseDetails");
                }
                catch (Exception ex) {}

                // optInt gives 0 when the key is missing or cannot be read as a number, which
                // replaces the -1 default.
                gResp.responseStatus = jo.optInt("responseStatus");
            }

            return gResp;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Changes only the first character and keeps the rest as it is. The input must be non-empty,
     * because index 0 is written unconditionally; Translate checks responseDetails before calling
     * this.
     */
    private String FirstToUpper(String text)
    {
        char[] chars = text.toCharArray();
        chars[0] = Character.toUpperCase(chars[0]);
        return new String(chars);
    }

    /**
     * Parses the text as HTML so entities become characters, e.g. "Tom &amp; Jerry" gives "Tom &
     * Jerry". If parsing fails, the input is kept as is. The declared exceptions are never thrown
     * from here.
     */
    public static String htmlDecode(String s) throws IOException, BadLocationException
    {
        try
        {
            HTMLEditorKit editorKit = new HTMLEditorKit();
            Document doc = editorKit.createDefaultDocument();
            // The HTML is read into a fresh document at offset 0, and getText then returns only
            // the character content, with tags dropped and entities resolved.
            editorKit.read(new StringReader(s), doc, 0);
            s = doc.getText(0, doc.getLength());
        }
        catch (Exception e) { }

        // Text taken from an HTML document carries newlines at element ends, so both \n and \r are
        // removed here. This also joins any lines that the translation itself contained, and it
        // runs even when parsing failed.
        s = s.replace("\n", "");
        s = s.replace("\r", "");

        return s;
    }

    /**
     * Holds the fields taken from one reply. It is a non-static inner class, so each instance
     * belongs to a Plugin. The defaults apply only when getGResponse finds no matching data, and
     * responseStatus is overwritten for every array element that is read.
     */
    private class GoogleResponse
    {
        public String translatedText = "";
        public String detectedSourceLanguage = "";
        public String responseDetails = "";
        public int responseStatus = -1;
    }
}
