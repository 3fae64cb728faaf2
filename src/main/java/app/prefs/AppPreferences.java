/*
 * Central store for the app's settings, user profile, organization and OAuth state, kept in
 * Android SharedPreferences. Each setting is a ParamMap whose key and defaultValue fields the
 * typed get/set methods read, so every read falls back to that default when nothing has been
 * stored. Most values live in the default preferences file from PreferenceManager. The AppAuth
 * state, the NTRIP password and the per-antenna offsets each go to their own private file instead.
 * Writes use apply(), so a later read through the same SharedPreferences sees the new value before
 * it reaches disk.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import app.ar.ArSession;
import app.auth.UserInfoClient;
import app.dialogs.AxesOrientationDialog;
import app.dialogs.MountPointParams;
import app.geo.AxisUnit;
import app.oauth.JsonUtils;
import app.organization.OrganizationList;
import app.util.ParamMap;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.RegistrationRequest;
import net.openid.appauth.RegistrationResponse;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static ParamMap fields are shared keys that callers pass to the instance accessors, while the
 * instance fields further down are read through an AppPreferences object; since only key and
 * defaultValue are read, any object built with the same key names the same stored entry.
 */
public class AppPreferences {
    /**
     * The type argument of each ParamMap must match the accessor used on it: reading a key through
     * getInt after it was written with putBoolean makes SharedPreferences throw
     * ClassCastException.
     */
    public static final ParamMap<String, Integer> appOpenCountForNotification = new ParamMap<>("appOpenCountForNotification", 0);
    public static final ParamMap<String, Integer> cameraRedColor = new ParamMap<>("cameraRedColor", 0);
    public static final ParamMap<String, Integer> cameraGreenColor = new ParamMap<>("cameraGreenColor", 0);
    public static final ParamMap<String, Integer> cameraBlueColor = new ParamMap<>("cameraBlueColor", 255);
    public static final ParamMap<String, Integer> cameraOpacity = new ParamMap<>("cameraOpacity", 127);

    public static final ParamMap<String, Integer> meshRedColor = new ParamMap<>("meshRedColor", 153);
    public static final ParamMap<String, Integer> meshGreenColor= new ParamMap<>("meshGreenColor", 179);
    public static final ParamMap<String, Integer> meshBlueColor = new ParamMap<>("meshBlueColor", 179);
    public static final ParamMap<String, Integer> meshOpacity = new ParamMap<>("meshOpacity", 77);

    public static final ParamMap<String, Integer> meshDensity = new ParamMap<>("meshDensity", 6);
    public static final ParamMap<String, Boolean> meshShowPoints = new ParamMap<>("meshShowPoints", false);
    public static final ParamMap<String, Boolean> meshShowWireframe = new ParamMap<>("meshShowWireframe", false);
    public static final ParamMap<String, Boolean> meshShowCompleteMesh = new ParamMap<>("meshShowCompleteMesh", true);


    public static final ParamMap<String, Boolean> showCamerasState = new ParamMap<>("showCamerasState", false);
    public static final ParamMap<String, Boolean> showMeshState = new ParamMap<>("showMeshState", false);

    public static final ParamMap<String, Boolean> showFeaturePointsState = new ParamMap<>("showFeaturePointsState", false);
    public static final ParamMap<String, Boolean> isWarningSoundEnabled = new ParamMap<>("isWarningSoundEnabled", true);
    public static final ParamMap<String, Boolean> showDepthPointsInMinimapState = new ParamMap<>("showDepthPointsInMinimapState", true);
    public static final ParamMap<String, Boolean> showCamerasInMinimapState = new ParamMap<>("showCamerasInMinimapState", false);
    public static final ParamMap<String, Boolean> showAccuraciesInMinimapState = new ParamMap<>("showAccuraciesInMinimapState", true);
    public static final ParamMap<String, Boolean> isMinimapFollowModeSelected = new ParamMap<>("isMinimapFollowModeSelected", true);
    public static final ParamMap<String, Boolean> isAutoFocusEnabled = new ParamMap<>("isAutoFocusEnabled", true);
    /**
     * Stored as the name of an ArSession.TriState constant rather than an enum, because
     * SharedPreferences holds only primitives and strings; getArDepthSupport turns it back with
     * valueOf.
     */
    public static final ParamMap<String, String> isArDepthSupported = new ParamMap<>("isArDepthSupported", ArSession.TriState.UNKNOWN.name());
    /**
     * Read back by getSaveDepthDataMode, so writers must store a TriState constant name such as
     * UNKNOWN.
     */
    public static final ParamMap<String, String> isSaveDepthDataEnabled = new ParamMap<>("isSaveDepthDataEnabled", ArSession.TriState.UNKNOWN.name());
    public static final ParamMap<String, Boolean> isBlurIndicatorEnabled = new ParamMap<>("isBlurIndicatorEnabled", false);
    public static final ParamMap<String, Boolean> isFrameLogsEnabled = new ParamMap<>("isFrameLogsEnabled", false);
    public static final ParamMap<String, Boolean> isElectronicImageStabilizationSupported = new ParamMap<>("isElectronicImageStabilizationSupported", false);
    public static final ParamMap<String, Boolean> isElectronicImageStabilizationEnabled = new ParamMap<>("isElectronicImageStabilizationEnabled", false);
    public static final ParamMap<String, Float> distanceThresholdInMeters = new ParamMap<>("distanceThresholdInMeters", 0.1f);
    public static final ParamMap<String, Integer> angleThresholdInDegree = new ParamMap<>("angleThresholdInDegree", 20);
    public static final ParamMap<String, Integer> depthPointsDensity = new ParamMap<>("depthPointsDensity", 7000);
    public static final ParamMap<String, Integer> maxDepthPointsDensity = new ParamMap<>("maxDepthPointsDensity", 14400);

