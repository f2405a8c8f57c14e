// Stand-in for the APK expansion downloader's IStub interface.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context context);

    void disconnect(Context context);
}
