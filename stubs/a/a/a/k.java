/*
 * Stand-in for the SOAP client library's envelope, which the app imports under this shortened
 * name and which no registry serves: writes the request as a SOAP 1.1 envelope and reads the
 * result element of the response (or its Fault).
 */
package a.a.a;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class k {

    static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

    /** True: the parameters are written in the method's namespace, as .NET services expect. */
    public boolean o;

    private i request;
    private String result;
    private String fault;

    /** 110 is SOAP 1.1, the only version written. */
    public k(int version) {
    }

    public void a(i request) {
        this.request = request;
    }

    /** The response value: its toString() is the text of the result element. */
    public Object a() throws IOException {
        if (fault != null) {
            throw new IOException("SOAP Fault: " + fault);
        }
        return result;
    }

    /** The request, as the envelope's bytes. */
    public byte[] toXml() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "utf-8");
        serializer.startDocument("utf-8", null);
        serializer.setPrefix("v", ENVELOPE);
        serializer.setPrefix("n0", request.namespace);
        serializer.startTag(ENVELOPE, "Envelope");
        serializer.startTag(ENVELOPE, "Body");
        serializer.startTag(request.namespace, request.name);
        String parameterNamespace = o ? request.namespace : "";
        for (String[] parameter : request.parameters) {
            serializer.startTag(parameterNamespace, parameter[0]);
            if (parameter[1] != null) {
                serializer.text(parameter[1]);
            }
            serializer.endTag(parameterNamespace, parameter[0]);
        }
        serializer.endTag(request.namespace, request.name);
        serializer.endTag(ENVELOPE, "Body");
        serializer.endTag(ENVELOPE, "Envelope");
        serializer.endDocument();
        return out.toByteArray();
    }

    /** Reads the response: the first child of the body's element, or the Fault's faultstring. */
    public void parseResponse(InputStream in) throws IOException {
        result = null;
        fault = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            int depthOfBody = -1;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (depthOfBody < 0) {
                    if ("Body".equals(parser.getName()) && ENVELOPE.equals(parser.getNamespace())) {
                        depthOfBody = parser.getDepth();
                    }
                } else if (parser.getDepth() == depthOfBody + 1 && "Fault".equals(parser.getName())) {
                    fault = "";
                } else if (fault != null && "faultstring".equals(parser.getName())) {
                    fault = parser.nextText();
                } else if (fault == null && parser.getDepth() == depthOfBody + 2) {
                    result = parser.nextText();
                    return;
                }
            }
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
