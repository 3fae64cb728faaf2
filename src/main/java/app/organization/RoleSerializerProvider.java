/*
 * A no-argument lambda that serves as the lazy initializer of Role's cached serializer.
 */
package app.organization;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RoleSerializerProvider extends Lambda implements Function0 {
   public static final RoleSerializerProvider instance = new RoleSerializerProvider();

   public RoleSerializerProvider() {
      super(0);
   }

   @Override
   public Object invoke() {
      // Always the same singleton.
      return OrganizationList.Role.RoleSerializer.instance;
   }
}
