package com.obvetec.sdk.base.rx.task;

/**
 * onStart arrives on subscribe. onError, onCancel, onDispose or onComplete end the run.
 */
public interface OnTaskListener<T, E> {
    // 生命周期,可以开启dialog
    void onStart();

    // 接收到数据,记得处理异常
    void onNext(T t);

    //接收到异常
    void onError(E e);

    //手动取消
    void onCancel();

    //任务被销毁
    void onDispose();

    //完成
    void onComplete();
}
