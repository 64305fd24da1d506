/*
 * Parses dotted version text into an int array and orders versions part by part, padding the
 * shorter one with zeros. fromString, the major-minor constructor and the parcel creator are the
 * ways to make one. The empty-array UNKNOWN_VERSION is a shared instance that toString recognises
 * by identity.
 */
package com.dortedex.lib.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dotted firmware version such as "5.50" or "9.80.1". Parts that a version lacks count as 0
 * when compared.
 */
public class Version implements Parcelable, Comparable<Version> {
    /**
     * Has no parts, so getAsString gives an empty string, and it compares as 0 against
     * ZERO_VERSION.
     */
    public static final Version UNKNOWN_VERSION = new Version();
    public static final Version ZERO_VERSION = new Version(0, 0);

    private final int[] parts;

    public Version(int major, int minor) {
        this(new int[]{major, minor});
    }

    private Version(int... parts) {
        this.parts = parts;
    }

    /**
     * Reads each dot-separated part from its leading digits ("6.50.1_beta" gives 6.50.1).
     *
     * @throws IllegalArgumentException when the text holds no version.
     */
    public static Version fromString(String version) {
        if (version == null) {
            throw new IllegalArgumentException("No version");
        }
        List<Integer> parts = new ArrayList<>();
        for (String part : version.trim().split("\\.")) {
            int end = 0;
            while (end < part.length() && Character.isDigit(part.charAt(end))) {
                end++;
            }
            // A part with no leading digit ends the reading. So "v6.1" reads nothing and throws,
            // and "5..2" stops at the empty part and gives 5.
            if (end == 0) {
                break;
            }
            parts.add(Integer.parseInt(part.substring(0, end)));
            // Trailing text in a part ends the version, so any later parts are ignored.
            if (end < part.length()) {
                break;
            }
        }
        if (parts.isEmpty()) {
            throw new IllegalArgumentException("Not a version: " + version);
        }
        int[] array = new int[parts.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = parts.get(i);
        }
        return new Version(array);
    }

    /**
     * As {@link #fromString(String)}, but gives {@link #UNKNOWN_VERSION} for text that holds no
     * version.
     */
    public static Version fromStringAllowUnknownVersion(String version) {
        // A digit run too long for an int makes Integer.parseInt throw NumberFormatException,
        // which is an IllegalArgumentException, so that case also ends here.
        try {
            return fromString(version);
        } catch (IllegalArgumentException e) {
            return UNKNOWN_VERSION;
        }
    }

    /**
     * The first part that differs decides the result. For example, 9.80.1 against 9.80 reaches the
     * third part as 1 against 0 and gives true. When every part matches, it gives true.
     */
    public boolean isGreaterThanOrEqual(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine > theirs;
            }
        }
        return true;
    }

    /**
     * The version as dotted text; the unknown version gives "".
     */
    /** Part by part, a missing part counting as 0 (so 2.11 equals 2.11.0). */
    @Override
    public int compareTo(Version other) {
        // Both directions are tested: not smaller and not bigger means equal under zero padding.
        if (!isGreaterThanOrEqual(other)) {
            return -1;
        }
        return other.isGreaterThanOrEqual(this) ? 0 : 1;
    }

    public String getAsString() {
        StringBuilder builder = new StringBuilder();
        for (int part : parts) {
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(part);
        }
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares the arrays exactly, so 2.11 and 2.11.0 are not equal even though compareTo
        // gives 0 for them.
        return this == o || (o instanceof Version && Arrays.equals(parts, ((Version) o).parts));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }

    @Override
    public String toString() {
        return this == UNKNOWN_VERSION ? "unknown" : getAsString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(parts);
    }

    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel source) {
            int[] parts = source.createIntArray();
            // An empty array maps back to the UNKNOWN_VERSION instance, so the identity test in
            // toString still holds after parcelling.
            return parts.length == 0 ? UNKNOWN_VERSION : new Version(parts);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };
}
