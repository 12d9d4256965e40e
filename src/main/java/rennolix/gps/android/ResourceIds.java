/*
 * Re-exports the string resource ids used by the forms as plain static constants, so code can
 * write ResourceIds.name instead of R.string.name. Each constant only copies the id value from R
 * when the class is initialised. The text itself must still be looked up through a Context.
 */
package rennolix.gps.android;

/**
 * The string resources the forms use, under the names of their R ids.
 */
public class ResourceIds
{
    public static final int form_CANCEL = R.string.form_CANCEL;
    public static final int enable_gps = R.string.enable_gps;
    public static final int goto_GPSF = R.string.goto_GPSF;
    public static final int mandatory_fields = R.string.mandatory_fields;
    public static final int connecting = R.string.connecting;
    public static final int unable_register = R.string.unable_register;
    public static final int form_contact = R.string.form_contact;
    public static final int invaliduseraccounts = R.string.invaliduseraccounts;
    public static final int invalidaccountcode = R.string.invalidaccountcode;
    public static final int unexpected_after = R.string.unexpected_after;
    public static final int registration_mandatory = R.string.registration_mandatory;
    public static final int Yes = R.string.Yes;
    public static final int No = R.string.No;
}
