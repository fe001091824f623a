// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubAdRenderer (the SDK is not served): the type
// the native ad loaders take renderers as. Nothing is ever rendered here, as no native ad ever fills.
package com.mopub.nativeads;

/**
 * Declares no methods here; the SDK's renderer interface declares how to create an ad's view,
 * render an ad into it and tell which ads it supports.
 */
public interface MoPubAdRenderer {
}
