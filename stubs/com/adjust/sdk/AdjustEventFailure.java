// Stand-in for Adjust's AdjustEventFailure; the stand-in sends none.
package com.adjust.sdk;

public class AdjustEventFailure {
}
