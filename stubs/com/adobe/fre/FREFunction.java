// Stand-in for the Adobe AIR runtime's Java API (not served by any registry): only the members
// that the extension's start and its caller use.
package com.adobe.fre;

/**
 * A native function that ActionScript calls through ExtensionContext.call.
 */
public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
