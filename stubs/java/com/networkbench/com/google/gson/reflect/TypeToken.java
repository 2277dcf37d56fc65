// Stand-in for NetworkBench's repackaged Gson TypeToken: captures the type argument of an anonymous subclass for Gson.
package com.networkbench.com.google.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
	private final Type type;

	protected TypeToken() {
		// Without a type argument this throws ClassCastException, not Gson's RuntimeException.
		type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public Type getType() {
		return type;
	}
}
