package rennolix.gps.android;

import org.junit.rules.ExternalResource;

import javax.net.ssl.HttpsURLConnection;

import webservice.WebServiceStandIn;

/**
 * Starts the web-service stand-in on a free port, points the JVM's HTTPS proxy at it and has
 * HTTPS connections trust its certificate.
 */
public class StandInRule extends ExternalResource
{
    public WebServiceStandIn server;

    @Override
    protected void before() throws Throwable
    {
        server = WebServiceStandIn.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(WebServiceStandIn.getSslContext().getSocketFactory());
    }

    @Override
    protected void after()
    {
        server.stop();
    }
}
