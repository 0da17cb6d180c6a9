/*
 * Marker interface with no methods, whose implementations, such as enums, label the kind of a
 * request.
 */
package net.telmeria.http.model;

public interface RequestTag {


}
