/*
 * Provides UserHelper objects through javax.inject, typed as Object, with SingletonHolder holding
 * the one factory instance.
 */
package app.elevation.click;

import javax.inject.Provider;

/**
 * Each get call returns a new UserHelper. Only the factory itself is a single shared instance.
 */
public final class UserHelperProvider implements Provider<Object> {
    @Override
    public Object get() {
        return new UserHelper();
    }

    public static final class SingletonHolder {
        public static final UserHelperProvider INSTANCE = new UserHelperProvider();
    }
}
