/*
 * Stand-in for the pull parser class the app imports under this name: hands on to the platform's
 * XmlPullParser.
 */
package lib.xml.pull;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;

public class XmlPullParserWrapper {

    private final XmlPullParser parser = Xml.newPullParser();

    public void setInput(Reader reader) throws XmlPullParserException {
        parser.setInput(reader);
    }

    public int next() throws XmlPullParserException, IOException {
        return parser.next();
    }

    public int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    public String getName() {
        return parser.getName();
    }

    public String nextText() throws XmlPullParserException, IOException {
        return parser.nextText();
    }
}
