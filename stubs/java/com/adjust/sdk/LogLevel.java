// Stand-in for the Adjust SDK's LogLevel enum.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
