package de.belvevel.lib;

import android.app.Application;

import dagger.ObjectGraph;

/**
 * Holds the application's object graph. init builds it from the root module once the application
 * is created; inject fills the @Inject fields of any object the root module lists in its injects.
 */
public final class Injector {

    /**
     * Null until init runs, so calling inject before init throws a NullPointerException.
     */
    private static ObjectGraph objectGraph;

    private Injector() {
    }

    public static void init(final Object rootModule, final Application application) {
        objectGraph = ObjectGraph.create(rootModule);
        // The application's own @Inject fields are filled as soon as the graph exists.
        objectGraph.inject(application);
    }

    public static void inject(final Object target) {
        objectGraph.inject(target);
    }
}
