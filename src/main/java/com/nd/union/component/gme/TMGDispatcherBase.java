/*
 * Callback contract: implementers receive an event type plus its accompanying Intent.
 */
package com.nd.union.component.gme;

import android.content.Intent;

import com.lorriria.TMG.ITMGContext;

public interface TMGDispatcherBase {
    void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE event_type, Intent intent);
}
