/*
 * A class member's guardian record that can pass between Android components as a Parcelable; with
 * no arguments every field is empty or zero.
 */
package com.obvetec.school.module.work_study.entity

import android.os.Parcel
import android.os.Parcelable

data class ClassMemberGuardianEntity(val name: String = "",
                                     val is_main: Int = 0,
                                     val type: String = "",
                                     val imid: String = ""): Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them (name, is_main, type, imid); changing
     * one order without the other mixes up values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString().toString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(is_main)
        parcel.writeString(type)
        parcel.writeString(imid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this CREATOR to rebuild instances; newArray only allocates a sized array of
     * nulls.
     */
    companion object CREATOR : Parcelable.Creator<ClassMemberGuardianEntity> {
        override fun createFromParcel(parcel: Parcel): ClassMemberGuardianEntity {
            return ClassMemberGuardianEntity(parcel)
        }

        override fun newArray(size: Int): Array<ClassMemberGuardianEntity?> {
            return arrayOfNulls(size)
        }
    }

}
