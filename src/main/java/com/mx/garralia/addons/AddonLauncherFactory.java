/*
 * Contract for mapping a ResolveEntry to the ExtensionPoint that launches it.
 */
package com.mx.garralia.addons;

public interface AddonLauncherFactory {
    public abstract ExtensionPoint resolveLauncher(ResolveEntry resolveentry);
}
