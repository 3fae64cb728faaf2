/*
 * A Json builder action that makes the built format skip JSON keys with no matching property,
 * instead of failing on them.
 */
package app.organization;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlinx.serialization.json.JsonBuilder;

public final class OrganizationJsonConfig extends Lambda implements Function1 {
   public static final OrganizationJsonConfig instance = new OrganizationJsonConfig();

   public OrganizationJsonConfig() {
      // The arity is 1 because the builder is the lambda's single argument.
      super(1);
   }

   @Override
   public Object invoke(Object builder) {
      JsonBuilder jsonBuilder = (JsonBuilder) builder;
      Intrinsics.checkNotNullParameter(jsonBuilder, "$this$Json");
      // Extra server fields, for example on an organization object, are then skipped rather than
      // raising a SerializationException.
      jsonBuilder.setIgnoreUnknownKeys(true);
      return Unit.INSTANCE;
   }
}
