/*
 * Stand-in for the app's SOAP web service (https://api.tracking.example/WebServices.asmx), which
 * can't be had here: a small HTTPS server that keeps its data in memory, behind a loopback port
 * that answers CONNECT. The app reaches it through the JVM's proxy settings
 * (https.proxyHost=127.0.0.1, https.proxyPort=its port); its certificate, made by keytool for
 * api.tracking.example, is trusted only by a client that uses getSslContext().
 * Run on its own: java -cp target/classes webservice.WebServiceStandIn PORT
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

public class WebServiceStandIn {

    static final String DEFAULT_SETTINGS = "1|30|30|0:00|23:59|0|0";

    /** Account name to password. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** Terminal key to account name. */
    public final Map<String, String> terminals = new ConcurrentHashMap<>();
    /** Terminal key to its settings, "number|capture|sending|from|to|x|extra". */
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** Terminal key to the positions and addresses it sent, each a P's children. */
    public final Map<String, List<Map<String, String>>> tracks = new ConcurrentHashMap<>();
    /** The log entries, each its parameters. */
    public final List<Map<String, String>> userLogs = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> deviceLogs = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> migrated = ConcurrentHashMap.newKeySet();
    /** Path to the bytes that a GET of it returns. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private static SSLContext sslContext;

    private final HttpsServer server;
    private final ServerSocket proxy;

    private WebServiceStandIn(HttpsServer server, ServerSocket proxy) {
        this.server = server;
        this.proxy = proxy;
    }

    /** Starts the stand-in with its proxy on a loopback port; 0 takes a free one. */
    public static WebServiceStandIn start(int port) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(getSslContext()));
        WebServiceStandIn standIn = new WebServiceStandIn(server, new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        server.createContext("/", standIn::handle);
        server.start();
        Thread acceptor = new Thread(standIn::acceptTunnels);
        acceptor.setDaemon(true);
        acceptor.start();
        return standIn;
    }

    /** The key and certificate for api.tracking.example, made once by the JDK's keytool. */
    public static synchronized SSLContext getSslContext() throws Exception {
        if (sslContext == null) {
            String store = Files.createTempDirectory("stand-in").resolve("stand-in.p12").toString();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
                    "-alias", "stand-in", "-dname", "CN=api.tracking.example", "-ext", "SAN=dns:api.tracking.example", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", store, "-storepass", "stand-in").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "stand-in".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, "stand-in".toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            sslContext = context;
        }
        return sslContext;
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                new Thread(() -> tunnel(client)).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Takes the request on this port as a CONNECT and pipes the connection to the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket backend = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            // The request's head ends with an empty line.
            for (int matched = 0; matched < 4; ) {
                int next = in.read();
                if (next < 0) {
                    return;
                }
                matched = next == "\r\n\r\n".charAt(matched) ? matched + 1 : next == '\r' ? 1 : 0;
            }
            // The head read above is never checked. Any request, whether CONNECT or not and
            // whatever host it names, gets this 200 and is piped to the HTTPS server on the
            // loopback. An HTTP proxy, by contrast, connects a CONNECT to the host and port it
            // names.
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> {
                try {
                    in.transferTo(backend.getOutputStream());
                    backend.shutdownOutput();
                } catch (IOException e) {
                    // either side closed
                }
            }).start();
            backend.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
    }

    public static void main(String[] args) throws Exception {
        WebServiceStandIn standIn = start(Integer.parseInt(args[0]));
        System.out.println("Web service stand-in listening on 127.0.0.1:" + standIn.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] file = files.get(path);
                respond(exchange, file != null ? 200 : 404, "application/octet-stream", file != null ? file : ("No file " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Element method = firstElement(firstElement(parse(in.readAllBytes()), "Body"), null);
            Map<String, String> parameters = children(method);
            String reply = path.endsWith("/WebServices.asmx") ? answer(method.getLocalName(), parameters) : null;
            if (reply == null) {
                respond(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown operation "
                        + escape(method.getLocalName()) + "</faultstring></soap:Fault>"));
                return;
            }
            String operation = method.getLocalName();
            respond(exchange, 200, "text/xml; charset=utf-8", envelope("<" + operation + "Response xmlns=\"" + method.getNamespaceURI() + "\"><"
                    + operation + "Result>" + escape(reply) + "</" + operation + "Result></" + operation + "Response>"));
        } catch (Exception e) {
            respond(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>"));
        }
    }

    /** The reply text of an operation, or null for one it doesn't know. */
    private String answer(String operation, Map<String, String> parameters) throws Exception {
        String userKey = parameters.get("UserKey");
        switch (operation) {
            case "CreateMapMEUser2": {
                Map<String, String> user = children(parse(parameters.get("CreateMapMEUserXML")));
                String name = user.getOrDefault("E", "");
                String password = user.getOrDefault("P", "");
                if (name.isEmpty() || password.isEmpty()) {
                    return result(-1, "The account name and password are mandatory.");
                }
                if (accounts.putIfAbsent(name, password) != null) {
                    return result(-1, "The account " + name + " already exists.");
                }
                return result(0, newTerminal(name));
            }
            case "LinkDeviceToMapMEUser3":
            case "AutoLinkDeviceToMapMEUser": {
                Map<String, String> group = children(parse(parameters.get(operation.startsWith("Auto") ? "AutoLinkDeviceToMapMEUserXML" : "LinkDeviceToMapMEUserXML")));
                String name = group.getOrDefault("G", "");
                String password = accounts.get(name);
                if (password == null) {
                    return result(-3, "The account " + name + " does not exist.");
                }
                if (!password.equals(group.getOrDefault("M", ""))) {
                    return result(-2, "The account code is not valid.");
                }
                return result(0, newTerminal(name));
            }
            case "GetMapMEUserSettings":
                return terminals.containsKey(String.valueOf(userKey)) ? result(0, settings.get(userKey)) : unknownTerminal();
            case "InsertMapMEUserTracks":
            case "UpdateMapMEUserTracksAddress": {
                if (!terminals.containsKey(String.valueOf(userKey))) {
                    return unknownTerminal();
                }
                String xml = parameters.get(operation.startsWith("Insert") ? "MapMEUserTracksXML" : "MapMEUserTracksAddressXML");
                int kept = 0;
                for (Node node = parse(xml).getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node instanceof Element && "P".equals(node.getNodeName())) {
                        tracks.computeIfAbsent(userKey, key -> Collections.synchronizedList(new ArrayList<>())).add(children((Element) node));
                        kept++;
                    }
                }
                return result(0, String.valueOf(kept));
            }
            case "NewMapMEUserLog2":
            case "NewMapMEDeviceLog":
                (operation.equals("NewMapMEUserLog2") ? userLogs : deviceLogs).add(parameters);
                System.out.println("stand-in " + operation + ": " + parameters);
                return result(0, "");
            case "MigrateWAYUser": {
                String terminal = String.valueOf(parameters.get("UserGuid"));
                if (!terminals.containsKey(terminal)) {
                    return unknownTerminal();
                }
                migrated.add(terminal);
                return result(0, "");
            }
            default:
                return null;
        }
    }

    private String newTerminal(String account) {
        String terminal = UUID.randomUUID().toString();
        terminals.put(terminal, account);
        settings.put(terminal, DEFAULT_SETTINGS);
        return terminal;
    }

    private static String unknownTerminal() {
        return result(-1, "Unknown terminal.");
    }

    private static String result(int code, String text) {
        return "<R><C>" + code + "</C><T>" + escape(text) + "</T></R>";
    }

    private static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    private static Element parse(String xml) throws Exception {
        return parse(String.valueOf(xml).getBytes(StandardCharsets.UTF_8));
    }

    /** The first child element with that local name (any, for null). */
    private static Element firstElement(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("No element " + localName + " in " + parent.getLocalName());
    }

    /** Each child element's local name and text. */
    private static Map<String, String> children(Element parent) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                values.put(node.getLocalName() != null ? node.getLocalName() : node.getNodeName(), node.getTextContent());
            }
        }
        return values;
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void respond(HttpExchange exchange, int status, String type, String body) throws IOException {
        respond(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
