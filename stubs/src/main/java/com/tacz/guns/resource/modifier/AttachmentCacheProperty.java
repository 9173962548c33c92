// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.resource.modifier;


public class AttachmentCacheProperty {
    public <T> T getCache(String p0) { return null; }
}
