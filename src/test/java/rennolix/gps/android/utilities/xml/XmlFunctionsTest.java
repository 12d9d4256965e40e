/*
 * Robolectric tests of XmlFunctions on its own, with no server. They cover the request builders,
 * the position and place XML sent for tracks, the parsers that turn reply XML into CodeTextResult
 * and InitGPSDeviceResult, and the Parcel round trip of the latter. Builder output is compared as
 * exact strings, so element order and number formatting are part of what is checked.
 */
package rennolix.gps.android.utilities.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import rennolix.gps.android.pending.Coordinate;
import rennolix.gps.android.pending.GpsPosition;
import rennolix.gps.android.pending.PositionList;

@RunWith(RobolectricTestRunner.class)
public class XmlFunctionsTest
{
    @Test
    public void requestBuildersEscapeTheirValues()
    {
        // All five XML special characters are escaped. The user request puts the name in E, the
        // password in P, a fixed O of 2, the platform in V and the device name last in M.
        assertTrue(XmlFunctions.buildUserRequest("a&b", "<p>", "\"d\"", "'v'").startsWith("<U><E>a&amp;b</E><P>&lt;p&gt;</P><O>2</O><V>&apos;v&apos;</V>"));
        assertTrue(XmlFunctions.buildUserRequest("a&b", "<p>", "\"d\"", "'v'").endsWith("<M>&quot;d&quot;</M></U>"));
        // The device and group requests escape the same way, with their second argument in D and
        // their third in M.
        assertTrue(XmlFunctions.buildDeviceRequest("a&b", "<d>", "\"p\"", "v").startsWith("<U><E>a&amp;b</E><D>&lt;d&gt;</D>"));
        assertTrue(XmlFunctions.buildDeviceRequest("a&b", "<d>", "\"p\"", "v").endsWith("<M>&quot;p&quot;</M></U>"));
        assertTrue(XmlFunctions.buildGroupRequest("g'1", "d>", "t&", "v").startsWith("<U><G>g&apos;1</G><D>d&gt;</D>"));
        assertTrue(XmlFunctions.buildGroupRequest("g'1", "d>", "t&", "v").endsWith("<M>t&amp;</M></U>"));
    }

    @Test
    public void positionListGivesOnePEach()
    {
        PositionList positions = new PositionList();
        // An empty list still gives the PS element, with no P inside.
        assertEquals("<PS></PS>", XmlFunctions.buildFixListXml(positions, null));
        positions.add(new GpsPosition("GPS", 1000L, "10:00", -3.7, 40.4, 650.0, 12.5f, 5f, 8, 179.5f));
        positions.add(new GpsPosition("NET", 2000L, "10:01", -3.8, 40.5, 651.0, 0f, 30f, 0, 0f));
        // Doubles keep Java's decimal form, so 650 is written as 650.0, while the last value is
        // rounded to a whole number: 179.5 becomes 180.
        assertEquals("<PS><P><M>GPS</M><T>1000</T><LT>10:00</LT><LA>-3.7</LA><LO>40.4</LO><A>650.0</A><S>12.5</S><B>5.0</B><C>8</C><AC>180</AC></P>"
                + "<P><M>NET</M><T>2000</T><LT>10:01</LT><LA>-3.8</LA><LO>40.5</LO><A>651.0</A><S>0.0</S><B>30.0</B><C>0</C><AC>0</AC></P></PS>",
                XmlFunctions.buildFixListXml(positions, null));
    }

    @Test
    public void placeAddressStaysInsideCdata() throws Exception
    {
        XmlPullParser parser = Xml.newPullParser();
        // The address holds markup and a "]]>" and must read back unchanged, with TS as the next
        // element, so nothing in it may end the AD element early.
        parser.setInput(new StringReader(XmlFunctions.buildPlaceXml(new Coordinate(-3.7, 40.4, "A <b> ]]> & c", 5L))));
        while (!(parser.next() == XmlPullParser.START_TAG && parser.getName().equals("AD")))
        {
        }
        assertEquals("A <b> ]]> & c", parser.nextText());
        assertEquals("TS", parser.nextTag() == XmlPullParser.START_TAG ? parser.getName() : null);
    }

    @Test
    public void parseCodeTextResultReadsBothTagNames()
    {
        // Both the short C and T tags and the long CODE and TEXT tags are read, and entities in
        // the text are decoded.
        CodeTextResult shortTags = XmlFunctions.parseCodeTextResult("<R><C>-2</C><T>Wrong code</T></R>");
        assertEquals(-2, shortTags.code);
        assertEquals("Wrong code", shortTags.text);
        CodeTextResult longTags = XmlFunctions.parseCodeTextResult("<R><CODE>3</CODE><TEXT>x &amp; y</TEXT></R>");
        assertEquals(3, longTags.code);
        assertEquals("x & y", longTags.text);
        // A code that is not a number gives -1001.
        assertEquals(-1001, XmlFunctions.parseCodeTextResult("<R><C>abc</C><T>x</T></R>").code);
    }

    @Test
    public void parseInitGpsResponseReadsTheSettings()
    {
        // Of the seven fields, the first is the settings number, the next three are the first to
        // third settings and the seventh is the extra setting.
        InitGPSDeviceResult seven = XmlFunctions.parseInitGpsResponse("<R><C>0</C><T>5|a|b|c|d|e|f</T></R>");
        assertEquals(0, seven.code);
        assertEquals(5, seven.settingsNumber);
        assertEquals("a", seven.firstSetting);
        assertEquals("b", seven.secondSetting);
        assertEquals("c", seven.thirdSetting);
        assertEquals("f", seven.extraSetting);
        // An empty seventh field gives the extra setting "0".
        InitGPSDeviceResult six = XmlFunctions.parseInitGpsResponse("<R><C>0</C><T>5|a|b|c|d|e|</T></R>");
        assertEquals(0, six.code);
        assertEquals("0", six.extraSetting);
        // Too few fields give -1001.
        assertEquals(-1001, XmlFunctions.parseInitGpsResponse("<R><C>0</C><T>5|a|b|</T></R>").code);
        // A negative code is returned as it is; the text "Unknown" doesn't turn it into -1001.
        assertEquals(-1, XmlFunctions.parseInitGpsResponse("<R><C>-1</C><T>Unknown</T></R>").code);
    }

    @Test
    public void initGpsDeviceResultComesBackThroughItsCreator()
    {
        // Parsing the pipe string alone gives code 0 and empty text.
        InitGPSDeviceResult result = XmlFunctions.parseInitGpsSettings("5|a|b|c|d|e|f");
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // The read position is set back to 0 so that the creator reads from the start of what was
        // written.
        parcel.setDataPosition(0);
        InitGPSDeviceResult copy = InitGPSDeviceResult.CREATOR.createFromParcel(parcel);
        assertEquals(0, copy.code);
        assertEquals("", copy.text);
        assertEquals(5, copy.settingsNumber);
        assertEquals("a|b|c|f", copy.firstSetting + "|" + copy.secondSetting + "|" + copy.thirdSetting + "|" + copy.extraSetting);
        parcel.recycle();
    }
}
