/* Stand-in for the maker's native "midedex-lib" (geo-registration), which can't be had: it mirrors
 * the JNA structures of db/MideDexLibrary and fits the AR path to the GNSS samples (turn and shift). */
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Field order and types follow the Structure.FieldOrder lists: Java boolean is a 32-bit int,
 * String is char*, a ByReference field is a pointer, a ByValue or plain Structure field is inline. */
typedef struct { float *array; int size; } Matrix4f;
typedef struct {
    char *name;
    double time, latitude, longitude, altitude, xyAccuracy, zAccuracy;
    float yaw, pitch, roll, omega, phi, kappa;
} ImageLocation;
typedef struct { ImageLocation *array; int size; } ImageLocationArray;
typedef struct {
    char *name;
    double time, latitude, longitude, altitude;
    Matrix4f transform;
} ImageInputLocation;
typedef struct { ImageInputLocation *array; int size; } ImageInputLocationArray;
typedef struct { double time, x, y, z, xyAccuracy, zAccuracy; } GeoPosition;
typedef struct { GeoPosition *array; int size; } GeoPositionArray;
typedef struct { Matrix4f *array; int size; } Matrix4fArray;
typedef struct { double latitude, longitude, altitude, x, y, z; } GeoOrigin;
typedef struct { double time, latitude, longitude, altitude, xyAccuracy, zAccuracy; } GeoLocation;
typedef struct {
    float rigidFitBestMaxXYAccuracy, rigidFitBestMaxZAccuracy;
    float rigidFitMediumMaxXYAccuracy, rigidFitMediumMaxZAccuracy;
    float rigidFitBadMaxXYAccuracy, rigidFitBadMaxZAccuracy;
    float rigidFitGpsMaxXYAccuracy;
    float mergeMinAccuracy, mergeMaxAccuracy, mergeArAccuracy;
    int stepGoodAccuracyCountMin;
    float stepDistanceThreshold, stepDistanceMaxThreshold, stepDistanceOverlap, stepLastMinDistance;
    int enableZenriVik, enableMideDex;
    double timeOffset;
    int enableComputeTimeOffset;
} Thresholds;
typedef struct { float x, y, z; } Vector3f;
typedef struct {
    char **logs;
    int nbLogs;
    ImageLocationArray locationsAr, locationsArFitted, locationsGpsRaw, locationsGpsRawSampled,
            locationsGpsSampled, locationsGpsOffsetSampled, locationsGpsArCorrected, locationsZenriVik;
    ImageInputLocationArray inputArZenriVik;
    GeoPositionArray inputGeoPositionsZenriVik, outputGeoPositionsZenriVik;
    Matrix4f transform;
    float rmse;
    double timeOffset;
} MideDexResult;

#define EARTH_RADIUS 6378137.0
#define DEG (M_PI / 180.0)
#define MAX_LOGS 8

/* Everything handed out since the last cleanup(). */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static void **owned;
static size_t ownedCount, ownedCapacity;

static void *own(size_t size) {
    void *p = calloc(1, size ? size : 1);
    pthread_mutex_lock(&lock);
    if (ownedCount == ownedCapacity) {
        ownedCapacity = ownedCapacity ? ownedCapacity * 2 : 64;
        owned = realloc(owned, ownedCapacity * sizeof(void *));
    }
    owned[ownedCount++] = p;
    pthread_mutex_unlock(&lock);
    return p;
}

static char *ownString(const char *s) {
    if (s == NULL) return NULL;
    char *copy = own(strlen(s) + 1);
    strcpy(copy, s);
    return copy;
}

static void addLog(MideDexResult *r, const char *format, ...) {
    if (r->nbLogs == MAX_LOGS) return;
    char line[512];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    r->logs[r->nbLogs++] = ownString(line);
}

/* Local east/north/up metres of a position around the origin, and back. */
static void toLocal(const GeoOrigin *o, double lat, double lon, double alt, double enu[3]) {
    enu[0] = (lon - o->longitude) * DEG * EARTH_RADIUS * cos(o->latitude * DEG);
    enu[1] = (lat - o->latitude) * DEG * EARTH_RADIUS;
    enu[2] = alt - o->altitude;
}

static void fromLocal(const GeoOrigin *o, const double enu[3], ImageLocation *out) {
    out->longitude = o->longitude + enu[0] / (EARTH_RADIUS * cos(o->latitude * DEG)) / DEG;
    out->latitude = o->latitude + enu[1] / EARTH_RADIUS / DEG;
    out->altitude = o->altitude + enu[2];
}

/* The pose matrices are column-major (element [row][col] at col*4+row), with +Y up. The angles
 * follow the app's own reading of a pose: R = Ry(yaw) Rx(pitch) Rz(roll), in degrees. */
