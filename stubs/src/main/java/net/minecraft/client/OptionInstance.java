// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client;


public class OptionInstance<T> {
    public T m_231551_() { return null; } // get
}
