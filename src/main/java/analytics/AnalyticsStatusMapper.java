/*
 * Maps a cloud project state onto the coarser processing status recorded in analytics, each status
 * carrying the text getTemplate returns.
 */
package analytics;

import app.cloud.projects.ProjectsApi;

public class AnalyticsStatusMapper {
    public enum ProcessingStatus {
        NONE("none"),
        CAPTURE_FINISHED("finished capturing"),
        UPLOADING("uploading"),
        FINISHED_UPLOADING("finished_uploading"),
        PROCESSING("processing"),
        FINISHED_PROCESSING("finished processing"),
        FAILED_PROCESSING("failed processing");

        private String template;
        private ProcessingStatus(String Template) {
            this.template = Template;
        }

        public String getTemplate() {
            return template;
        }
    }


    /**
     * A null state yields CAPTURE_FINISHED, CREATED yields UPLOADING, and PROCESSING, DONE and
     * ERROR map to their processing counterparts; NONE and FINISHED_UPLOADING are never produced
     * here.
     */
    public static ProcessingStatus fromUploadState(ProjectsApi.ProjectState projectState) {
       if (projectState == null) {
           return ProcessingStatus.CAPTURE_FINISHED;
       }

       switch (projectState) {
           case CREATED:
               return ProcessingStatus.UPLOADING;
           case PROCESSING:
               return ProcessingStatus.PROCESSING;
           case DONE:
               return ProcessingStatus.FINISHED_PROCESSING;
           case ERROR:
               return ProcessingStatus.FAILED_PROCESSING;
       }
       // Reached for any project state not named in the switch, which is then reported the same
       // way as a null state.
       return ProcessingStatus.CAPTURE_FINISHED;
    }
}
