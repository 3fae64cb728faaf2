/*
 * Deprecated subclass that adds no members and inherits SupportBase's behavior unchanged.
 */
package app.compat.legacy;

import app.compat.support.SupportBase;

@Deprecated
public class DeprecatedLegacyShim extends SupportBase {
}
