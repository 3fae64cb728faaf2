package app.cloud.projects;

import ii.q_2;

import yh.s_2;

public final class ProjectRenameAction implements q_2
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
    public final Object h(Object p1, Object p2, Object p3)
    {
        ProjectUploader projectUploader = this.owner;
        String name = this.name;
        boolean bool = ((Boolean) p1).booleanValue();
        p2 = (String) p2;
        p3 = (Integer) p3;
        // createOutput runs only when the first argument is false; the message and code are cast
        // but not used.
        if (!bool) {
            projectUploader.createOutput(name);
        }
        return s_2.a;
    }
}
