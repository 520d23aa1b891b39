// Stand-in for Facebook Audience Network's banner sizes, which no registry here serves.
package com.facebook.ads;

/**
 * Only this size; the real class has others.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
