package com.nd.net.stetho;

/**
 * 异常转抛
 */
class Throwables {

    /**
     * Throws t as the given checked type when it is one.
     */
    static <T extends Throwable> void propagateIfInstanceOf(Throwable t, Class<T> type) throws T {
        if (type.isInstance(t)) {
            throw type.cast(t);
        }
    }

    /**
     * Throws t unchanged when unchecked, else wrapped in a RuntimeException.
     */
    static RuntimeException propagate(Throwable t) {
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw new RuntimeException(t);
    }
}
