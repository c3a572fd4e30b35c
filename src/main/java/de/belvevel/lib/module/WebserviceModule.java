/*
 * Builds the single Picasso image loader for the graph from the provided Context.
 */
package de.belvevel.lib.module;

import android.content.Context;

import com.squareup.picasso.Picasso;

import dagger.Provides;

import java.util.concurrent.Executors;

import javax.inject.Singleton;

@dagger.Module(library = true, complete = false)
public class WebserviceModule {

    @Provides
    @Singleton
    Picasso providePicasso(Context context) {
        Picasso.Builder imageLoaderBuilder = new Picasso.Builder(context);
        // Debug indicators and logging stay off.
        imageLoaderBuilder.indicatorsEnabled(false);
        imageLoaderBuilder.loggingEnabled(false);
        // A single-thread executor makes image downloads run one at a time, in the order they were
        // submitted.
        imageLoaderBuilder.executor(Executors.newSingleThreadExecutor());
        return imageLoaderBuilder.build();
    }

}
