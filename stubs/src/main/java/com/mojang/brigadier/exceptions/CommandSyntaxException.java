// Stand-in for the host API (compile surface); not the real library.
package com.mojang.brigadier.exceptions;


public class CommandSyntaxException extends Exception {
}
