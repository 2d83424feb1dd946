// Stand-in for the AdMob SDK's AdView, which can't be had here: the app uses it only as a field's type.
package com.admob.android.ads;

public class AdView {
}
