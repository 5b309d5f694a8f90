package com.norrefen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import stubs.server.ApiServer;

/**
 * Robolectric runner for the phone app's tests: starts the cloud API stand-in before the
 * application is created, and shares it (and gson, which it answers with) with the sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            ApiServer.shared();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.server")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }

    /**
     * The application installs EventBus's default bus, which may be installed once per class loader;
     * later tests' applications install theirs on an empty slot, then the first bus (which static
     * fields such as APIService.mEventBus hold) is put back.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Field bus = sandbox.getRobolectricClassLoader().loadClass("org.greenrobot.eventbus.EventBus")
                .getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        Object first = bus.get(null);
        // Retrofit picks its platform once, by java.vm.name; as on a device, its callbacks then
        // run on the main looper.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, sandbox.getRobolectricClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        bus.set(null, null);
        // Likewise Glide's view tag id, which the application sets once.
        Field tag = sandbox.getRobolectricClassLoader().loadClass("com.bumptech.glide.request.target.ViewTarget")
                .getDeclaredField("isTagUsedAtLeastOnce");
        tag.setAccessible(true);
        tag.set(null, false);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        if (first != null) {
            bus.set(null, first);
            // Robolectric empties the main looper after each test; if that dropped the message with which the first bus
            // was to deliver events posted from other threads, the bus would wait for it and never deliver another one.
            Field poster = first.getClass().getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Object main = poster.get(first);
            Field active = main.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            synchronized (main) {
                active.set(main, false);
            }
        }
    }
}
