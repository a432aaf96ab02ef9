/*
 * Serializes one sticky sub-material into a flat JSON string, field by field, and nests its action
 * under "ac".
 */
package com.huawei.android.common.core.util.json;

import com.huawei.android.pushselfshow.entity.Action;
import com.huawei.android.pushselfshow.entity.StickySubMaterialInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a sticky sub-material with the keys StickyMaterial reads from the "sub" array, so a stored
 * material parses back into the same values.
 */
public abstract class StickyMaterialJsonMapper {
    public static String toJson(StickySubMaterialInfo info) throws JSONException {
        // JSONObject.put with a null value removes the key, so a null field leaves no key rather
        // than a JSON null.
        JSONObject json = new JSONObject();
        json.put("id", info.getId());
        json.put("wt", info.getWt());
        json.put("tl", info.getTl());
        json.put("img", info.getImg());
        json.put("body", info.getBody());
        json.put("smy", info.getSmy());
        json.put("bgImage", info.getBgImage());
        json.put("tpImg", info.getTpImg());
        Action action = info.getAc();
        // With no action the "ac" key is left out entirely; inside it, null action fields drop out
        // the same way.
        if (action != null) {
            JSONObject ac = new JSONObject();
            ac.put("type", action.getType());
            ac.put("url", action.getUrl());
            ac.put("action", action.getAction());
            ac.put("intent", action.getIntent());
            json.put("ac", ac);
        }
        json.put("hmsData", info.getHmsData());
        json.put("data", info.getData());
        return json.toString();
    }
}
