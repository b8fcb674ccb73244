/*
 * Callback through which a speed tester passes on a delay as a short.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

public interface IOnGetDelayListener {

    void onGetDelay(short delay);
}
