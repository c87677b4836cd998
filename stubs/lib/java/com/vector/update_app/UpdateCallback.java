// Stand-in for the update-app library's UpdateCallback (not served by any registry): the app
// parses the server reply and is told whether a new version exists.
package com.vector.update_app;

public abstract class UpdateCallback {

    /**
     * Turns the raw reply of the version service into a bean.
     */
    protected abstract UpdateAppBean parseJson(String json);

    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    protected abstract void noNewApp(String error);

    /**
     * Before the request is sent.
     */
    public void onBefore() {
    }

    /**
     * After the reply or the failure arrived, before it is handled.
     */
    public void onAfter() {
    }
}
