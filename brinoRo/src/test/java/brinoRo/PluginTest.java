/*
 * Runs Plugin.Translate against a loopback HTTP server that acts as a proxy. The http.proxyHost
 * and http.proxyPort properties route the plugin's request there, and the server answers any path
 * with the JSON held in reply. Each test sets reply through translate, then checks the returned
 * text and LastError.
 */
package brinoRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The plugin's branches, against a proxy that gives one fixed reply.
 */
public class PluginTest
{
    private HttpServer proxy;
    private String reply;
    private Plugin plugin = new Plugin();

    @Before
    public void startProxy() throws Exception
    {
        // Port 0 lets the system pick a free port, and getAddress() below reports the one it
        // chose.
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange ->
        {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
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

    private String translate(String json)
    {
        reply = json;
        // Autodetect has an empty id, so the language pair is "|de" before encoding. The text
        // itself does not matter, since the reply is fixed.
        return plugin.Translate(plugin.DefaultLangFrom(), plugin.LanguagesTo().get("German"), "text");
    }

    @Test
    public void okReplyHasItsEntitiesDecoded()
    {
        // htmlDecode turns &amp;, &#39; and &lt; &gt; back into characters.
        assertEquals("Tom & Jerry's <b>",
                translate("{\"responseData\": {\"translatedText\": \"Tom &amp; Jerry&#39;s &lt;b&gt;\"}, \"responseDetails\": null, \"responseStatus\": 200}"));
    }

    @Test
    public void badRequestReportsItsDetailsOrAnUnknownError()
    {
        assertEquals("", translate("{\"responseData\": null, \"responseDetails\": \"invalid text\", \"responseStatus\": 400}"));
        // FirstToUpper capitalises the details and Translate appends a period.
        assertEquals("Invalid text.", plugin.LastError());

        // Empty details take the unknown-error branch instead, with the same empty result.
        assertEquals("", translate("{\"responseData\": null, \"responseDetails\": \"\", \"responseStatus\": 400}"));
        assertEquals("An unkown error has occured.", plugin.LastError());
    }

    @Test
    public void unreachableServiceSetsLastError() throws Exception
    {
        // Binding and then closing a socket leaves a loopback port with nothing listening. The
        // proxy connection is refused, and Translate's catch stores the exception message.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        System.setProperty("http.proxyPort", Integer.toString(port));

        assertEquals("", translate(""));
        assertTrue(plugin.LastError() != null && !plugin.LastError().isEmpty());
    }
}