    public static final ParamMap<String, Boolean> isArCore = new ParamMap<>("isArCore", true);
    public static final ParamMap<String, Integer> overlapValue = new ParamMap<>("overlapValue", 90);
    public static final ParamMap<String, Boolean> isOverlapTrigger = new ParamMap<>("isOverlapTrigger", true);
    public static final ParamMap<String, Integer> cpuHighResolutionCameraConfigWidth = new ParamMap<>("cpuHighResolutionCameraConfigWidth", 640);
    public static final ParamMap<String, Integer> cpuHighResolutionCameraConfigHeight = new ParamMap<>("cpuHighResolutionCameraConfigHeight", 480);

    public static final ParamMap<String, Boolean> useGeoSpatial = new ParamMap<>("useGeoSpatial", false);
    public static final ParamMap<String, Boolean> useMidedexGeoSpatial = new ParamMap<>("useMidedexGeoSpatial", false);

    public static final ParamMap<String, Integer> gcpMeasureDuration = new ParamMap<>("gcpMeasureDuration", 30);

    public static final ParamMap<String, String> crashDetection = new ParamMap<>("crashDetection", "");

    public static final ParamMap<String, Boolean> demoProjectCatchlogDownloaded = new ParamMap<>("demoProjectCatchlogDownloaded", false);

    public static final ParamMap<String, Boolean> demoProjectPCDownloaded = new ParamMap<>("demoProjectPCDownloaded", false);
    public static final ParamMap<String, Integer> vidocElevationAngle = new ParamMap<>("vidocElevationAngle", 10);

    /**
     * A null default means getStringPref returns null until a name has been stored, and callers
     * must handle that case.
     */
    public static final ParamMap<String, String> inputCsName = new ParamMap<>("inputCsName", null);
    /**
     * The code reads -1 here until a code has been stored.
     */
    public static final ParamMap<String, Integer> inputCsCode = new ParamMap<>("inputCsCode", -1);

    public static final ParamMap<String, String> horizCsNameForGcp = new ParamMap<>("horizCsNameForGcp", null);
    public static final ParamMap<String, Integer> horizCsCodeForGcp = new ParamMap<>("horizCsCodeForGcp", -1);
    public static final ParamMap<String, String> verticalCsNameForGcp = new ParamMap<>("verticalCsNameForGcp", null);
    public static final ParamMap<String, Integer> verticalCsCodeForGcp = new ParamMap<>("verticalCsCodeForGcp", -1);
    public static final ParamMap<String, String> geoidSelectedForGcp = new ParamMap<>("geoidSelectedForGcp", null);
    /**
     * Float keys with a null default are read through getFloatPref, which maps the missing value
     * to null instead of a number, and cleared through setNullableFloatPref.
     */
    public static final ParamMap<String, Float> geoidHeightForGcp = new ParamMap<>("geoidHeightForGcp", null);
    public static final ParamMap<String, Boolean> isCsUndefinedSelected = new ParamMap<>("isCsUndefinedSelected", false);


    public static final ParamMap<String, String> horizCsNameForUpload = new ParamMap<>("horizCsNameForUpload", null);
    public static final ParamMap<String, Integer> horizCsCodeForUpload = new ParamMap<>("horizCsCodeForUpload", -1);

    public static final ParamMap<String, String> verticalCsNameForUpload = new ParamMap<>("verticalCsNameForUpload", null);
    public static final ParamMap<String, Integer> verticalCsCodeForUpload = new ParamMap<>("verticalCsCodeForUpload", -1);
    public static final ParamMap<String, String> geoidSelectedForUpload = new ParamMap<>("geoidSelectedForUpload", null);
    public static final ParamMap<String, Float> geoidHeightForUpload = new ParamMap<>("geoidHeightForUpload", null);
    public static final ParamMap<String, Boolean> isCsAutoDetectedSelected = new ParamMap<>("isCsAutoDetectedSelected", true);



    /**
     * Holds an AxisUnit constant name, METER unless changed; the tolerance getters below pick
     * their metric key only for AxisUnit.METER.
     */
    public static final ParamMap<String, String> pointAxisUnit =
            new ParamMap<>("pointAxisUnit", AxisUnit.METER.name());
    /**
     * Holds the name of an AxesOrientationDialog.AxesOrientation constant, NORTHING_EASTING by
     * default.
     */
    public static final ParamMap<String, String> pointAxisOrientation =
            new ParamMap<>("pointAxisOrientation", AxesOrientationDialog.AxesOrientation.NORTHING_EASTING.name());

