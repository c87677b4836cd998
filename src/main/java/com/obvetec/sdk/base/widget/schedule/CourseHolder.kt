/*
 * Base view holder for schedule grid cells; subclasses render items in bind.
 */
package com.obvetec.sdk.base.widget.schedule

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class CourseHolder(v: View) : RecyclerView.ViewHolder(v) {

    abstract fun bind(courseInfoItem: CourseInfoItem)

}
