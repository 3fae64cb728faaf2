/*
 * Builds the proxy list for an OkHttp address at construction and tracks how far route selection
 * has advanced through it. hasNextRoute stays true while unused proxies or postponed routes
 * remain. RouteIterator walks one fixed list of routes.
 */
package app.net.routing;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.collections.EmptyList;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Route;

import kotlin.collections.CollectionsKt;

import okhttp3.internal.connection.RouteDatabase;

import okhttp3.internal.Util;

public final class RouteSelector {

    public final Address address;

    public List<? extends Proxy> proxies;

    /**
     * Index of the next proxy to try, and hasNextProxy turns false once it reaches proxies.size().
     */
    public int nextProxyIndex;

    public List<? extends InetSocketAddress> socketAddresses;

    /**
     * Routes held back from the proxy walk; while this list is non-empty, hasNextRoute stays true
     * even after every proxy is used.
     */
    public final List<Route> postponedRoutes;

    public final Call call;

    public final EventListener eventListener;

    public final RouteDatabase routeDatabase;

    public RouteSelector(
            Address address,
            RouteDatabase routeDatabase,
            Call call,
            EventListener eventListener) {

        this.address = address;
        this.routeDatabase = routeDatabase;
        this.call = call;
        this.eventListener = eventListener;
        this.proxies = EmptyList.INSTANCE;
        this.socketAddresses = EmptyList.INSTANCE;
        this.postponedRoutes = new ArrayList<>();

        final HttpUrl url = address.url();

        /**
         * Init Proxies
         */

        Proxy proxy = address.proxy();

        // An explicit proxy on the address wins and becomes the only entry.
        if (proxy != null) {
            proxies = CollectionsKt.listOf(proxy);
        } else {
            URI uri = url.uri();

            // A URI with no host skips the selector and gets a direct connection.
            if (uri.getHost() == null) {
                proxies = Util.immutableListOf(Proxy.NO_PROXY);
            } else {
                List<Proxy> proxiesOrNull = address.proxySelector().select(uri);

                // A null or empty selector answer also falls back to NO_PROXY, so proxies always
                // holds at least one entry; for example, two proxies from the selector give a list
                // of size 2.
                if (proxiesOrNull == null || proxiesOrNull.isEmpty()) {
                    proxies = Util.immutableListOf(Proxy.NO_PROXY);
                } else {
                    proxies = Util.toImmutableList(proxiesOrNull);
                }
            }
        }

        nextProxyIndex = 0;
    }

    public final boolean hasNextRoute() {
        return hasNextProxy() || !postponedRoutes.isEmpty();
    }

    public final boolean hasNextProxy() {
        return nextProxyIndex < proxies.size();
    }

    public static final class RouteIterator {
        public final List<Route> routes;
        public int nextRouteIndex;

        public RouteIterator(List<Route> routes) {
            this.routes = routes;
        }

        public final boolean hasNext() {
            return nextRouteIndex < routes.size();
        }

        public final Route next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // The post-increment returns the current route and then moves the index, so a list of
            // three routes yields indexes 0, 1 and 2 before next throws.
            return routes.get(nextRouteIndex++);
        }
    }
}
