/*
 * Mutable holder gathering the latest receiver outputs; every field stays null until something
 * assigns it.
 */
package gnss;

import app.gnss3.AckMessage;

import bg.DynamicType;

public final class GnssData {
    public FixStatus fixState;
    public PositionVelocityTime pvt;
    public DilutionOfPrecision dop;
    public RawXMessage rawx;
    public SfrbxMessage sfrbx;
    public DynamicType receiverInfo;
    public AckMessage navState;
}
