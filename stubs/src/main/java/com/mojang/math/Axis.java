// Stand-in for the host API (compile surface); not the real library.
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
    Axis f_252403_ = null; // ZP ?
    public default Quaternionf m_252977_(float p0) { return null; } // rotationDegrees
}
