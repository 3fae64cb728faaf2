/*
 * Value holder for one remote project's name, id, state and image count, with equality, hashing
 * and a text form over all four fields. The constructor checks that state is not null. The name
 * and id may be null and are compared and hashed null-safely.
 */
package app.cloud.projects;

import kotlin.jvm.internal.Intrinsics;
public final class ProjectStateProperties {
    public String name;
    public Integer projectId;
    public ProjectsApi.ProjectState state;
    public int remoteImagesCount;

    public ProjectStateProperties(String name, Integer projectId, ProjectsApi.ProjectState state, int remoteImagesCount) {
        Intrinsics.checkNotNullParameter(state, "state");
        this.name = name;
        this.projectId = projectId;
        this.state = state;
        this.remoteImagesCount = remoteImagesCount;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProjectStateProperties)) {
            return false;
        }
        ProjectStateProperties projectStateProperties = (ProjectStateProperties) other;
        if (!Intrinsics.areEqual(this.name, projectStateProperties.name)) {
            return false;
        }
        // Two instances are equal only when name, id, state and image count all match. Ids are
        // compared with equals, not by reference.
        if (Intrinsics.areEqual(this.projectId, projectStateProperties.projectId)) {
            return this.state == projectStateProperties.state && this.remoteImagesCount == projectStateProperties.remoteImagesCount;
        }
        return false;
    }

    public int hashCode() {
        String str = this.name;
        int i2 = 0;
        int hash = (str != null ? str.hashCode() : 0) * 31;
        Integer num = this.projectId;
        if (num != null) {
            i2 = num.hashCode();
        }
        // A 31-based fold over name, id, state and count in that order, where a null name or id
        // contributes 0. For example, a null name and null id give (0*31+0)*31 plus the state
        // hash, then times 31 plus the count.
        return ((this.state.hashCode() + ((hash + i2) * 31)) * 31) + Integer.hashCode(this.remoteImagesCount);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("ProjectStateProperties(name=");
        sb.append(this.name);
        sb.append(", projectId=");
        sb.append(this.projectId);
        sb.append(", state=");
        sb.append(this.state);
        sb.append(", remoteImagesCount=");
        sb.append(this.remoteImagesCount);
        sb.append(')');
        return sb.toString();
    }
}
