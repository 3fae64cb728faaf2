/*
 * Converts one GNSS solution into the Dop and Pvt value types and publishes each part present to
 * ConnectionManager's subjects. Publishing feeds the combined satellite stream, which emits once
 * both subjects have values.
 */
package app.gnss2;

import kotlin.jvm.functions.Function1;
import gnss.DilutionOfPrecision;
import gnss.GnssData;
import gnss.PositionVelocityTime;
import io.reactivex.subjects.BehaviorSubject;

public final class SolutionHandler implements Function1 {
    public final ConnectionManager c;

    public SolutionHandler(final ConnectionManager c) {
        this.c = c;
    }

    @Override
    public final Object invoke(final Object p0) {
        final ConnectionManager c = this.c;
        final GnssData gnssData = (GnssData)p0;
        // Makes sure the subjects exist before emitting, so early solutions are not lost.
        c.initDerivedSubjects();
        final DilutionOfPrecision dop = gnssData.dop;
        // A solution without DOP leaves the previous Dop as the subject's latest value, and
        // combined consumers keep using it.
        if (dop != null && c.dopSubject != null) {
            final BehaviorSubject<SatelliteMessage.Dop> dopSubject = c.dopSubject;
            final double geometricDop = dop.geometricDop;
            final double timeDop = dop.timeDop;
            final double horizontalDop = dop.horizontalDop;
            final double verticalDop = dop.verticalDop;
            final double positionDop = dop.positionDop;
            final double northingDop = dop.northingDop;
            final double eastingDop = dop.eastingDop;
            dopSubject.onNext(new SatelliteMessage.Dop(geometricDop, timeDop, horizontalDop, verticalDop, positionDop, northingDop, eastingDop));
        }
        final PositionVelocityTime pvt = gnssData.pvt;
        // Same rule for PVT: a missing part is skipped and the last Pvt stays current.
        if (pvt != null && c.pvtSubject != null) {
            final BehaviorSubject<SatelliteMessage.Pvt> pvtSubject = c.pvtSubject;
            pvtSubject.onNext(new SatelliteMessage.Pvt(pvt.northVelocity, pvt.eastVelocity, pvt.downVelocity, pvt.satelliteCount));
        }
        return null;
    }
}