    public static final ParamMap<String, Boolean> userEumEnabled = new ParamMap<>("userEumEnabled", false);

    /**
     * Cleared by logout together with the stored profile keys, and read into the profile returned
     * by getUserProfile.
     */
    public static final ParamMap<String, String> userDefaultOrg = new ParamMap<>("userDefaultOrg", "");
    /**
     * The four organization keys are written together by saveOrganization and removed together by
     * clearOrganization; getOrganization treats an empty uuid as no organization.
     */
    public static final ParamMap<String, String> organizationUUID = new ParamMap<>("organizationUUID", "");
    public static final ParamMap<String, String> organizationCompanyName = new ParamMap<>("organizationCompanyName", "");
    public static final ParamMap<String, String> organizationRole = new ParamMap<>("organizationRole", "");
    public static final ParamMap<String, Boolean> organizationAutoTopup = new ParamMap<>("organizationAutoTopup", false);

    /**
     * Read through getDefaultPointOutliersTolerance and getDefaultRmsErrorTolerance, which choose
     * the Metric or Imperial variant from an AxisUnit.
     */
    public static final ParamMap<String, Float> siteLocalisationPointOutliersToleranceMetric =
            new ParamMap<>("siteLocalisationPointOutliersToleranceMetric", 0.5f);

    public static final ParamMap<String, Float> siteLocalisationRMSErrorToleranceMetric =
            new ParamMap<>("siteLocalisationRMSErrorToleranceMetric", 0.5f);

    public static final ParamMap<String, Float> siteLocalisationPointOutliersToleranceImperial =
            new ParamMap<>("siteLocalisationPointOutliersToleranceImperial", 0.499872f);

    public static final ParamMap<String, Float> siteLocalisationRMSErrorToleranceImperial =
            new ParamMap<>("siteLocalisationRMSErrorToleranceImperial", 0.499872f);

    public static final ParamMap<String, Boolean> siteLocalisationHasShownCalculationAvailable =
            new ParamMap<>("siteLocalisationHasShownCalculationAvailable", false);

    public static final ParamMap<String, Float> gcpCollectionAntennaOffset = new ParamMap<>("gcpCollectionAntennaOffset", 0f);
    public static final ParamMap<String, Boolean> gcpCollectionLaserOn = new ParamMap<>("gcpCollectionLaserOn", false);
    /**
     * The default doubles as a marker: getDeviceUuid replaces a stored value equal to "unknown"
     * with a freshly generated random UUID.
     */
    public static final ParamMap<String, String> deviceUUID = new ParamMap<>("deviceUUID", "unknown");

    /**
     * Counters like these are meant for incrementIntPref, which starts from the default 0 when the
     * key is absent.
     */
    public static final ParamMap<String, Integer> nbProjectDeleted = new ParamMap<>("nbProjectDeleted", 0);
    public static final ParamMap<String, Integer> nbProjectUploaded = new ParamMap<>("nbProjectUploaded", 0);
    public static final ParamMap<String, Integer> nbProjectExported = new ParamMap<>("nbProjectExported", 0);
    public static final ParamMap<String, Integer> nbProjectCreated = new ParamMap<>("nbProjectCreated", 0);

    /**
     * INSTANCE and instance refer to the same object, and the static tolerance getters call
     * through INSTANCE.
     */
    public static final AppPreferences INSTANCE = new AppPreferences();
    public static final AppPreferences instance = INSTANCE;






    /**
     * Instance fields are created anew for each AppPreferences object, but the stored entry
     * depends only on the key string, so two instances read and write the same values.
     */
    public final ParamMap<String, Boolean> ratingPopUpShown = new ParamMap<>("ratingPopUpIsShown", false);
    public final ParamMap<String, Integer> uploadedProjectsCount = new ParamMap<>("uploadedProjectsCount", 0);
    public final ParamMap<String, Integer> exportedProjectsCount = new ParamMap<>("exportedProjectsCount", 0);
    public final ParamMap<String, Integer> exportedPointcloudsCount = new ParamMap<>("exportedPointcloudsCount", 0);
    public final ParamMap<String, Boolean> showMinimapState = new ParamMap<>("showMinimapState", true);
    public final ParamMap<String, Boolean> emailConfirmed = new ParamMap<>("emailConfirmed", false);
    public final ParamMap<String, Boolean> logState = new ParamMap<>("logState", false);
    /**
     * Its key "auth" names a separate private preferences file used by saveAuthState and
     * getAuthState, not an entry in the default file.
     */
    public final ParamMap<String, String> authPrefsFile = new ParamMap<>("auth", null);

    public final ParamMap<String, Boolean> showOnboarding = new ParamMap<>("showOnboarding", true);

    public final ParamMap<String, Integer> disclaimerVersion = new ParamMap<>("disclaimerVersion", 0);

