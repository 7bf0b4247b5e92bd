// Stand-in for the Tencent ad SDK's banner, which is not served by any registry: a type only,
// no banner is ever shown.
package com.qq.e.ads.banner;

public class BannerView {
}
