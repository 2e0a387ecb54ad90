package com.tapsdk.tapad.group;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every live auto-pool shell, so that app-wide changes reach them all.
 */
public final class ShellRegistry {

    public static final ShellRegistry instance = new ShellRegistry();

    final List<WeakReference<MediationAutoPoolShell>> shells = new CopyOnWriteArrayList<>();

    /** The app went to the foreground or the background. */
    public static void notifyAppForeground(boolean foreground) {
        for (WeakReference<MediationAutoPoolShell> ref : instance.shells) {
            MediationAutoPoolShell shell = ref.get();
            if (shell == null) {
                instance.shells.remove(ref);
            } else {
                shell.notifyAppForeground(foreground);
            }
        }
    }
}
