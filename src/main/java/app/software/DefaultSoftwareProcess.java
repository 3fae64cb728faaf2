/*
 * Drives a software update of a Bluetooth GATT peripheral from a ViewModel. update launches
 * InstallSoftwareCoroutine, which downloads the version stored for this device. Its
 * InstallResultCallback then starts a thread that calls sendChunks, which writes each chunk to the
 * device with a pause between writes. The update state is kept as per-device booleans in the
 * "SETTINGS" preferences, with keys suffixed by the Bluetooth address. saveFlags and
 * fetchNextVersion write these booleans, and isUpdatePending reads them. fetchNextVersion marks
 * the update ended and launches requestSuccessfulUpdate with the device-specific URL and a
 * form-style options string.
 */
package app.software;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import auth.AuthConfig;

import kotlinx.coroutines.BuildersKt;

import kotlin.collections.CollectionsKt;

import kotlin.Unit;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import java.net.URL;
import java.util.List;
import java.util.Objects;

import logging.LogBuffer;

import app.peripheral.GattPeripheral;

import status.ByteHolder;
import tracker.DeviceStatus;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CompletableJob;

import kotlin.text.StringsKt;

import androidx.lifecycle.ViewModelKt;

import checks.Preconditions2;

public final class DefaultSoftwareProcess extends ViewModel implements SoftwareProcess {

    public final Context context;
    public final GattPeripheral device;
    public final String latestVersionUrl;
    public final String softwareBaseUrl;
    public final String deviceVersionUrl;
    public final String prefsName;
    public final String updatingKey;
    public final String startedKey;
    public final String endedKey;
    public final String nextVersionKey;
    /**
     * Each inner list is one write to the device, sent in list order. This class never assigns it,
     * so sendChunks sends whatever list is present, and nothing at all when it is null.
     */
    public List<? extends List<Byte>> chunks;
    /**
     * A standalone Job created without a parent. fetchNextVersion adds it to its request's
     * context.
     */
    public final CompletableJob scope;
    public final CoroutineName logger;
    public final CoroutineExceptionHandler exceptionHandler;
    public boolean ready;
    public DeviceStatus.FullVersion listener;
    /**
     * sendChunks checks this after each chunk is written and its progress reported, so a cancel
     * stops the loop only once the current chunk is done.
     */
    public boolean cancelled;

    public DefaultSoftwareProcess(Context context, GattPeripheral device) {
        this.context = context;
        this.device = device;
        this.latestVersionUrl = "https://server.example/"
                + "super-crm/private/api/software/actual";
        this.softwareBaseUrl = "https://server.example/"
                + "super-crm/private/api/software/";
        BluetoothDevice bluetoothDevice = device.bluetoothDevice;
        Preconditions2.checkParameterNotNull(bluetoothDevice, "<this>");
        String name = bluetoothDevice.getName();
        Preconditions2.checkExpressionNotNull(name, "this.name");
        // The device name is split on spaces and only the first word is kept. For example, "Rover
        // 2" becomes "Rover", which is appended to the device version URL.
        List<String> twoWordsName = StringsKt.split(name, new char[]{' '},
                false, 0);
        String deviceName = CollectionsKt.first(twoWordsName);
        this.deviceVersionUrl = Preconditions2.stringPlus(
                "https://server.example/"
                        + "super-crm/private/api/software/device/",
                deviceName
        );
        this.prefsName = "SETTINGS";
        // Each key ends with the Bluetooth address, so every peripheral keeps its own flags and
        // its own stored next version.
        this.updatingKey = Preconditions2.stringPlus("update_", device.bluetoothDevice.getAddress());
        this.startedKey = Preconditions2.stringPlus("update_started_", device.bluetoothDevice.getAddress());
        this.endedKey = Preconditions2.stringPlus("update_ended_", device.bluetoothDevice.getAddress());
        this.nextVersionKey = Preconditions2.stringPlus("next_version_for_",
                device.bluetoothDevice.getAddress());
        this.scope = kotlinx.coroutines.JobKt.Job(null);
        this.logger = new CoroutineName("Software process");
        this.exceptionHandler = new DefaultExceptionHandler(CoroutineExceptionHandler.Key);
        this.ready = true;
    }

    @Override 
    public void setListener(DeviceStatus.FullVersion listener) {
        this.listener = listener;
    }

    @Override 
    public void update(
            Function2<? super ByteHolder, ? super String, Unit> statusCallback,
            Function1<? super Double, Unit> progressCallback) {
        // The preferences are opened here and handed to the coroutine, which decides from
        // nextVersionKey whether any install happens.
        SharedPreferences preferences = context.getSharedPreferences(
                prefsName,
                Context.MODE_PRIVATE
        );
        // The coroutine runs in viewModelScope, so it is cancelled when this ViewModel is cleared.
        BuildersKt.launch(
                ViewModelKt.getViewModelScope(this),
                kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                kotlinx.coroutines.CoroutineStart.DEFAULT,
                new InstallSoftwareCoroutine(
                        preferences,
                        this,
                        statusCallback,
                        progressCallback,
                        null
                )
        );
    }

