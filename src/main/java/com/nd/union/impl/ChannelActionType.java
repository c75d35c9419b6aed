package com.nd.union.impl;

import com.nd.union.model.UnionActionType;

/**
 * SDK channel action types
 */
public interface ChannelActionType extends UnionActionType {
}
