/* Stand-in for the expansion downloader's messenger stub (com.google.android.vending.expansion.downloader.IStub). */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
