package com.huawei.android.pushagent.ui;

import java.util.Comparator;

/**
 * Orders socket info rows by their time field, the text before the first "|", newest first.
 */
public class SocketInfoComparator implements Comparator<String> {
    public SocketInfoComparator(SocketInfoListActivity activity) {
    }

    @Override
    public int compare(String row1, String row2) {
        // Reversed text order. This is newest first only when the time texts sort as text, as
        // fixed-width times do.
        return timeOf(row2).compareTo(timeOf(row1));
    }

    private static String timeOf(String row) {
        int index = row.indexOf("|");
        // A row without "|" compares by its whole text.
        return index < 0 ? row : row.substring(0, index);
    }
}
