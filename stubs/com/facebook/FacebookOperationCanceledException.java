// Stand-in for the Facebook SDK 3 exception of a cancelled operation.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
