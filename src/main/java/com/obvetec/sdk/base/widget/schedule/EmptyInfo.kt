/*
 * Single shared marker for a free section, item type 0.
 */
package com.obvetec.sdk.base.widget.schedule

object EmptyInfo : CourseInfoItem(0){
    override fun toString(): String {
        return "EmptyInfo"
    }
}
