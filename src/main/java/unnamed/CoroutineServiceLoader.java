/*
 * Builds fresh coroutine provider instances on each call instead of reading configuration files,
 * and rethrows any construction failure as ServiceConfigurationError, the error type that
 * ServiceLoader lookups raise.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import deps.coroutines.android.dispatch.AndroidDispatcherFactory;
import deps.coroutines.android.dispatch.DispatcherFactory;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

// Stands in for ServiceLoader lookups by returning the fixed provider lists.
public final class CoroutineServiceLoader {
    public static Iterator exceptionHandlerIterator() {
        try {
            // Each call returns an iterator over a new one-element list, so handler instances are
            // never shared between callers.
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable e) {
            // The original message and cause are kept.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator dispatcherFactoryIterator() {
        try {
            // Works the same way as exceptionHandlerIterator, yielding exactly one
            // AndroidDispatcherFactory.
            return Arrays.asList(new DispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

}
