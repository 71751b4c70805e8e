package com.qihoo360.mobilesafe.utils;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Loads a library jar from the application's files folder and reaches its classes by name.
 */
public class DexUtils {

	/**
	 * A loader for the jar at jarPath, with the optimized dex kept beside dexPath; both paths are
	 * relative to the files folder.
	 */
	public static DexClassLoader getDexClassLoader(Context context, String jarPath, String dexPath)
			throws FileNotFoundException {
		// Both paths are resolved under the files folder, so an absolute-looking path still lands
		// inside it.
		File jar = new File(context.getFilesDir(), jarPath);
		if (!jar.isFile()) {
			throw new FileNotFoundException(jar.getAbsolutePath());
		}
		// Only the parent of dexPath is used, as the optimized-dex folder; for "dex/x.dex" that is
		// files/dex.
		File optimized = new File(context.getFilesDir(), dexPath).getParentFile();
		if (null != optimized) {
			optimized.mkdirs();
		}
		// The application's loader is the parent, so a class present in both the jar and the
		// application resolves to the application's copy.
		return new DexClassLoader(jar.getAbsolutePath(),
				null == optimized ? null : optimized.getAbsolutePath(), null, context.getClassLoader());
	}

	public static Constructor get_class_contructor(ClassLoader loader, String className, Class... types)
			throws ClassNotFoundException, NoSuchMethodException {
		// getConstructor finds only public constructors.
		return loader.loadClass(className).getConstructor(types);
	}

	public static Object get_class_new(Constructor constructor, Object... args) throws Exception {
		// An exception thrown by the constructor arrives wrapped in an InvocationTargetException.
		return constructor.newInstance(args);
	}

	public static Method get_class_method(ClassLoader loader, String className, String methodName, Class... types)
			throws ClassNotFoundException, NoSuchMethodException {
		return loader.loadClass(className).getMethod(methodName, types);
	}

	public static Object get_class_object(Object target, Method method, Object... args) throws Exception {
		// The target is null for a static method.
		return method.invoke(target, args);
	}
}
