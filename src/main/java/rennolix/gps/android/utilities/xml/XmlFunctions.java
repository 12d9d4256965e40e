package rennolix.gps.android.utilities.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import rennolix.gps.android.pending.Coordinate;
import rennolix.gps.android.pending.GpsPosition;
import rennolix.gps.android.pending.PositionList;
import rennolix.gps.android.settings.AppSettings;
import rennolix.gps.android.utilities.log.LogDispatcher;

public class XmlFunctions {
	
	/**
	 * Returns the given xml unchanged.
	 */
	public static String passThrough(String xml) {
		return(xml);
	}


	/**
	 * Encodes the characters that have a meaning in xml so that the value is kept as element text.
	 */
	private static String escapeXml(String value) {
		// Null is returned as is, so callers concatenating it write the text "null" into the
		// element.
		if (value == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Covers all five predefined entities, so a value stays text inside an element or
			// attribute.
			switch (c) {
				case '&':  builder.append("&amp;");  break;
				case '<':  builder.append("&lt;");   break;
				case '>':  builder.append("&gt;");   break;
				case '"':  builder.append("&quot;"); break;
				case '\'': builder.append("&apos;"); break;
				default:   builder.append(c);
			}
		}
		return builder.toString();
	}


	/**
	 * <p>Build the initial user request string</p>
	 * <p>&lt;U&gt;&lt;E&gt;email&lt;/E&gt;&lt;P&gt;password&lt;/P&gt;&lt;O&gt;2&lt;/O&gt;&lt;V&gt;VersionName&lt;/V&gt;&lt;OS&gt;SDK_INT&lt;/OS&gt;&lt;L&gt;Language&lt;/L&gt;&lt;M&gt;DeviceUID&lt;/M&gt;&lt;/U&gt;</p>
	 * @param email			User's email
	 * @param password		Users password
	 * @param deviceUID		A unique identifier for the mobile phone
	 * @param applicationsVersionName	The application's version name
	 * @return The request xml
	 */
	public static String buildUserRequest(String email, String password, String deviceUID, String applicationsVersionName) {
		int sdkVersion = 0;
		// Falls back to 0 when the build version cannot be read.
		try {
			sdkVersion = android.os.Build.VERSION.SDK_INT;
		} catch (Exception exception) {
		}
		// The fallback is upper case, while getLanguage() returns lower case codes such as "en".
		String language = "EN";
		try {
			language = Locale.getDefault().getLanguage();
		} catch (Exception exception) {
		}
		return "<U><E>" + escapeXml(email) + "</E><P>" + escapeXml(password) + "</P><O>2</O><V>" + escapeXml(applicationsVersionName) +
				"</V><OS>" + sdkVersion + "</OS><L>" + escapeXml(language) +
				"</L><M>" + escapeXml(deviceUID) +
				"</M></U>";

	}


	/**
	 * Build an xml object out of a position:
	 * a &lt;P&gt; element holding the M, T, LT, LA, LO, A, S, B, C and AC elements
	 * @param position a GpsPosition
	 * @return 	A xml string
	 */

    public static String buildGpsFixXml(GpsPosition position) {
		String positionPacketXML;

		positionPacketXML = "<P>";
		positionPacketXML += "<M>" + position.getSource() + "</M>";
		positionPacketXML += "<T>" + position.getTime() + "</T>";
		positionPacketXML += "<LT>" + position.getFormattedTime() + "</LT>";
		positionPacketXML += "<LA>" + position.getLongitude() + "</LA>";
		positionPacketXML += "<LO>" + position.getLatitude() + "</LO>";
		positionPacketXML += "<A>" + position.getAltitude() + "</A>";
		positionPacketXML += "<S>" + position.getSpeed() + "</S>";
		positionPacketXML += "<B>" + position.getQuality() + "</B>";
		positionPacketXML += "<C>" + position.getSatellites() + "</C>";

        // The bearing is rounded to a whole number, so 179.5 is sent as 180.
        positionPacketXML += "<AC>" + Math.round(position.getBearing()) + "</AC>";

        positionPacketXML  += "</P>";

		return positionPacketXML;
	}
	

