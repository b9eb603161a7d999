// Stand-in for ShareSDK's built-in platforms (SinaWeibo, Wechat, QQ ...): one class, told apart by name.
package cn.sharesdk.framework;

class NamedPlatform extends Platform {

    private final String name;

    NamedPlatform(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
