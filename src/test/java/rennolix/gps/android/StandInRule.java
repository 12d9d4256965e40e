package rennolix.gps.android;

import org.junit.rules.ExternalResource;

import webservice.WebServiceStandIn;

/**
 * Starts the web-service stand-in on a free port and points the JVM's HTTP proxy at it.
 */
public class StandInRule extends ExternalResource
{
    public WebServiceStandIn server;

    @Override
    protected void before() throws Throwable
    {
        server = WebServiceStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after()
    {
        server.stop();
    }
}
