package com.ralbelia.react;

import org.greenrobot.eventbus.EventBus;

/**
 * The one bus that carries messages between the React module and the native screens.
 */
public class GlobalBus {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
