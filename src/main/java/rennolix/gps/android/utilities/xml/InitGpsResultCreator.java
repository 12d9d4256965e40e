/*
 * Rebuilds InitGPSDeviceResult objects from a Parcel and allocates typed arrays of them for
 * Android's Parcelable unparcelling.
 */
package rennolix.gps.android.utilities.xml;

import android.os.Parcel;
import android.os.Parcelable;

final class InitGpsResultCreator implements Parcelable.Creator<InitGPSDeviceResult> {

    @Override
    public InitGPSDeviceResult createFromParcel(Parcel parcel) {
        // All field reading is left to the InitGPSDeviceResult constructor that takes the Parcel.
        return new InitGPSDeviceResult(parcel);
    }

    @Override
    public InitGPSDeviceResult[] newArray(int size) {
        // The array's elements start as null.
        return new InitGPSDeviceResult[size];
    }
}
