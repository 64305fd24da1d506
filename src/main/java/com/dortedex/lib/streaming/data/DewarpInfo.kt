/*
 * Holds lens-distortion coefficients and a tilt orientation for dewarping, read from JSON by
 * kotlinx.serialization under the capitalised key names and passed between Android components as a
 * Parcelable. The tilt is kept as its raw integer and turned into TiltOrientation only when read,
 * so equality and hashing compare the mapped enum rather than the number. Parceling writes the
 * five lens doubles and then the tilt int, and both Creator classes read them back in that order.
 */
package com.dortedex.lib.streaming.data

@kotlinx.serialization.Serializable
data class DewarpInfo(
    @kotlinx.serialization.SerialName("LensParameters")
    val lensParameters: LensParameters,

    @kotlinx.serialization.SerialName("TiltOrientation")
    private val tiltOrientation: Int
) : android.os.Parcelable {

    /**
     * Maps on every call, and an unrecognised number such as 45 yields NOT_APPLICABLE rather than
     * failing.
     */
    fun getTiltOrientation(): TiltOrientation = TiltOrientation.from(tiltOrientation)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so a subclass instance never equals a DewarpInfo.
        if (other == null || javaClass != other.javaClass) return false

        other as DewarpInfo

        if (lensParameters.radialDistortionX != other.lensParameters.radialDistortionX) return false
        if (lensParameters.radialDistortionY != other.lensParameters.radialDistortionY) return false
        if (lensParameters.radialDistortionZ != other.lensParameters.radialDistortionZ) return false
        if (lensParameters.opticalCenterX != other.lensParameters.opticalCenterX) return false
        if (lensParameters.opticalCenterY != other.lensParameters.opticalCenterY) return false
        // Compares mapped orientations, so raw tilts 1 and -90 both give CEILING and count as
        // equal.
        return getTiltOrientation() == other.getTiltOrientation()
    }

    override fun hashCode(): Int {
        // Doubles are truncated by toInt, so 0.2 and 0.7 hash alike, and radialDistortionX is left
        // out; equal objects still hash equal because equals checks every field used here.
        var result = lensParameters.radialDistortionY.toInt() + 31
        result = 31 * result + lensParameters.radialDistortionZ.toInt()
        result = 31 * result + lensParameters.opticalCenterX.toInt()
        result = 31 * result + lensParameters.opticalCenterY.toInt()
        result = 31 * result + getTiltOrientation().ordinal
        return result
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        lensParameters.writeToParcel(parcel, flags)
        // Writes the raw int rather than the enum, so the reader gets back the original number.
        parcel.writeInt(tiltOrientation)
    }

    enum class TiltOrientation(val value: Int) {
        NOT_APPLICABLE(-1),
        CEILING(-90),
        DESK(90),
        WALL(0);

        companion object {
            // Accepts either the enum ordinal or the orientation angle
            fun from(tiltOrientation: Int) =
                when (tiltOrientation) {
                    // The ordinals 1 to 3 do not clash with the angles -90, 90 and 0. An input of
                    // 0 matches WALL's angle, so it gives WALL and not NOT_APPLICABLE, even though
                    // 0 is NOT_APPLICABLE's ordinal. An input of -1 falls through to else.
                    CEILING.ordinal, CEILING.value -> CEILING
                    DESK.ordinal, DESK.value -> DESK
                    WALL.ordinal, WALL.value -> WALL
                    else -> NOT_APPLICABLE
                }
        }
    }

    @kotlinx.serialization.Serializable
    data class LensParameters(
        @kotlinx.serialization.SerialName("RadialDistortionX")
        val radialDistortionX: Double,

        @kotlinx.serialization.SerialName("RadialDistortionY")
        val radialDistortionY: Double,

        @kotlinx.serialization.SerialName("RadialDistortionZ")
        val radialDistortionZ: Double,

        @kotlinx.serialization.SerialName("OpticalCenterX")
        val opticalCenterX: Double,

        @kotlinx.serialization.SerialName("OpticalCenterY")
        val opticalCenterY: Double
    ) : android.os.Parcelable {

        override fun describeContents(): Int = 0

        /**
         * This order is the parcel layout, and LensParameters.Creator reads the doubles back in
         * exactly this sequence.
         */
        override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
            parcel.writeDouble(radialDistortionX)
            parcel.writeDouble(radialDistortionY)
            parcel.writeDouble(radialDistortionZ)
            parcel.writeDouble(opticalCenterX)
            parcel.writeDouble(opticalCenterY)
        }

        class Creator : android.os.Parcelable.Creator<LensParameters> {
            override fun createFromParcel(parcel: android.os.Parcel): LensParameters {
                return LensParameters(
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble()
                )
            }

            override fun newArray(size: Int): Array<LensParameters?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is how Android's Parcel finds the
             * creator.
             */
            @JvmField
            val CREATOR: android.os.Parcelable.Creator<LensParameters> = Creator()
        }
    }

    class Creator : android.os.Parcelable.Creator<DewarpInfo> {
        /**
         * Reads the five lens doubles first, matching writeToParcel, and then the tilt int.
         */
        override fun createFromParcel(parcel: android.os.Parcel): DewarpInfo {
            return DewarpInfo(
                LensParameters.CREATOR.createFromParcel(parcel),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<DewarpInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<DewarpInfo> = Creator()
    }
}
