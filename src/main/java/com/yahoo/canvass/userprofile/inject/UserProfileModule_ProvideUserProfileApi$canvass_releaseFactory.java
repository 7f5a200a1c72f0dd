/*
 * Supplies a UserProfileApi to the dependency graph. The constructor and create() only store the
 * module and the Retrofit provider, so nothing is built until get() runs. Each get() call asks the
 * provider for a Retrofit instance and passes it to the module's method through the static helper,
 * which throws instead of returning null, via Dagger's checkNotNullFromProvides.
 */
package com.yahoo.canvass.userprofile.inject;

import com.yahoo.canvass.userprofile.data.service.UserProfileApi;
import retrofit2.Retrofit;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserProfileModule_ProvideUserProfileApi$canvass_releaseFactory implements Factory<UserProfileApi> {
  private final UserProfileModule module;

  private final Provider<Retrofit> retrofitProvider;

  public UserProfileModule_ProvideUserProfileApi$canvass_releaseFactory(UserProfileModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UserProfileApi get() {
    return provideUserProfileApi$canvass_release(module, retrofitProvider.get());
  }

  public static UserProfileModule_ProvideUserProfileApi$canvass_releaseFactory create(UserProfileModule module, Provider<Retrofit> retrofitProvider) {
    return new UserProfileModule_ProvideUserProfileApi$canvass_releaseFactory(module, retrofitProvider);
  }

  public static UserProfileApi provideUserProfileApi$canvass_release(UserProfileModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideUserProfileApi$canvass_release(retrofit));
  }
}
