// Stand-in for the Facebook SDK 3 Graph place.
package com.facebook.model;

public interface GraphPlace extends GraphObject {
}
