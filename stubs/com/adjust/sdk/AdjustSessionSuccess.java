// Stand-in for Adjust's AdjustSessionSuccess: the first session's result, with the adid it gave.
package com.adjust.sdk;

public class AdjustSessionSuccess {

    public String adid;
}
