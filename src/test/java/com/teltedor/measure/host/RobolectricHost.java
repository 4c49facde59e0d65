/*
 * Runs the app outside JUnit by doing by hand what Robolectric's test runner does for a test. It
 * resolves the configuration for an anchor method, picks an SDK, builds an instrumented sandbox
 * with its shadows and interceptors, and loads the merged manifest. Then, on the sandbox's main
 * thread, it sets up the application and runs HostedApp. The stub server starts before any sandbox
 * work, and the sandbox is configured only after its shadow map and class handler are built. The
 * exit status is 0 on success and 1 on any throwable from the sandbox thread.
 */
package com.teltedor.measure.host;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;
import org.robolectric.android.AndroidSdkShadowMatcher;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.ResourcesMode;
import org.robolectric.annotation.SQLiteMode;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.interceptors.AndroidInterceptors;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.ClassHandler;
import org.robolectric.internal.bytecode.ClassHandlerBuilder;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowMap;
import org.robolectric.internal.bytecode.ShadowProviders;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration;
import org.robolectric.plugins.SdkCollection;
import org.robolectric.util.inject.Injector;

/**
 * JUnit-free command-line host: starts the stub server (stubs/server) and points this JVM's HTTP
 * proxy setting at it, then builds a Robolectric sandbox the way RobolectricTestRunner does
 * (same robolectric.properties, same test_config.properties), sets up the application and runs
 * {@link HostedApp} inside it, which starts the manifest's launcher Activity.
 *
 * <p>Uses Robolectric internals (org.robolectric.internal.*): pinned to the Robolectric version.
 */
public final class RobolectricHost {

  public static void main(String[] args) throws Exception {
    // Headless mode keeps AWT from looking for a display.
    System.setProperty("java.awt.headless", "true");
    // Port 0 lets the system pick a free port, which is printed next.
    server.StubServer stub = new server.StubServer().start(0).useAsProxy();
    System.out.println("Stub server on port " + stub.port());
    // The injector resolves Robolectric's plugins and reads the system properties as their
    // settings.
    Injector injector =
        new Injector.Builder().bind(Properties.class, System.getProperties()).build();

    // Same configuration lookup as a test class in this package (robolectric.properties etc.).
    Method anchor = RobolectricHost.class.getMethod("main", String[].class);
    // The public main method stands in as the anchor where a test method would be, so class- and
    // package-level configuration such as robolectric.properties is found for it.
    Configuration configuration =
        injector.getInstance(ConfigurationStrategy.class).getConfig(RobolectricHost.class, anchor);
    Config config = configuration.get(Config.class);

    SdkCollection sdks = injector.getInstance(SdkCollection.class);
    int[] wanted = config.sdk();
    // The first SDK listed in @Config is used; when none is listed, the highest supported one is
    // used.
    Sdk sdk = wanted.length > 0 ? sdks.getSdk(wanted[0]) : sdks.getMaxSupportedSdk();

    // The same interceptors go into both the instrumentation configuration and the class handler.
    Interceptors interceptors = new Interceptors(AndroidInterceptors.all());
    InstrumentationConfiguration.Builder icb = new InstrumentationConfiguration.Builder();
    AndroidConfigurer androidConfigurer = injector.getInstance(AndroidConfigurer.class);
    androidConfigurer.configure(icb, interceptors);
    // Adds the settings taken from this configuration on top of the defaults applied by configure.
    androidConfigurer.withConfig(icb, config);

    // The SQLite mode is read once, because both the sandbox lookup and updateModes need it.
    SQLiteMode.Mode sqliteMode = configuration.get(SQLiteMode.Mode.class);
    AndroidSandbox sandbox =
        injector
            .getInstance(SandboxManager.class)
            .getAndroidSandbox(
                icb.build(),
                sdk,
                configuration.get(ResourcesMode.Mode.class),
                configuration.get(LooperMode.Mode.class),
                sqliteMode,
                configuration.get(GraphicsMode.Mode.class));
    sandbox.updateModes(sqliteMode);
    sandbox.updateConfigurationRegistry(configuration);

    // A fresh copy of the base shadow map with no extra shadows.
    ShadowMap shadowMap =
        injector.getInstance(ShadowProviders.class).getBaseShadowMap().newBuilder().build();
    sandbox.replaceShadowMap(shadowMap);
    // The matcher uses the chosen SDK's API level to pick which shadow methods apply.
    ClassHandler classHandler =
        injector
            .getInstance(ClassHandlerBuilder.class)
            .build(
                shadowMap,
                new AndroidSdkShadowMatcher(sdk.getApiLevel()),
                interceptors,
                Collections.emptyList());
    sandbox.configure(classHandler, interceptors);

    // Loaded outside the try, so a failure here leaves main with an exception and not with status
    // 1.
    AndroidManifest manifest = loadManifest();
    int status = 0;
    try {
      sandbox.runOnMainThread(
          () -> {
            // Classes loaded on the sandbox thread then come from the instrumented loader.
            Thread.currentThread().setContextClassLoader(sandbox.getRobolectricClassLoader());
            // Sets up the application, its resources and its manifest under the name "host" before
            // any Activity starts.
            sandbox.getTestEnvironment().setUpApplicationState("host", configuration, manifest);
            try {
              // HostedApp is loaded again through the sandbox so it sees the shadowed Android
              // classes. Runnable comes from the bootstrap loader, so the cast works across
              // loaders. The args array is cast to Object so it is passed as the single
              // constructor argument and not spread as varargs.
              Class<?> app = sandbox.bootstrappedClass(HostedApp.class);
              ((Runnable) app.getConstructor(String[].class).newInstance((Object) args)).run();
            } catch (ReflectiveOperationException e) {
              throw new RuntimeException(e);
            } finally {
              // Tear-down runs even when the app throws.
              sandbox.getTestEnvironment().tearDownApplication();
            }
          });
    } catch (Throwable t) {
      // Any throwable, errors included, is printed and turns into exit status 1.
      t.printStackTrace();
      status = 1;
    }
    // System.exit ends the JVM even while non-daemon threads are still running.
    System.exit(status);
  }

  /** Reads the same com/android/tools/test_config.properties that Robolectric's runner reads. */
  private static AndroidManifest loadManifest() throws Exception {
    // Reads the paths of the merged manifest and the resource APK, and the custom package name,
    // from the build's properties resource.
    Properties p = new Properties();
    try (InputStream in =
        RobolectricHost.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
      p.load(in);
    }
    Path manifest = Paths.get(p.getProperty("android_merged_manifest"));
    Path apk = Paths.get(p.getProperty("android_resource_apk"));
    // No resource directory, asset directory or library is given; the resources come from the APK.
    return new AndroidManifest(
        manifest, null, null, Collections.emptyList(), p.getProperty("android_custom_package"), apk);
  }

  private RobolectricHost() {}
}
