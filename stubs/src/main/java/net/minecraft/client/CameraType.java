// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client;


public enum CameraType {
    ;
    public boolean m_90612_() { return false; } // isFirstPerson
}
