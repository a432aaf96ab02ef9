/*
 * Mutable holder for a label, action name, position, title and subtitle. The setters return the
 * same instance so calls can be chained, for example new
 * ResourceInfo().setLabel(l).setPosition(2).setTitle(t).
 */
package com.huawei.android.pushselfshow.entity;

/**
 * 资源信息：label、actionName、position、标题等
 */
public class ResourceInfo {
    /**
     * 标签
     */
    private String label;

    /**
     * action
     */
    private String actionName;

    /**
     * 位置信息
     */
    private int position;
    private String title;

    /**
     * 副标题
     */
    private String subtitle;

    /**
     * Leaves every string null and position 0.
     */
    public ResourceInfo() {

    }

    /**
     * Sets only label, action name and position; title and subtitle stay null until their setters
     * are called.
     */
    public ResourceInfo(String label, String actionName, int position) {
        this.label = label;
        this.actionName = actionName;
        this.position = position;
    }

    /**
     * 获取位置信息
     *
     * @return 位置信息
     */
    public int getPosition() {
        return position;
    }

    /**
     * 设置位置信息
     *
     * @param position 位置信息
     * @return ResourceInfo
     */
    public ResourceInfo setPosition(int position) {
        // Returning this is what makes chaining work; no range check is applied to position.
        this.position = position;
        return this;
    }

    public ResourceInfo setActionName(String actionName) {
        this.actionName = actionName;
        return this;
    }

    public String getActionName() {
        return actionName;
    }

    public ResourceInfo setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * 获取label
     *
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * 设置标题
     *
     * @param title 标题
     * @return ResourceInfo
     */
    public ResourceInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置副标题
     *
     * @param subtitle 副标题
     * @return ResourceInfo
     */
    public ResourceInfo setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * 获取副标题
     *
     * @return 副标题
     */
    public String getSubtitle() {
        return subtitle;
    }
}
