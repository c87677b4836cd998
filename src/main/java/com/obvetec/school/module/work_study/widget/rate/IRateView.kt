package com.obvetec.school.module.work_study.widget.rate

import android.graphics.drawable.Drawable

/**
 * the interface contract for RateView
 * @see StarRateView
 */
interface IRateView {
    /**
     * get the rate bar count
     * @return Int rate bar count
     */
    /**
     * set the rate bar count
     * @param starCount Int
     */
    var starCount: Int

    /**
     * get the rate bar size
     * @return size
     */
    /**
     * set a size for the rate view
     * @param starSize Int
     */
    var starSize: Int

    /**
     * get the padding size for the rate bar
     * @return padding size
     */
    /**
     * set the padding value for the ratingBar
     * @param ratePadding Int
     */
    var starPadding: Int

    /**
     * method to set the rate
     * @param rate Int
     */
    fun setRate(rate: Int)

    /**
     * @return the rate
     */
    fun getRate(): Int

    /**
     * method to change the drawable for the empty rate
     * in order to update the ui to the new drawable
     * @param drawable drawable for the empty star
     */
    fun setEmptyDrawable(drawable: Drawable)

    /**
     * method to change the drawable for the filled rate
     * in order to update the ui to the new drawable
     * @param drawable drawable for the filled star
     */
    fun setFilledDrawable(drawable: Drawable)

    /**
     * Checks if clicks are enabled on this rate view.
     * @return true if click enabled, false otherwise
     */
    fun isClickable(): Boolean

    /**
     * set the rating bar clickable
     * @param clickable Boolean
     */
    fun setClickable(clickable: Boolean)
}
