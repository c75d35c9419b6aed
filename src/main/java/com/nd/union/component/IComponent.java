package com.nd.union.component;

import android.content.Context;
import android.os.Bundle;

import com.nd.union.UnionCallback;

/**
 * 联运组件: ComponentManager hands every message to each registered component; returning true
 * stops delivery to the components after it.
 */
public interface IComponent {
    <T> boolean sendMessage(Context context, String action, Bundle data, UnionCallback<T> callback);
}
