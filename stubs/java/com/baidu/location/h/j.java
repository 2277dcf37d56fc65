// Stand-in for the Baidu location SDK: the location service's state object that c.a() hands out.
package com.baidu.location.h;

public final class j {
}
