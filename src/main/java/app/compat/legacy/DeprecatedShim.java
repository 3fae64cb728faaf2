/*
 * Empty deprecated subclass: every member and behavior comes from LegacyBase.
 */
package app.compat.legacy;

import app.compat.base.LegacyBase;

@Deprecated
public class DeprecatedShim extends LegacyBase {
}
