/* Stand-in for MoPub SDK (outside ad service, not available here): only the members the workers call. */
package com.mopub.nativeads;

/**
 * MoPub's own enum defines many more error codes.
 */
public enum NativeErrorCode { EMPTY_AD_RESPONSE, CONNECTION_ERROR, INVALID_REQUEST_URL, NATIVE_RENDERER_CONFIGURATION_ERROR }