    @Override 
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override 
    public boolean isUpdatePending() {
        SharedPreferences preferences = context.getSharedPreferences(
                prefsName,
                Context.MODE_PRIVATE
        );
        boolean started = preferences.getBoolean(startedKey, false);
        boolean ended = preferences.getBoolean(endedKey, false);
        boolean updating = preferences.getBoolean(updatingKey, false);
        List<String> lines = LogBuffer.lines;
        // Parsed as (started && !ended) || updating. For example, started=true with ended=false
        // gives pending. started=true, ended=true and updating=false gives not pending.
        return started && !ended || updating;
    }

    public final void fetchNextVersion() {
        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    prefsName,
                    Context.MODE_PRIVATE
            );

            // The value is -1 when no version is stored, and -1 is then sent as versionId.
            int nextVersion = preferences.getInt(nextVersionKey, -1);
            SharedPreferences.Editor editor = preferences.edit();

            // Marks the update ended (started=false, ended=true) through saveFlags' own editor.
            // The updating flag is then cleared through this editor, and both writes are applied
            // asynchronously.
            saveFlags(false, true);
            editor.putBoolean(updatingKey, false);

            editor.apply();

            List<String> lines = LogBuffer.lines;

            URL url = new URL(protobuf.NetworkUtils.redirect(deviceVersionUrl));

            // Builds a string of the form token=…&platformId=1&bundle=<package
            // name>&versionId=<n>, with the version read above.
            StringBuilder builder = new StringBuilder("token=");
            AuthConfig.Companion tokenSource = AuthConfig.companion;
            String options = builder.append(AuthConfig.token)
                    .append("&platformId=1&bundle=")
                    .append(context.getPackageName())
                    .append("&versionId=").append(nextVersion).toString();

            CoroutineScope busyScope = ViewModelKt.getViewModelScope(this);
            CoroutineName logger = this.logger;
            CoroutineExceptionHandler exceptionHandler = this.exceptionHandler;
            Objects.requireNonNull(logger);

            // Because the context contains scope, that Job becomes the request's parent in place
            // of the ViewModel's job. The name and DefaultExceptionHandler also ride along, so an
            // uncaught request failure is logged rather than rethrown.
            BuildersKt.launch(
                    busyScope,
                    CoroutineContext.Element.DefaultImpls.plus(logger, exceptionHandler).plus(scope),
                    kotlinx.coroutines.CoroutineStart.DEFAULT,
                    (Function2<CoroutineScope, kotlin.coroutines.Continuation<? super Unit>, Object>) (busy, continuation) -> RequestSuccessfulUpdateContinuationKt.requestSuccessfulUpdate(
                            this,
                            url,
                            options,
                            continuation
                    )
            );
        } catch (Throwable thrown) {
            // The original throwable is rethrown unchanged, including checked ones such as a
            // malformed URL.
            throw sneakyThrow(thrown);
        }
    }

    public final void sendChunks(
            Function2<? super ByteHolder, ? super String, Unit> statusCallback,
            Function1<? super Double, Unit> progressCallback) {
        try {
            // totalChunks is null when there are no chunks, and then no per-chunk progress is
            // reported.
            Number totalChunks = chunks == null ? null : chunks.size();
            // START_UPDATE and progress 0.0 are reported even when chunks is null.
            if (statusCallback != null)
                statusCallback.invoke(
                        ByteHolder.START_UPDATE,
                        "Update started"
                );
            if (progressCallback != null) progressCallback.invoke(0.0);
            double sentChunks = 0;
            if (chunks != null) {
                for (List<Byte> chunk : chunks) {
                    device.write(CollectionsKt.toByteArray(chunk));
                    // The sleep blocks the calling thread between writes; InstallResultCallback
                    // runs this method on its own thread.
                    Thread.sleep(LogBuffer.delayMillis);
                    sentChunks++;
                    if (totalChunks != null && progressCallback != null) {
                        // sentChunks is a double, so the division is not integer division. For
                        // example, 3 of 12 chunks gives 3.0 / 12 * 100 = 25.0.
                        progressCallback.invoke(sentChunks / totalChunks.intValue() * 100);
                    }
                    if (cancelled)
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Both flags are written through one editor in a single asynchronous apply.
     */
    public final void saveFlags(boolean started, boolean ended) {
        SharedPreferences preferences = context.getSharedPreferences(
                prefsName,
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor flagEditor = preferences.edit();
        flagEditor.putBoolean(startedKey, started);
        flagEditor.putBoolean(endedKey, ended);

        flagEditor.apply();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