    public final ParamMap<String, Float> rtkOffsetX = new ParamMap<>("rtkOffsetX", 0f);
    public final ParamMap<String, Float> rtkOffsetY = new ParamMap<>("rtkOffsetY", 0f);
    public final ParamMap<String, Float> rtkOffsetZ = new ParamMap<>("rtkOffsetZ", 0f);

    public final ParamMap<String, String> demoProjectPublicUrl = new ParamMap<>("demoProjectPublicUrl", "");
    public final ParamMap<String, String> demoProjectEmbedUrl = new ParamMap<>("demoProjectEmbedUrl", "");
    public final ParamMap<String, Boolean> demoProjectMetadataDownloaded = new ParamMap<>("demoProjectMetadataDownloaded", false);

    public final ParamMap<String, Boolean> demoProjectImage1Downloaded = new ParamMap<>("demoProjectImage1Downloaded", false);

    /**
     * The NTRIP keys carry a "vidoc" prefix in storage, so renaming the Java fields does not move
     * the stored data, but changing these strings would lose it.
     */
    public final ParamMap<String, String> ntripHostname = new ParamMap<>("vidocNtripHostname", "");
    /**
     * getNtripConfig passes -1 to MountPointParams while no port has been stored.
     */
    public final ParamMap<String, Integer> ntripPort = new ParamMap<>("vidocNtripPort", -1);
    public final ParamMap<String, String> ntripUsername = new ParamMap<>("vidocNtripUsername", "");
    /**
     * getNtripConfig reads this key from a private file that has the same name as the key, not
     * from the default file, so writers must use that file too.
     */
    public final ParamMap<String, String> ntripPassword = new ParamMap<>("vidocNtripPassword", "");

    public final ParamMap<String, String> ntripMountpoint = new ParamMap<>("vidocNtripMountpoint", "");

    public final ParamMap<String, String> ntripMountpointList = new ParamMap<>("vidocNtripMountpointList", "");

    /**
     * Double values are written by setDoublePref as long bits, so reading one back takes getLong
     * on this key followed by Double.longBitsToDouble.
     */
    public final ParamMap<String, Double> ntripMountpointLat = new ParamMap<>("vidocNtripMountpointLat", 0.0);
    public final ParamMap<String, Double> ntripMountpointLon = new ParamMap<>("vidocNtripMountpointLon", 0.0);


    /**
     * Shares the string "USER_UUID" with FILE_PREF_USER_UUID, so logout removing this key also
     * clears what getUserUuid reads.
     */
    public final static String FILE_PREF_USER_STATE = "USER_UUID";
    public final static String FILE_PREF_USER_EMAIL = "USER_EMAIL";
    public final static String FILE_PREF_USER_FIRST_NAME = "USER_FIRST_NAME";

    /**
     * Public so that instances besides INSTANCE can be built; since storage is keyed by string,
     * they all see the same data.
     */
    public AppPreferences() {
    }

