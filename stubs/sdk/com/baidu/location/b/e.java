// 替身(stand-in): 百度定位SDK的常量类 e 不随本项目提供, 这里只给出 l 与 n 用到的成员。
package com.baidu.location.b;

class e {
    // 日志标签
    static String a = "baidu_location_service";
    // 连接与读取超时(毫秒)
    static int b = 12000;
    // 需要走代理的网络类型
    static int d = 4;
}
