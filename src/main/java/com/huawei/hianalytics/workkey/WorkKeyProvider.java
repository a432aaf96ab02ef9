package com.huawei.hianalytics.workkey;

import com.huawei.hianalytics.workkey.WorkKeyHandler.WorkKeyBean;

/**
 * Persists and fetches the work key; WorkKeyHandler skips every call when no provider is set.
 */
public interface WorkKeyProvider {

    /**
     * 申请结果回调
     */
    interface ResultCallback {
        /**
         * 申请结果回调
         * 
         * @param workKeyBean
         *            工作密钥模型
         */
        void onResult(WorkKeyBean workKeyBean);
    }

    /**
     * 获取磁盘上的aes key
     */
    WorkKeyBean getWorkKeyBeanFromDisk();

    /**
     * request workKey
     */
    void requestAesKey(String rsaKey, ResultCallback resultCallback);

    /**
     * save workkey to disk
     *
     * @param workKeyBean
     *            aeskey model
     */
    void saveWorkKeyBeanToDisk(WorkKeyBean workKeyBean);

}
