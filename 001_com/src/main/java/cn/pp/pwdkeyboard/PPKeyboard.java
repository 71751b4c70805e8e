/*
 * Drives a six-digit password dialog. The constructor installs and loads the native crypto
 * library, registers PwdKeyHandler on the shared keyboard view builder, then creates one
 * AlertDialog wired to show, dismiss and back-key listeners. Each digit arrives as an encrypted
 * segment in segments, and pwdKeyboardShow builds a view for the current orientation and redraws
 * dots for the stored segments. Every close path goes through notifyDismiss, which calls listener
 * with no null check, so setOnPwdKeyboardListener must be called before any input or close.
 */
package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pp.keyboard.KeyboardViewBuilder;
import cn.pp.custom.PwdKeyboardException;

import java.util.Vector;

import lombok.SneakyThrows;

public class PPKeyboard {
	private Activity activity;
	InitKeyboard keyboardCrypto;
	/**
	 * Encrypted per-digit byte arrays in entry order; its size is the digit count, which
	 * PwdKeyHandler caps at six.
	 */
	Vector segments;
	
	// 窗口
	private AlertDialog dialog;
	
	// 键盘串用到的数据
	KeyboardViewBuilder keyboardView;
			
    // 密码缓冲区
	byte []pwdBuffer;
	
	// 接口
	IPwdKeyboard listener = null;
	
	int lastIndex = 5;
	
	// 构造函数
	public PPKeyboard(Activity context) {		
		// 初始密码处理
		InitCrypto(context);
		
		// 创建键盘视图
		InitKeyboardView(context);

		// 创建Dialog（只创建一次）
		CreateDlg();
	}
	
	// 初始密码控件
	private void InitCrypto(Activity context) {		
		keyboardCrypto = new InitKeyboard();
		
		String file = "/data/data/" + context.getPackageName()+"/files/"+"libpp_encrypt.so";
        if (keyboardCrypto.installLibrary(file,context) != 0){
        	Toast.makeText(context, "密码键盘初始化错误，请重试！", Toast.LENGTH_LONG).show();
        	// On install failure activity stays null, so CreateDlg skips the dialog and
        	// pwdKeyboardShow later throws.
        	return;
        }
        
		InitKeyboard.loadLibrary(context, file); 
		
		this.activity = context;
		this.segments = new Vector(); // 密码片段
        pwdBuffer = new byte[6];       
	}
	
	// 创建Dialog
	private void CreateDlg(){
		if (activity == null)
			return;
		dialog = new AlertDialog.Builder(activity).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DismissListener(this));
		dialog.setOnShowListener(new ShowListener(this));
		dialog.setOnKeyListener(new BackKeyListener(this));
	}
	
	// 初始化键盘视图
	private void InitKeyboardView(Activity context) {		
		// 创建键盘视图
    	keyboardView = KeyboardViewBuilder.getInstance();
    	                    	
    	  // 注册键盘视图输入回调
        keyboardView.setKeyboardCallback(new PwdKeyHandler(this));
	}
        
       
   // 拼接各位加密后的密码片段
   final byte [] getEncryptedPassword(){
	   // Allocates one byte per segment and copies segment i starting at index i, in entry order.
	   int size = segments.size();
       byte pwd[] = new byte[size];
       for(int i =0; i<size;i++){
       	System.arraycopy((byte[])segments.get(i), 0, pwd, i, ((byte[])segments.get(i)).length);
       }
       return pwd;
   }
    
   void notifyDismiss(int closeType){
    	
	   // Fewer than six segments reports an empty string, while six reports the joined segments
	   // passed through encryptPassword; the count is sent either way.
	   if(segments.size()<6)
		   listener.onDismiss("",segments.size(), closeType);
	   else
		   listener.onDismiss(keyboardCrypto.encryptPassword(getEncryptedPassword()),segments.size(), closeType);
       	dialog.dismiss();
    }	   

    // 得到加密后的信息(如卡号，身份证号等)
    public String getCreditInfoEncrypt(String string){
    	return keyboardCrypto.encryptInfo(string.getBytes());
    }

    // 显示密码键盘
    @SneakyThrows
    public void pwdKeyboardShow(){
        // The dialog is null when the crypto library failed to install.
        if (dialog == null) {
   			throw new PwdKeyboardException("PPKeyboard is not initialized");
  		}
        // 如果已经在显示了，关闭一次即可
       	dismissIfShowing(4);
        // isVertical is true only for landscape; portrait and undefined orientations leave it
        // false.
        boolean isVertical = false;
        int orientation = activity.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isVertical = true;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isVertical = false;
		}

		// 取得视图
		LinearLayout view1 = keyboardView.createView(activity,isVertical);
		if (view1 == null) {
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		}
		
		// 显示对话框
		dialog.show();
        
		// 设置对话框视图
		dialog.setContentView(view1);
		
		// 更新密码提示、键盘按钮状态，等
   	    for(int i=0; i<segments.size();i++)
   	    	keyboardView.pwdDots[i].setImageDrawable(keyboardView.getDotDrawable());
           
        // 如果没置满，禁止键盘按钮
        if(segments.size()<6)
        {
        	// Confirm stays disabled until all six digits exist, matching PwdKeyHandler's rule.
        	keyboardView.confirmButton.setEnabled(false);
        }
           
    }
    
    public boolean isPwdKeyboardShowing(){
    	if(dialog == null)
    		return false;
    	else
    		return dialog.isShowing();
    }
    
    // 如果正在显示则关闭密码键盘
    void dismissIfShowing(int closeType){
    	if(dialog == null)
    		return;
    	// Only a showing dialog is reported and dismissed, so a hidden keyboard never calls the
    	// listener.
    	if(dialog.isShowing()){
    		notifyDismiss(closeType);
    	}
    }
    
    // 外界希望关闭密码键盘。
    public void pwdKeyboardDismiss(){
    	if(dialog == null)
    		return;
    	if(dialog.isShowing()){
    		notifyDismiss(4);
    	}
	}
    
    // 设置回调函数
    public void setOnPwdKeyboardListener(IPwdKeyboard listener){
    	this.listener = listener;
    }
}
