/*
 * Enumerates the analytics events this package sends, each constant carrying a fixed readable name
 * that getTemplate returns. The event callbacks pass a constant to the tracker's identity and
 * common-parameter helpers, so the constant chosen decides how an outgoing message is labelled.
 */
package analytics;

public enum AnalyticsEvent {
    APP_OPENED("GardeLio - app opened"),
    SAVED_PROJECT("GardeLio - save project"),
    EXPORT_PROJECT("GardeLio - export project"),
    EXPORT_POINT_CLOUD("GardeLio - export captured point cloud"),
    UPLOAD_PROJECT("GardeLio - upload project"),
    RATING_REQUESTED("GardeLio - rating requested"),
    UI("GardeLio - UI"),
    PROJECT_OPEN("GardeLio - open project"),
    CREATE_GCP_COLLECTION("GardeLio - create GCP collection"),
    DELETE_GCP_COLLECTION("GardeLio - delete GCP collection"),
    CREATE_GCP("GardeLio - create GCP"),
    DELETE_GCP("GardeLio - delete GCP"),
    EXPORT_GCP_COLLECTION("GardeLio - export GCP collection"),
    EDIT_GCP("GardeLio - edit GCP"),
    EDIT_GCP_IMAGES("GardeLio - edit GCP images"),
    VIDOC_DISCONNECT("GardeLio - Vidoc disconnect"),
    CALCULATE_SITE_LOCALIZATION("GardeLio - calculate site localization"),
    EXPORT_SITE_LOCALIZATION("GardeLio - export site localization"),
    EDIT_SITE_LOCALIZATION("GardeLio - edit site localization"),
    SAVE_MARKS("GardeLio - save mark collection"),
    EXPORT_MARKS("GardeLio - export mark collection");

    private String template;
    /**
     * Stores the label written beside the constant; nothing shown reassigns it, so getTemplate
     * returns that same string for the life of the process.
     */
    private AnalyticsEvent(String Template) {
        this.template = Template;
    }

    public String getTemplate() {
        return template;
    }
}
