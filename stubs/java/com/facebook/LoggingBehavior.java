// Stand-in for the Facebook SDK's LoggingBehavior enum.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
