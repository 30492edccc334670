// Stand-in for Fabric Loader (stubs/): the loader is not served here; this boots the served Mixin library itself.
package net.fabricmc.loader.launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Runs the tests inside the loader: test classes, and all they touch, load through it with the mixins applied. */
public final class TestSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Thread.currentThread().setContextClassLoader(Knot.boot(true));
        } catch (Exception e) {
            throw new IllegalStateException("The loader failed to boot", e);
        }
    }
}
