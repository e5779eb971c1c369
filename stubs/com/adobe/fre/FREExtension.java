package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's extension entry point (the runtime is a host program that
 * no registry serves). The runtime instantiates the extension's factory through this interface.
 */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
