package app.background;

/**
 * Passes the stored code and payload to the writer's diagnostics callback (onResultReceived) when run, on whatever thread runs it.
 */
public final class ProfileCompileTask implements Runnable {
    public final androidx.profileinstaller.DeviceProfileWriter installer;
    public final int resultCode;
    public final Object payload;

    public ProfileCompileTask(androidx.profileinstaller.DeviceProfileWriter installer, int resultCode, Object payload) {
        this.installer = installer;
        this.resultCode = resultCode;
        this.payload = payload;
    }

    @Override
    public final void run() {
        installer.mDiagnostics.onResultReceived(resultCode, payload);
    }
}
