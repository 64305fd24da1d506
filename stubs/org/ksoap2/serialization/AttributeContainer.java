/*
 * Stand-in for the ksoap2 library (org.ksoap2), written for this project's callers
 * (com.dortedex.acc.sitesync.autogen): only the members they use.
 */
package org.ksoap2.serialization;

/**
 * Common base of the parsed complex values (SoapObject) and of the generated models. The callers
 * only extend it and test for it with instanceof; a SoapPrimitive is deliberately not one, so
 * text children of an array are skipped by the generated array constructors.
 */
public class AttributeContainer {
}
