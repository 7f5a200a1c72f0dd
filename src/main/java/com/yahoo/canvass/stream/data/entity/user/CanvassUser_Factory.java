/*
 * Lets Dagger obtain CanvassUser objects that need no dependencies. get and newInstance each build
 * a new user, while create returns one shared factory held in InstanceHolder.
 */
package com.yahoo.canvass.stream.data.entity.user;

import dagger.internal.Factory;

public final class CanvassUser_Factory implements Factory<CanvassUser> {
  @Override
  public CanvassUser get() {
    return newInstance();
  }

  public static CanvassUser_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CanvassUser newInstance() {
    return new CanvassUser();
  }

  public static final class InstanceHolder {
    private static final CanvassUser_Factory INSTANCE = new CanvassUser_Factory();

    private InstanceHolder() {
    }
  }
}
