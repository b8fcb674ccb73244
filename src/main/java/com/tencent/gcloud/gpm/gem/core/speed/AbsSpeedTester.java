/*
 * Base for speed testers: getDelay runs the subclass's getDelayInternal and hands its result to an
 * optional listener before returning it unchanged.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.net.InetAddress;

/**
 * ISpeedTester 的抽象基类
 *
 */
abstract class AbsSpeedTester implements ISpeedTester {

    private IOnGetDelayListener mOnGetDelayListener;

    @Override
    public void setOnDelayListener(IOnGetDelayListener onGetDelayListener) {
        // Passing null removes the listener; getDelay then only returns the measured value.
        mOnGetDelayListener = onGetDelayListener;
    }

    @Override
    public short getDelay(InetAddress address, int count, int timeoutInSecond) {
        short result = getDelayInternal(address, count, timeoutInSecond);
        if (mOnGetDelayListener != null)
            mOnGetDelayListener.onGetDelay(result);

        return result;
    }

    /**
     * 实现类重写该方法来完成测速
     */
    protected abstract short getDelayInternal(InetAddress address, int count, int timeoutInSecond);
}
