/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.huawei.ohos.localability;

public class SyntheticMarker {
}
