/*
 * Parses a material header and, when asked, its list of sub-materials from JSON. The constructor
 * reads the header keys. In the histo case it also calls parseSubMaterials, which turns each
 * element of the "sub" array into a StickySubMaterialInfo with its own Action. getMaterialCount
 * adjusts the parsed count so callers see at most 3 and never a non-positive value.
 */
package com.huawei.android.pushselfshow.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 素材信息（头信息和子素材信息）
public class StickyMaterial {

    /**
     * 素材数目
     */
    private int materialCount = 1;

    /**
     * 素材样式
     */
    private int style;

    /**
     * part 名称
     */
    private String partName;

    /**
     * 刷新类型
     */
    private int pullType;

    /**
     * 控制类型
     */
    private int controlType;

    /**
     * 素材过期时间
     */
    private int expireTime;

    /**
     * 卡片再通知周期
     **/
    private int lifetime;

    /**
     * 子素材信息
     */
    private List<StickySubMaterialInfo> subMaterials;

    public StickyMaterial(JSONObject json, boolean isHisto) throws JSONException {
        // These defaults are what remain when the JSON is null: one material, expire time 1, and
        // an empty but non-null sub-material list.
        this.materialCount  = 1;
        this.expireTime  = 1;
        this.subMaterials = new ArrayList<>();
        if (null == json) {
            return;
        }
        // A missing "num" key gives 0 here and replaces the default of 1; getMaterialCount then
        // reports 2.
        this.materialCount = json.optInt("num");
        this.style = json.optInt("style");
        this.partName = json.optString("part");
        this.pullType = json.optInt("pull");
        this.controlType = json.optInt("ctrl");
        this.expireTime = json.optInt("ept", 1);
        this.lifetime = json.optInt("lpt");
        // Sub-materials are parsed only in the histo case; otherwise the list stays empty.
        if (isHisto) {
            parseSubMaterials(json);
        }
    }

    private void parseSubMaterials(JSONObject json) throws JSONException {
        // getJSONArray throws JSONException when "sub" is missing or not an array, and that fails
        // the whole constructor.
        JSONArray array = json.getJSONArray("sub");
        JSONObject ele;
        StickySubMaterialInfo subMaterial;
        for (int i = 0; i < array.length(); i++) {
            ele = (JSONObject) array.get(i);
            if (ele != null) {
                subMaterial = new StickySubMaterialInfo();
                subMaterial.setWt(ele.optInt("wt"));
                subMaterial.setId(ele.optString("id"));
                subMaterial.setTl(ele.optString("tl"));
                subMaterial.setImg(ele.optString("img"));
                subMaterial.setBody(ele.optString("body"));
                subMaterial.setSmy(ele.optString("smy"));
                subMaterial.setBgImage(ele.optString("bgImage"));
                subMaterial.setTpImg(ele.optString("tpImg"));
                // A missing or non-object "ac" still gives a non-null Action, with type 0 and null
                // strings.
                Action action = new Action(ele.optJSONObject("ac"));
                subMaterial.setHmsData(ele.optString("hmsData"));
                subMaterial.setData(ele.optString("data"));
                subMaterial.setAc(action);

                subMaterials.add(subMaterial);
            }
        }
    }

    public int getMaterialCount() {
        // Example: num 0 or -1 gives 2, num 1 gives 1, num 2 gives 2, and num 7 gives 3.
        return 0 >= materialCount ? 2 : Math.min(materialCount, 3);
    }

    public void setSubMaterials(List<StickySubMaterialInfo> subMaterials) {
        this.subMaterials = subMaterials;
    }

    public int getStyle() {
        return this.style;
    }

    public String getPartName() {
        return this.partName;
    }

    public int getPullType() {
        return this.pullType;
    }

    public int getControlType() {
        return this.controlType;
    }

    public int getExpireTime() {
        return this.expireTime;
    }

    public int getLifetime() {
        return this.lifetime;
    }

    public List<StickySubMaterialInfo> getSubMaterials() {
        return this.subMaterials;
    }
}
