// Stand-in for Brigadier (stubs/): Brigadier is not served here, so this small command tree does its work.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Turns one typed word into an argument value, or fails with a syntax error. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
