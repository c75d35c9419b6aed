/*
 * Fans out voice engine events. The engine is given the single itmgDelegate, and each event it
 * delivers goes to the listeners added for that event type, in the order they were added.
 * Listeners are kept in lists per type, guarded by locking the map. AddDelegate and RemoveDelegate
 * may run from any thread.
 */
package com.nd.union.component.gme;

import android.content.Intent;

import com.lorriria.TMG.ITMGContext;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The one delegate given to the voice engine; hands each event to the listeners added for its
 * type, in the order they were added.
 */
public class TMGCallbackDispatcher {

    /**
     * Created eagerly, so every caller of getInstance shares one delegate and one listener map.
     */
    private static final TMGCallbackDispatcher INSTANCE = new TMGCallbackDispatcher();

    /**
     * An EnumMap keyed by event type. A type's list is made on its first AddDelegate and is not
     * removed when it empties.
     */
    private final Map<ITMGContext.ITMG_MAIN_EVENT_TYPE, List<TMGDispatcherBase>> delegates =
            new EnumMap<ITMGContext.ITMG_MAIN_EVENT_TYPE, List<TMGDispatcherBase>>(ITMGContext.ITMG_MAIN_EVENT_TYPE.class);

    private final ITMGContext.ITMGDelegate itmgDelegate = new ITMGContext.ITMGDelegate() {
        @Override
        public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE type, Intent data) {
            List<TMGDispatcherBase> targets;
            synchronized (delegates) {
                List<TMGDispatcherBase> list = delegates.get(type);
                if (list == null) {
                    // An event of a type with no listeners is dropped.
                    return;
                }
                // Copying under the lock lets listeners add or remove delegates during dispatch
                // without a ConcurrentModificationException, and no listener runs while the lock
                // is held.
                targets = new ArrayList<TMGDispatcherBase>(list);
            }
            for (TMGDispatcherBase target : targets) {
                target.OnEvent(type, data);
            }
        }
    };

    public static TMGCallbackDispatcher getInstance() {
        return INSTANCE;
    }

    public ITMGContext.ITMGDelegate getItmgDelegate() {
        return itmgDelegate;
    }

    /** A listener added twice for one type still gets each event once. */
    public void AddDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE type, TMGDispatcherBase delegate) {
        synchronized (delegates) {
            List<TMGDispatcherBase> list = delegates.get(type);
            if (list == null) {
                list = new ArrayList<TMGDispatcherBase>();
                delegates.put(type, list);
            }
            // The contains check keeps one entry per listener per type.
            if (!list.contains(delegate)) {
                list.add(delegate);
            }
        }
    }

    public void RemoveDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE type, TMGDispatcherBase delegate) {
        synchronized (delegates) {
            List<TMGDispatcherBase> list = delegates.get(type);
            if (list != null) {
                // Removing a listener that was never added, or an unknown type, does nothing.
                list.remove(delegate);
            }
        }
    }
}
