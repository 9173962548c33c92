// Stand-in for the host API; not the real library.
package net.minecraftforge.client.settings;

/** When a key mapping may act. */
public interface IKeyConflictContext {
    boolean isActive();
}
