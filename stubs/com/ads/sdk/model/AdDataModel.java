// Stand-in for the unserved ad SDK's ad data (com.ads.sdk.model.AdDataModel); used only as a
// parameter type.
package com.ads.sdk.model;

public class AdDataModel
{
}
