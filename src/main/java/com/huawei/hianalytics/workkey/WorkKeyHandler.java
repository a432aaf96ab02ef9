/*
 * Keeps the current work key (key, iv, key id, create and expire times, status) in one WorkKeyBean
 * owned by each handler, with INSTANCE shared. updateKey first gets an RSA public key and version
 * from ReportFramework's security helper and stops if either is empty. When no key is held it
 * loads the provider's stored key or generates one; when a key is held it keeps it inside its
 * validity window and otherwise regenerates. Unless a held key is kept or the resulting bean has
 * status 1, it then asks the provider for a key, whose callback copies the result into the bean.
 */
package com.huawei.hianalytics.workkey;

import android.text.TextUtils;
import android.util.Pair;

import com.huawei.hianalytics.core.log.Logger;
import com.huawei.hianalytics.report.ReportConstants;
import com.huawei.hianalytics.report.ReportFramework;

public class WorkKeyHandler {
    private static final String TAG = "WorkKeyHandler";

    public static final WorkKeyHandler INSTANCE = new WorkKeyHandler();

    /**
     * Final, so only its fields change; updateKey, generateWorkKey and the provider callback write
     * it, and the getters below read it.
     */
    public final WorkKeyBean workKeyBean;

    /**
     * Overwritten by each updateKey from createPair's first element; used by generateWorkKey and
     * requestKey.
     */
    public String publicKey;

    /**
     * Second element of createPair; passed to encrypt and reused as the key id of generated keys.
     */
    public String keyVersion;

    /**
     * Static and possibly null; when null nothing is loaded, saved or requested, so updateKey
     * falls back to generating a key.
     */
    public static WorkKeyProvider provider;

    public WorkKeyHandler() {
        workKeyBean = new WorkKeyBean();
    }

    public static WorkKeyHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the work key provider.
     */
    public static void applyWorkKey(WorkKeyProvider workKeyProvider) {
        provider = workKeyProvider;
    }

    /**
     * Callback target for requestAesKey: copies all six fields into the held bean, keeping its
     * reference; a null result leaves the current key as it is.
     */
    private void copyWorkKeyBean(WorkKeyBean workKeyBean) {
        if (workKeyBean == null) {
            return;
        }
        this.workKeyBean.setKeyId(workKeyBean.getKeyId());
        this.workKeyBean.setWorkKey(workKeyBean.getWorkKey());
        this.workKeyBean.setIv(workKeyBean.getIv());
        this.workKeyBean.setExpireTime(workKeyBean.getExpireTime());
        this.workKeyBean.setCreateTime(workKeyBean.getCreateTime());
        this.workKeyBean.setStatus(workKeyBean.getStatus());
    }

