/*
 * Keeps a user's role, never null, and derives the display name from it. It travels through a
 * Parcel as the role's one int value and is rebuilt from that by CREATOR.
 */
package com.dortedex.acc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.UserRoleHelper;

/**
 * The device user the app is logged in as; its name follows from its role.
 */
public class User implements Parcelable {
    private UserRole role = UserRole.UNKNOWN;

    public UserRole getRole() {
        return role;
    }

    public void setRole(UserRole role) {
        // A null role is stored as UNKNOWN, so getName and writeToParcel never see null.
        this.role = role == null ? UserRole.UNKNOWN : role;
    }

    public String getName() {
        return UserRoleHelper.toString(role);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(role.getValue());
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            User user = new User();
            // UserRole.valueOf maps the int back, and a null result ends up as UNKNOWN through
            // setRole.
            user.setRole(UserRole.valueOf(source.readInt()));
            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
