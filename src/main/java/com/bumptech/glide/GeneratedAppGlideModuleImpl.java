/*
 * Passes Glide's setup calls (options, component registration and the manifest parsing choice) to
 * one instance of the app's module, created along with this object. It also supplies the factory
 * Glide uses to build every RequestManager. That factory always returns GlideRequests, so any
 * RequestManager Glide hands out for this app is a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import tr.ixvoza.app.helpers.DoraGlideModule;
import tr.ixvoza.app.helpers.GlideRequests;

/**
 * What Glide's annotation processor writes for the app's AppGlideModule (tr.ixvoza.app.helpers
 * .DoraGlideModule), kept by hand like the app's other generated Glide classes: Glide finds it by
 * this name, and its request manager factory makes Glide.with return the app's GlideRequests, which
 * GlideApp.with casts to.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final DoraGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        // The context is not used. The module is built once and reused for every delegated call.
        appGlideModule = new DoraGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no manifest-declared module is skipped. isManifestParsingEnabled
        // decides whether manifest modules are read at all.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
