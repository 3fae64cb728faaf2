/*
 * Bundles what an upload run needs: the cloud permission data, the projects to upload, and a
 * ProgressListener held as cancelUploadCallback. It provides equality, hashing and toString over
 * all three fields.
 */
package app.uploaddialog;

import java.util.ArrayList;

import app.cloud.projects.ProjectStateProperties;
import app.cloud.projects.ProjectUploader;

import checks.Preconditions2;
public final class UploadData {
    public UploadCloudPermissionData uploadCloudPermissionData;
    public ArrayList<ProjectStateProperties> projectsArrayList;
    public ProjectUploader.ProgressListener cancelUploadCallback;

    public UploadData(UploadCloudPermissionData uploadCloudPermissionData, ArrayList<ProjectStateProperties> projectsArrayList, ProjectUploader.ProgressListener cancelUploadCallback) {
        // Only the permission data is checked here, yet hashCode dereferences all three fields.
        // projectsArrayList and cancelUploadCallback must therefore also be non-null before
        // hashCode is called.
        Preconditions2.checkNotNullParameter(uploadCloudPermissionData, "uploadCloudPermissionData");
        this.uploadCloudPermissionData = uploadCloudPermissionData;
        this.projectsArrayList = projectsArrayList;
        this.cancelUploadCallback = cancelUploadCallback;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UploadData)) {
            return false;
        }
        UploadData other = (UploadData) o;
        // The listener takes part in equality. Unless its type defines equals, two UploadData
        // built with separate listener objects compare unequal even when their projects are
        // identical.
        return Preconditions2.areEqual(this.uploadCloudPermissionData, other.uploadCloudPermissionData) && Preconditions2.areEqual(this.projectsArrayList, other.projectsArrayList) && Preconditions2.areEqual(this.cancelUploadCallback, other.cancelUploadCallback);
    }

    @Override
    public int hashCode() {
        int hashCode = this.uploadCloudPermissionData.hashCode() * 31;
        // The project list's hash depends on each ProjectStateProperties element and on their
        // order.
        int hashCode2 = (this.projectsArrayList.hashCode() + hashCode) * 31;
        return this.cancelUploadCallback.hashCode() + hashCode2;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("UploadData(uploadCloudPermissionData=");
        builder.append(this.uploadCloudPermissionData);
        builder.append(", projectsArrayList=");
        builder.append(this.projectsArrayList);
        builder.append(", cancelUploadCallback=");
        builder.append(this.cancelUploadCallback);
        builder.append(')');
        return builder.toString();
    }
}
