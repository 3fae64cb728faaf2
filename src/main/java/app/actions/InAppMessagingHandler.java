package app.actions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.gardelio.views.TouchImageView;

import analytics.MixpanelEvents;
import analytics.RatingRequestedCallback;
import app.cloud.projects.ProjectCreator;
import app.gallery.PhotoViewFragment;
import app.ixtanix.GcpTouchHandler;
import app.geo.GeoSettings;
import app.misc.RatingCallback;
import app.misc.RatingDialogHolder;
import app.misc.RatingEvent;
import app.misc.RatingPrompt;
import app.upload2.ProjectUploader;
import app.upload2.ProjectUploader.Callback2;
import appconfig.AppHandle;
import campaigns.CampaignImpression;
import campaigns.CampaignService;
import campaigns.ClientApp;
import campaigns.FetchRequest;
import campaigns.FetchResponse;
import device.ClientInfo;
import futures.AbstractResult;
import futures.ListenableResult;
import cloud.lorvovel.LicenseManager;
import logging.LogUtil;
import app.prefs.AppPreferences;
import protobuf.MessageBase;
import reactive.ResultListener;
import rpc.RpcCall;
import rpc.RpcChannel;
import rpc.RpcDeadline;
import rpc.RpcMethod;
import rpc.RpcOptions;
import rpcproto.ProtoMarshallers;
import rpcstub.RpcCalls;
import rpcstub.StubBase;
import security.ProviderInstallerCompat;
import trace.Logger2;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class InAppMessagingHandler implements ResultListener, TouchImageView.SwipeListener, ProjectCreator.CreateCallback, RatingPrompt.LaunchListener, RatingCallback {
    public final Object first;
    public final Object second;

    public InAppMessagingHandler(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override // com.gardelio.views.TouchImageView.SwipeListener
    public void onSwipe(int direction) {
        final GcpTouchHandler gcpTouchListener = (GcpTouchHandler) this.first;
        PhotoViewFragment photoView = (PhotoViewFragment) this.second;
        Objects.requireNonNull(gcpTouchListener);
        if (!gcpTouchListener.hasMoved && gcpTouchListener.dragTracker.selection == null) {
            if (direction > 0) {
                photoView.pager.showNext();
            } else {
                photoView.pager.showPrevious();
            }
        }
    }

    @Override // reactive.ResultListener
    public Object apply(Object obj) {
        final PendingTask pendingTask = (PendingTask) this.first;
        ForegroundTask task = (ForegroundTask) this.second;
        ConfigResponse configResponse = (ConfigResponse) obj;
        CampaignServiceClient client = pendingTask.client;
        Objects.requireNonNull(client);
        LogUtil.debug("Fetching campaigns from service.");
        SecurityProviderHelper providerHelper = client.providerHelper;
        Objects.requireNonNull(providerHelper);
        try {
            ProviderInstallerCompat.install(providerHelper.context);
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        ServiceStub serviceStub = client.stubProvider.get();

        MessageBase.Builder requestBuilder = FetchRequest.newBuilder();
        AppHandle app = client.firebaseApp;
        app.checkNotDeleted();
        String senderId = app.options.senderId;
        requestBuilder.ensureMutable();
        FetchRequest.setSenderId((FetchRequest) requestBuilder.instance, senderId);
        List<CampaignImpression> impressions = task.getImpressionList();
        requestBuilder.ensureMutable();
        FetchRequest.setImpressions((FetchRequest) requestBuilder.instance, impressions);

        MessageBase.Builder clientInfoBuilder = ClientInfo.newBuilder();
        String platformVersion = String.valueOf(Build.VERSION.SDK_INT);
        clientInfoBuilder.ensureMutable();
        ClientInfo.setPlatformVersion((ClientInfo) clientInfoBuilder.instance, platformVersion);
        String languageCode = Locale.getDefault().toString();
        clientInfoBuilder.ensureMutable();
        ClientInfo.setLanguageCode((ClientInfo) clientInfoBuilder.instance, languageCode);
        String timeZone = TimeZone.getDefault().getID();
        clientInfoBuilder.ensureMutable();
        ClientInfo.setTimeZone((ClientInfo) clientInfoBuilder.instance, timeZone);
        String versionName;
        try {
            versionName = client.context.getPackageManager().getPackageInfo(client.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FIAM.Headless", "Error finding versionName : " + e.getMessage());
            versionName = null;
        }
        if (!TextUtils.isEmpty(versionName)) {
            clientInfoBuilder.ensureMutable();
            ClientInfo.setAppVersion((ClientInfo) clientInfoBuilder.instance, versionName);
        }
        ClientInfo clientInfo = (ClientInfo) clientInfoBuilder.build();
        requestBuilder.ensureMutable();
        FetchRequest.setClientInfo((FetchRequest) requestBuilder.instance, clientInfo);

        MessageBase.Builder clientAppBuilder = ClientApp.newBuilder();
        AppHandle app2 = client.firebaseApp;
        app2.checkNotDeleted();
        String appId = app2.options.appId;
        clientAppBuilder.ensureMutable();
        ClientApp.setAppId((ClientApp) clientAppBuilder.instance, appId);
        String installationId = configResponse.getInstallationId();
        clientAppBuilder.ensureMutable();
        ClientApp.setInstallationId((ClientApp) clientAppBuilder.instance, installationId);
        String authToken = configResponse.getTokenResult().getToken();
        clientAppBuilder.ensureMutable();
        ClientApp.setAuthToken((ClientApp) clientAppBuilder.instance, authToken);
        ClientApp clientApp = (ClientApp) clientAppBuilder.build();
        requestBuilder.ensureMutable();
        FetchRequest.setClientApp((FetchRequest) requestBuilder.instance, clientApp);
        FetchRequest request = (FetchRequest) requestBuilder.build();

        // Stub with a 30 second deadline
        CampaignService.BlockingStub stub = serviceStub.stub;
        TimeUnit unit = TimeUnit.MILLISECONDS;
        RpcChannel channel = stub.channel;
        RpcOptions options = stub.options;
        Objects.requireNonNull(options);
        RpcDeadline.Clock deadlineClock = RpcDeadline.SYSTEM_CLOCK;
        Objects.requireNonNull(unit, "units");
        RpcDeadline deadline = new RpcDeadline(deadlineClock, unit.toNanos(30000L), true);
        RpcOptions.Builder optionsBuilder = RpcOptions.builderFrom(options);
        optionsBuilder.deadline = deadline;
        StubBase deadlineStub = (CampaignService.BlockingStub) stub.build(channel, new RpcOptions(optionsBuilder, null));
        RpcChannel callChannel = deadlineStub.channel;

        RpcMethod<FetchRequest, FetchResponse> fetchMethod = CampaignService.fetchMethod;
        if (fetchMethod == null) {
            synchronized (CampaignService.class) {
                fetchMethod = CampaignService.fetchMethod;
                if (fetchMethod == null) {
                    fetchMethod = new RpcMethod<>(RpcMethod.Type.UNARY,
                            RpcMethod.fullName("google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing",
                                    "FetchEligibleCampaigns"),
                            new ProtoMarshallers.Marshaller<>(FetchRequest.getDefaultInstance()),
                            new ProtoMarshallers.Marshaller<>(FetchResponse.getDefaultInstance()),
                            null, false, false, true, null);
                    CampaignService.fetchMethod = fetchMethod;
                }
            }
        }

        RpcOptions stubOptions = deadlineStub.options;
        RpcCalls.WaitingExecutor executor = new RpcCalls.WaitingExecutor();
        RpcOptions.Builder callOptionsBuilder = RpcOptions.builderFrom(stubOptions.withOption(RpcCalls.CALL_TYPE_KEY, RpcCalls.CallType.BLOCKING));
        callOptionsBuilder.executor = executor;
        RpcCall call = callChannel.newCall(fetchMethod, new RpcOptions(callOptionsBuilder, null));

        // Blocking unary call; the thread's interrupt flag is restored afterwards
        boolean interrupted = false;
        FetchResponse response;
        try {
            ListenableResult future = RpcCalls.startUnaryCall(call, request);
            while (!((AbstractResult) future).isDone()) {
                try {
                    executor.waitAndDrain();
                } catch (InterruptedException e) {
                    interrupted = true;
                    call.cancel("Thread interrupted", e);
                }
            }
            executor.shutdown();
            response = (FetchResponse) RpcCalls.getResult(future);
        } catch (RuntimeException e) {
            // cancelCall always throws
            RpcCalls.cancelCall(call, e);
            throw null;
        } catch (Error e) {
            RpcCalls.cancelCall(call, e);
            throw null;
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        // Keep the server expiration only if it lies between one minute and three days ahead;
        // otherwise expire the response one day from now
        long expiration = response.getExpirationTimestamp();
        long now = client.clock.now();
        if (expiration >= TimeUnit.MINUTES.toMillis(1L) + now) {
            long expiration2 = response.getExpirationTimestamp();
            long now2 = client.clock.now();
            if (expiration2 <= TimeUnit.DAYS.toMillis(3L) + now2) {
                return response;
            }
        }
        MessageBase.Builder responseBuilder = (FetchResponse.Builder) response.toBuilder();
        long now3 = client.clock.now();
        long newExpiration = TimeUnit.DAYS.toMillis(1L) + now3;
        responseBuilder.ensureMutable();
        FetchResponse.setExpirationTimestamp((FetchResponse) responseBuilder.instance, newExpiration);
        response = (FetchResponse) responseBuilder.build();
        return response;
    }

    @Override // app.misc.RatingCallback
    public void onLaunch(RatingEvent ratingEvent) {
        RatingDialogHolder ratingHandler = (RatingDialogHolder) this.first;
        Context context = (Context) this.second;
        Objects.requireNonNull(ratingHandler);
        AppPreferences prefs = AppPreferences.INSTANCE;
        prefs.putBoolean(prefs.ratingLaunchedKey, true, context);
        Logger2.tree.log("Rating dialog is launched", new Object[0]);
        int launchCount = prefs.getInt(prefs.launchCountKey, context);
        int projectCount = prefs.getInt(prefs.projectCountKey, context);
        int uploadCount = prefs.getInt(prefs.uploadCountKey, context);
        MixpanelEvents analytics = new MixpanelEvents();
        int rating = (int) ratingHandler.rating;
        JSONObject jSONObject = new JSONObject();
        RatingRequestedCallback callback = new RatingRequestedCallback(analytics, jSONObject, context, launchCount, projectCount, uploadCount, rating);
        LicenseManager licenseManager = LicenseManager.instance;
        licenseManager.execute(callback, context);
    }

    public void onConfigLoaded(boolean loaded, String projectId, String uuid, String state, int action) {
        ProjectUploader upload = (ProjectUploader) this.first;
        Callback2 callback2 = (Callback2) this.second;
        if (loaded) {
            upload.remoteProjectId = projectId;
            upload.uuid = uuid;
            GeoSettings geoSettings = upload.geoSettings;
            if (geoSettings != null) {
                String settingsUuid = geoSettings.uuid;
                if (settingsUuid != null && !settingsUuid.equals("")) {
                    upload.uuid = settingsUuid;
                }
            }
            upload.continueUpload(callback2);
        } else {
            int mode = upload.mode;
            ((ActivityCallbacks) callback2).onUploadProgress(false, mode, false, state, action);
        }
    }
}
