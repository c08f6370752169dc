package com.ixlerel.dev14664.app134629;

/**
 * Stand-in for the ad service's configuration: this build has no ad network, so it only names the
 * places where a screen asks for an ad.
 */
public final class AdConfig {
    public enum Placement {
        CONTENT
    }

    private AdConfig() {
    }
}
