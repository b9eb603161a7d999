// Stand-in for Tencent XG push's XGPushClickedResult; the app reads none of its fields.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
