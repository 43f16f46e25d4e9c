/*
 * Stand-in for Google Play services: thrown when the services need a user's repair.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
