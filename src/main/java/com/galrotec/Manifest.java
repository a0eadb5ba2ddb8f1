/*
 * Empty class in the app package, with no members.
 */
package com.galrotec;

public final class Manifest {
}
