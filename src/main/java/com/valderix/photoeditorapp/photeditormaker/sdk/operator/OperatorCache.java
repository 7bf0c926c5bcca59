package com.valderix.photoeditorapp.photeditormaker.sdk.operator;

import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk.ChunkModelInterface;

/**
 * Holds two LRU caches. prevCache belongs to the operation just below the last invalidated one,
 * and resultCache belongs to the invalidated operation itself.
 */
public class OperatorCache {
    private AbstractOperation latestCacheableOperation = null;
    private AbstractOperation latestResultOperation = null;
    private Operator abstractChunkOperations;
    private Cache prevCache;
    private Cache resultCache;

    public OperatorCache(Operator abstractChunkOperations) {
        this.abstractChunkOperations = abstractChunkOperations;
        // Each cache is capped at a tenth of the maximum heap, counted in bytes via getByteSize.
        // For example, a 256 MB heap gives about 25.6 MB per cache.
        prevCache = new Cache((int) (Runtime.getRuntime().maxMemory() / 10));
        resultCache = new Cache((int) (Runtime.getRuntime().maxMemory() / 10));
    }

    public Cache lruCache(AbstractOperation operator) {
        // Compares by identity, and every other operation gets no cache. If both fields hold the
        // same operation, prevCache wins.
        return (operator == latestCacheableOperation) ? prevCache : (operator == latestResultOperation) ? resultCache : null;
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

    void invalidateCache(AbstractOperation templateRender) {
        // lower() gives the operation just before templateRender in sort order, or null when
        // templateRender is first.
        AbstractOperation operator = abstractChunkOperations.lower(templateRender);

        // A new predecessor makes the old prevCache contents useless.
        if (latestCacheableOperation != operator) {
            Cache cacheToClear = lruCache(latestCacheableOperation);
            if (cacheToClear != null) {
                cacheToClear.evictAll();
            }
        }
        // If the new predecessor was the last invalidated operation, its results are swapped into
        // prevCache and stay usable. Otherwise they are evicted.
        if (operator != latestResultOperation) {
            if (lruCache(latestResultOperation) != null) {
                resultCache.evictAll();
            }
        } else {
            // swap the cache
            Cache resultCache = this.resultCache;
            this.resultCache = this.prevCache;
            this.prevCache = resultCache;
        }
        latestCacheableOperation = operator;
        latestResultOperation = templateRender;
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
