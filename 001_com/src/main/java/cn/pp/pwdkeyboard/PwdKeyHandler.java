/*
 * Applies digit and delete keys to the owner's segments, pwdBuffer and dots, and forwards close
 * keys to dismissIfShowing. Each change calls listener.onPwdChange with the previous and new digit
 * counts.
 */
package cn.pp.pwdkeyboard;

class PwdKeyHandler implements KeyboardCallback{
	
    final PPKeyboard owner;
	
	PwdKeyHandler(PPKeyboard instance){
		owner=instance;
	}

	@Override
	public void onDigitInput(String key) {
		int len = owner.segments.size();
		if(len<6){
			owner.keyboardView.confirmButton.setEnabled(false);
			// Zeroing only on the first digit clears bytes left from an earlier password.
			if(len==0)
				System.arraycopy(new byte[6], 0, owner.pwdBuffer, len, 6);
			System.arraycopy(key.getBytes(), 0, owner.pwdBuffer, len, key.getBytes().length);
			// The key bytes at position len are encrypted with the buffer; the result overwrites
			// the buffer from len and becomes the new segment.
			byte []b = owner.keyboardCrypto.encryptDigit(owner.pwdBuffer,1);
			System.arraycopy(b, 0, owner.pwdBuffer, len, b.length);
           
			owner.segments.add(b);
	        owner.keyboardView.pwdDots[len].setImageDrawable(owner.keyboardView.getDotDrawable());
	        owner.listener.onPwdChange(owner.segments.size() -1, owner.segments.size());
	        
	        // 如果满了则启用按钮
	        if(owner.segments.size() == 6)
	        	owner.keyboardView.confirmButton.setEnabled(true);
		}
		else{
			owner.keyboardView.confirmButton.setEnabled(true);
		}
	}

	@Override
	public void onDelete() {
		owner.keyboardView.confirmButton.setEnabled(false);
	   	int len = owner.segments.size();
	   	if(len>0){
	   		// 移除一个点
	   		owner.keyboardView.pwdDots[len-1].setImageDrawable(null);
	   		if(owner.segments.size() > 1){
	        	owner.segments.remove(owner.segments.size()-1);
	           	// 构造新的密码串
	           	System.arraycopy(new byte[6], 0, owner.pwdBuffer, 0, 6);
	           	// Rebuilds the buffer from the surviving segments; for example, deleting from
	           	// three digits leaves two segments copied in from index 0.
	           	System.arraycopy(owner.getEncryptedPassword(), 0, owner.pwdBuffer, 0, owner.getEncryptedPassword().length);	           	
	        }
        	else if (owner.segments.size() == 1) {
        		owner.segments.clear();
	        }
	   		
	   		owner.listener.onPwdChange(owner.segments.size() +1 , owner.segments.size());
	   	}
	}

	@Override
	public void onClose(int closeType) {
		owner.dismissIfShowing(closeType);
	}
}
