/*
 * A push notification payload carried as a Parcelable: the notification id and the activity class
 * to open. They are written as an int and the class name, and read back in that same order.
 */
package io.emma.android.model.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class EMMANotification implements Parcelable {

  public static final Creator<EMMANotification> CREATOR = new Creator<EMMANotification>() {
    @Override
    public EMMANotification createFromParcel(Parcel in) {
      int id = in.readInt();
      try {
        // An unknown class name becomes an IllegalArgumentException, a runtime exception, which
        // EMMAParcelableUtils turns into null.
        return new EMMANotification(id, Class.forName(in.readString()));
      } catch (ClassNotFoundException exception) {
        throw new IllegalArgumentException(exception);
      }
    }

    @Override
    public EMMANotification[] newArray(int size) {
      return new EMMANotification[size];
    }
  };

  private final int id;
  private final Class<?> activityToExecute;

  public EMMANotification(int id, Class<?> activityToExecute) {
    this.id = id;
    this.activityToExecute = activityToExecute;
  }

  public int getId() {
    return id;
  }

  public Class<?> getActivityToExecute() {
    return activityToExecute;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(id);
    out.writeString(activityToExecute.getName());
  }
}
