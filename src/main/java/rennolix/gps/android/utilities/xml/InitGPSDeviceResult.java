/*
 * Extends CodeTextResult with a settings count and four setting strings so that a settings reply
 * can travel in a Bundle or Intent as a Parcelable. The parcel constructor and writeToParcel must
 * read and write the same fields in the same order: code, text, the count, then the four strings.
 */
package rennolix.gps.android.utilities.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a settings request: the code and text, and the settings the server returned.
 */
public class InitGPSDeviceResult extends CodeTextResult implements Parcelable {
	/**
	 * Android looks up this exact public static field by name to rebuild objects from a parcel.
	 */
	public static final Parcelable.Creator<InitGPSDeviceResult> CREATOR = new InitGpsResultCreator();

	public int settingsNumber;
	public String firstSetting;
	public String secondSetting;
	public String thirdSetting;
	public String extraSetting;

	public InitGPSDeviceResult() {
	}

	/**
	 * Package-private, so only code in this package can rebuild a result straight from a parcel.
	 */
	InitGPSDeviceResult(Parcel parcel) {
		code = parcel.readInt();
		text = parcel.readString();
		settingsNumber = parcel.readInt();
		firstSetting = parcel.readString();
		secondSetting = parcel.readString();
		thirdSetting = parcel.readString();
		extraSetting = parcel.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(code);
		parcel.writeString(text);
		parcel.writeInt(settingsNumber);
		parcel.writeString(firstSetting);
		parcel.writeString(secondSetting);
		parcel.writeString(thirdSetting);
		parcel.writeString(extraSetting);
	}
}