    /**
     * Wraps a single place in a PS list. The address goes in CDATA, so it needs no entity
     * escaping.
     */
    public static String buildPlaceXml(Coordinate place) {
        String positionPacketXML;

        positionPacketXML = "<PS><P>";
        positionPacketXML += "<LA>" + place.getLongitude() + "</LA>";
        positionPacketXML += "<LO>" + place.getLatitude() + "</LO>";
        // A "]]>" in the address would end the CDATA early, so it is split across two sections. A
        // null address is written as "null".
        positionPacketXML += "<AD><![CDATA[" + String.valueOf(place.getAddress()).replace("]]>", "]]]]><![CDATA[>") + "]]></AD>";
        positionPacketXML += "<TS>" + place.getTime() + "</TS>";
        positionPacketXML  += "</P>";
        positionPacketXML += "</PS>";

        return positionPacketXML;
    }


	/**
	 * Build an xml of positions
	 * @param positionList	The positions to put into the xml
	 * @param appSettings	Not used
	 * 
	 * @return A xml with the positions of the list
	 */
	public static String buildFixListXml(PositionList positionList, AppSettings appSettings) {
		String 	fixListXml;
		
		// An empty list yields "<PS></PS>".
		fixListXml = "<PS>";

		for (int i = 0; i < positionList.size(); i++) {
			fixListXml += buildGpsFixXml(positionList.getPosition(i));

		}
		
		
		fixListXml += "</PS>";
		
		return fixListXml;
	}
	
	
	/**
	 * <p>Build the device request string</p>
	 * <p>&lt;U&gt;&lt;E&gt;deviceUID&lt;/E&gt;&lt;D&gt;deviceDescription&lt;/D&gt;&lt;O&gt;2&lt;/O&gt;&lt;V&gt;VersionName&lt;/V&gt;&lt;OS&gt;SDK_INT&lt;/OS&gt;&lt;L&gt;Language&lt;/L&gt;&lt;M&gt;password&lt;/M&gt;&lt;/U&gt;</p>
	 * @param deviceUID
	 * @param deviceDescription
	 * @param password
	 * @param applicationsVersionName	The application's version name
	 * @return The request xml
	 */
	public static String buildDeviceRequest(String deviceUID, String deviceDescription, String password, String applicationsVersionName) {
		int sdkVersion = 0;
		try {
			sdkVersion = android.os.Build.VERSION.SDK_INT;
		} catch (Exception exception) {
		}
		String language = "EN";
		try {
			language = Locale.getDefault().getLanguage();
		} catch (Exception exception) {
		}
		return "<U><E>" + escapeXml(deviceUID) + "</E><D>" + escapeXml(deviceDescription) + "</D><O>2</O><V>" + escapeXml(applicationsVersionName) +
				"</V><OS>" + sdkVersion + "</OS><L>" + escapeXml(language) +
				"</L><M>" + escapeXml(password) +
				"</M></U>";
	}
	
	/**
	 * Parses the '|' separated settings string returned for a device initialisation.
	 */
	public static InitGPSDeviceResult parseInitGpsSettings(String result) {
		InitGPSDeviceResult initResult = new InitGPSDeviceResult();
		String[] 			split;
		
		try {
			// split drops trailing empty fields. "5|a|b|c|d|e|" gives six parts, so the extra
			// setting falls back to "0". "5|a|b|" gives three parts and ends in code -1001, as do
			// a null input and a non-numeric first field.
			split = result.split("\\|");
			
			initResult.settingsNumber = Integer.parseInt(split[0]);
			initResult.firstSetting = split[1];
			initResult.secondSetting = split[2];
			initResult.thirdSetting = split[3];
			
			try {
				// Fields 4 and 5 are not read. A missing seventh field means "0".
				initResult.extraSetting = split[6];
			} catch (Exception exception) {
				initResult.extraSetting = "0";
			}
			
			initResult.text = "";
			initResult.code = 0;
		} catch (Exception exception) {
			LogDispatcher.logWithLevel("XMLFunctions.getInitGPSDeviceSimpleResult() with settings:" + result + ": Unexpected Error:"  + exception.getMessage(), "WARNING- ");
			initResult.code = -1001;
			initResult.text = exception.getMessage();
		}
		
		return initResult;
	}
	
	
	/**
	 * <p>Build the group request string</p>
	 * <p>&lt;U&gt;&lt;G&gt;group&lt;/G&gt;&lt;D&gt;deviceDescription&lt;/D&gt;&lt;O&gt;2&lt;/O&gt;&lt;V&gt;VersionName&lt;/V&gt;&lt;OS&gt;SDK_INT&lt;/OS&gt;&lt;L&gt;Language&lt;/L&gt;&lt;M&gt;token&lt;/M&gt;&lt;/U&gt;</p>
	 * @param group
	 * @param deviceDescription
	 * @param token
	 * @param applicationsVersionName	The application's version name
	 * @return The request xml
	 */
	public static String buildGroupRequest(String group, String deviceDescription, String token, String applicationsVersionName) {
		int sdkVersion = 0;
		try {
			sdkVersion = android.os.Build.VERSION.SDK_INT;
		} catch (Exception exception) {
		}
		String language = "EN";
		try {
			language = Locale.getDefault().getLanguage();
		} catch (Exception exception) {
		}
		return "<U><G>" + escapeXml(group) + "</G><D>" + escapeXml(deviceDescription) + "</D><O>2</O><V>" + escapeXml(applicationsVersionName) +
				"</V><OS>" + sdkVersion + "</OS><L>" + escapeXml(language) +
				"</L><M>" + escapeXml(token) +
				"</M></U>";
	}


