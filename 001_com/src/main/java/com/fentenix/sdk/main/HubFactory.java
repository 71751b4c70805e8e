/*
 * Lazily created singleton that builds plugin objects by reflection from class names and caches
 * them in two static HashMaps, one for pay channels and one for account interfaces. Each create
 * method first looks in its cache by id and on a miss loads the class with Class.forName. It then
 * makes the class's declared constructors accessible, creates an instance and stores it. On a
 * reflection failure it logs the plugin class name and returns the still-null result. The nested
 * loader classes wrap URLClassLoader construction and loadClass.
 */
package com.fentenix.sdk.main;

import com.fentenix.interfaces.AccountSDKInterface;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.utils.Logger;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

/**
 * <p>
 * 产生PayChannelInterface的工厂类
 * </p>
 */
class HubFactory {
	private String className = HubFactory.class.getSimpleName();
	private static HubFactory instance;
	/**
	 * Static raw-type maps shared by every caller in the process, so values are cast on read.
	 */
	private static HashMap payChannelCache = new HashMap();
	private static HashMap accountCache = new HashMap();

	private HubFactory() {
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized HubFactory getInstance() {
		if (instance == null) {
			instance = new HubFactory();
		}
		return instance;
	}

	public PayChannelInterface creatPayChannel(String id, String pluginClsName) {
		PayChannelInterface result = (PayChannelInterface) payChannelCache.get(id);

		if (result == null) {
			try {
				Class pluginCls = Class.forName(pluginClsName);

				Constructor c[] = pluginCls.getDeclaredConstructors();
				// After this call every constructor reports accessible, so the loop always takes
				// the first declared constructor; newInstance() passes no arguments, and if that
				// constructor takes parameters, the resulting IllegalArgumentException is caught
				// below.
				AccessibleObject.setAccessible(c, true);// 可控制类、属性和方法的可见性
				for (Constructor constructor : c) {
					if (constructor.isAccessible()) {
						result = (PayChannelInterface) constructor.newInstance();
						break;
					}
				}
				// After any of the catches below, result stays null and is returned at the end.
				payChannelCache.put(pluginClsName, result);
				return result;
			} catch (ClassNotFoundException e) {
				Logger.info("实例化支付插件" + pluginClsName + "失败:类文件找不到");
				e.printStackTrace();
			} catch (InstantiationException e) {
				Logger.info("实例化支付插件" + pluginClsName + "失败:实例化异常");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Logger.info("实例化支付插件" + pluginClsName + "失败:无法访问当前类/方法异常 IllegalAccessException");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				Logger.info("实例化支付插件" + pluginClsName + "失败:参数错误异常");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Logger.info("实例化支付插件" + pluginClsName + "失败:构造方法内部异常 InvocationTargetException");
				e.printStackTrace();
			}
		}

		return result;
	}

	public AccountSDKInterface createAccountInterface(String id, String pluginClsName) {
		AccountSDKInterface result = (AccountSDKInterface) accountCache.get(id);

		try {
			if (result != null) {
				return result;
			}
			Class pluginCls = Class.forName(pluginClsName);

			Constructor c[] = pluginCls.getDeclaredConstructors();
			AccessibleObject.setAccessible(c, true);
			for (Constructor constructor : c) {
				if (constructor.isAccessible()) {
					// This calls the class's no-argument constructor through Class.newInstance,
					// whichever constructor the loop matched.
					result = (AccountSDKInterface) pluginCls.newInstance();
					break;
				}
			}
			accountCache.put(id, result);
			return result;
		} catch (ClassNotFoundException e) {
			Logger.info("实例化账户插件" + pluginClsName + "失败:类文件找不到");
			e.printStackTrace();
		} catch (InstantiationException e) {
			Logger.info("实例化账户插件" + pluginClsName + "失败:实例化异常");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Logger.info("实例化账户插件" + pluginClsName + "失败:无法访问当前类/方法异常 IllegalAccessException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Logger.info("实例化账户插件" + pluginClsName + "失败:参数错误异常");
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Builds a class loader over a single URL string; a malformed string throws
	 * MalformedURLException to the caller.
	 */
	private static class JarLoader {

		public static URLClassLoader loadJar(String jarUrl) throws MalformedURLException {
			URL url = new URL(jarUrl);
			URL urls[] = { url };
			return new URLClassLoader(urls);
		}

	}

	private static class ClazzLoader {

		/**
		 * Resolves the class through the given loader and throws ClassNotFoundException when it
		 * cannot be found.
		 */
		public static Class instance(URLClassLoader uloader, String className) throws ClassNotFoundException {
			return uloader.loadClass(className);
		}

	}

}
