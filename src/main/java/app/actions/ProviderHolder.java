/*
 * Holds one ServiceModule.ServiceProvider in a final field; ProviderFactory2.get() creates these.
 */
package app.actions;

import services.ServiceModule;

public class ProviderHolder {

  public final ServiceModule.ServiceProvider value;

  public ProviderHolder(ServiceModule.ServiceProvider provider) {
    this.value = provider;
  }
}
