/*
 * Supplies the CustomTheme to Dagger from ServiceModule, with no dependencies. get delegates to
 * the static helper, where checkNotNullFromProvides throws a NullPointerException if the module
 * returns null, so consumers never receive a null theme.
 */
package com.yahoo.canvass.stream.data.service;

import com.yahoo.canvass.api.CustomTheme;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceModule_ProvideCustomTheme$canvass_releaseFactory implements Factory<CustomTheme> {
  private final ServiceModule module;

  public ServiceModule_ProvideCustomTheme$canvass_releaseFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public CustomTheme get() {
    return provideCustomTheme$canvass_release(module);
  }

  public static ServiceModule_ProvideCustomTheme$canvass_releaseFactory create(ServiceModule module) {
    return new ServiceModule_ProvideCustomTheme$canvass_releaseFactory(module);
  }

  public static CustomTheme provideCustomTheme$canvass_release(ServiceModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCustomTheme$canvass_release());
  }
}
