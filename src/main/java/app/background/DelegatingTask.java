package app.background;

import uploadscreen.UploadViewModel;

/**
 * kind is 1 for the upload constructor and 0 for the ProfileInstaller.DiagnosticsCallback one; run casts target to match.
 */
public final class DelegatingTask implements Runnable {

    public final int kind;
    public final int code;
    public final Object target;
    public final Object argument;

    public DelegatingTask(UploadViewModel vm, String username, int exitCode) {

        kind = 1;
        target = vm;
        argument = username;
        code = exitCode;
    }

    public DelegatingTask(androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback target, int code, Object obj) {

        kind = 0;
        this.target = target;
        this.code = code;
        this.argument = obj;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 1 -> ((UploadViewModel) target).onUploadFailed((String) argument, code);
            // Every kind other than 1 lands here, so target must be a DiagnosticsCallback.
            default -> ((androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback) target).onResultReceived(code, argument);
        }
    }
}
