package com.common.evrelin.basic.arch;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.common.evrelin.basic.callback.BackCallback;

/**
 * 定制ImageView
 * 
 */
public class CustImageView extends ImageView
{
	
	private BackCallback backCallback;

	public CustImageView(Context context)
	{
		super(context);
	}
	
	public void setBackCallback(BackCallback backCallback){
		this.backCallback = backCallback;
	}
	
	@Override  
    public boolean dispatchKeyEvent(KeyEvent event) {  
        int keyCode = event.getKeyCode();  
        switch(keyCode){  
        case KeyEvent.KEYCODE_BACK:  
        	// Both the key-down and the key-up event arrive here; only the key-down runs the
        	// callback, so one BACK press runs it once.
        	if(backCallback  != null && event.getAction() == KeyEvent.ACTION_DOWN)
        		backCallback.callback();
            break;  
		default:
			break;
        }  
        // The event is still passed on, so normal back handling also runs.
        return super.dispatchKeyEvent(event);  
    }  
}
