/*
 * Declares an empty abstract class that has no members or behavior.
 */
package com.dortedex.acc.live

abstract class LiveStreamInfoExternalSyntheticBackport0
