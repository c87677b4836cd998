/*
 * Actions the selector fragment forwards for its presenter to handle.
 */
package com.obvetec.sdk.im.module.select;

public interface SelectMemberPresenter<T> {
    void doItemClick(T data, int realPosition, Boolean isSelect);

    void doConfirm();

    void loadData();

    void doSelectError(int errorCode);

    void doSearch(String keyword);
}
