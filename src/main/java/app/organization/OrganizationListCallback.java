/*
 * Handles one page of the organization list and chains to the next page. A successful page's
 * "results" array is decoded one element at a time into the shared OrganizationList.organizations.
 * Then either reply gets the whole list, or nextUrl is updated and the next page is requested
 * through OrganizationList.loadOrganizations. Each page gets a new instance of this class, built
 * with a lenient Json that ignores unknown keys.
 */
package app.organization;

import logging.Logger2;
import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrganizationListCallback implements Callback {

    /**
     * Gets the accumulated list with the HTTP code on the last page, an empty body or an error
     * status. On the last two it may hold only earlier pages. It gets null with -1 on a parse
     * error or a request failure.
     */
    public final Function2<? super List<OrganizationList.OrganizationData>, ? super Integer, Unit> reply;
    public final OrganizationList organizationList;
    public final Json json;

    @Override
    public void onResponse(Call call, Response response) {
        try {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    // string() reads and closes the body, so this path needs no explicit close.
                    JSONObject json = new JSONObject(body.string());
                    // A missing "results" or "next" key throws JSONException. That is
                    // caught below and reply gets null with -1.
                    JSONArray jsonArray = json.getJSONArray("results");

                    for(int i = 0; i < jsonArray.length(); ++i) {
                        DeserializationStrategy strategy =
                                SerializersKt.serializer(
                                        this.json.getSerializersModule(),
                                        Reflection.typeOf(OrganizationList.OrganizationData.class)
                                );
                        Json format = this.json;
                        // Each element goes through org.json and back to text before kotlinx
                        // decodes it. A non-object element throws JSONException.
                        String jsonOrg = jsonArray.getJSONObject(i).toString();
                        Intrinsics.checkNotNullExpressionValue(jsonOrg, "jsonArray.getJSONObject(i).toString()");
                        OrganizationList.OrganizationData obj = (OrganizationList.OrganizationData)format.decodeFromString(strategy, jsonOrg);
                        // Elements added before a later element fails to decode stay in the shared
                        // list.
                        this.organizationList.organizations.add(obj);
                    }

                    // A "next" of null marks the last page; otherwise fetch the next page.
                    if (Intrinsics.areEqual(json.getString("next"), "null")) {
                        this.reply.invoke(this.organizationList.organizations, response.code());
                    } else {
                        this.organizationList.nextUrl = json.getString("next");
                        // Starts another token refresh and request with the same reply. This
                        // callback returns without calling reply.
                        this.organizationList.loadOrganizations(this.reply);
                    }
                } else {
                    Logger2.INSTANCE.warn("Unable to get body");
                    this.reply.invoke(this.organizationList.organizations, response.code());
                }
            } else {
                Logger2.INSTANCE.warn("Response is not successful " + response.code());
                response.close();
                this.reply.invoke(this.organizationList.organizations, response.code());
            }
        } catch (JSONException | SerializationException e) {
            Logger2.INSTANCE.error(e, "Unable to parse organizations");
            // The HTTP code is dropped here, unlike in OrganizationCallback.
            this.reply.invoke(null, -1);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        Logger2.INSTANCE.error(e, "Unable to get organizations");
        this.reply.invoke(null, -1);
    }

    public OrganizationListCallback(Function2<? super List<OrganizationList.OrganizationData>, ? super Integer, Unit> reply, OrganizationList organizationList) {
        this.reply = reply;
        this.organizationList = organizationList;
        // Builds a new Json from the defaults with unknown keys ignored, once for each page's
        // callback.
        this.json = JsonKt.Json(Json.Default, OrganizationListJsonConfig.instance);
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
