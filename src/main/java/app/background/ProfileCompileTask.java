package app.background;

/**
 * Passes the stored code and payload to installer.c.b when run, on whatever thread runs it.
 */
public final class ProfileCompileTask implements Runnable {
    public final androidx.profileinstaller.b_2 installer;
    public final int resultCode;
    public final Object payload;

    public ProfileCompileTask(androidx.profileinstaller.b_2 installer, int resultCode, Object payload) {
        this.installer = installer;
        this.resultCode = resultCode;
        this.payload = payload;
    }

    @Override
    public final void run() {
        installer.c.b(resultCode, payload);
    }
}
