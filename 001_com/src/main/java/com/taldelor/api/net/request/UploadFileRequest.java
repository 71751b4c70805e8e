/*
 * Uploads one file as a multipart form and keeps the url the server returns for it. setFile
 * attaches the body, readStream parses the response, and getUrl then returns the stored url.
 */
package com.taldelor.api.net.request;

import com.taldelor.api.net.http.FormPart;
import com.taldelor.api.net.http.MultipartBody;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public final class UploadFileRequest extends Request
{
	private String url;

	public UploadFileRequest()
	{
		super("UploadFile");
	}

	public final void setFile(byte[] file)
	{
		MultipartBody body = new MultipartBody();
		// The bytes go into a single form part named "file", and the multipart body becomes the
		// request's handler.
		FormPart part = new FormPart("file", file);
		body.addPart(part);
		setHandler(body);
	}

	/**
	 * The empty onStart and onFinished overrides replace the base class's handling with nothing.
	 */
	@Override
	public final void onStart()
	{
	}

	@Override
	public final boolean readStream(InputStream stream, long length)
	{
		try
		{
			BufferedInputStream buffer = new BufferedInputStream(stream);
			byte[] chunk = new byte[1024];
			int n = 0;
			ByteArrayOutputStream arrayOut = new ByteArrayOutputStream();
			while((n = buffer.read(chunk)) != -1)
				arrayOut.write(chunk, 0, n);
			byte[] byteArr = arrayOut.toByteArray();
			String decrypted = StringUtil.decode(this.decryptIfNeeded(byteArr));
			// A blank or non-200 response leaves url unchanged, so getUrl returns null until an
			// upload succeeds.
			if(!StringUtil.isBlank(decrypted))
			{
				JSONObject jsObj = new JSONObject(decrypted);
				int status = jsObj.getInt("status");
				if(status == 200)
				{
					String s_url = jsObj.getString("url");
					this.url = s_url;
				}
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			if(stream != null)
			{
				try
				{
					stream.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// Returns true even when reading or parsing failed; the exception is only printed.
		return true;
	}



	@Override
	public final void onFinished(int code)
	{
	}

	public final String getUrl()
	{
		return this.url;
	}

	@Override
	public final boolean isEnabled()
	{
		// Overrides the base default of true.
		return false;
	}
}
