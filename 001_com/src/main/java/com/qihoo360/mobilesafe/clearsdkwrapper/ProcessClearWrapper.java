/*
 * Runs a process clean-up that lives in a separately loaded dex, unless a shared file on external
 * storage names an installed package for this app. boot() first reads that file through
 * checkSharedFile(). If there is no match, check() compares three stored version numbers to decide
 * whether ZipUpdate copies the bundled asset or the newer update package. doClear() then loads
 * ProcessClearExecutor by reflection and calls its doClear. The Context from the constructor is
 * kept in a static field, so every instance uses the most recently supplied one.
 */
package com.qihoo360.mobilesafe.clearsdkwrapper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.mobilesafe.utils.DexUtils;
import com.qihoo360.mobilesafe.utils.SharedPref;
import com.qihoo360.mobilesafe.utils.ZipUpdate;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 进程清理的wrapper
 */
public class ProcessClearWrapper {
	private static final String TAG = "ProcessClearWrapper";
	
	/**
	 * Gates every log call in this class; it starts false and nothing here changes it.
	 */
	private static boolean DEBUG = false;
	/**
	 * Static, so each constructor call replaces it for all instances; a wrapper must be
	 * constructed before boot, check or doClear can use it.
	 */
	private static  Context mContext = null;
	
	/**
	 * 共享文件
	 */
	private static final String CLEAR_APPSPEED_SHARE_PATH = "o_c_speed_s_p";
	
	public ProcessClearWrapper(Context context) {
		mContext = context;
	}
	
	/**
	 * 共享文件未命中时，检查更新包并执行一次清理
	 */
	public void boot() {
		if (DEBUG) {
			Log.d(TAG ,"boot()");
		}
		
		// A true result means the package listed for this app is installed, so neither the copy
		// nor the clean-up runs.
		if (checkSharedFile()) {
			return;
		}
		
        // check runs before doClear so that any files it copies are in place when the dex class
        // loader is built.
        check();
		doClear();
	}
	
	/**
	 * 检查是否需要从assets或新的更新包复制gzip
	 */
	public void check() {
		// Three numbers decide the source: the gzip and bundle versions recorded for
		// libclearsdk.gzip, and the gzip version of libclearsdk_new.gzip.
		long nGzipVersionOfSo = SharedPref.getGzipVersion(mContext,
                "libclearsdk.gzip");
        long nBundleVersionOfSo = SharedPref.getBundleVersion(mContext, "libclearsdk.gzip");
        
        long nGzipVersionOfUpdate = SharedPref.getGzipVersion(mContext,
                "libclearsdk_new.gzip");
        // The asset is copied only when the bundle version is strictly above both gzip versions;
        // for example, bundle 5, gzip 3 and update 4 copies the asset.
        if ((nBundleVersionOfSo > nGzipVersionOfSo)
                && (nBundleVersionOfSo > nGzipVersionOfUpdate)) {
            new ZipUpdate(mContext).copyAssetToFile();
            if (DEBUG) {
    			Log.d(TAG ,"check,copyAssetToFile");
    		}
        }
        // 新的更新包版本最高时使用更新包
        else if ((nGzipVersionOfUpdate > nGzipVersionOfSo)
                && (nGzipVersionOfUpdate > nBundleVersionOfSo)) {
            new ZipUpdate(mContext).copyNewToFile();
            if (DEBUG) {
    			Log.d(TAG ,"check,copyNewToFile");
    		}
        }
	}
	
