// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.core;


public enum Direction {
    ;
    public Direction m_122424_() { return null; } // getOpposite
    public Direction.Axis m_122434_() { return null; } // getAxis
    public enum Axis {
        X;
    }
}
