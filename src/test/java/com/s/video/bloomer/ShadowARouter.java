/*
 * Two shadows work together: the init shadow clears ARouter's static state and then calls the real
 * init through a @Direct reflector. The real init reaches ClassUtils.getFileNameByPackageName,
 * which ClassScan replaces. Both must be listed as shadows for the test, or the device code paths
 * run and fail.
 */
package com.s.video.bloomer;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Context;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.ClassUtils;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Makes the app's real ARouter.init(application) work under Robolectric, without the Gradle plugin:
 * (1) ARouter keeps static state, but Robolectric creates a new Application per test (and does not call
 *     @Resetter methods of @Config shadows), so init() first forgets the previous test's state;
 * (2) ARouter finds its generated route classes by scanning the APK's dex files, which do not exist
 *     here: {@link ClassScan} lists them from the JVM class path instead, and the real
 *     LogisticsCenter.init then registers roots, providers and interceptors as on a device.
 */
@Implements(ARouter.class)
public class ShadowARouter {
    @Implementation
    protected static void init(Application application) throws Exception {
        // Resetting hasInit stops the real init from treating the previous test's setup as still
        // done.
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        // Warehouse is looked up by name and cleared, so routes registered by an earlier test are
        // dropped.
        ReflectionHelpers.callStaticMethod(Class.forName("com.alibaba.android.arouter.core.Warehouse"), "clear");
        // @Direct calls ARouter's own init, not this shadow, so the call does not come back here.
        reflector(ARouterReflector.class).init(application);
    }

    @ForType(ARouter.class)
    interface ARouterReflector {
        @Static @Direct void init(Application application);
    }

    @Implements(ClassUtils.class)
    public static class ClassScan {
        @Implementation
        public static Set<String> getFileNameByPackageName(Context context, String packageName) throws Exception {
            Set<String> classNames = new HashSet<>();
            // getResources returns every class path root holding the package's directory, for
            // example both main and test class folders.
            Enumeration<URL> dirs = ClassScan.class.getClassLoader().getResources(packageName.replace('.', '/'));
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                // Only file: URLs are listed; a jar: URL gives null and is skipped below.
                File[] files = "file".equals(url.getProtocol()) ? new File(url.toURI()).listFiles() : null;
                if (files == null) continue; // AAR classes are unpacked into target/classes, so jars are not needed
                for (File f : files) {
                    String name = f.getName();
                    // Only the package directory itself is listed, not subfolders. Six characters
                    // are ".class", so "ARouter$$Root$$app.class" becomes packageName +
                    // ".ARouter$$Root$$app".
                    if (name.endsWith(".class")) classNames.add(packageName + "." + name.substring(0, name.length() - 6));
                }
            }
            // With no matching directory the set is empty, and the real init then registers
            // nothing.
            return classNames;
        }
    }
}