#define M(m, row, col) ((m)[(col) * 4 + (row)])

static void anglesOf(const float *m, ImageLocation *out) {
    double s = -M(m, 1, 2);
    out->pitch = (float) (asin(s > 1 ? 1 : s < -1 ? -1 : s) / DEG);
    out->yaw = (float) (atan2(M(m, 0, 2), M(m, 2, 2)) / DEG);
    out->roll = (float) (atan2(M(m, 1, 0), M(m, 1, 1)) / DEG);
    /* omega/phi/kappa: the photogrammetric R = Rx(omega) Ry(phi) Rz(kappa). */
    s = M(m, 0, 2);
    out->omega = (float) (atan2(-M(m, 1, 2), M(m, 2, 2)) / DEG);
    out->phi = (float) (asin(s > 1 ? 1 : s < -1 ? -1 : s) / DEG);
    out->kappa = (float) (atan2(-M(m, 0, 1), M(m, 0, 0)) / DEG);
}

static void rotationOf(const ImageLocation *l, float *m) {
    double cy = cos(l->yaw * DEG), sy = sin(l->yaw * DEG);
    double cp = cos(l->pitch * DEG), sp = sin(l->pitch * DEG);
    double cr = cos(l->roll * DEG), sr = sin(l->roll * DEG);
    M(m, 0, 0) = cy * cr + sy * sp * sr; M(m, 0, 1) = -cy * sr + sy * sp * cr; M(m, 0, 2) = sy * cp;
    M(m, 1, 0) = cp * sr;                M(m, 1, 1) = cp * cr;                 M(m, 1, 2) = -sp;
    M(m, 2, 0) = -sy * cr + cy * sp * sr; M(m, 2, 1) = sy * sr + cy * sp * cr; M(m, 2, 2) = cy * cp;
    M(m, 3, 3) = 1;
}

/* East/north/up to the AR world frame; the stand-in takes the AR heading as north along -Z. */
static void arFromLocal(const double enu[3], double ar[3]) {
    ar[0] = enu[0];
    ar[1] = enu[2];
    ar[2] = -enu[1];
}

static ImageLocation *locations(ImageLocationArray *a, int size) {
    a->size = size;
    a->array = size > 0 ? own(size * sizeof(ImageLocation)) : NULL;
    return a->array;
}

/* The GNSS position at time t, linear between the samples around it, the nearest one outside. */
static void sample(const GeoLocation *geo, int n, double t, ImageLocation *out) {
    int before = -1, after = -1;
    for (int i = 0; i < n; i++) {
        if (geo[i].time <= t && (before < 0 || geo[i].time > geo[before].time)) before = i;
        if (geo[i].time >= t && (after < 0 || geo[i].time < geo[after].time)) after = i;
    }
    if (before < 0) before = after;
    if (after < 0) after = before;
    const GeoLocation *a = &geo[before], *b = &geo[after];
    double w = b->time > a->time ? (t - a->time) / (b->time - a->time) : 0;
    out->latitude = a->latitude + w * (b->latitude - a->latitude);
    out->longitude = a->longitude + w * (b->longitude - a->longitude);
    out->altitude = a->altitude + w * (b->altitude - a->altitude);
    out->xyAccuracy = a->xyAccuracy + w * (b->xyAccuracy - a->xyAccuracy);
    out->zAccuracy = a->zAccuracy + w * (b->zAccuracy - a->zAccuracy);
}

static int usable(const ImageLocation *sampled, int nGeo, int i, const Thresholds *t) {
    return nGeo > 0 && sampled[i].xyAccuracy <= t->rigidFitGpsMaxXYAccuracy;
}

