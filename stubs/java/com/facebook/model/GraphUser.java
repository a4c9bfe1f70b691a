// Stand-in for the Facebook SDK's GraphUser: a person of the stand-in Graph.
package com.facebook.model;

public interface GraphUser extends GraphObject {
}
