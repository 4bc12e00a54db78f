// Stand-in for Adjust's AdjustSessionSuccess; the stand-in sends none.
package com.adjust.sdk;

public class AdjustSessionSuccess {
}
