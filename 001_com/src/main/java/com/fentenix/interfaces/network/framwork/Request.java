/*
 * Base class for protocol requests: execute joins the header, the subclass body and an Auth block
 * into one JSON object, then wraps it in a data field, encrypted when a cryptor is set. The order
 * is fixed: header.writeTo fills an empty object, buildBody adds to that same object, and
 * attachAuth adds Auth last before it is serialised. Subclasses supply buildBody and may override
 * attachAuth, and a subclass can replace the header and cryptor before execute runs.
 */
package com.fentenix.interfaces.network.framwork;

import android.text.TextUtils;

import com.fentenix.interfaces.Cryptor.ABSCryptor;
import com.fentenix.interfaces.Cryptor.Cryptor;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * request抽象请求类，接口方可以自定义不同的实现
 */
public abstract class Request {
    private final String logTag = Request.class.getSimpleName();

    protected ABSHeader header = new ABSHeader();

    //使用登录接入时，server端能校验和正确归属账号
    protected static int flagLogin = 1;
    //需要携带签名数据
    protected static int flagSign = 2;
    //需要携带加密数据
    protected static int flagEncrypt = 4;

    protected Cryptor cryptor = new ABSCryptor();

    // 消息体与认证信息的键名
    protected String bodyKey = "Body";
    protected String authKey = "Auth";

    /**
     * 构造BODY结构
     * @param jObject jsonObject
     * @return jsonObject
     */
    protected abstract JSONObject buildBody(JSONObject jObject);

    /**
     * Picks credentials from the cached current account. A non-empty login token sends Token and
     * UserID; otherwise a non-empty voucher sends LoginType 2 with name and password; with
     * neither, LoginType 100 is sent. Both values default to empty, so a non-empty one means the
     * account is non-null.
     */
    protected JSONObject attachAuth(JSONObject jObject) throws JSONException {
        if(jObject == null){
            return null;
        }
        AccountBean currentAccount = AccountCacheHelper.getInstance().getCurAccount();
        String password = "";
        if (currentAccount != null ){
            password = currentAccount.getVoucher();
        }

        String token = "";
        if (currentAccount != null){
            token = currentAccount.getLoginToken();
        }
        JSONObject json = new JSONObject();
        if (TextUtils.isEmpty(token)){
            if (TextUtils.isEmpty(password)){
                json.put("LoginType",100);
            }else{
                json.put("LoginType",2);
                json.put("LoginName",currentAccount.getLoginName());
                json.put("PassWord",currentAccount.getVoucher());
            }
        }else{
            json.put("Token",token);
            json.put("UserID",currentAccount.getUserID());
        }
        jObject.put("Auth",json);
        return jObject;
    }

    /**
     * The header writes it only when non-empty.
     */
    public  void setToken(String token)
    {
    	header.TokenID=token;
    }
    
    /**
     * 构造请求加密数据
     * @return String
     */
    public String execute(){

    	// Returns null on empty output or on any thrown Exception or Error. If buildBody returns
    	// null, attachAuth returns null and toString throws NullPointerException, which the catch
    	// below turns into a null result.
    	String str = null;
        try{
            JSONObject reqjson =	new JSONObject();
            reqjson = buildBody(header.writeTo(reqjson));
            str = attachAuth(reqjson).toString();
            // 请求数据含登录凭证，只记录长度
            Logger.info("请求数据长度:"+str.length());
            if (reqjson == null || reqjson.length() <= 0 || str == null
                    || str.length() <= 0) {
                return null;
            }
            Cryptor cryptor = this.cryptor;
            if (cryptor != null ){
                // The cryptor must return AES_DATA and RSA_DATA entries. encryptkey is the
                // protocol version, then getPublicKeyNum(5), then the RSA part, joined as one
                // string.
                Map<String,String> map = cryptor.encrypt(str);

                JSONObject json = new JSONObject();
                json.put("data", map.get("AES_DATA"));
                json.put("encryptkey",
                        RSAConfig.instance().getProtocolVer()+
                                RSAConfig.instance().getPublicKeyNum(5)+map.get("RSA_DATA"));
                return json.toString();
            }else{
            	JSONObject json = new JSONObject();
                json.put("data", str);
                return json.toString();
            }
        }
        catch (JSONException e)
        {
           e.printStackTrace();
        }catch(Exception e){
        	e.printStackTrace();
        }catch(Error e){
        	e.printStackTrace();
        }
        return null;
    }


    public ABSHeader getmHeader() {
        return header;
    }

}
