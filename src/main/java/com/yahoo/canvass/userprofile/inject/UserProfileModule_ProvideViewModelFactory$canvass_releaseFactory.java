/*
 * Supplies the ViewModelProvider.Factory for profile screens. get() resolves the map from
 * ViewModel class to ViewModel provider when it is called, and passes it to the module's method
 * through the static helper, which throws rather than return null. The map's values are providers,
 * so no ViewModel in it is created until its provider's get() is called.
 */
package com.yahoo.canvass.userprofile.inject;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import java.util.Map;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserProfileModule_ProvideViewModelFactory$canvass_releaseFactory implements Factory<ViewModelProvider.Factory> {
  private final UserProfileModule module;

  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelsProvider;

  public UserProfileModule_ProvideViewModelFactory$canvass_releaseFactory(UserProfileModule module, Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelsProvider) {
    this.module = module;
    this.viewModelsProvider = viewModelsProvider;
  }

  @Override
  public ViewModelProvider.Factory get() {
    return provideViewModelFactory$canvass_release(module, viewModelsProvider.get());
  }

  public static UserProfileModule_ProvideViewModelFactory$canvass_releaseFactory create(UserProfileModule module, Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelsProvider) {
    return new UserProfileModule_ProvideViewModelFactory$canvass_releaseFactory(module, viewModelsProvider);
  }

  public static ViewModelProvider.Factory provideViewModelFactory$canvass_release(UserProfileModule instance, Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModels) {
    return Preconditions.checkNotNullFromProvides(instance.provideViewModelFactory$canvass_release(viewModels));
  }
}
