/*
 * An empty package-private class with only a no-argument constructor.
 */
package com.pgyersdk.feedback;

class EmptyHolder {
    EmptyHolder() {
    }
}
