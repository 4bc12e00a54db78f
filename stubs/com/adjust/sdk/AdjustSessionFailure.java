// Stand-in for Adjust's AdjustSessionFailure; the stand-in sends none.
package com.adjust.sdk;

public class AdjustSessionFailure {
}
