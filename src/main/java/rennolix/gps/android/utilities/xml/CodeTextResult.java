package rennolix.gps.android.utilities.xml;

/**
 * Defaults to code 0, so a result no parser has filled in reads as success.
 */
public class CodeTextResult {
	public int 		code = 0;			///< The response application code. 0 is success or <0 for error
	public String 	text = null;		///< A textual description of the response
}
