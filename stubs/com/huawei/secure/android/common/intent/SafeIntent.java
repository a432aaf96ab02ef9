// Stand-in for the secure SDK's SafeIntent (com.huawei.secure.android.common.intent): a copy of
// an intent (an empty one for null) whose extra getters return the default, or null, instead of
// throwing on a malformed extra.
package com.huawei.secure.android.common.intent;

import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;

public class SafeIntent extends Intent {
    public SafeIntent(Intent intent) {
        super(intent == null ? new Intent() : intent);
    }

    @Override
    public int getIntExtra(String name, int defaultValue) {
        try {
            return super.getIntExtra(name, defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String name) {
        try {
            return super.getParcelableArrayListExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
