/*
 * Checks each NameValidator rule with a name that breaks it, using inputs that break more than one
 * rule so the order of the checks shows.
 */
package app.storage2;

import static org.junit.Assert.assertEquals;

import app.storage2.NameValidator.NameError;

import org.junit.Test;

/** The name rules the rename dialog applies: the first failing rule is the one reported. */
public class NameValidatorTest {
    @Test
    public void eachRuleAndItsOrder() {
        assertEquals(NameError.VALID, NameValidator.checkName("North pier 2"));
        assertEquals(NameError.EMPTY, NameValidator.checkName(""));
        // The length rule allows 100 characters and rejects 101.
        assertEquals(NameError.VALID, NameValidator.checkName("a".repeat(100)));
        assertEquals(NameError.ABOVE_MAX_LENGTH, NameValidator.checkName("a".repeat(101)));
        // " -x" breaks both start rules, and the space is reported, so the space check comes
        // before the dash check.
        assertEquals(NameError.START_WITH_SPACE, NameValidator.checkName(" -x"));
        assertEquals(NameError.START_WITH_DASH, NameValidator.checkName("-x"));
        assertEquals(NameError.END_WITH_SPACE, NameValidator.checkName("x "));
        assertEquals(NameError.END_WITH_DOT, NameValidator.checkName("x."));
        assertEquals(NameError.CONTAIN_SLASHES, NameValidator.checkName("a/b"));
        // A dash or dot inside the name is allowed; only its first and last characters are
        // restricted.
        assertEquals(NameError.VALID, NameValidator.checkName("a-b.c"));
    }
}