MideDexResult *processGeoLocations(GeoLocation *geoLocations, int geoLocationCount,
                                   ImageInputLocation *arLocations, int arLocationCount,
                                   GeoOrigin geoOrigin, Vector3f offset, Thresholds thresholds,
                                   int enableZenriVik, int enableMideDex, const char *logFileName) {
    MideDexResult *r = own(sizeof(MideDexResult));
    r->logs = own(MAX_LOGS * sizeof(char *));
    r->rmse = -1;
    r->timeOffset = thresholds.timeOffset;
    int nGeo = geoLocations ? geoLocationCount : 0;
    int nAr = arLocations ? arLocationCount : 0;
    addLog(r, "midedex stand-in (not the maker's library): %d geo locations, %d AR locations", nGeo, nAr);

    ImageLocation *raw = locations(&r->locationsGpsRaw, nGeo);
    for (int i = 0; i < nGeo; i++) {
        raw[i].name = ownString("");
        raw[i].time = geoLocations[i].time;
        raw[i].latitude = geoLocations[i].latitude;
        raw[i].longitude = geoLocations[i].longitude;
        raw[i].altitude = geoLocations[i].altitude;
        raw[i].xyAccuracy = geoLocations[i].xyAccuracy;
        raw[i].zAccuracy = geoLocations[i].zAccuracy;
    }

    /* Per image: its AR location, the GNSS sampled at its time (geo time + timeOffset), and that
     * sample moved by the camera offset turned with the image's rotation. */
    ImageLocation *ar = locations(&r->locationsAr, nAr);
    ImageLocation *rawSampled = locations(&r->locationsGpsRawSampled, nGeo ? nAr : 0);
    ImageLocation *sampled = locations(&r->locationsGpsSampled, nGeo ? nAr : 0);
    ImageLocation *offsetSampled = locations(&r->locationsGpsOffsetSampled, nGeo ? nAr : 0);
    /* Local east/north/up of each image from its AR pose (or its given location without one), and
     * of its GNSS sample. */
    double *arEnu = own((nAr ? nAr : 1) * 3 * sizeof(double));
    double *gpsEnu = own((nAr ? nAr : 1) * 3 * sizeof(double));
    int used = 0;
    for (int i = 0; i < nAr; i++) {
        const ImageInputLocation *in = &arLocations[i];
        ar[i].name = ownString(in->name);
        ar[i].time = in->time;
        ar[i].latitude = in->latitude;
        ar[i].longitude = in->longitude;
        ar[i].altitude = in->altitude;
        ar[i].xyAccuracy = ar[i].zAccuracy = thresholds.mergeArAccuracy;
        if (in->transform.array != NULL) {
            const float *m = in->transform.array;
            double p[3] = {M(m, 0, 3) - geoOrigin.x, M(m, 1, 3) - geoOrigin.y, M(m, 2, 3) - geoOrigin.z};
            anglesOf(m, &ar[i]);
            arEnu[i * 3] = p[0];
            arEnu[i * 3 + 1] = -p[2];
            arEnu[i * 3 + 2] = p[1];
        } else {
            toLocal(&geoOrigin, ar[i].latitude, ar[i].longitude, ar[i].altitude, &arEnu[i * 3]);
        }
        if (nGeo == 0) continue;

        rawSampled[i] = ar[i];
        sample(geoLocations, nGeo, in->time - thresholds.timeOffset, &rawSampled[i]);
        sampled[i] = rawSampled[i];
        offsetSampled[i] = rawSampled[i];
        double enu[3], moved[3] = {0, 0, 0};
        toLocal(&geoOrigin, rawSampled[i].latitude, rawSampled[i].longitude, rawSampled[i].altitude, enu);
        if (in->transform.array != NULL) {
            const float *m = in->transform.array;
            double o[3] = {offset.x, offset.y, offset.z};
            for (int k = 0; k < 3; k++) moved[k] = M(m, k, 0) * o[0] + M(m, k, 1) * o[1] + M(m, k, 2) * o[2];
        }
        enu[0] += moved[0];
        enu[1] += -moved[2];
        enu[2] += moved[1];
        fromLocal(&geoOrigin, enu, &offsetSampled[i]);

        for (int k = 0; k < 3; k++) gpsEnu[i * 3 + k] = enu[k];
        if (usable(offsetSampled, nGeo, i, &thresholds)) used++;
    }

    if (used > 0) {
        /* Rigid fit about the vertical: turn and shift the AR positions onto their GNSS samples
         * (centroids, then the heading that best aligns the horizontal spreads). */
        double ca[3] = {0, 0, 0}, cg[3] = {0, 0, 0}, cross = 0, dot = 0, xy2 = 0, z2 = 0;
        for (int i = 0; i < nAr; i++) {
            if (!usable(offsetSampled, nGeo, i, &thresholds)) continue;
            for (int k = 0; k < 3; k++) ca[k] += arEnu[i * 3 + k] / used, cg[k] += gpsEnu[i * 3 + k] / used;
        }
        for (int i = 0; i < nAr; i++) {
            if (!usable(offsetSampled, nGeo, i, &thresholds)) continue;
            double ax = arEnu[i * 3] - ca[0], ay = arEnu[i * 3 + 1] - ca[1];
            double gx = gpsEnu[i * 3] - cg[0], gy = gpsEnu[i * 3 + 1] - cg[1];
            cross += ax * gy - ay * gx;
            dot += ax * gx + ay * gy;
        }
        double heading = atan2(cross, dot), c = cos(heading), s = sin(heading);
        ImageLocation *fitted = locations(&r->locationsArFitted, nAr);
        for (int i = 0; i < nAr; i++) {
            double ax = arEnu[i * 3] - ca[0], ay = arEnu[i * 3 + 1] - ca[1];
            double f[3] = {c * ax - s * ay + cg[0], s * ax + c * ay + cg[1], arEnu[i * 3 + 2] - ca[2] + cg[2]};
            fitted[i] = ar[i];
            fromLocal(&geoOrigin, f, &fitted[i]);
            fitted[i].yaw = (float) (ar[i].yaw + heading / DEG);
            if (!usable(offsetSampled, nGeo, i, &thresholds)) continue;
            double dx = gpsEnu[i * 3] - f[0], dy = gpsEnu[i * 3 + 1] - f[1], dz = gpsEnu[i * 3 + 2] - f[2];
            xy2 += dx * dx + dy * dy;
            z2 += dz * dz;
        }
        ImageLocation *corrected = locations(&r->locationsGpsArCorrected, nAr);
        for (int i = 0; i < nAr; i++) {
            fitted[i].xyAccuracy = sqrt(xy2 / used);
            fitted[i].zAccuracy = sqrt(z2 / used);
            corrected[i] = fitted[i];
        }
        r->rmse = (float) sqrt((xy2 + z2) / used);

        /* The same fit on AR world positions p: Ry(heading) (p - origin - ca) + cg, in AR axes. */
        double o[3] = {geoOrigin.x, geoOrigin.y, geoOrigin.z}, caAr[3], cgAr[3];
        arFromLocal(ca, caAr);
        arFromLocal(cg, cgAr);
        float *m = r->transform.array = own(16 * sizeof(float));
        r->transform.size = 16;
        M(m, 0, 0) = c; M(m, 0, 2) = s; M(m, 1, 1) = 1; M(m, 2, 0) = -s; M(m, 2, 2) = c; M(m, 3, 3) = 1;
        for (int k = 0; k < 3; k++)
            M(m, k, 3) = (float) (cgAr[k] - (M(m, k, 0) * (caAr[0] + o[0]) + M(m, k, 1) * (caAr[1] + o[1])
                                             + M(m, k, 2) * (caAr[2] + o[2])));
        addLog(r, "rigid fit on %d of %d images: heading %.2f deg, shift east %.3f m, north %.3f m, up %.3f m, rmse %.3f m",
               used, nAr, heading / DEG, cg[0] - ca[0], cg[1] - ca[1], cg[2] - ca[2], r->rmse);
    } else {
        addLog(r, "no fit: no image has a GNSS sample within %.2f m accuracy", thresholds.rigidFitGpsMaxXYAccuracy);
    }
    if (enableZenriVik) addLog(r, "ZenriVik: not in the stand-in, no ZenriVik locations");
    if (thresholds.enableComputeTimeOffset) addLog(r, "time offset kept at %.3f s, not computed", thresholds.timeOffset);
    if (enableMideDex && logFileName != NULL) addLog(r, "debug data folder: %s", logFileName);
    return r;
}