    /**
     * Each call fetches the default SharedPreferences for the context and writes through a new
     * editor; apply() updates memory at once and writes to disk in the background.
     */
    public void setBooleanPref(ParamMap<String, Boolean> key, boolean value, Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key.key, value);
        editor.apply();
    }

    /**
     * Returns the ParamMap's defaultValue when the key has never been written or has been removed,
     * for example false for showCamerasState.
     */
    public boolean getBooleanPref(ParamMap<String, Boolean> key, Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean value = prefs.getBoolean(key.key, key.defaultValue);
        return value;
    }

    /**
     * Overwrites any previous value; the stored int is returned as is by getIntPref and getInt.
     */
    public void setIntPref(ParamMap<String, Integer> key, int value, Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key.key, value);
        editor.apply();
    }

    /**
     * Reads the current value or the default, adds one and stores it, so an absent
     * nbProjectCreated becomes 1 after the first call. Java int overflow applies:
     * Integer.MAX_VALUE plus one is stored as Integer.MIN_VALUE.
     */
    public void incrementIntPref(ParamMap<String, Integer> key, Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int value = prefs.getInt(key.key, key.defaultValue) + 1;
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key.key, value);
        editor.apply();
    }

    /**
     * @return The stored value, the key's default value, or null when neither is set.
     */
    public Float getFloatPref(ParamMap<String, Float> key, Context context) {
        // The ParamMap default is boxed and may be null, so NaN is passed in its place to tell
        // SharedPreferences what to return for a missing key.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // For siteLocalisationRMSErrorToleranceMetric with nothing stored this yields 0.5; for
        // geoidHeightForGcp, whose default is null, it yields NaN.
        float fKey = prefs.getFloat(key.key, key.defaultValue != null ? key.defaultValue.floatValue() : Float.NaN);

        // NaN, whether it came from the null-default substitute or was stored explicitly, is
        // reported as null; the Float is otherwise autoboxed.
        if (Float.isNaN(fKey))
            return null;
        else
            return fKey;
    }

    public void setFloatPref(ParamMap<String, Float> key, float value, Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key.key, value);
        editor.apply();
    }

    /**
     * Lets callers clear a nullable float: removing the key makes getFloatPref fall back to the
     * default again, which is null for the geoid height keys.
     */
    public void setNullableFloatPref(ParamMap<String, Float> key, @Nullable Float value, Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        // Passing null to putFloat would unbox and throw, so null is handled by removing the key
        // instead.
        if (value == null)
            editor.remove(key.key);
        else
            editor.putFloat(key.key, value);
        editor.apply();
    }

    // Doubles are stored as their raw long bits
    public void setDoublePref(ParamMap<String, Double> key, Double value, Context context) {
        // Storing the exact bit pattern keeps full double precision, which putFloat would lose;
        // value must be non-null because doubleToLongBits takes a primitive.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key.key, Double.doubleToLongBits(value));
        editor.apply();
    }

    /**
     * Falls back to the ParamMap default, for example 7000 for depthPointsDensity when it was
     * never set.
     */
    public int getIntPref(ParamMap<String, Integer> key, Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key.key, key.defaultValue);
    }

    /**
     * May return null when the ParamMap default is null and nothing is stored, as for inputCsName.
     */
    public String getStringPref(ParamMap<String, String> key, Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key.key, key.defaultValue);
    }

    // Shorter names of the accessors above, as some callers use them.
    public boolean getBoolean(ParamMap<String, Boolean> key, Context context) {
        // Each short-name method delegates directly, so both spellings touch the same key and
        // file.
        return getBooleanPref(key, context);
    }

    public void putBoolean(ParamMap<String, Boolean> key, boolean value, Context context) {
        setBooleanPref(key, value, context);
    }

    public int getInt(ParamMap<String, Integer> key, Context context) {
        return getIntPref(key, context);
    }

    public void putInt(ParamMap<String, Integer> key, int value, Context context) {
        setIntPref(key, value, context);
    }

    public String getString(ParamMap<String, String> key, Context context) {
        return getStringPref(key, context);
    }

    public void putString(ParamMap<String, String> key, String value, Context context) {
        setStringPref(key, value, context);
    }

    public void incrementCounter(ParamMap<String, Integer> key, Context context) {
        incrementIntPref(key, context);
    }

    /**
     * putString with a null value is equivalent to removing the key, after which getStringPref
     * returns the default again.
     */
    public void setStringPref(ParamMap<String, String> key, String value, Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key.key, value);
        editor.apply();
    }

    public void logout(Context context) {
        //Email Confirmed
        final SharedPreferences prefsLogout = PreferenceManager.getDefaultSharedPreferences(context);
        // Resets emailConfirmed to its default first; the later editor removes the key too, so
        // afterwards reads return the default false either way.
        final SharedPreferences.Editor editorLogout = prefsLogout.edit();
        editorLogout.putBoolean(emailConfirmed.key, emailConfirmed.defaultValue);
        editorLogout.apply();

        //Token and State
        saveAuthState(null, context);

        //User Profile
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The profile keys are plain strings, not ParamMaps, and are removed from the default
        // file; FILE_PREF_USER_STATE is "USER_UUID", so this also clears the user uuid.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(FILE_PREF_USER_EMAIL);
        editor.remove(FILE_PREF_USER_FIRST_NAME);
        editor.remove(FILE_PREF_USER_STATE);
        editor.remove(userEumEnabled.key);
        editor.remove(emailConfirmed.key);
        editor.remove(userDefaultOrg.key);
        editor.apply();

        // Clearing the organization last removes its four keys too, so getOrganization returns
        // null after logout.
        clearOrganization(context);
    }

    /**
     * Rebuilds the profile only from stored values: a missing email or uuid comes back as an empty
     * string, a missing first name as a single space.
     */
    public UserInfoClient.UserInfoData getUserProfile(Context context) {
        String varMail = getUserEmail(context);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String firstName = prefs.getString(FILE_PREF_USER_FIRST_NAME, " ");
        String varId = getUserUuid(context);


        boolean eumEnabled = getBooleanPref(userEumEnabled, context);
        // this.emailConfirmed is needed because the local boolean of the same name shadows the
        // field.
        boolean emailConfirmed = getBooleanPref(this.emailConfirmed,context);
        String defaultOrg = getStringPref(userDefaultOrg,context);

        return new UserInfoClient.UserInfoData(firstName, varMail, varId, emailConfirmed, eumEnabled,defaultOrg);
    }

    /**
     * A null organization clears the stored one instead of writing, so getOrganization then
     * returns null.
     */
    public void saveOrganization(OrganizationList.OrganizationData organization , Context context){
        if (organization == null) {
            clearOrganization(context);
        } else {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(organizationUUID.key,organization.uuid);
            editor.putString(organizationCompanyName.key,organization.companyName);
            // The role is stored by its enum name so getOrganization can restore it with
            // Role.valueOf; organization.role must be non-null here.
            editor.putString(organizationRole.key,organization.role.name());
            // A null autoTopUp Boolean is saved as false rather than unboxed.
            editor.putBoolean(organizationAutoTopup.key,(organization.autoTopUp != null && organization.autoTopUp));
            editor.apply();
        }
    }

    /**
     * Removes only the organization keys; userDefaultOrg is left alone and is cleared by logout
     * instead.
     */
    public void clearOrganization(Context context){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(organizationUUID.key);
        editor.remove(organizationCompanyName.key);
        editor.remove(organizationRole.key);
        editor.remove(organizationAutoTopup.key);
        editor.apply();
    }

    /**
     * Reads all four organization keys, using the ParamMap defaults for any that are missing.
     */
    public OrganizationList.OrganizationData getOrganization(Context context){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = prefs.getString(organizationUUID.key, organizationUUID.defaultValue);
        String companyName = prefs.getString(organizationCompanyName.key, organizationCompanyName.defaultValue);
        String role = prefs.getString(organizationRole.key, organizationRole.defaultValue);
        boolean autoTopUp = prefs.getBoolean(organizationAutoTopup.key, organizationAutoTopup.defaultValue);

        // An empty uuid, which is also the default when nothing was saved, means no organization.
        if(uuid.equals("")) {
            return null;
        }
        // Role.valueOf throws IllegalArgumentException if the stored role is not a constant name;
        // saveOrganization always writes role.name(), so a pair it saved reads back cleanly.
        return new OrganizationList.OrganizationData(
                uuid,companyName, OrganizationList.Role.valueOf(role),autoTopUp
        );
    }

    /**
     * Returns an empty string when no email is stored, for example after logout.
     */
    public String getUserEmail(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(FILE_PREF_USER_EMAIL, "");
    }

    /**
     * Reads the same "USER_UUID" key that logout removes through FILE_PREF_USER_STATE.
     */
    public String getUserUuid(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(FILE_PREF_USER_UUID, "");
    }

    // Generates and stores a random id the first time it is requested
    public String getDeviceUuid(Context context) {
        // Absent and "unknown" both read as "unknown", so both paths take the generation branch.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = prefs.getString(deviceUUID.key, deviceUUID.defaultValue);
        // On the first call a random UUID is created and stored; later calls find it and return it
        // unchanged, so the id stays stable until app data is cleared.
        if (uuid.equals(deviceUUID.defaultValue)) {
            uuid = UUID.randomUUID().toString();
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(deviceUUID.key, uuid);
            editor.apply();
        }
        return uuid;
    }

    /**
     * Persists the AppAuth state as one JSON string under "stateJson" in the private file named
     * "auth"; passing null clears it.
     */
    public void saveAuthState(AuthState authState, Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(authPrefsFile.key,
                Context.MODE_PRIVATE);

        // A null state is how logout clears the session: putString with null removes the entry,
        // and getAuthState then returns null.
        if (authState == null) {
            prefs.edit().putString("stateJson", null).apply();
        } else {
            final SharedPreferences.Editor editor = prefs.edit();
            // The JSON is built field by field; getAuthState hands the result to
            // AuthState.jsonDeserialize, so the key names and nesting here must stay the ones that
            // method reads.
            JSONObject json = new JSONObject();
            JsonUtils.putStringIfNotNull(json, "refreshToken", authState.getRefreshToken());
            JsonUtils.putStringIfNotNull(json, "scope", authState.getScope());
            AuthorizationServiceConfiguration authorizationServiceConfiguration = authState.getAuthorizationServiceConfiguration();
            if (authorizationServiceConfiguration != null) {
                JsonUtils.putObject(json, "config", authorizationServiceConfiguration.toJson());
            }
            AuthorizationException authorizationException = authState.getAuthorizationException();
            if (authorizationException != null) {
                JsonUtils.putObject(json, "mAuthorizationException", authorizationException.toJson());
            }
            AuthorizationResponse authorizationResponse = authState.getLastAuthorizationResponse();
            if (authorizationResponse != null) {
                JsonUtils.putObject(json, "lastAuthorizationResponse", authorizationResponse.jsonSerialize());
            }
            TokenResponse tokenResponse = authState.getLastTokenResponse();
            if (tokenResponse != null) {
                // The last token response is written as a nested object, including the request it
                // answered, so the access, id and refresh tokens and the expiry are restored with
                // the state.
                JSONObject tokenJson = new JSONObject();
                TokenRequest tokenRequest = tokenResponse.request;
                // A token response without its request throws NullPointerException here, before
                // anything is written, so the previously saved state stays as it was.
                Objects.requireNonNull(tokenRequest);
                JSONObject json3 = new JSONObject();
                JsonUtils.putObject(json3, "configuration", tokenRequest.configuration.toJson());
                JsonUtils.putString(json3, "clientId", tokenRequest.clientId);
                JsonUtils.putStringIfNotNull(json3, "nonce", tokenRequest.nonce);
                JsonUtils.putString(json3, "grantType", tokenRequest.grantType);
                JsonUtils.putUriIfNotNull(json3, "redirectUri", tokenRequest.redirectUri);
                JsonUtils.putStringIfNotNull(json3, "scope", tokenRequest.scope);
                JsonUtils.putStringIfNotNull(json3, "authorizationCode", tokenRequest.authorizationCode);
                JsonUtils.putStringIfNotNull(json3, "refreshToken", tokenRequest.refreshToken);
                JsonUtils.putStringIfNotNull(json3, "codeVerifier", tokenRequest.codeVerifier);
                JsonUtils.putObject(json3, "additionalParameters", JsonUtils.mapToJsonObject(tokenRequest.additionalParameters));
                JsonUtils.putObject(tokenJson, "request", json3);
                JsonUtils.putStringIfNotNull(tokenJson, "token_type", tokenResponse.tokenType);
                JsonUtils.putStringIfNotNull(tokenJson, "access_token", tokenResponse.accessToken);
                // Stores the absolute expiration time from the response, not a duration, so the
                // restored state can judge expiry after a restart.
                JsonUtils.putLongIfNotNull(tokenJson, "expires_at", tokenResponse.accessTokenExpirationTime);
                JsonUtils.putStringIfNotNull(tokenJson, "id_token", tokenResponse.idToken);
                JsonUtils.putStringIfNotNull(tokenJson, "refresh_token", tokenResponse.refreshToken);
                JsonUtils.putStringIfNotNull(tokenJson, "scope", tokenResponse.scope);
                JsonUtils.putObject(tokenJson, "additionalParameters", JsonUtils.mapToJsonObject(tokenResponse.additionalParameters));
                JsonUtils.putObject(json, "mLastTokenResponse", tokenJson);
            }
            RegistrationResponse registrationResponse = authState.getLastRegistrationResponse();
            if (registrationResponse != null) {
                // The registration response is nested the same way, together with its request, the
                // client id and the optional client secret.
                JSONObject registrationJson = new JSONObject();
                RegistrationRequest registrationRequest = registrationResponse.request;
                // Like the token request check, a missing registration request aborts the save and
                // leaves the stored state untouched.
                Objects.requireNonNull(registrationRequest);
                JSONObject json32 = new JSONObject();
                JsonUtils.putArray(json32, "redirect_uris", JsonUtils.toJsonArray(registrationRequest.redirectUris));
                // The application type is written as the fixed value "native" instead of being
                // copied from the request.
                JsonUtils.putString(json32, "application_type", "native");
                List<String> responseTypes = registrationRequest.responseTypes;
                if (responseTypes != null) {
                    JsonUtils.putArray(json32, "response_types", JsonUtils.toJsonArray(responseTypes));
                }
                List<String> grantTypes = registrationRequest.grantTypes;
                if (grantTypes != null) {
                    JsonUtils.putArray(json32, "grant_types", JsonUtils.toJsonArray(grantTypes));
                }
                JsonUtils.putStringIfNotNull(json32, "subject_type", registrationRequest.subjectType);
                JsonUtils.putUriIfNotNull(json32, "jwks_uri", registrationRequest.jwksUri);
                JsonUtils.putObjectIfNotNull(json32, "jwks", registrationRequest.jwks);
                JsonUtils.putStringIfNotNull(json32, "token_endpoint_auth_method", registrationRequest.tokenEndpointAuthenticationMethod);
                JsonUtils.putObject(json32, "configuration", registrationRequest.configuration.toJson());
                JsonUtils.putObject(json32, "additionalParameters", JsonUtils.mapToJsonObject(registrationRequest.additionalParameters));
                JsonUtils.putObject(registrationJson, "request", json32);
                JsonUtils.putString(registrationJson, "client_id", registrationResponse.clientId);
                JsonUtils.putLongIfNotNull(registrationJson, "client_id_issued_at", registrationResponse.clientIdIssuedAt);
                JsonUtils.putStringIfNotNull(registrationJson, "client_secret", registrationResponse.clientSecret);
                JsonUtils.putLongIfNotNull(registrationJson, "client_secret_expires_at", registrationResponse.clientSecretExpiresAt);
                JsonUtils.putStringIfNotNull(registrationJson, "registration_access_token", registrationResponse.registrationAccessToken);
                JsonUtils.putUriIfNotNull(registrationJson, "registration_client_uri", registrationResponse.registrationClientUri);
                JsonUtils.putStringIfNotNull(registrationJson, "token_endpoint_auth_method", registrationResponse.tokenEndpointAuthMethod);
                JsonUtils.putObject(registrationJson, "additionalParameters", JsonUtils.mapToJsonObject(registrationResponse.additionalParameters));
                JsonUtils.putObject(json, "lastRegistrationResponse", registrationJson);
            }

            // The whole state is written in one putString, so readers see either the old JSON or
            // the complete new one.
            editor.putString("stateJson", json.toString())
                    .apply();
        }
    }

    /**
     * Returns null in three cases: nothing was ever saved, logout cleared it, or the stored JSON
     * cannot be parsed.
     */
    public AuthState getAuthState(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(authPrefsFile.key,
                Context.MODE_PRIVATE);

        String stateJson = prefs.getString("stateJson", null);
        if (stateJson != null) {
            try {
                // Rebuilds the AuthState from the string written by saveAuthState.
                return AuthState.jsonDeserialize(stateJson);
            } catch (JSONException jsonException) {
                // A corrupt or incompatible string is treated the same as a signed-out state
                // instead of raising the exception.
                return null;
            }
        }

        return null;
    }

    /**
     * With nothing stored this returns TriState.UNKNOWN, from the default name.
     */
    public ArSession.TriState getArDepthSupport(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String supported = prefs.getString(isArDepthSupported.key, isArDepthSupported.defaultValue);
        // valueOf throws IllegalArgumentException if the stored string is not a TriState constant
        // name.
        return ArSession.TriState.valueOf(supported);
    }

    /**
     * Same decoding as getArDepthSupport, applied to isSaveDepthDataEnabled, with UNKNOWN when
     * unset.
     */
    public ArSession.TriState getSaveDepthDataMode(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String enabled = prefs.getString(isSaveDepthDataEnabled.key, isSaveDepthDataEnabled.defaultValue);
        return ArSession.TriState.valueOf(enabled);
    }

    /**
     * AxisUnit.METER selects the metric key; any other unit, including null, falls through to the
     * imperial key. Both defaults are non-null, so null comes back only if NaN was stored.
     */
    public static @Nullable Float getDefaultRmsErrorTolerance(Context context, AxisUnit unit) {
        if(unit == AxisUnit.METER) {
            return INSTANCE.getFloatPref(siteLocalisationRMSErrorToleranceMetric, context);
        }
        return INSTANCE.getFloatPref(siteLocalisationRMSErrorToleranceImperial, context);
    }

    /**
     * Follows the same unit rule as getDefaultRmsErrorTolerance, on the point-outlier keys.
     */
    public static @Nullable Float getDefaultPointOutliersTolerance(Context context, AxisUnit unit) {
        if(unit == AxisUnit.METER) {
            return INSTANCE.getFloatPref(siteLocalisationPointOutliersToleranceMetric, context);
        }
        return INSTANCE.getFloatPref(siteLocalisationPointOutliersToleranceImperial, context);
    }

    /**
     * Gives the same result as getBooleanPref(showDepthPointsInMinimapState, context), true when
     * unset.
     */
    public boolean isDepthPointsInMinimap(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(showDepthPointsInMinimapState.key, showDepthPointsInMinimapState.defaultValue);
    }

    /**
     * Gives the same result as getBooleanPref(showCamerasInMinimapState, context), false when
     * unset.
     */
    public boolean isCamerasInMinimap(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(showCamerasInMinimapState.key, showCamerasInMinimapState.defaultValue);
    }

    /**
     * Gives the same result as getIntPref(depthPointsDensity, context), 7000 when unset.
     */
    public int getDepthPointsDensity(Context context){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(depthPointsDensity.key,depthPointsDensity.defaultValue);
    }

    /**
     * Returns a new array ordered X, Y, Z, so callers may change it without affecting stored
     * values; unset axes read 0.
     */
    public float[] getRtkOffset(Context context) {
        float[] ret = new float[]{ 0f, 0f, 0f };
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ret[0] = prefs.getFloat(rtkOffsetX.key, rtkOffsetX.defaultValue);
        ret[1] = prefs.getFloat(rtkOffsetY.key, rtkOffsetY.defaultValue);
        ret[2] = prefs.getFloat(rtkOffsetZ.key, rtkOffsetZ.defaultValue);

        return ret;
    }

    /**
     * Builds MountPointParams from the default file, except for the password, which comes from its
     * own file.
     */
    public MountPointParams getNtripConfig(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing configured the result holds an empty hostname, port -1, an empty username
        // and an empty password.
        return new MountPointParams(
                prefs.getString(ntripHostname.key, ntripHostname.defaultValue),
                prefs.getInt(ntripPort.key, ntripPort.defaultValue),
                prefs.getString(ntripUsername.key, ntripUsername.defaultValue),
                // the password is read from its own preferences file
                context.getSharedPreferences(ntripPassword.key, Context.MODE_PRIVATE)
                        .getString(ntripPassword.key, ntripPassword.defaultValue)
        );
    }

    /**
     * Builds a key on the fly, so for satellite "GPS" the stored key is "vidocSatelliteGPS"; an
     * unset flag reads as true. A new ParamMap is made per call, but the getters use only its key
     * and default.
     */
    public ParamMap<String, Boolean> getVidocSatelliteFlag(String satellite) {
        return new ParamMap<>(
                "vidocSatellite" + satellite,
                true
        );
    }

    /**
     * Offsets go to a private file named "gcpCollectionAntennaOffset", one entry per antenna; the
     * static field of that name in the default file is a separate entry that getFloatPref reads
     * instead.
     */
    public void saveAntennaOffset(Context context, String antenna, float offset) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(AppPreferences.gcpCollectionAntennaOffset.key,
                Context.MODE_PRIVATE).edit();
        // For antenna "A1" the key becomes "gcpCollectionAntennaOffset_A1", so saving again for
        // the same antenna overwrites its previous offset.
        editor.putFloat(AppPreferences.gcpCollectionAntennaOffset.key+"_"+antenna, offset);
        editor.apply();
    }
    /**
     * Same string as FILE_PREF_USER_STATE; getUserUuid reads through this name and logout removes
     * through the other.
     */
    public static final String FILE_PREF_USER_UUID="USER_UUID" ;
}
