/*
 * Supplies a UserAuthenticationListener from
 * ServiceModule.userAuthenticationListener$canvass_release and, like the token provider binding,
 * allows the value to be null. A call to get() delegates to the static helper, which returns the
 * module's result unchanged.
 */
package com.yahoo.canvass.stream.data.service;

import com.yahoo.canvass.stream.external.api.UserAuthenticationListener;

import dagger.internal.Factory;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServiceModule_UserAuthenticationListener$canvass_releaseFactory implements Factory<UserAuthenticationListener> {
  private final ServiceModule module;

  public ServiceModule_UserAuthenticationListener$canvass_releaseFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  @Nullable
  public UserAuthenticationListener get() {
    // Declared @Nullable, so code that injects this listener must handle the case where none is
    // returned.
    return userAuthenticationListener$canvass_release(module);
  }

  public static ServiceModule_UserAuthenticationListener$canvass_releaseFactory create(
      ServiceModule module) {
    return new ServiceModule_UserAuthenticationListener$canvass_releaseFactory(module);
  }

  @Nullable
  public static UserAuthenticationListener userAuthenticationListener$canvass_release(
      ServiceModule instance) {
    // No null check is applied here, so a null from the module reaches callers as is rather than
    // raising NullPointerException.
    return instance.userAuthenticationListener$canvass_release();
  }
}
