/*
 * Tracks whether a pooled object has been released. FactoryPool sets the flag on release and
 * clears it on acquire, and throwIfRecycled throws IllegalStateException while the flag is set.
 */
package app.pool.factory;

import androidx.annotation.NonNull;

public abstract class StateVerifier {
    @NonNull
    public static StateVerifier create() {
        return new DefaultStateVerifier();
    }

    public abstract void setRecycled(boolean isRecycled);

    public abstract void throwIfRecycled();

    public static class DefaultStateVerifier extends StateVerifier {
        /**
         * Volatile, so a flag written on one thread is seen by throwIfRecycled on another.
         */
        public volatile boolean released;

        @Override
        public void setRecycled(boolean isRecycled) {
            released = isRecycled;
        }

        @Override
        public void throwIfRecycled() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }

    public StateVerifier() {
    }
}
