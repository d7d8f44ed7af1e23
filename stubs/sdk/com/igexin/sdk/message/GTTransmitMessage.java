package com.igexin.sdk.message;

/**
 * Stand-in for the push SDK's class for a pass-through message from the push server. The app only
 * logs it, and no server sends one here, so it has no members of its own.
 */
public class GTTransmitMessage {
}
