// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_INT = 3;
    byte TAG_FLOAT = 5;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
}