    /**
     * Refreshes the RSA public key config, then loads, generates or requests the work key.
     */
    public synchronized void updateKey(String opAnonymousId, String deviceId) {
        // Read first: a zero create time is treated as no key held yet.
        long createTime = getCreateTime();
        Pair<String, String> rsaKeyPair = ReportFramework.INSTANCE.securityHelper.createPair(opAnonymousId, deviceId);
        publicKey = rsaKeyPair.first;
        keyVersion = rsaKeyPair.second;
        // Both are needed by generateWorkKey and requestKey, so the method stops before touching
        // the bean; the two fields are already overwritten even when empty.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(keyVersion)) {
            Logger.warnFull(TAG, "get rsa pubkey config error");
            return;
        }
        if (createTime == 0L) {
            long storedCreateTime = 0L;
            long expireTime = 0L;
            String ivStr = "";
            String workKey = "";
            String keyId = "";
            int status = 0;
            // With no provider every loaded value stays empty, which forces generation below.
            if (provider != null) {
                WorkKeyBean workKeyBeanFromDisk = provider.getWorkKeyBeanFromDisk();
                workKey = workKeyBeanFromDisk.getWorkKey();
                ivStr = workKeyBeanFromDisk.getIv();
                keyId = workKeyBeanFromDisk.getKeyId();
                storedCreateTime = workKeyBeanFromDisk.getCreateTime();
                expireTime = workKeyBeanFromDisk.getExpireTime();
                status = workKeyBeanFromDisk.getStatus();
            }
            long currentTimeMillis = System.currentTimeMillis();
            // The stored key is kept only if all three strings are non-empty and now lies strictly
            // between its create and expire times. Example: created at 1000, expiring at 5000, now
            // 3000 keeps it; now 5000, or an expire time of 0, regenerates.
            if (TextUtils.isEmpty(workKey) || TextUtils.isEmpty(ivStr) || TextUtils.isEmpty(keyId)
                    || !(storedCreateTime < currentTimeMillis && currentTimeMillis < expireTime)) {
                generateWorkKey();
            } else {
                // Copies loaded values into the held bean instead of replacing it.
                workKeyBean.setIv(ivStr);
                workKeyBean.setWorkKey(workKey);
                workKeyBean.setCreateTime(storedCreateTime);
                workKeyBean.setExpireTime(expireTime);
                workKeyBean.setKeyId(keyId);
                workKeyBean.setStatus(status);
            }
            // Status 1 ends the update without a request; a freshly generated key has status 0, so
            // it always goes on to requestKey.
            if (workKeyBean.getStatus() == 1) {
                return;
            }
        } else {
            // A key is already held: it is kept while create < now < expire, otherwise replaced
            // and then requested.
            long expireTime = getExpireTime();
            long currentTimeMillis = System.currentTimeMillis();
            if (createTime < currentTimeMillis && currentTimeMillis < expireTime) {
                return;
            }
            generateWorkKey();
        }
        requestKey();
    }

    /**
     * @return workKey key string
     */
    public String getWorkKey() {
        return workKeyBean.getWorkKey();
    }

    /**
     * @return iv string
     */
    public String getIv() {
        return workKeyBean.getIv();
    }

    /**
     * @return create time
     */
    public long getCreateTime() {
        return workKeyBean.getCreateTime();
    }

    /**
     * @return expire time
     */
    public long getExpireTime() {
        return workKeyBean.getExpireTime();
    }

    /**
     * @return key id
     */
    public String getKeyId() {
        return workKeyBean.getKeyId();
    }

    /**
     * Does nothing without a provider; the provider receives the current public key and hands its
     * result to copyWorkKeyBean whenever it calls back.
     */
    public final void requestKey() {
        if (provider == null) {
            return;
        }
        provider.requestAesKey(publicKey, this::copyWorkKeyBean);
    }

    /**
     * Builds a key locally: the library call with argument 16 supplies the work key, encrypt's
     * result becomes the iv, keyVersion becomes the key id, and status resets to 0.
     */
    public final void generateWorkKey() {
        long currentTime = System.currentTimeMillis();
        String workKey = com.huawei.secure.android.common.a.d.b.b(16);
        String iv = ReportFramework.INSTANCE.securityHelper.encrypt(publicKey, keyVersion, workKey);
        String keyId = keyVersion;
        // Expiry is now plus the fixed validity duration.
        long expireTime = ReportConstants.WORK_KEY_VALID_DURATION + currentTime;
        workKeyBean.setIv(iv);
        workKeyBean.setWorkKey(workKey);
        workKeyBean.setCreateTime(currentTime);
        workKeyBean.setExpireTime(expireTime);
        workKeyBean.setKeyId(keyId);
        workKeyBean.setStatus(0);
        // Saved after every field is set, so the provider gets a complete bean; the held instance
        // itself is passed.
        if (provider != null) {
            provider.saveWorkKeyBeanToDisk(workKeyBean);
        }
    }

    /**
     * Mutable holder; times and status start at zero and the strings at null, and status 1 makes
     * updateKey skip its request.
     */
    public static class WorkKeyBean {
        public long createTime = 0L;

        public long expireTime = 0L;

        public String workKey;

        public String iv;

        public int status = 0;

        public String keyId;

        public WorkKeyBean() {
        }

        public int getStatus() {
            return this.status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setWorkKey(String workKey) {
            this.workKey = workKey;
        }

        public String getWorkKey() {
            return this.workKey;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public void setIv(String iv) {
            this.iv = iv;
        }

        public String getIv() {
            return this.iv;
        }

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        public long getCreateTime() {
            return this.createTime;
        }

        public long getExpireTime() {
            return this.expireTime;
        }

        public String getKeyId() {
            return this.keyId;
        }
    }
}
