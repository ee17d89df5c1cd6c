// Stand-in for the host's crash report section: named details in the order they were set.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReportCategory {
    private final String title;
    private final Map<String, String> details = new LinkedHashMap<>();

    public CrashReportCategory(String title) {
        this.title = title;
    }

    public CrashReportCategory setDetail(String name, Object value) {
        details.put(name, String.valueOf(value));
        return this;
    }

    public String title() {
        return title;
    }
}
