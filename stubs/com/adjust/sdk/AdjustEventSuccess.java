// Stand-in for Adjust's AdjustEventSuccess; the stand-in sends none.
package com.adjust.sdk;

public class AdjustEventSuccess {
}
