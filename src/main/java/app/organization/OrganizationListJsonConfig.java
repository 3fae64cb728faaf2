/*
 * A Json builder action that sets ignoreUnknownKeys, used by OrganizationListCallback so that
 * extra fields on a listed organization are skipped rather than failing that page.
 */
package app.organization;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlinx.serialization.json.JsonBuilder;

public final class OrganizationListJsonConfig extends Lambda implements Function1 {
   public static final OrganizationListJsonConfig instance = new OrganizationListJsonConfig();

   public OrganizationListJsonConfig() {
      // The arity is 1, for the single builder argument.
      super(1);
   }

   @Override
   public Object invoke(Object builder) {
      JsonBuilder jsonBuilder = (JsonBuilder) builder;
      Intrinsics.checkNotNullParameter(jsonBuilder, "$this$Json");
      jsonBuilder.setIgnoreUnknownKeys(true);
      return Unit.INSTANCE;
   }
}
