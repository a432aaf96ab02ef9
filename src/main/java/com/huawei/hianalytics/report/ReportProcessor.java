/*
 * Sends stored analytics events for one tag and type to a report server. reportGrouped splits the
 * events by their extended hash code, and all events without one share a single group. reportGroup
 * cuts each group into batches whose summed sub-counts stay within a limit, and it sets expired
 * events aside. sendBatch builds a JSON header and body, encrypts the body and either posts it
 * over HTTP or hands it to a group task. Each batch result (1 or 0) and each group result (a
 * boolean) decide whether the per-type batch-size override is removed and whether the batch config
 * records success or failure. The shared cacheOnFailure flag switches between deleting events
 * after a success and re-storing them after a failure.
 */
package com.huawei.hianalytics.report;

import android.text.TextUtils;

import com.huawei.hianalytics.core.log.Logger;
import com.huawei.hianalytics.core.net.HttpClient;
import com.huawei.hianalytics.core.net.NetUtils;
import com.huawei.hianalytics.core.storage.Event;
import com.huawei.hianalytics.core.storage.IStorageHandler;
import com.huawei.hianalytics.config.ConfigStore;
import com.huawei.hianalytics.config.EventReporter;
import com.huawei.hianalytics.config.IndexedJsonTransformer;
import com.huawei.hianalytics.config.JsonSupplier;
import com.huawei.hianalytics.config.JsonTransformer;
import com.huawei.hianalytics.config.SecurityHelper;
import com.huawei.hianalytics.validator.Validator;
import com.huawei.hianalytics.workkey.WorkKeyHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportProcessor {
    public final String tag;
    public final String type;
    /**
     * Events handed in by the caller; reportGrouped reads them, and sendBatch may overwrite their
     * content and encryption flag when it re-stores them.
     */
    public final List<Event> events;
    public final EventReporter sender;
    public final String extra;
    /**
     * Looked up by tag once in the constructor; sendBatch clears it at the start of every batch.
     */
    public final ConfigStore config;
    /**
     * Not set by the constructor, so it starts false; when true, failed batches are written back
     * to storage instead of retried, and reportGrouped skips updating the batch config.
     */
    public boolean cacheOnFailure;

    public ReportProcessor(String tag, String type, List<Event> events, EventReporter eventReporter, String extra) {
        this.tag = tag;
        this.type = type;
        this.events = events;
        this.sender = eventReporter;
        this.extra = extra;
        this.config = ServiceRegistry.getConfigStore(tag);
    }


    /**
     * Returns 0 only when the direct HTTP send answers with a code other than 200. Every other
     * path returns 1: a send with HTTP 200, a batch handed to a group task, an empty body or
     * missing address, or events stored again. subCount is passed through to the model build.
     */
    public final int sendBatch(List<Event> list, String requestId, boolean cache, int subCount) {
        String type = this.type;
        String extra = this.extra;
        ReportModel reportModel = null;
        this.config.clear();
        boolean hasWorkKey = true;
        // Only types the config allows need a work key; for other types hasWorkKey stays true, and
        // the header below carries an empty cipher field.
        if (this.config.isAllowed(type)) {
            WorkKeyHandler.getInstance().updateKey(this.tag, type);
            // Without a work key no model is built
            if (WorkKeyHandler.getInstance().getIv() == null || WorkKeyHandler.getInstance().getIv().isEmpty()) {
                hasWorkKey = false;
            }
        }

        if (hasWorkKey) {
            JSONObject header = null;
            String appId = this.config.getAppId();
            String deviceId = this.config.getDeviceId();
            JsonTransformer jsonProcessor = this.config.getJsonProcessor(type);
            String iv = WorkKeyHandler.getInstance().getIv();
            String protocolVersion;
            if (this.config.isAllowed(type)) {
                // Key id "2.0" selects protocol version 3 and any other key id selects version 2;
                // types that are not allowed use version 0 with an empty iv.
                if ("2.0".equals(WorkKeyHandler.getInstance().getKeyId())) {
                    protocolVersion = "3";
                } else {
                    protocolVersion = "2";
                }
            } else {
                iv = "";
                protocolVersion = "0";
            }
            String servicetag = this.tag;
            StringBuilder sbServiceId = new StringBuilder();
            // For example, a type of "abc" gives the service id "hmshiabcqrt".
            sbServiceId.append("hmshi").append(type).append("qrt");
            String serviceId = sbServiceId.toString();
            // The config timestamp is added as an offset to the local clock, so a stored offset of
            // 1000 ms moves the header time one second ahead.
            long currentTimeMillis = System.currentTimeMillis() + this.config.getTimestamp();
            JSONObject headerFields = new JSONObject();
            try {
                headerFields.put("protocol_version", protocolVersion);
                headerFields.put("compress_mode", "1");
                headerFields.put("serviceid", serviceId);
                headerFields.put("appid", appId);
                headerFields.put("packageName", deviceId);
                headerFields.put("chifer", iv);
                headerFields.put("timestamp", String.valueOf(currentTimeMillis));
                headerFields.put("servicetag", servicetag);
                headerFields.put("requestid", requestId);
                header = headerFields;
            } catch (JSONException unused) {
                // the header stays null
            }
            IndexedJsonTransformer jsonHandler = this.config.getJsonHandler(type, header);
            JsonSupplier jsonSupplier = this.config.getJsonSupplier(type, extra);
            reportModel = new ReportModel(jsonProcessor, jsonHandler, jsonSupplier, WorkKeyHandler.getInstance().getWorkKey(), this.tag, type);
        }
        byte[] arrData;
        IStorageHandler storageHandler;


        SecurityHelper security = SdkContext.instance.security;
        // With no model, the events are stored again instead of being sent, and only when cache is set
        // and a storage handler exists; encryption depends on isEnabled for the type.
        if (reportModel == null) {
            Logger.warnFull("ReportProcessor", "evt model is null, tag: " + this.tag + ", type: " + this.type);
            // Returns before touching any event when caching is off or no storage handler exists
            // for the tag, so in that case the events are neither sent nor re-stored.
            if (!cache || (storageHandler = ServiceRegistry.getStorageHandler(this.tag)) == null) {
                return 1;
            }
            for (Event event : list) {
                String oldContent = event.getContent();
                if (ServiceRegistry.getConfigStore(this.tag).isEnabled(this.type)) {
                    event.setContent(ServiceRegistry.encrypt(oldContent, security));
                    event.setIsEncrypted(1);
                } else {
                    event.setContent(oldContent);
                    event.setIsEncrypted(0);
                }
                Validator validator = ServiceRegistry.getValidator(this.tag);
                if (validator == null) {
                    Logger.error("ReportProcessor", "storage handler is null. tag: " + this.tag + ", type: " + this.type);
                } else {
                    // A STORAGE_LENGTH hit wipes the whole store before this event is written
                    // back. Otherwise, more than 5000 stored events for the tag (e.g. 5001)
                    // removes only that tag's events.
                    if ((validator.isValid("STORAGE_LENGTH", this.type))) {
                        Logger.error("ReportProcessor", "db file reach max size, tag: " + this.tag + ", type: " + this.type);
                        storageHandler.deleteAll();
                    } else {
                        long evSize = storageHandler.readEventSize(this.tag);
                        if (evSize != 0 && evSize > 5000) {
                            Logger.error("ReportProcessor", "evt size reach max size, tag: " + this.tag + ", type: " + this.type);
                            storageHandler.deleteByTag(this.tag);
                        }
                    }
                    // The event is written back with code 0; when no validator exists it is
                    // skipped entirely.
                    ServiceRegistry.updateEvent(Boolean.TRUE, this.sender, storageHandler, event, 0);
                }
            }
            return 1;
        }
        try {
            // A null result means the model had nothing to send, and it is handled like an empty
            // body below.
            JSONObject fmt = reportModel.build(list, cache, subCount);
            if (fmt == null) {
                Logger.warnFull("ReportProcessor", "events is null, tag: " + this.tag + ", type: " + this.type);
                arrData = new byte[0];
            } else {
                // The JSON text is UTF-8 encoded before the byte-level encryption.
                arrData = ServiceRegistry.encryptBytes(fmt.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            Logger.warnFull("ReportProcessor", "JsonException, tag: " + this.tag + ", type: " + this.type);
            arrData = new byte[0];
        }
        if (arrData.length == 0) {
            Logger.warnFull("ReportProcessor", "request body is empty, tag: " + this.tag + ", type: " + this.type);
            return 1;
        }
        // The group task runs synchronously here, and its outcome does not reach the return value,
        // which is 1 on this path.
        if (security.isSupported()) {
            GroupSendTask groupTask = new GroupSendTask(arrData, this.tag, this.type, requestId, list);
            groupTask.cache = cache;
            groupTask.run();
            return 1;
        }
        // The task only carries the batch data; the send itself is done inline below rather than
        // by running the task.
        SendTask task = new SendTask(arrData, this.tag, this.type, requestId, list);
        task.reporter = this.sender;
        task.cache = cache;
        Logger.info("SendTask", "send data running, TAG: " + task.tag + ", TYPE: " + task.type);
        String reportAddress = ServiceRegistry.getReportAddress(task.tag, task.type);
        // Without an address the method returns 1 without touching the events.
        if (TextUtils.isEmpty(reportAddress)) {
            Logger.warn("SendTask", "no report address, tag: " + task.tag + ", type: " + task.type);
            return 1;
        }
        ConfigStore configStore = SdkContext.instance.getConfigStore(task.tag);
        String reqId = task.requestId;
        ConfigStore configStore2 = SdkContext.instance.getConfigStore(task.tag);
        String secretKey = SdkContext.instance.security.getSecretKey();
        String rsaKey = SdkContext.instance.security.getRsaKey();

        HashMap<String, String> baseHeader = new HashMap<String, String>();
        baseHeader.put("App-Id", configStore2.getAppId());
        baseHeader.put("App-Ver", secretKey);
        baseHeader.put("Sdk-Name", "hianalytics");
        baseHeader.put("Sdk-Ver", "3.2.11.500");
        baseHeader.put("Device-Type", rsaKey);
        baseHeader.put("servicetag", task.tag);
        baseHeader.put("Request-Id", reqId);
        // Per-type extra headers are added last, so they overwrite any base header with the same
        // name.
        Map<String, String> extraHeader = configStore.getStringMap(task.type);
        if (extraHeader != null) {
            baseHeader.putAll(extraHeader);
        }
        byte[] body = task.body;
        ConfigStore configStore3 = SdkContext.instance.getConfigStore(task.tag);
        // With no config store, the send uses a count of 1 and false for the hasKey flag.
        int count = configStore3 == null ? 1 : configStore3.getCount(task.type);
        ConfigStore configStore4 = SdkContext.instance.getConfigStore(task.tag);
        int code = HttpClient.send(reportAddress, baseHeader, body, count, configStore4 == null ? false : configStore4.hasKey(task.type))
                .getResponse().getCode();

        try {
            // On 200 without caching, the sent events are deleted from storage only if a handler
            // exists and the list is non-empty.
            if (code == 200) {
                if (!task.cache) {
                    storageHandler = ServiceRegistry.getStorageHandler(task.tag);
                    if (storageHandler != null && task.events != null && task.events.size() > 0) {
                        Logger.info("SendTask", "storageHandler delete success events, tag: " + task.tag + ", type: " + task.type);
                        storageHandler.deleteEvents(task.events);
                        task.afterStorageDelete(storageHandler);
                    }
                }
            } else if (!task.cache) {
                // A failure without caching passes the response code to retryLater and leaves the
                // events as they are.
                task.retryLater(code);
            } else {
                // A failure with caching re-stores each event, re-encrypting it when the type is
                // enabled, just as the no-model path above does.
                SecurityHelper securityHelper = SdkContext.instance.security;
                storageHandler = ServiceRegistry.getStorageHandler(task.tag);
                if (storageHandler != null) {
                    for (Event nextEvent : task.events) {
                        String content = nextEvent.getContent();
                        if (ServiceRegistry.getConfigStore(task.tag).isEnabled(task.type)) {
                            nextEvent.setContent(ServiceRegistry.encrypt(content, securityHelper));
                            nextEvent.setIsEncrypted(1);
                        } else {
                            nextEvent.setContent(content);
                            nextEvent.setIsEncrypted(0);
                        }
                        task.updateStoredEvent(storageHandler, nextEvent, code);
                    }
                }
            }
            // Anything but HTTP 200 counts as a failed send
            return code == 200 ? 1 : 0;
        } finally {
            // Runs whether the send succeeded or failed, or an exception escaped the handling
            // above, so every HTTP attempt logs its code and request id.
            StringBuilder sbLog = new StringBuilder();
            sbLog.append("send event type: ").append(task.type);
            sbLog.append(", tag: ").append(task.tag);
            sbLog.append(", resultCode: ").append(code);
            sbLog.append(", reqID: ").append(task.requestId);
            Logger.infoFull("SendTask", sbLog.toString());
        }
    }

    /**
     * Returns false if sendBatch reports any batch as failed (0); expired events are collected
     * instead of sent, and they are deleted after all batches.
     */
    public final boolean reportGroup(Validator validator, List<Event> list) {
        ArrayList expiredEvents = new ArrayList();
        List batch = new ArrayList();
        BatchConfig batchConfig = ServiceRegistry.getBatchConfig(this.tag);
        int batchLimit;
        // The default collection tag, and any type without an override entry, use batches of 500
        // sub-events; a type with an entry is limited to 100.
        if ("ha_default_collection".equals(this.tag) || !batchConfig.batchSizes.containsKey(BatchConfig.keyOf(this.type))) {
            batchLimit = 500;
        } else {
            Logger.debug("HFCI", "TAG: " + this.tag + ", TYPE: " + this.type + ", change report batch size");
            batchLimit = 100;
        }
        int batchSubCount = 0;
        boolean allSent = true;
        for (int i = 0; i < list.size(); i++) {
            Event event = list.get(i);
            long parseLongSafe = NetUtils.parseLongSafe(event.getEvttime());
            // Events whose time the validator flags under STORAGE_CYCLE are set aside and never
            // join a batch.
            if (validator.isValidAt("STORAGE_CYCLE", this.type, parseLongSafe)) {
                expiredEvents.add(event);
                continue;
            }
            // A batch is flushed before the event that would push it over the limit. With a limit
            // of 100, a batch at 90 followed by an event of 20 sends the 90 first and starts a new
            // batch at 20. An event larger than the limit ends up in a batch of its own.
            if (event.getSubCount() + batchSubCount > batchLimit) {
                if (sendBatch(batch, com.huawei.secure.android.common.a.d.b.b(16), this.cacheOnFailure, batchSubCount) == 0) {
                    allSent = false;
                }
                batch = new ArrayList();
                batchSubCount = 0;
            }
            batch.add(event);
            batchSubCount += event.getSubCount();
        }
        // The last partial batch is sent only if it holds at least one event.
        if (batch.size() > 0 && sendBatch(batch, com.huawei.secure.android.common.a.d.b.b(16), this.cacheOnFailure, batchSubCount) == 0) {
            allSent = false;
        }
        // Only a fully successful group removes the type's batch-size override, so the next report
        // goes back to the 500 limit.
        if (allSent && !"ha_default_collection".equals(this.tag)) {
            BatchConfig batchConfig2 = ServiceRegistry.getBatchConfig(this.tag);

            batchConfig2.batchSizes.remove(BatchConfig.keyOf(this.type));
        }
        // Expired events are deleted only after sending, and only when a storage handler exists.
        if (expiredEvents.size() > 0) {
            IStorageHandler storageHandler = ServiceRegistry.getStorageHandler(this.tag);
            if (storageHandler != null) {
                storageHandler.deleteEvents(expiredEvents);
            }
        }
        return allSent;
    }

    /**
     * Because each hash-code group is batched separately, events with different hash codes never
     * share a batch. An empty event list returns before any validator or batch config lookup.
     */
    public void reportGrouped() {
        HashMap groups = new HashMap();
        for (int i = 0; i < this.events.size(); i++) {
            List list = null;
            if (TextUtils.isEmpty(this.events.get(i).getEvtExHashCode())) {
                String key = "noExHashFlag";
                list = (List) groups.get(key);
                if (list == null) {
                    list = new ArrayList();
                }
                list.add(this.events.get(i));
                groups.put(key, list);
            } else {
                String evtExHashCode = this.events.get(i).getEvtExHashCode();
                list = (List) groups.get(evtExHashCode);
                if (list == null) {
                    list = new ArrayList();
                }
                list.add(this.events.get(i));
                groups.put(evtExHashCode, list);
            }
        }
        if (groups.size() <= 0) {
            return;
        }
        Validator validator = ServiceRegistry.getValidator(this.tag);
        boolean allSent = true;
        for (Map.Entry entry : (java.util.Set<Map.Entry>) groups.entrySet()) {
            if (!reportGroup(validator, (List<Event>) entry.getValue())) {
                allSent = false;
            }
        }

        // With cacheOnFailure set, the batch config is left unchanged whatever the outcome.
        if (this.cacheOnFailure) {
            return;
        }
        BatchConfig batchConfig = ServiceRegistry.getBatchConfig(this.tag);

        // A single failed group in the run is enough to record a failure for the type.
        if (allSent) {
            batchConfig.onSuccess(this.type);
        } else {
            batchConfig.onFailure(this.type);
        }
    }
}
