// Stand-in for OpenInstall's AppData (com.fm.openinstall.model): the install data an invite link
// carried (a JSON string) and its channel.
package com.fm.openinstall.model;

/** Install data handed to AppInstallAdapter.onInstall. */
public class AppData {

    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    /** The channel code, or null when none. */
    public String getChannel() {
        return channel;
    }

    /** The install data (JSON), or null when none. */
    public String getData() {
        return data;
    }
}
