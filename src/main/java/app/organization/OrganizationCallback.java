/*
 * Turns one OkHttp response into an OrganizationData for the caller's callback. The body is parsed
 * by org.json, turned back into text and then decoded by the injected kotlinx Json, using the
 * OrganizationData serializer that the Json's module resolves. Each handled path ends in a
 * callback call. Any other throwable is rethrown without one.
 */
package app.organization;

import logging.Logger2;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.json.Json;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes a single organization response. callback gets the organization and HTTP code on success,
 * and null with the HTTP code on an empty or undecodable body or an error status. It gets null
 * with -1 when the request itself fails.
 */
public final class OrganizationCallback implements Callback {

    /**
     * Called from inside the try block, so a JSONException or SerializationException thrown by the
     * callback itself is caught below and leads to a second call with null.
     */
    public final Function2<? super OrganizationList.OrganizationData, ? super Integer, Unit> callback;

    /**
     * The injected format decides which bodies decode (for example, whether unknown keys are
     * allowed) and supplies the serializers module.
     */
    public final Json json;

    @Override
    public void onResponse(Call call, Response response) {
        try {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    // string() reads and closes the body, so this path needs no response.close().
                    // A body that is not a JSON object throws JSONException here.
                    JSONObject json = new JSONObject(body.string());
                    DeserializationStrategy strategy =
                            SerializersKt.serializer(
                                    this.json.getSerializersModule(),
                                    Reflection.typeOf(OrganizationList.OrganizationData.class)
                            );
                    Json format = this.json;
                    String jsonOrg = json.toString();
                    Intrinsics.checkNotNullExpressionValue(jsonOrg, "json.toString()");
                    // A missing required key or an unknown role name throws
                    // SerializationException, and the catch below reports that as null with the
                    // HTTP code.
                    OrganizationList.OrganizationData org = (OrganizationList.OrganizationData)format.decodeFromString(strategy, jsonOrg);
                    this.callback.invoke(org, response.code());
                } else {
                    Logger2.INSTANCE.warn("Unable to get body");
                    this.callback.invoke(null, response.code());
                }
            } else {
                Logger2.INSTANCE.warn("Response is not successful " + response.code());
                // The body is never read on this path, so the response is closed here.
                response.close();
                this.callback.invoke(null, response.code());
            }
        } catch (JSONException | SerializationException e) {
            Logger2.INSTANCE.error(e, "Unable to decode organization");
            this.callback.invoke(null, response.code());
        } catch (Throwable thrown) {
            // Other throwables, such as an IOException from reading the body, reach OkHttp with no
            // callback call.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        Logger2.INSTANCE.error(e, "Unable to get organization");
        // -1 marks that no HTTP response arrived.
        this.callback.invoke(null, -1);
    }

    public OrganizationCallback(Function2<? super OrganizationList.OrganizationData, ? super Integer, Unit> callback, Json json) {
        this.callback = callback;
        this.json = json;
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the throwable leave as it is. The RuntimeException return type
        // only allows callers to write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
