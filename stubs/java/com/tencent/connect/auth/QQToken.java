// Stand-in for the QQ SDK: the session token of a Tencent instance (never valid here).
package com.tencent.connect.auth;

public class QQToken {
}
