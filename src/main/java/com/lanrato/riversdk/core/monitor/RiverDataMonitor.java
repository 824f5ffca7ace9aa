package com.lanrato.riversdk.core.monitor;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the lists of UI, by full class name or package name, that the SDK watches and ignores.
 */
public class RiverDataMonitor {

    private static final RiverDataMonitor INSTANCE = new RiverDataMonitor();

    private Context context;
    private final Set<String> ignoreUIShowList = new HashSet<>();
    private final Set<String> uiShowList = new HashSet<>();

    public static RiverDataMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void addIgnoreUIShowList(Set<String> names) {
        ignoreUIShowList.addAll(names);
    }

    public void addUIShowList(Set<String> names) {
        uiShowList.addAll(names);
    }
}
