package com.yahoo.mobile.client.android.yvideosdk.component;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * One instance per video container.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface VideoContainerScope {
}
