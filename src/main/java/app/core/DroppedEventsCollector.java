package app.core;

import android.database.Cursor;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import app.auth.AuthManager;
import app.output.OutputsJsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

/**
 * Field meanings depend on the method. onTokenRefreshed reads them as JSON body, URL and HTTP
 * callback; apply reads them as b0_2, result map and builder.
 */
public final class DroppedEventsCollector implements b0_2.b_2, AuthManager.TokenRefreshCallback {
    public final Object payload;
    public final Object endpoint;
    public final Object callback;

    public DroppedEventsCollector(Object obj, Object obj2, Object obj3) {
        this.payload = obj;
        this.endpoint = obj2;
        this.callback = obj3;
    }

    @Override
    public void onTokenRefreshed(boolean z, String token) {
        JSONObject json = (JSONObject) this.payload;
        String url = (String) this.endpoint;
        kj.e_2 httpCallback = (kj.e_2) this.callback;
        // The JSON is posted with a bearer token. enqueue is asynchronous, and the outcome goes
        // only to httpCallback.
        ab.m_2 body = ab.m_2.e(OutputsJsonBuilder.JSON_MEDIA_TYPE, json.toString());
        kj.x.a_2 requestBuilder = new kj.x.a_2();
        requestBuilder.e(url);
        requestBuilder.d(body);
        requestBuilder.b("Authorization", "Bearer " + token);
        requestBuilder.b("Content-Type", "application/json");
        FirebasePerfOkHttpClient.enqueue(new kj.v_2().a(requestBuilder.a()), httpCallback);
    }

    @Override
    public Object apply(Object obj) {
        b0_2 eventDatabase = (b0_2) this.payload;
        Map map = (Map) this.endpoint;
        j4.a_2.a_3 builder = (j4.a_2.a_3) this.callback;
        Cursor cursor = (Cursor) obj;
        Objects.requireNonNull(eventDatabase);
        while (cursor.moveToNext()) {
            String string = cursor.getString(0);
            int i = cursor.getInt(1);
            // Numbers are matched against each known reason in turn. A number with no match is
            // logged and stays REASON_UNKNOWN.
            j4.c_2.a_2 reason = j4.c_2.a_2.REASON_UNKNOWN;
            if (i != reason.getNumber()) {
                j4.c_2.a_2 candidate = j4.c_2.a_2.MESSAGE_TOO_OLD;
                if (i != candidate.getNumber()) {
                    candidate = j4.c_2.a_2.CACHE_FULL;
                    if (i != candidate.getNumber()) {
                        candidate = j4.c_2.a_2.PAYLOAD_TOO_BIG;
                        if (i != candidate.getNumber()) {
                            candidate = j4.c_2.a_2.MAX_RETRIES_REACHED;
                            if (i != candidate.getNumber()) {
                                candidate = j4.c_2.a_2.INVALID_PAYLOD;
                                if (i != candidate.getNumber()) {
                                    candidate = j4.c_2.a_2.SERVER_ERROR;
                                    if (i != candidate.getNumber()) {
                                        k4.a_2.a("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", Integer.valueOf(i));
                                    } else {
                                        reason = candidate;
                                    }
                                } else {
                                    reason = candidate;
                                }
                            } else {
                                reason = candidate;
                            }
                        } else {
                            reason = candidate;
                        }
                    } else {
                        reason = candidate;
                    }
                } else {
                    reason = candidate;
                }
            }
            long j = cursor.getLong(2);
            // The first row for a key creates its list, and later rows append in cursor order.
            if (!map.containsKey(string)) {
                map.put(string, new ArrayList());
            }
            List list = (List) map.get(string);
            int ignored = j4.c_2.c;
            list.add(new j4.c_2(j, reason));
        }
        // map comes from the caller, so entries it already held are emitted too. Each list is
        // wrapped as unmodifiable.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            int ignored = j4.d_2.c;
            new ArrayList();
            String str = (String) entry.getKey();
            builder.b.add(new j4.d_2(str, Collections.unmodifiableList((List) entry.getValue())));
        }
        long now = eventDatabase.t.a();
        builder.a = (j4.f_2) eventDatabase.w(new TimeWindowLoader(now));
        long pageCount = eventDatabase.s();
        // Byte size is page_size times page count. For example, 4096-byte pages times 250 pages
        // gives 1,024,000 bytes.
        long byteSize = eventDatabase.q().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
        long maxSize = ((a_2) e_2.a).b;
        j4.e_2 storage = new j4.e_2(byteSize, maxSize);
        builder.c = new j4.b_2(storage);
        builder.d = eventDatabase.w.get();
        // The builder's list is wrapped as unmodifiable, so the result cannot be changed through
        // it.
        return new j4.a_2(builder.a, Collections.unmodifiableList(builder.b), builder.c, builder.d);
    }
}