	/**
	 * Reads C/CODE and T/TEXT like parseCodeTextResult, then on code 0 parses the text as
	 * settings.
	 */
	public static InitGPSDeviceResult parseInitGpsResponse(String xmlResponse) {
		InitGPSDeviceResult result = new InitGPSDeviceResult();
		KXmlParser	xpp;
		ByteArrayInputStream	bai;
		
		LogDispatcher.logWithLevel("XMLFunctions.getInitGPSDeviceResult XML:" + xmlResponse, "DEBUG- ");
		
		try {
			xpp = new KXmlParser();
			// getBytes and InputStreamReader both use the platform default charset, so the text
			// round-trips.
			bai = new ByteArrayInputStream(xmlResponse.getBytes());
			xpp.setInput(new InputStreamReader(bai));
				
			// Moves to the root start tag. The loop then reads children until next() lands on an
			// END_TAG, which for a flat reply is the root's closing tag.
			xpp.next();
			
			// Assumes no whitespace between elements: a text event has no name, so compareTo on
			// the null name throws and the result becomes -1001.
			while (xpp.getEventType() != XmlPullParser.END_TAG) {
				//Process all data
				String tag = xpp.getName();
				//Application Code
        // Both the short and long tag names are accepted. A non-numeric code throws and becomes
        // -1001.
        if ((tag.compareTo("C") == 0) || (tag.compareTo("CODE") == 0)) 
					result.code = Integer.parseInt(xpp.nextText());
				
				//Response
        if ((tag.compareTo("T") == 0) || (tag.compareTo("TEXT") == 0)) 
					result.text = xpp.nextText();
			
				// nextText() leaves the parser on the child's end tag, so this steps to the next
				// element.
				xpp.next();
			}
			
			
			// The whole result is replaced by the parsed settings. A missing T leaves text null,
			// which parses to -1001.
			if(result.code == 0) {
				result = XmlFunctions.parseInitGpsSettings(result.text);
			}
		} catch (Exception exception) {
			result.code = -1001;
			result.text = exception.getMessage();
		}
		
		return result;
	}

	/**
	 * Reads C/CODE and T/TEXT from a flat reply. Code stays 0 and text null when they are absent.
	 */
	public static CodeTextResult parseCodeTextResult(String xmlResponse) {
		CodeTextResult result = new CodeTextResult();
		KXmlParser	xpp;
		ByteArrayInputStream	bai;		
		
		try {
			xpp = new KXmlParser();
			bai = new ByteArrayInputStream(xmlResponse.getBytes());
			xpp.setInput(new InputStreamReader(bai));
				
			xpp.next();
			
			while (xpp.getEventType() != XmlPullParser.END_TAG) {
				//Process all data
				String tag = xpp.getName();
				//Application Code
        if ((tag.compareTo("C") == 0) || (tag.compareTo("CODE") == 0))
					result.code = Integer.parseInt(xpp.nextText());
				
				//Response
        if ((tag.compareTo("T") == 0) || (tag.compareTo("TEXT") == 0))
					result.text = xpp.nextText();
			
				xpp.next();
			}
		} catch (Exception exception) {
			result.code = -1001;
			result.text = exception.getMessage();
		}		
		
		
		
		return result;
	}
	
	
}
