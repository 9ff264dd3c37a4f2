package com.mojang.brigadier.exceptions;

// Stands in for Brigadier's CommandSyntaxException: a command that does not parse.
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
