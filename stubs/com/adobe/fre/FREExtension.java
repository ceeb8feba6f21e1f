// Stand-in for the Adobe AIR runtime's Java API (not served by any registry): only the members
// that the extension's start and its caller use.
package com.adobe.fre;

/**
 * The class an AIR native extension names as its initializer; the runtime creates it and asks it
 * for contexts.
 */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
