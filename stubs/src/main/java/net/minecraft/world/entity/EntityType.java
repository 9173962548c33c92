// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public class EntityType<T extends Entity> {
    public Component m_20676_() { return null; } // getDescription
}
