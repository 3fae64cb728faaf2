/*
 * On each get(), pulls a ServiceProvider from the injected provider and wraps it in a new
 * ProviderHolder, so every call returns a fresh holder.
 */
package app.actions;

import javax.inject.Provider;
import services.ServiceModule;

public final class ProviderFactory2 implements Provider {

  public final Provider<ServiceModule.ServiceProvider> provider;

  public ProviderFactory2(Provider<ServiceModule.ServiceProvider> provider) {
    this.provider = provider;
  }

  @Override
  public Object get() {
    ServiceModule.ServiceProvider serviceProvider = provider.get();
    return new ProviderHolder(serviceProvider);
  }

}
