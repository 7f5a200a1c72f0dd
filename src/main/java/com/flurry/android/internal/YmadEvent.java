package com.flurry.android.internal;

/** An event sent over the {@link EventBus}. */
public abstract class YmadEvent {
}
