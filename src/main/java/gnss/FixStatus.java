/*
 * Pairs an optional fix flag with an optional detail; the no-argument constructor leaves both
 * null, so readers must expect null.
 */
package gnss;

import satellite.Characteristic;

public final class FixStatus {
    public final Boolean flag;
    
    public final Characteristic detail;
    
    public FixStatus() {
        this(null,
                null);
    }
    
    public FixStatus(Boolean flag,
                     Characteristic detail) {
        this.flag = flag;
        this.detail = detail;
    }
    
}
