/*
 * Parcelable group model whose fields carry Gson JSON names. writeToParcel writes groupId, then
 * isMember as one byte, then the member list. The private parcel constructor reads them back in
 * exactly that order, so both must change together.
 */
package dk.dravavia.swanmobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Group implements Parcelable {
    /**
     * The identifier makes the group unique
     */
    @SerializedName("groupId")
    public final String groupId;


    /**
     * Member state of group
     */
    @SerializedName("isMember")
    public boolean isMember;


    /**
     * Members of the group
     */
    @SerializedName("members")
    @Nullable
    public final List<GroupMember> members;

    private Group(Parcel parcel) {
        this.groupId = parcel.readString();
        // Any byte other than 1 reads as false; writeToParcel writes only 1 or 0.
        this.isMember = parcel.readByte() == 1;
        this.members = new ArrayList<>();
        // GroupMember's class loader lets readList recreate GroupMember objects through their
        // CREATOR.
        parcel.readList(this.members,GroupMember.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeByte((byte)(this.isMember ? 1 : 0));
        dest.writeList(this.members);
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
