/*
 * Parcelable model of one group member that holds only its member number, mapped to the JSON name
 * memberNo. The parcel carries just that string, written by writeToParcel and read back by the
 * private constructor.
 */
package dk.dravavia.swanmobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GroupMember implements Parcelable {

    /**
     * Number of the group member
     */
    @SerializedName("memberNo")
    public final String memberNo;



    private GroupMember(Parcel parcel) {
        this.memberNo = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.memberNo);
    }

    /**
     * Group's readList uses this creator to rebuild members from a parcel.
     */
    public static final Parcelable.Creator<GroupMember> CREATOR = new Parcelable.Creator<GroupMember>() {
        public GroupMember createFromParcel(Parcel in) {
            return new GroupMember(in);
        }

        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };
}
