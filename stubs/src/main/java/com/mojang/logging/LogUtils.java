// Stand-in for the host API (compile surface); not the real library.
package com.mojang.logging;

import org.slf4j.Logger;

public class LogUtils {
    public static Logger getLogger() { return null; }
}
