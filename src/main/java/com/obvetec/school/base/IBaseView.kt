/*
 * Contract for views that show and hide a loading indicator.
 */
package com.obvetec.school.base

interface IBaseView {
    open fun showLoading()
    open fun dismissLoading()
}
