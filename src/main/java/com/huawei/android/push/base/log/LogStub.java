/*
 * Empty package-private class with no members.
 */
package com.huawei.android.push.base.log;

class LogStub {
}
