package com.android.carl.carllib.opengl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Test stand-in for the GL renderer: records each GL call with its arguments and answers
 * glGenTextures with fresh ids. It renders nothing.
 */
public class FakeGL implements InvocationHandler {
	public final List<String> calls = new ArrayList<>();
	public final List<Object[]> args = new ArrayList<>();
	int nextId = 1;

	public static FakeGL handler(GL10[] gl) {
		FakeGL h = new FakeGL();
		gl[0] = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class, GL11.class}, h);
		return h;
	}

	public synchronized Object invoke(Object proxy, Method m, Object[] a) {
		if (m.getName().equals("glGenTextures")) {
			int[] ids = (int[]) a[1];
			for (int i = 0; i < (Integer) a[0]; i++) ids[(Integer) a[2] + i] = nextId++;
		}
		calls.add(m.getName());
		args.add(a);
		Class<?> r = m.getReturnType();
		return r == boolean.class ? false : r == int.class ? 0 : null;
	}

	public synchronized int count(String name) {
		int n = 0;
		for (String c : calls) if (c.equals(name)) n++;
		return n;
	}

	/** The arguments of each call of that name, in order. */
	public synchronized List<Object[]> of(String name) {
		List<Object[]> r = new ArrayList<>();
		for (int i = 0; i < calls.size(); i++) if (calls.get(i).equals(name)) r.add(args.get(i));
		return r;
	}

	public synchronized void clear() {
		calls.clear();
		args.clear();
	}
}
