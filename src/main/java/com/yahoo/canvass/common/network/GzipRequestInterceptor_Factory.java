/*
 * Dagger factory whose create() returns one shared factory instance, while get() and newInstance()
 * build a new GzipRequestInterceptor on every call.
 */
package com.yahoo.canvass.common.network;

import dagger.internal.Factory;

public final class GzipRequestInterceptor_Factory implements Factory<GzipRequestInterceptor> {
  public static GzipRequestInterceptor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GzipRequestInterceptor newInstance() {
    return new GzipRequestInterceptor();
  }

  @Override
  public GzipRequestInterceptor get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    /**
     * The holder class is initialised, and this instance created, only when create() first reads
     * it.
     */
    public static final GzipRequestInterceptor_Factory INSTANCE = new GzipRequestInterceptor_Factory();
  }
}
