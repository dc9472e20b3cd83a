// 替身(stand-in): 百度定位SDK的请求基类 j 不随本项目提供, 这里只给出 l 与 n 用到的成员:
// 调用方先放好表单 f 或 XML 正文 i, 请求结束后从 e_2 取返回内容。
package com.baidu.location.b;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

import java.util.ArrayList;
import java.util.List;

class j {
    // 当前网络类型, 代理主机与端口, 连续失败次数
    static int b_3;
    static String k_2;
    static int l;
    static int j_2;

    // 请求地址, 尝试次数, 表单, XML正文, 返回内容, 是否正在请求
    String c_3;
    int d_3 = 3;
    List<NameValuePair> f = new ArrayList<NameValuePair>();
    String i;
    HttpEntity e_2;
    boolean a_3;

    // 组装请求: 表单与正文已由调用方放好
    void a() {
        e_2 = null;
    }

    // 请求结束, 成功为 true; 结果留在 e_2
    void a(boolean success) {
    }

    static void access$1600(j request) {
        request.a_3 = true;
    }

    static HttpClient a(HttpParams params) {
        return new DefaultHttpClient(params);
    }
}
