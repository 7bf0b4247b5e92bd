// Stand-in for the Baidu ad SDK's splash ad, which is not served by any registry: a type only.
package com.baidu.mobads;

public class SplashAd {
}
