/*
 * Keeps, per player UUID string, the UUID string of that player's latest message partner in a
 * Guava loading cache shared by both commands and the disconnect listener.
 */
package manager;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CacheManager {

    /**
     * Holds at most 95000 entries and drops an entry after one hour without a read or write;
     * reloads would run on one background thread.
     */
    public LoadingCache<String, String> cachedSenders= CacheBuilder.newBuilder()
            .maximumSize(95000)
            .expireAfterAccess(1, TimeUnit.HOURS)
            .build(CacheLoader.asyncReloading(new CacheLoader<String, String>() {
                @Override
                public String load(String uuid) {
                    return null;
                }
            }, Executors.newSingleThreadExecutor()));

    public LoadingCache<String, String> getCachedSenders() {
        return cachedSenders;
    }

    public String getSender(String uuid) {
        try {
            return cachedSenders.get(uuid);
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addSender(String uuid, String senderUuid) {
        cachedSenders.put(uuid, senderUuid);
    }

    public void removeSender(String uuid) {
        cachedSenders.asMap().remove(uuid);
    }

    public void updateSender(String uuid, String senderUuid) {
        // The old value is invalidated before the new one is put, so the key ends mapped to
        // senderUuid.
        cachedSenders.invalidate(uuid);
        cachedSenders.put(uuid, senderUuid);
    }
}
