// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client;


public class Options {
    public boolean f_92062_; // hideGui
    public OptionInstance<Double> m_231927_() { return null; } // gamma
    public CameraType m_92176_() { return null; } // getCameraType
}
