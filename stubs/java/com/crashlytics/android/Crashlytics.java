// Stand-in for the Crashlytics kit of Fabric (crash reporting service): only the kit handed to Fabric.with.
package com.crashlytics.android;

public class Crashlytics {
}
