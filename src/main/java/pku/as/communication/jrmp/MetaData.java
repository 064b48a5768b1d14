/*
 * Empty package-private class with no fields or methods.
 */
package pku.as.communication.jrmp;

class MetaData {
}
