// Stand-in for Play services' Result: what a finished call gives back.
package com.google.android.gms.common.api;

public interface Result {
}
