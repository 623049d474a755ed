package miveTra;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The converter's page, read back by the plugin, from a proxy that gives one fixed page.
 */
public class PluginTest
{
    private HttpServer proxy;
    private String page;
    private Plugin plugin = new Plugin();

    @Before
    public void startProxy() throws Exception
    {
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange ->
        {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", Integer.toString(proxy.getAddress().getPort()));
    }

    @After
    public void stopProxy()
    {
        proxy.stop(0);
    }

    private String convert(String error, String code)
    {
        page = "<html><body>\n<div class=\"error-message\"><b>" + error + "</b></div>\n"
                + "<div class=\"container\"><pre>" + code + "</pre></div>\n</body></html>";
        return plugin.Translate(plugin.DefaultLangFrom(), plugin.DefaultLangTo(), "code");
    }

    @Test
    public void convertedCodeIsUnescaped()
    {
        assertEquals("if (a < b && s == \"x\") { }",
                convert("", "if (a &lt; b &amp;&amp; s == &quot;x&quot;) { }"));
    }

    @Test
    public void pageWithoutAnErrorGivesTheCode()
    {
        page = "<html><body>\n<div class=\"container\"><pre>int x;</pre></div>\n</body></html>";
        assertEquals("int x;", plugin.Translate(plugin.DefaultLangFrom(), plugin.DefaultLangTo(), "code"));
    }

    @Test
    public void errorPageSetsLastErrorAndGivesNoCode()
    {
        assertEquals("", convert("Please enter some code.", "int x;"));
        assertEquals("Please enter some code.", plugin.LastError());
    }
}
