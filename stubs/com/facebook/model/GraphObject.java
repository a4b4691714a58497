// Stand-in for the Facebook SDK 3 Graph object.
package com.facebook.model;

public interface GraphObject {
}
