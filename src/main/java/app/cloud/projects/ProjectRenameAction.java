/*
 * Callback taking (success, message, status) that falls back to ProjectUploader.createOutput with
 * the stored name when the first argument is false.
 */
package app.cloud.projects;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;
public final class ProjectRenameAction implements Function3
{
    public final ProjectUploader owner;
    public final String name;

    public ProjectRenameAction(ProjectUploader projectUploader, String str)
    {
        this.owner = projectUploader;
        this.name = str;
    }

    /**
     * Creates the output with the name when the request did not succeed.
     */
    @Override
    public final Object invoke(Object p1, Object p2, Object p3)
    {
        ProjectUploader projectUploader = this.owner;
        String name = this.name;
        // p1 must be a non-null Boolean, because a null would throw on unboxing.
        boolean bool = ((Boolean) p1).booleanValue();
        p2 = (String) p2;
        p3 = (Integer) p3;
        if (!bool) {
            projectUploader.createOutput(name);
        }
        return Unit.INSTANCE;
    }
}
