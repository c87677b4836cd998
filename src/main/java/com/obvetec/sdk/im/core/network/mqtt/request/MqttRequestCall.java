/*
 * Runs one request over MQTT with resends. enqueue marks the call as started and hands it to
 * SocketRequestFactory, which calls execute once a running slot is free. execute sends at once,
 * then a Timer resends every INTERVAL_TIME ms until a response arrives, the call is cancelled, or
 * RETRY_COUNT sends have been made. The next tick after the last send reports a timeout. The
 * normal paths end in finish, which marks the call cancelled and asks the factory to free its
 * slot; the flags and timer are guarded by the byte-array lock.
 */
package com.obvetec.sdk.im.core.network.mqtt.request;

import android.os.SystemClock;

import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.SocketCode;
import com.obvetec.sdk.im.core.caught.SocketException;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.network.mqtt.model.CommonRequest;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;
import com.obvetec.sdk.im.core.utils.InternalLog;

import java.util.Timer;
import java.util.TimerTask;

class MqttRequestCall implements IRequestCall {
    private final CommonRequest mRequest;
    private final SocketRequestFactory mSocketRequestFactory;

    //当前发送次数
    private int currentRetryCount;
    //重发间隔事件 单位毫秒
    private int INTERVAL_TIME = 5000;
    //最大重发次数 包括最初是一次
    private int RETRY_COUNT = 3;
    //数据返回超时时间 毫秒为单位
    public int TIME_OUT = 30000;

    //是否被执行过
    private volatile boolean executed;
    //是否完成
    private volatile boolean completed;
    //是否被取消
    private volatile boolean canceled;
    //是否被挂起
    private boolean suspend;

    /**
     * Created by execute; cancelling it stops the resend ticks.
     */
    private Timer timer;
    private Thread mThread;
    private IRequestCall.Callback callback;

    /**
     * Used only to log how long the response took.
     */
    private long startExecuteTime = -1;

    private final byte[] lock = new byte[0];

    public MqttRequestCall(final SocketRequestFactory socketRequestFactory,
                           final CommonRequest originalRequest) {
        this.mSocketRequestFactory = socketRequestFactory;
        this.mRequest = originalRequest;
    }

    public MqttRequestCall(final SocketRequestFactory socketRequestFactory,
                           final CommonRequest originalRequest,
                           int retry_count, int interval_time, int time_out) {
        this.mSocketRequestFactory = socketRequestFactory;
        this.mRequest = originalRequest;
        this.RETRY_COUNT = retry_count;
        this.INTERVAL_TIME = interval_time;
        this.TIME_OUT = time_out;
    }

    @Override
    public CommonRequest request() {
        return mRequest;
    }

    @Override
    public void enqueue(final Callback callback) {
        synchronized (lock) {
            // A second enqueue throws, so each call instance runs at most once.
            if (executed) throw new IllegalStateException("call executed");
            executed = true;
        }
        this.callback = callback;
        mSocketRequestFactory.enqueue(this);
    }

