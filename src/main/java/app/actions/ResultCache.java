/*
 * Keeps four HashMaps keyed by any object, one per cache type, together with the background
 * executor it is built with. The nested cache classes carry no members and only give each map a
 * distinct value type.
 */
package app.actions;

import com.google.firebase.annotations.concurrent.Background;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class ResultCache {
    public Map<Object, ImageCache> aCache = new HashMap<>();
    public Map<Object, MapCache> bCache = new HashMap<>();
    public final Executor executor;
    public Map<Object, LayerCache> eCache = new HashMap<>();
    public Map<Object, TileCache> cCache = new HashMap<>();

    public ResultCache(@Background Executor executor) {
        this.executor = executor;
    }

    public abstract static class BaseCache<T> {
    }

    public static class ImageCache extends BaseCache<Object> {
    }

    public static class LayerCache extends BaseCache<Object> {
    }

    public static class MapCache extends BaseCache<Object> {
    }

    public static class TileCache extends BaseCache<Object> {
    }
}
