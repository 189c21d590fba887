/*
 * Builds pools that create objects on demand. FactoryPool wraps a Pools.Pool, calls a Factory when
 * the pool is empty, runs a Resetter on every release, and flips the recycled flag of Poolable
 * objects on acquire and release. The helpers pair this with a SynchronizedPool of a given size,
 * either for Poolable types with a no-op reset or for ArrayList instances that are cleared on
 * release.
 */
package app.pool.factory;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/** Provides factory methods for creating commonly used {@link Pools.Pool} implementations. */
public final class FactoryPools {
    private static final String TAG = "FactoryPools";

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> wrapPoolable(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
        // Poolable objects get no reset, but FactoryPool still toggles their StateVerifier flag.
        return createPool(pool, factory, noOpResetter());
    }

    @NonNull
    public static <T> Pools.Pool<T> createPool(
            @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createPoolable(
            int maxSize, @NonNull Factory<T> factory) {
        // SynchronizedPool keeps at most maxSize released objects; once it is full, release
        // returns false and the object is not stored.
        return wrapPoolable(new Pools.SynchronizedPool<T>(maxSize), factory);
    }

    @NonNull
    public static <T> Resetter<T> noOpResetter() {
        // The cast is unchecked, but reset ignores its argument, so one shared instance serves
        // every type.
        return (Resetter<T>) NOOP_RESETTER;
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        // Keeps up to 20 released lists.
        return createListPool(20);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool(int maxSize) {
        return createPool(
                new Pools.SynchronizedPool<List<T>>(maxSize),
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        // Because lists are cleared on release, an acquired list is always empty,
                        // whether it is new or reused.
                        object.clear();
                    }
                });
    }

    public static final Resetter<Object> NOOP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(@NonNull Object object) {
                    // Do nothing.
                }
            };

    /**
     * Used to create new instances of pooled objects as needed.
     *
     * @param <T> The type of object to be stored in the pool.
     */
    public interface Factory<T> {
        T create();
    }

    /**
     * Used to reset state in pooled objects before they are reused.
     */
    public interface Resetter<T> {
        void reset(@NonNull T object);
    }

    /**
     * Allows clients to perform state verification in pooled objects if they are reused after they
     * have been returned to the pool.
     */
    public interface Poolable {
        /**
         * Returns the {@link StateVerifier} for this object.
         */
        @NonNull
        StateVerifier getStateVerifier();
    }

    public static final class FactoryPool<T> implements Pools.Pool<T> {
        public final Pools.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public FactoryPool(
                @NonNull Pools.Pool<T> pool,
                @NonNull Factory<T> factory,
                @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // A null from the wrapped pool means it is empty, so the factory builds a new
            // instance.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                // Checking first skips building the message when verbose logging is off.
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Marks the object live again, so throwIfRecycled stops throwing for it.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setRecycled(false /*isRecycled*/);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // The object is flagged and reset before it is offered to the pool, so even one the
            // full pool refuses ends up reset and flagged.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setRecycled(true /*isRecycled*/);
            }
            resetter.reset(instance);
            // Returns the wrapped pool's answer; false means the object was not kept.
            return pool.release(instance);
        }
    }
}