	/**
	 * 执行进程清理
	 */
	public void doClear() {
		// Every Throwable from loading, constructing or invoking is caught and dropped, so doClear
		// never throws and a failed clean-up leaves no trace.
		try {
            DexClassLoader dexLoader = DexUtils.getDexClassLoader(mContext,
                    "libclearsdk" + File.separator
                            + "libcleardex.jar", "libclearsdk"
                            + File.separator + "libcleardex.dex");
            // 反向load方法
            // 先初始化
            Constructor localConstructor = DexUtils
                    .get_class_contructor(
                            dexLoader,
                            "com.qihoo360.mobilesafe.opti.processclear.ProcessClearExecutor",
                            Context.class);
            // The instance is made through the constructor that takes a Context, with mContext as
            // the argument.
            Object localClass = DexUtils.get_class_new(localConstructor,
                    mContext);
            // invoke
            Method localMethodQueryAll = DexUtils.get_class_method(dexLoader,
                    "com.qihoo360.mobilesafe.opti.processclear.ProcessClearExecutor",
                    "doClear");
            // Hands the new instance and the looked-up doClear method to
            // DexUtils.get_class_object.
            DexUtils.get_class_object(localClass, localMethodQueryAll);
        } catch (Throwable e) {
        }
	}
	
	/**
	 * 读取共享文件，若当前包名对应的包已安装则返回true
	 */
	private boolean checkSharedFile() {
		if (DEBUG) {
			Log.d(TAG, "sdk checkSharedFile");
        }
		
		// Stays false when storage is not mounted, the file is absent, no line names this package,
		// or reading fails.
		boolean result = false;
		// 读取清理共享文件
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File file = Environment.getExternalStorageDirectory();
			if (file != null) {
				BufferedReader bufReader = null;
				try {
					String mPath = pathAppend(file.getAbsolutePath(),
							CLEAR_APPSPEED_SHARE_PATH);
					File shareFile = new File(mPath);
					if (shareFile != null && shareFile.exists()) {
						bufReader = new BufferedReader(new FileReader(mPath),
								1024);
						String content = "";
						// Reading stops at end of file or at the first empty line, so any records
						// after a blank line are ignored.
						while (!TextUtils.isEmpty((content = bufReader
								.readLine()))) {
							if (DEBUG) {
								Log.d(TAG,
										"sdk checkSharedFile, line: "
												+ content);
			                }
							// Text before '=' is compared with this app's package name, and text
							// after it is the package whose installation is checked.
							String[] split = content.split("\\=");
							if (split != null) {
								String packageName = split[0];
								String sVersionInSharedPref = split[1];
								/*
								 * 每行格式为 包名=要检查是否已安装的包名，只处理第一条匹配当前包名的记录
								 */
								if (mContext.getPackageName().equals(
										packageName)) {
									boolean hasPkg = isPkgInstalled(mContext,
											sVersionInSharedPref);
									if (hasPkg) {
										result = true;
									}
									// Stops at the first record for this app whether or not its
									// package is installed, so later records for the same app are
									// never checked.
									break;
								}
							}
						}
					} else {
						if (DEBUG) {
							Log.d(TAG, "sdk checkSharedFile not exist!");
		                }
					}
				} catch (Exception e) {
					if (DEBUG) {
						e.printStackTrace();
	                }
				} finally {
					// The reader is closed on both the success and failure paths, and errors from
					// closing are ignored.
					try {
						if (bufReader != null) 
							bufReader.close();
					} catch (Exception e2) {
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * 路径连接成绝对路径
	 * 
	 * @param path
	 * @param item
	 * @return
	 */
	private static String pathAppend(String path, String item) {
		// Null parts count as empty, and a slash is added only if path lacks one; "/sdcard" plus
		// "o_c_speed_s_p" gives "/sdcard/o_c_speed_s_p".
		String res = ((path == null) ? "" : path);
		String subItem = ((item == null) ? "" : item);
		StringBuffer b = new StringBuffer(res);
		if (!res.endsWith("/")) {
			b.append('/');
		}
		b.append(subItem);
		return b.toString();
	}
	
	/**
	 * 判断pkg是否已经装了
	 * 
	 * @param ctx
	 * @param pkgName
	 * @return
	 */
	private static boolean isPkgInstalled(Context ctx, String pkgName) {
		if (null == ctx.getPackageManager()) {
			return false;
		}

		PackageInfo pkgInfo = null;
		try {
			// With flags 0, getPackageInfo throws NameNotFoundException for an absent package,
			// which leaves pkgInfo null and the result false.
			pkgInfo = ctx.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pkgInfo != null;
	}
}
