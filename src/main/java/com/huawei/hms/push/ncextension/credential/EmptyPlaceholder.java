/*
 * Declares a package-private class with only an empty constructor.
 */
package com.huawei.hms.push.ncextension.credential;

class EmptyPlaceholder {
    EmptyPlaceholder() {
    }
}
