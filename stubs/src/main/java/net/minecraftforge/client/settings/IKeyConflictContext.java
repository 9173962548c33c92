// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.client.settings;


public interface IKeyConflictContext {
}
