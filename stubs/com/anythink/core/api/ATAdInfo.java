/*
 * Stand-in for the TopOn ad network SDK (an ad service, not rebuilt): the ad info its callbacks
 * carry.
 */
package com.anythink.core.api;

public class ATAdInfo {
}
