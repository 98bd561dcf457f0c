package com.renletro.channel;

/**
 * A server refused a frame (its reply's status is -2).
 */
public class FrameException extends Exception {
}
