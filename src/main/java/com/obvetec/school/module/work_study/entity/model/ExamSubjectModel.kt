/*
 * Holds one exam subject's id and name so it can be passed between Android components inside a
 * Parcel.
 */
package com.obvetec.school.module.work_study.entity.model

import android.os.Parcel
import android.os.Parcelable

data class ExamSubjectModel(
    val subject_id: Int,
    val subject_name: String
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them: the int id first, then the
     * name.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().toString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(subject_id)
        parcel.writeString(subject_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ExamSubjectModel> {
        override fun createFromParcel(parcel: Parcel): ExamSubjectModel {
            return ExamSubjectModel(parcel)
        }

        override fun newArray(size: Int): Array<ExamSubjectModel?> {
            return arrayOfNulls(size)
        }
    }
}
