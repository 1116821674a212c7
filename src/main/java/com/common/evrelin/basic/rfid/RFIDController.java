/*
 * Runs start() once on a new thread created in the constructor, while receive() posts
 * run(targetId) to mHandler on the constructing thread's looper.
 */
package com.common.evrelin.basic.rfid;

import android.os.Handler;

/**
 * start()는 별도 스레드에서, run()은 Handler 스레드에서 실행
 */
public abstract class RFIDController {
	public Handler mHandler = new Handler();

	public RFIDController(){
		// init() runs before any subclass field initializers, then the worker thread starts.
		init();
		new Thread(optRunnable).start();
	}
	
	public void init(){}

	private Runnable optRunnable = new Runnable() {
		
		@Override
		public void run() {
			start();
			
		}
	};
	
	public  abstract void start();
	
	public void receive(final String targetId){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				RFIDController.this.run(targetId);
			}
		});
	}
	
	public abstract void run(String targetId);
	
}