static Matrix4f matrixOf(GeoOrigin origin, const ImageLocation *location) {
    Matrix4f m = {own(16 * sizeof(float)), 16};
    double enu[3], ar[3];
    rotationOf(location, m.array);
    toLocal(&origin, location->latitude, location->longitude, location->altitude, enu);
    arFromLocal(enu, ar);
    M(m.array, 0, 3) = (float) (origin.x + ar[0]);
    M(m.array, 1, 3) = (float) (origin.y + ar[1]);
    M(m.array, 2, 3) = (float) (origin.z + ar[2]);
    return m;
}

/* The AR pose of a location: its angles, and its place around the origin moved to the origin's
 * AR position (x, y, z). */
Matrix4f transformMatrix(GeoOrigin geoOrigin, ImageLocation arLocation) {
    return matrixOf(geoOrigin, &arLocation);
}

Matrix4fArray *transformMatricesLong(GeoOrigin geoOrigin, int arLocationCount, ImageLocationArray *arLocations) {
    Matrix4fArray *out = own(sizeof(Matrix4fArray));
    int n = arLocations && arLocations->array ? arLocationCount : 0;
    out->size = n;
    out->array = n > 0 ? own(n * sizeof(Matrix4f)) : NULL;
    for (int i = 0; i < n; i++) out->array[i] = matrixOf(geoOrigin, &arLocations->array[i]);
    return out;
}

Matrix4fArray *transformMatrices(GeoOrigin geoOrigin, ImageLocationArray *arLocations) {
    return transformMatricesLong(geoOrigin, arLocations ? arLocations->size : 0, arLocations);
}

void cleanup(void) {
    pthread_mutex_lock(&lock);
    for (size_t i = 0; i < ownedCount; i++) free(owned[i]);
    free(owned);
    owned = NULL;
    ownedCount = ownedCapacity = 0;
    pthread_mutex_unlock(&lock);
}
