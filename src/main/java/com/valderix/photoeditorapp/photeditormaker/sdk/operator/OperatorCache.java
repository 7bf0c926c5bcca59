/*
 * Keeps two LRU caches of request results, sized in bytes, for a preview operator: prevCache for
 * the operation just before the one last invalidated, and resultCache for that operation itself.
 * invalidateCache re-targets the pair by clearing or swapping them, and setCache and getCache work
 * by result region for those two operations only.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.operator;

import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk.ChunkModelInterface;

public class OperatorCache {
    private AbstractOperation latestCacheableOperation = null;
    private AbstractOperation latestResultOperation = null;
    private Operator operator;
    private Cache prevCache;
    private Cache resultCache;

    public OperatorCache(Operator operator) {
        this.operator = operator;
        // Each budget is a tenth of the maximum heap in bytes, about 53,687,091 for a 512 MB heap,
        // counted through sizeOf.
        prevCache = new Cache((int) (Runtime.getRuntime().maxMemory() / 10));
        resultCache = new Cache((int) (Runtime.getRuntime().maxMemory() / 10));
    }

    public Cache lruCache(AbstractOperation operation) {
        // Any other operation gets null, so setCache and getCache skip it; before the first
        // invalidation both fields are null, so null maps to prevCache.
        return (operation == latestCacheableOperation) ? prevCache : (operation == latestResultOperation) ? resultCache : null;
    }

    void setCache(AbstractOperation operation, ChunkModelInterface.ResultRegion chunkModel, ChunkModelInterface.RequestResult result) {
        if (chunkModel != null && result != null) {
            Cache cache = lruCache(operation);
            if (cache != null) {
                cache.put(chunkModel, result.getCacheCopy());
            }
        }
    }

    public void clear() {
        prevCache.evictAll();
        resultCache.evictAll();
    }

    @Nullable
    ChunkModelInterface.RequestResult getCache(AbstractOperation operation, ChunkModelInterface.ResultRegion chunkModel) {
        if (chunkModel != null) {
            Cache cache = lruCache(operation);
            if (cache != null) {
                ChunkModelInterface.RequestResult result = cache.get(chunkModel);
                return result != null ? result.getCacheCopy() : result;
            }
        }
        return null;
    }

    /**
     * Example with operations A, B, C, D in order: invalidating C sets B and C as tracked;
     * invalidating D then finds lower(D) = C, clears prevCache, which held B, and swaps so C's
     * results become the previous cache while the emptied one collects D's.
     */
    void invalidateCache(AbstractOperation operation) {
        // lower() gives the operation just before this one in sort order, or null when this one
        // is first.
        AbstractOperation previous = operator.lower(operation);

        if (latestCacheableOperation != previous) {
            Cache cacheToClear = lruCache(latestCacheableOperation);
            if (cacheToClear != null) {
                cacheToClear.evictAll();
            }
        }
        if (previous != latestResultOperation) {
            if (lruCache(latestResultOperation) != null) {
                resultCache.evictAll();
            }
        } else {
            // swap the cache
            Cache resultCache = this.resultCache;
            this.resultCache = this.prevCache;
            this.prevCache = resultCache;
        }
        latestCacheableOperation = previous;
        latestResultOperation = operation;
    }

    private static class Cache extends LruCache<ChunkModelInterface.ResultRegion, ChunkModelInterface.RequestResult> {

        Cache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(ChunkModelInterface.ResultRegion key, ChunkModelInterface.RequestResult value) {
            return value.getByteSize();
        }
    }
}
