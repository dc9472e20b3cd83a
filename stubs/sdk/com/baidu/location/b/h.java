// 替身(stand-in): 百度定位SDK的地址配置类 h 不随本项目提供; 两个上传地址来自系统属性, 没有固定地址。
package com.baidu.location.b;

class h {
    // 表单上传地址
    static String b() {
        return System.getProperty("baidu.location.formUrl");
    }

    // XML上传地址
    static String c() {
        return System.getProperty("baidu.location.xmlUrl");
    }
}