    /**
     * If the first send fails, the call is finished and its timer cancelled.
     */
    void execute() {
        synchronized (lock) {
            startExecuteTime = SystemClock.elapsedRealtime();
            //重发定时器
            timer = new Timer();
            // The first tick comes one interval after the immediate send below. With the defaults
            // of 3 sends and 5000 ms, sends happen at 0, 5 and 10 seconds, and the tick at 15
            // seconds reports the timeout.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // _send returns true once nothing more should be sent, which stops the
                    // timer. It takes the lock itself, so a finish does not hold it (see finish).
                    if (_send()) {
                        synchronized (lock) {
                            if (timer != null) timer.cancel();
                        }
                    }
                }
            }, INTERVAL_TIME, INTERVAL_TIME);
        }
        // This runs outside the lock because a failed first send calls finish, which enters the
        // factory's lock.
        _send();
    }

    /**
     * Only the first response counts: the completed and canceled flags make later ones no-ops. A
     * callback that throws is logged, so finish still runs and the slot is freed.
     */
    void onReceiveResponse(SocketResponse mResponse) {
        synchronized (lock) {
            if (completed) return;
            if (canceled) return;
            completed = true;
            InternalLog.sDebug("call->msgId " + mRequest.getReqId() +
                    "\n请求被消费，响应时间: " + (SystemClock.elapsedRealtime() - startExecuteTime) + "ms");
            if (timer != null) timer.cancel();
            try {
                if (mResponse.isSuccess()) {
                    if (callback != null) callback.onSuccess(mResponse);
                } else {
                    if (callback != null)
                        callback.onFailure(SocketException.valueOf(mResponse));
                }
            } catch (Exception e) {
                InternalLog.e("call->msgId=> " + mRequest.getReqId() + " 回调数据解析异常");
                e.printStackTrace();
            }
        }
        finish();
    }

    private SocketException checkResponse(SocketResponse mResponse) {
        if (mRequest.getAction() != mResponse.getAction())
            return SocketException.valueOf(15, "action不匹配");
        return null;
    }

    /**
     * Delivers no callback: it only marks the call cancelled and frees its slot, unlike
     * forceFinish.
     */
    @Override
    public void cancel() {
        finish();
    }


    /**
     * Called by the factory's cancelAll. It fails an enqueued call with ERROR_REQUEST_CANCEL but
     * does not call finished, since cancelAll clears the factory's collections itself.
     */
    public void forceFinish() {
        synchronized (lock) {
            if (completed) {
                return;
            }
            if (canceled) {
                return;
            }
            canceled = true;

            if (timer != null) timer.cancel();

            if (executed && callback != null) {
                InternalLog.sDebug(request() + "强制被取消");
                callback.onFailure(SocketException.valueOf(SocketCode.ERROR_REQUEST_CANCEL, "executed call force cancel"));
            }
        }
    }

    @Override
    public boolean isExecuted() {
        synchronized (lock) {
            return executed;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    /**
     * The factory checks this before queueing and before promoting, so a call cancelled while
     * waiting is dropped without running.
     */
    public boolean isExecutable() {
        synchronized (lock) {
            return !canceled;
        }
    }

    /**
     * Returns true when the timer should stop. A completed or cancelled call stops silently. Once
     * currentRetryCount reaches RETRY_COUNT, the call fails with ERROR_REQUEST_TIME_OUT. Otherwise
     * it counts the attempt and sends, and a false from sendMessage fails the call as unconnected.
     */
    boolean _send() {
        boolean isFinish = false;
        synchronized (lock) {
            if (completed) {
                return true;
            } else if (canceled) {
                return true;
            } else if (suspend) {
                InternalLog.sDebug("请求已被挂起");
                return true;
            } else if (currentRetryCount >= RETRY_COUNT) {
                InternalLog.sDebug("call->msgId=> " + mRequest.getReqId() + " 超过重试次数");
                if (callback != null)
                    callback.onFailure(SocketException.valueOf(SocketCode.ERROR_REQUEST_TIME_OUT, "请求超时"));
                isFinish = true;
            } else {
                InternalLog.sDebug("call->msgId=> " + mRequest.getReqId() + "请求信息\n" +
                        "发送消息->" + mRequest + "\n" +
                        "当前重发次数->" + currentRetryCount + "\n" +
                        "最大重试次数->" + RETRY_COUNT + "\n" +
                        "重试间隔->" + INTERVAL_TIME + "\n");
                currentRetryCount++;
                boolean send = mSocketRequestFactory.sendMessage(mRequest);
                if (!send) {
                    if (callback != null)
                        callback.onFailure(SocketException.valueOf(SocketCode.ERROR_SERVER_UNCONNECTED,
                                RealIMClient.getString(R.string.qim_sdk_unconnected)));
                    isFinish = true;
                }
            }
        }
        // finish is called only after the lock is released.
        if (isFinish) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * This sets canceled rather than completed, so afterwards every late response or tick is
     * ignored, and isCanceled reports true even for a call that timed out or succeeded.
     */
    void finish() {
        synchronized (lock) {
            canceled = true;
            if (timer != null) timer.cancel();
        }
        // Outside the call's lock: the factory takes its own lock and then the calls' locks.
        mSocketRequestFactory.finished(this);
    }

}
