/*
 * Sends protocol requests to server modules on background AsyncTasks and reports each outcome to a
 * RequestCallback on the main thread. Each public entry wraps a module path, a request and a
 * callback in a Param and starts a new YeepayTask. onPreExecute checks the network, doRequest
 * serializes and posts the request and fills rspJson or rspErr, and onPostExecute sends the result
 * to onPostExeute or onError. The proxy mode and the parser sit on the shared singleton, so every
 * task reads and updates them.
 */
package com.fentenix.interfaces.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentenix.DeviceInfo;
import com.fentenix.http.HttpConnection;
import com.fentenix.http.RequestCallback;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.interfaces.network.framwork.IABSParaser;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.protocol.request.BegSessionCardPayReq;
import com.fentenix.interfaces.network.protocol.request.OrderReq;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.utils.Constants;
import com.fentenix.utils.Logger;
import com.fentenix.utils.NetUtils;
import com.fentenix.utils.PayCore;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReqTask
{
	private static final String logTag = HttpReqTask.class.getSimpleName();

	/** 获取HttpReqTask对象 */
	private static HttpReqTask instance = new HttpReqTask();

	public static final String PROTOCOL_PREFIX = "http://";


	/**
	 * Starts as NeverTry; the first non-null response switches it to Direct, or to ViaProxy when
	 * the second attempt guarded by PayCore.proxyState succeeds, and later tasks take that branch.
	 */
	private Http.HttpProxyMode proxyMode = Http.HttpProxyMode.NeverTry;

	private IABSParaser parser = null;

	private HttpReqTask()
	{
	}
	public static synchronized HttpReqTask getInstance()
	{
		return instance;
	}

	public void begSession(BegSessionCardPayReq req, RequestCallback callback)
	{
		Param param = new Param("/c/beg", req, callback);
		// A new task is built per call because one AsyncTask instance can be executed only once.
		new YeepayTask(param).execute();
	}
	public void order(OrderReq req, RequestCallback callback)
	{
		Param param = new Param("/c/pay", req, callback);
		new YeepayTask(param).execute();
	}
	public void query(QueryReq req, RequestCallback callback)
	{
		Param param = new Param("/c/qr", req, callback);
		new YeepayTask(param).execute();
	}
	class YeepayTask extends AsyncTask
	{

		private boolean connected = false;
		private Param param;
		public YeepayTask(Param params)
		{
			this.param = params;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			Context context = DeviceInfo.getInstance().getContext();
			// Read on the main thread before the background step runs, so that doRequest can skip
			// the network when offline.
			connected = NetUtils.isNetworkAvailable(context);// 检测网络状态
			if (param != null && param.listener != null)
			{
				param.listener.onPreExecute();
			}
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			return doRequest();
		}

		private Void doRequest()
		{
			// When offline, rspErr is set to the RetCode -1 network error and no request is sent.
			if (!connected)
			{
				Logger.info("--未联网--");
				param.rspJson = null;
				JSONObject networkErr = buildNetworkErrorJson();
				param.rspErr = networkErr;

			}
			else
			{
				// Extra attempts allowed when the parser returns null, which ABSAesParaser does
				// after saving a public key. With 2, a null result gives 2 then 1 then 0 left, so
				// the request is sent three times before rspJson stays null.
				int repeatTimes = RSAConfig.instance().getRepeatTimes();
				boolean needRepeat = false;
				do
				{
					needRepeat = false;
					JSONObject json = null;
					try
					{
						HttpConnection httpCli = new HttpConnection();
						// The request is serialized again on each pass of the loop.
						String jsonPkg = param.req.execute();
						Logger.info("jsonPkg:" + jsonPkg);
						String httpResp = null;
						
						switch (proxyMode)
						{
							case NeverTry:
								httpResp = httpCli.request(param.module, jsonPkg);
								if (httpResp != null)
								{
									proxyMode = Http.HttpProxyMode.Direct;
								}
								else if (PayCore.proxyState.isUsable())
								{
									httpResp = httpCli.request(param.module, jsonPkg);
									if (httpResp != null)
									{
										proxyMode = Http.HttpProxyMode.ViaProxy;
									}
								}
								break;
							case Direct:
								// 直连
								httpResp = httpCli.request(param.module, jsonPkg);
								break;
							case ViaProxy:
								// 通过proxy连接
								httpResp = httpCli.request(param.module, jsonPkg);
								break;
							default:
								break;
						}
						// A null or empty response is reported as the network error, and
						// needRepeat stays false, so the loop ends.
						if (!TextUtils.isEmpty(httpResp))
						{
							Logger.debug("doInBackground()有响应数据,http resp=" + httpResp);
							JSONObject rsp = new JSONObject(httpResp);
							// A response with neither data nor RetCode sets neither field;
							// onPostExecute then falls back to the network error.
							if (rsp.has("data"))
							{

								String data = (String) rsp.get("data");

								if (Constants.usePlain)
								{
									parser = new ABSPlaintParaser();
								}
								else
								{
									parser = new ABSAesParaser();
								}
								param.rspJson = parser.paraser(data);

								// 解析结果为空时按配置次数重试
								if (param.rspJson == null && repeatTimes > 0)
								{
									repeatTimes--;
									needRepeat = true;
								}
								else
								{
									needRepeat = false;
								}
							}
							else if (rsp.has("RetCode"))
							{
								Logger.debug("resp:src" + rsp.toString());
								param.rspErr = rsp;
								needRepeat = false;
							}
						}
						else
						{
							Logger.error("doInBackground() --- no response!!");
							param.rspJson = null;
							JSONObject networkErr = buildNetworkErrorJson();
							param.rspErr = networkErr;
						}
					}
					catch (Exception e)
					{
						param.rspJson = null;
						JSONObject networkErr = buildNetworkErrorJson();
						param.rspErr = networkErr;
						needRepeat = false;
					}
				} while (needRepeat);
			}
			return null;
		}

		private JSONObject buildNetworkErrorJson()
		{
			// Stays null only if put throws.
			JSONObject ret = null;
			try
			{
				ret = new JSONObject();
				ret.put("RetCode", -1);
				ret.put("ErrMsg", "网络连接失败，请检查网络！");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			Logger.debug("netConnect = " + connected);
			if (param != null && param.listener != null)
			{
				// If onPostExeute throws, the exception is printed and control falls through to
				// the generic network error, so the listener can receive both calls.
				if (param.rspJson != null)
				{
					try
					{
						param.listener.onPostExeute(param.rspJson);
						return;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (param.rspErr != null)
				{
					param.listener.onError(param.rspErr);
					return;
				}
				// Reached when the background step left both rspJson and rspErr null.
				param.rspJson = null;
				JSONObject networkErr = buildNetworkErrorJson();
				param.listener.onError(networkErr);
			}
		}
	}
	/**
	 * Holds one request's inputs and, after the background step, its outcome: doRequest writes
	 * rspJson and rspErr on the worker thread, and onPostExecute reads them on the main thread.
	 */
	static class Param
	{
		public Param(String module, Request req, RequestCallback listener)
		{
			super();
			this.module = module;
			this.req = req;
			this.listener = listener;
		}
		public String module;
		public Request req;
		public RequestCallback listener;
		public JSONObject rspJson;
		public JSONObject rspErr;
		public int delayMillions = 0; // 延时毫秒发送
	}
}
