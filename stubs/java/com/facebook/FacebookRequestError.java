// Stand-in for the Facebook SDK's FacebookRequestError: the stand-in Graph's error answer.
package com.facebook;

public class FacebookRequestError {
    FacebookRequestError() {
    }
}
