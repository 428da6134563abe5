/*
 * Rebuilds a Parcelable from raw bytes, giving null when anything fails.
 */
package io.emma.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class EMMAParcelableUtils {

  public static <T> T unMarshall(byte[] bytes, Parcelable.Creator<T> creator) {
    Parcel parcel = Parcel.obtain();
    try {
      parcel.unmarshall(bytes, 0, bytes.length);
      parcel.setDataPosition(0);
      return creator.createFromParcel(parcel);
    } catch (RuntimeException exception) {
      // Null bytes, an empty array and an unknown class name all end here as runtime exceptions.
      return null;
    } finally {
      parcel.recycle();
    }
  }
}
