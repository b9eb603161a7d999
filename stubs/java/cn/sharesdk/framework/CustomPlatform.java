// Stand-in for ShareSDK's base of app-defined platforms (none here).
package cn.sharesdk.framework;

public abstract class CustomPlatform extends Platform {
}
