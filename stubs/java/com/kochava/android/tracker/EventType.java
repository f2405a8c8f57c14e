// Stand-in for the Kochava SDK's EventType enum: the standard events the code sends.
package com.kochava.android.tracker;

public enum EventType {
    RegistrationComplete,
    TutorialComplete,
    Purchase
}
